/*
 * Holds one bank resource: its resolved name, its type, its value, request flags and a reference
 * count. load and commit set flag 64 and pass the slot to its type's loader, whose answer comes
 * back through onResult. Code 0 delivers loaded data, 1 a value alone and 2 a boolean write
 * outcome. While a ResultHandler is set, results go to it instead, and getEffectiveIndex gives the
 * handler's state in place of the type.
 */
package app.resource;

import app.action.BaseAction;
import app.collection.EntityList;
import app.prefs.PreferenceKeys;
import app.stamp.Stamped;
import app.ui.node.Node;
import app.util.Destroyable;
import app.util.DestroyUtil;
import java.io.IOException;
import ui.ref.Attachable;

public class ResourceSlot extends BaseAction implements Stamped, Attachable, Destroyable {
    Object value;
	private int stamp;
	private int state;
	private final ResourceBank bank;
	final String name;
	private final int index;
	private EntityList observers;
	private Object extra;
	private ResultHandler handler;

	private short refCount;

	ResourceSlot(ResourceBank resourceBank, String name, int index, int flags) {
		this.stamp = 589505315;
		this.state = -1;
		this.bank = resourceBank;
		this.name = name;
		this.index = index;
		this.setFlags(flags);
	}

	public void addObserver(ResourceSlot observer) {
		if (this.observers == null) {
			this.observers = new EntityList(8, 8);
		}
		this.observers.add(observer);
	}

	public final Object getExtra() {
		return this.extra;
	}

	public final Object getValue() {
		return this.value;
	}

	public String getName() {
		return this.name;
	}

	public final int getRefCount() {
		return this.refCount;
	}

	public final int getEffectiveIndex() {
		int n = this.state;
		return (n == -1) ? this.index : n;
	}

	void load() throws IOException {
		this.setFlags(64);
		this.bank.getLoader(this.index).storeCached(this);
	}

	public final void onResult(int n, Object o) {
		ResultHandler handler = this.handler;
		if (handler != null) {
			// The handler is cleared before the call, so a handler that forwards to onResult
			// reaches the branches below rather than itself. It is restored afterwards, but state
			// stays -1.
			this.setHandler(-1, null);
			handler.handleResult(this, n, o);
			this.handler = handler;
		} else if (n != 0) {
			if (n != 1) {
				if (n == 2) {
					boolean value = o == Boolean.TRUE;
					this.clearFlags(64);
					if (!value) {
						this.setFlags(16);
					}
				}
			} else {
				this.setValue(o);
			}
		} else {
			this.setValue(o);
			this.clearFlags(64);
			// A null load result resets the slot: flag 16 is set, plus flag 32 for assets names,
			// so prepareSlot does not retry the load.
			if (o == null) {
				this.onReset();
			}
		}
	}

	protected void onReset() {
		this.clearFlags(71);
		this.setFlags(16);
		final String prefix = PreferenceKeys.getPrefix(this.getName());
		if ("assets".equals(prefix)) {
			this.setFlags(32);
		}
	}

	void commit() throws IOException {
		this.setFlags(64);
		ResourceRef ref = null;
		final Object value = this.value;
		if (value instanceof RefProvider) {
			ref = ((RefProvider) value).getRef();
		}
		this.bank.getLoader(this.index).loadData(this, this.value, ref);
	}

	public void setExtra(Object extra) {
		this.extra = extra;
	}

	public void setValue(Object value) {
		// ResourceBank.setSlotLoader takes the same lock.
		synchronized (this) {
			this.value = value;
		}
		if (value != null && value instanceof Node) {
			((Node) value).setName(this.name);
		}
	}

	public void setHandler(int state, ResultHandler resultHandler) {
		this.state = state;
		this.handler = resultHandler;
	}

	@Override
	public void destroy() {
		final Object value = this.value;
		// Each element of a Destroyable[] value is destroyed; the bank then releases the observer
		// slots with remove true.
		if (value instanceof Destroyable) {
			((Destroyable) value).destroy();
		} else if (value instanceof Destroyable[]) {
			DestroyUtil.destroyObjects((Object[]) value, false);
		}
		final EntityList observers = this.observers;
		if (observers != null) {
			this.bank.releaseList(observers, true);
		}
	}

	@Override
	public final int getStamp() {
		return this.stamp;
	}

	@Override
	public int onDetach() {
		return --this.refCount;
	}

	@Override
	public int onAttach() {
		return ++this.refCount;
	}
}

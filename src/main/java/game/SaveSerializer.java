/*
 * Resource loader for gm save files of type 19. transform turns bytes into a GameManager, or
 * updates the manager the slot already holds. Type-3 results merge two byte payloads and store the
 * merged bytes in the third value, and prepareData turns a manager back into bytes.
 */
package game;

import app.resource.ResourceBank;
import app.resource.ResourceSlot;
import app.resource.SimpleLoader;
import app.resource.ValueHolder;
import app.prefs.PreferenceKeys;

public class SaveSerializer extends SimpleLoader {

	private static final String[] saveExtensions = { "gm" };

	private final GameManagerLookup serializer;
	public SaveSerializer(ResourceBank owner, GameManagerLookup lookup) {
		super(owner, saveExtensions, 3);
		this.serializer = lookup;
	}

	private GameManager deserialize(byte[] bytes, int clear) {

		GameManager instance = serializer.getManager(clear);
		// With null bytes, the manager is returned just as the lookup gave it.
		if (bytes != null) {
			instance.writeSaveBytes(bytes);
		}
		return instance;
	}

	@Override
	public final void handleResult(ResourceSlot p1, int type, Object data) {

		// Only type 3 is handled here; all other types go to the superclass.
		if (type != 3) {
			super.handleResult(p1, type, data);
			return;
		}

		ValueHolder triple = (ValueHolder) data;

		// The first bytes form the target and the second the update applied to it. The merged
		// state is then written back as the third value.
		GameManager instance = (deserialize((byte[]) triple.getFirst(), 0));
		GameManager majorFix = deserialize((byte[]) triple.getSecond(), 0);

		instance.onRemoteUpdate(majorFix);
		triple.setThird(instance.readSaveBytes());
	}

	@Override
	protected Object transform(Object data, ResourceSlot p2) {
		byte[] bytes = (byte[]) data;

		if (bytes == null) {
			return null;
		}
		Object fix = null;

		// The slot stays locked while its value is read and the world is restored.
		synchronized (p2) {

			fix = restoreWorld(PreferenceKeys.mapPath(p2.getName()), 19, bytes, p2.getValue(), 0);
		}

		return fix;
	}

	@Override
	protected Object prepareData(int type, Object data) {
		Object bytes = ((GameManager) data).readSaveBytes();
		return bytes;
	}

	protected Object restoreWorld(String filepath, int type, byte[] bytes, Object data,
								  int testCounter) {

		GameManager fix = (GameManager) data;
		// With no existing value, a manager is built from the bytes. Otherwise the existing one is
		// updated from a fresh lookup result, and the bytes go unused.
		if (fix == null ) {
			fix = deserialize(bytes, testCounter);
		}
		else {
			fix.onRemoteUpdate(serializer.getManager(testCounter));
		}
		return fix;
	}

	@Override
	public boolean handlesType(int type) {
		return type == 19;
	}
}

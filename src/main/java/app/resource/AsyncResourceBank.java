/*
 * Runs a ResourceBank alongside a worker thread that is started on construction. Between 250 ms
 * sleeps the worker flushes the loaders and, in async mode, sweeps every slot once onUpdate has
 * marked the bank dirty. In async mode, tick only marks the bank dirty, and only when its mode is
 * 1.
 */
package app.resource;

public class AsyncResourceBank extends ResourceBank implements Runnable {
	private Thread worker;
	private boolean stopped;
	private boolean dirty;
	private boolean asyncMode;

	public AsyncResourceBank() {
		if (this.worker == null) {
			this.worker = new Thread(this, "ResourceBankAsync");
			this.worker.start();
		}
	}

	@Override
	public void tick(int ms, boolean bank, int mode) {
		if (this.asyncMode) {
			if (mode == 1) {
				this.update(ms, 2);
			}
		} else {
			super.tick(ms, bank, mode);
		}
	}

	@Override
	public void destroy() {
		super.destroy();
		// The worker sees stopped at its next loop check, after its current pass and sleep.
		this.stopped = true;
	}

	@Override
	public void run() {
		while (!this.stopped) {
			if (this.asyncMode) {
				boolean shouldSweep;
				synchronized (this) {
					shouldSweep = this.dirty;
					this.dirty = false;
				}
				if (shouldSweep) {
					this.sweep(0, -1);
				}
			}
			this.flushLoaders();
			try {
				Thread.sleep(250L);
			} catch (InterruptedException ex) {
			}
		}
	}

	@Override
	protected void onUpdate() {
		super.onUpdate();
		if (this.asyncMode) {
			synchronized (this) {
				this.dirty = true;
			}
		}
	}
}

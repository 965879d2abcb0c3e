/*
 * Runs an interpreter's execute on its own thread, doing nothing when none was given.
 */
package unnamed;

public final class CallbackThread extends Thread {
	Interpreter callback;

	public CallbackThread(Interpreter callback) {
		this.callback = callback;
	}

	public final void run() {
		if (callback != null) {
			this.callback.execute();
		}
	}
}

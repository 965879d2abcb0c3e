/*
 * Runs an interpreter's execute each time the timer fires; a null interpreter makes each run a
 * no-op.
 */
package unnamed;

import java.util.TimerTask;

public final class CallbackTask extends TimerTask {
	Interpreter callback;

	public CallbackTask(Interpreter callback) {
		this.callback = callback;
	}

	public final void run() {
		if (callback != null) {
			this.callback.execute();
		}
	}
}

/*
 * On each timer tick, commits the editor's pending multitap input, then repaints it.
 */
package unnamed;

import java.util.TimerTask;

public final class RepaintTask extends TimerTask {
	private final TextEditor panel;

	public RepaintTask(TextEditor panel) {
		this.panel = panel;
	}

	public final void run() {
		panel.commitMultitap();
		panel.repaint();
	}
}

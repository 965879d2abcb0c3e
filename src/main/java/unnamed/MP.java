package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MP extends MIDlet {
	public static Display display;

	public static MP instance;

	private Program program;

	public static int pendingCount = 0;

	public static ProgramCompiler compiler;

	public MP() {
		instance = this;
		TextEditor.display = display = Display.getDisplay(this);
		ProgressForm.display = display;
		Dialog.display = display;
	}

	/**
	 * Loads the compiler and the startup program, which runs its segment 0. The MIDlet is shown
	 * only after its constructor, and the error dialogs wait for a command, so this runs in the
	 * thread that startApp starts.
	 */
	private void load() {
		compiler = new ProgramCompiler();
		try {
			// A startup image bundled in the JAR takes precedence; the file on the device is read
			// only when that resource is missing.
			InputStream is = getClass().getResourceAsStream("/startup.mpa");
			DataInputStream dis = null;

			if (is == null) {
				dis = FileUtil.openInput("a:/misc/mobilepascal/startup.mpa");
			} else {
				dis = new DataInputStream(is);
			}

			program = new Program(dis, "a:/misc/mobilepascal/startup.mpa");

		} catch (Exception ex) {
			Dialog.showAlert("Ошибка", "Ошибка инициализации "
					+ ex.getClass().getName() + ": " + ex.getMessage()
					+ " программы. Обратитесь к разработчику.", "Ок");
		}
	}

	public void startApp() {
		// The platform finishes starting the MIDlet only when startApp returns, while the program
		// waits for commands in its dialogs, so it runs in a thread of its own.
		new Thread() {
			public void run() {
				if (compiler == null) {
					load();
				}
				if (program != null) {
					// Segment 1 is the program body; when it returns the MIDlet shuts itself down
					// rather than staying active.
					program.segments[1].execute();
				}
				destroyApp(false);
			}
		}.start();
	}

	public void pauseApp() {
		if (program != null) {
			// Segment 2 runs before the platform is told the MIDlet has paused.
			program.segments[2].execute();
		}
		notifyPaused();
	}

	public void destroyApp(boolean unconditional) {
		if (program != null) {
			// Segment 3 is the shutdown hook; it runs whether destroy comes from the platform or
			// from startApp.
			program.segments[3].execute();
		}
		notifyDestroyed();
	}
}

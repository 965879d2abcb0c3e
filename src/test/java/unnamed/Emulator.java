package unnamed;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * MicroEmulator's device in this JVM without a window, as its Headless class starts it, with
 * the phone's files in a new folder: user.home is pointed there, so MicroEmulator keeps them in
 * .microemulator/filesystem, whose one root memorycard/ is what a:/ paths reach.
 */
final class Emulator {

	/**
	 * Set by each boot; device() boots once per JVM, so all test classes share this folder and the
	 * files earlier tests left in it.
	 */
	static File home;

	private static Common common;

	/**
	 * Resources are looked up through the current MIDlet's class, and platform requests always
	 * return false.
	 */
	private static final EmulatorContext context = new EmulatorContext() {
		private final DisplayComponent displayComponent = new NoUiDisplayComponent();
		private final InputMethod inputMethod = new J2SEInputMethod();
		private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
		private final FontManager fontManager = new J2SEFontManager();

		public DisplayComponent getDisplayComponent() {
			return displayComponent;
		}

		public InputMethod getDeviceInputMethod() {
			return inputMethod;
		}

		public DeviceDisplay getDeviceDisplay() {
			return deviceDisplay;
		}

		public FontManager getDeviceFontManager() {
			return fontManager;
		}

		public InputStream getResourceAsStream(String name) {
			return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
		}

		public boolean platformRequest(String url) {
			return false;
		}
	};

	private static void boot(String... args) throws Exception {
		home = Files.createTempDirectory("phone").toFile();
		// user.home points at the new folder before Common is made, so MicroEmulator's files land
		// under it; memorycard is made so a:/ has a root from the start.
		System.setProperty("user.home", home.getPath());
		new File(home, ".microemulator/filesystem/memorycard").mkdirs();
		common = new Common(context);
		common.initParams(new ArrayList<Object>(Arrays.asList(args)),
				new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
	}

	/**
	 * The device with the MIDlet made but not started: the displays and the compiler are set, as
	 * MP sets them, and no program runs.
	 */
	static synchronized void device() throws Exception {
		// Later calls return at once: one device serves every test class in the JVM.
		if (common != null) {
			return;
		}
		boot("--rms", "memory");
		// MP is made with a MIDlet context on this thread, cleared right after so the thread
		// carries none.
		MIDletBridge.setThreadMIDletContext(new MIDletContext());
		MIDletBridge.setCurrentMIDlet(new MP());
		MIDletBridge.setThreadMIDletContext(null);
		MP.compiler = new ProgramCompiler();
	}

	/** The device starting the MIDlet as the emulator's launcher does. */
	static void startMidlet() throws Exception {
		// Boots again into a new folder and leaves it to the emulator to load MP by class name.
		boot("--rms", "memory", "--usesystemclassloader", "unnamed.MP");
		common.initMIDlet(true);
	}

	/** The host file that the device path a:/path is. */
	static File file(String path) {
		return new File(home, ".microemulator/filesystem/memorycard/" + path);
	}

	static DisplayAccess displayAccess() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current() {
		return MP.display.getCurrent();
	}

	/** Waits up to ten seconds for the condition, failing the test when it stays false. */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// 200 checks 50 ms apart make ten seconds; a condition already true returns without
		// sleeping, and one that throws ends the wait with its exception.
		for (int i = 0; i < 200; i++) {
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** Waits for a screen titled title, then selects its command labelled label, as its key would. */
	static void press(final String title, String label) throws Exception {
		// Only the screen's first command with an equal label is selected.
		waitFor("screen " + title, () -> current() != null && title.equals(current().getTitle()));
		Displayable screen = current();
		Vector commands = displayAccess().getCurrentUI().getCommandsUI();
		for (int i = 0; i < commands.size(); i++) {
			Command command = ((org.microemu.device.ui.CommandUI) commands.elementAt(i)).getCommand();
			if (command.getLabel().equals(label)) {
				displayAccess().commandAction(command, screen);
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + title);
	}

	/** Presses and releases the keys, then waits until the device has handled them. */
	static void keys(int... codes) throws Exception {
		for (int code : codes) {
			displayAccess().keyPressed(code);
			displayAccess().keyReleased(code);
		}
		// The flag is set by a call queued on the display after the key events, so it turns true
		// once those are handled; the array lets the lambda write it.
		final boolean[] done = { false };
		MP.display.callSerially(() -> done[0] = true);
		waitFor("the keys", () -> done[0]);
	}

	/** The title and text of the current screen when it is a dialog (a form with text first). */
	static String dialog() {
		Displayable screen = current();
		if (!(screen instanceof Form) || ((Form) screen).size() == 0 || !(((Form) screen).get(0) instanceof StringItem)) {
			return null;
		}
		return screen.getTitle() + ": " + ((StringItem) ((Form) screen).get(0)).getText();
	}

	/**
	 * Writes the source to a:/test/name.mpsrc and compiles it as the editor's menu does, answering
	 * the dialog the compiler ends in; returns that dialog's title and text.
	 */
	static String compile(final String name, String source) throws Exception {
		FileUtil.writeUtf8("a:/test/" + name + ".mpsrc", source);
		// Taken before compiling starts, so a dialog already shown with the same title is not
		// mistaken for the new one.
		final Displayable before = current();
		// The compiler waits for its dialog to be answered, so it runs on its own thread, joined
		// after Ок.
		Thread compiler = new Thread(() -> MP.compiler.compile("a:/test/", name + ".mpsrc"));
		compiler.start();
		waitFor("the compiler's dialog", () -> current() != before && current() != null
				&& ("Успешно".equals(current().getTitle()) || "!! Ошибка !!".equals(current().getTitle())));
		String text = dialog();
		press(current().getTitle(), "Ок");
		compiler.join();
		return text;
	}

	/**
	 * The program most recently launched, set from the runner thread.
	 */
	static Program program;

	/** Loads a:/test/name.mpa as the programs' 9/x do, which runs its new, then runs its start. */
	static Thread launch(final String name) {
		Thread runner = new Thread(() -> {
			try {
				program = new Program("a:/test/" + name + ".mpa");
				// Segment 1 runs start; new has already run in the constructor.
				program.segments[1].execute();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		runner.start();
		return runner;
	}

	/** Compiles the source, then runs it to its end; an uncaught failure's dialog fails the test. */
	static Program run(String name, String source) throws Exception {
		String compiled = compile(name, source);
		if (!compiled.startsWith("Успешно")) {
			throw new AssertionError(compiled);
		}
		final Thread runner = launch(name);
		// A failure dialog leaves the runner blocked, so the wait also ends on one, and a thread
		// still alive means that dialog's text is the failure.
		waitFor("the program's end", () -> !runner.isAlive() || failure() != null);
		if (runner.isAlive()) {
			throw new AssertionError(failure());
		}
		return program;
	}

	/** The text of an uncaught failure's dialog, if one is shown. */
	static String failure() {
		String text = dialog();
		return text != null && (text.startsWith("Исключение!") || text.startsWith("Ошибка!")) ? text : null;
	}
}

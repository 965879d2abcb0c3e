/*
 * Starts the MIDlet as the emulator would and walks its screens: the first screen offers
 * a:/example.mpsrc, the editor compiles the shipped example, closing it offers to run
 * a:/example.mpa, the program's dialogs are answered, and the exit command ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The MIDlet as MicroEmulator starts it, running the shipped /startup.mpa. */
public class StartupTest {

	@Test
	public void theStartupProgramOpensCompilesAndRunsASourceUntilTheUserLeaves() throws Exception {
		Emulator.startMidlet();
		Emulator.waitFor("the first screen", () -> Emulator.current() != null && "MP".equals(Emulator.current().getTitle()));
		assertEquals("a:/example.mpsrc", ((TextField) ((Form) Emulator.current()).get(1)).getString());
		// Copied once the first screen is up, before the open command reads it.
		Files.copy(Paths.get("src/main/resources/example.mpsrc"), Emulator.file("example.mpsrc").toPath());

		Emulator.press("MP", "Открыть");
		menu("Компилировать");
		Emulator.press("Успешно", "Ок");
		menu("Закрыть");
		Emulator.press("Внимание", "Закр");
		Emulator.waitFor("the offer to run", () -> "MP: Запустить a:/example.mpa".equals(Emulator.dialog()));
		Emulator.press("MP", "Да");
		Emulator.press("Пример", "Ок");
		Emulator.waitFor("the greeting", () -> "Пример: Привет, мир".equals(Emulator.dialog()));
		Emulator.press("Пример", "Ок");
		Emulator.waitFor("the first screen again", () -> Emulator.current() instanceof Form
				&& ((Form) Emulator.current()).size() == 2);
		Emulator.press("MP", "Выход");

		// The MIDlet has ended when its context is gone.
		Emulator.waitFor("the MIDlet's end", () -> MIDletBridge.getMIDletContext(MP.instance) == null);
	}

	/** Opens the editor's menu with its key and chooses the item, as the select key does. */
	private static void menu(String item) throws Exception {
		Emulator.waitFor("the editor", () -> Emulator.current() instanceof TextEditor);
		// Key -4 opens the editor's menu.
		Emulator.keys(-4);
		Emulator.waitFor("the menu", () -> Emulator.current() instanceof List);
		List menu = (List) Emulator.current();
		// The last item whose text matches is selected; if none match, the selection stays as it
		// was.
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getString(i).equals(item)) {
				menu.setSelectedIndex(i, true);
			}
		}
		// Sends List.SELECT_COMMAND straight to the list's listener, as pressing select would.
		Emulator.displayAccess().commandAction(List.SELECT_COMMAND, menu);
	}
}

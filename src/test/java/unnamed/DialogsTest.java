/*
 * Runs a compiled program whose System dialogs block it, on a launch thread, while the test
 * answers each screen in the order the program shows them. It then reads the answers from the
 * program's globals.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** The dialogs a compiled program opens through System, answered as the user would. */
public class DialogsTest {

	/**
	 * Boots the shared device once; later calls return at once.
	 */
	@BeforeClass
	public static void device() throws Exception {
		Emulator.device();
	}

	@Test
	public void programGetsTheAnswersOfItsDialogs() throws Exception {
		// Only compiled here: the dialogs wait for answers, so the program runs on the launch
		// thread below. Slots are yes 0, no 1, name 2, none 3.
		Emulator.compile("ask", "program ask;\n"
				+ "var boolean yes, boolean no, String name, String none;\n"
				+ "void start();\n{\n"
				+ "  System.showAlert(\"Note\", \"hello\", \"Fine\");\n"
				+ "  yes = System.showConfirm(\"Sure?\", \"go on\", \"Yes\", \"No\");\n"
				+ "  no = System.showConfirm(\"Again?\", \"go on\", \"Yes\", \"No\");\n"
				+ "  name = System.showTextInput(\"Name\", \"who\", \"Ann\", 10, TextField.ANY(), \"Ok\", \"Cancel\");\n"
				+ "  none = System.showTextInput(\"Other\", \"who\", \"Bob\", 10, TextField.ANY(), \"Ok\", \"Cancel\");\n"
				+ "}\nend\n");
		Thread runner = Emulator.launch("ask");

		Emulator.waitFor("the alert", () -> "Note: hello".equals(Emulator.dialog()));
		// press waits for each screen by title, so the alert and both confirms are answered in
		// turn.
		Emulator.press("Note", "Fine");
		Emulator.press("Sure?", "Yes");
		Emulator.press("Again?", "No");
		Emulator.waitFor("the text input", () -> "Name: who".equals(Emulator.dialog()));
		// Item 0 is the dialog's StringItem text, so the input field is item 1, pre-filled with
		// the default "Ann".
		TextField field = (TextField) ((Form) Emulator.current()).get(1);
		assertEquals("Ann", field.getString());
		field.setString("Zoe");
		Emulator.press("Name", "Ok");
		// Cancelling the second input leaves none null, as the final assertion expects.
		Emulator.press("Other", "Cancel");
		runner.join(10000);

		// Emulator.program is set by the launch thread when it loads the .mpa.
		Program program = Emulator.program;
		assertEquals(true, ((boolean[]) program.heap[0])[0]);
		assertEquals(false, ((boolean[]) program.heap[1])[0]);
		assertEquals("Zoe", program.heap[2]);
		assertNull(program.heap[3]);
	}
}

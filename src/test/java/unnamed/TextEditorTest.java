package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** TextEditor on the Siemens key codes, as the emulator's device sends them. */
public class TextEditorTest {

	@BeforeClass
	public static void device() throws Exception {
		Emulator.device();
	}

	private static Thread open(final TextEditor editor) throws Exception {
		// runMenuLoop returns only when the editor is left, so it runs on its own thread, which
		// the test joins.
		Thread loop = new Thread(editor::runMenuLoop);
		loop.start();
		Emulator.waitFor("the editor", () -> Emulator.current() == editor);
		return loop;
	}

	@Test
	public void keysBecomeTheSavedText() throws Exception {
		FileUtil.writeUtf8("a:/test/edit.txt", "ab");
		Thread loop = open(new TextEditor("a:/test/edit.txt"));

		Emulator.keys('4', '4'); // multitap: g, then h
		Thread.sleep(800); // the pending letter is taken after 512 ms
		Emulator.keys('#', '2', '1', '1'); // one capital A, then key 1 twice: a line break
		Thread.sleep(800);
		Emulator.keys(-62, -1); // right, then backspace takes the a
		Emulator.keys(-11); // select saves

		// Worked text: "ab" becomes "hab", then "hAab", then "hA\nab". Backspace after moving
		// right takes the a, leaving "hA\nb".
		assertEquals("hA\nb", FileUtil.readUtf8("a:/test/edit.txt"));
		Emulator.keys(-12); // the left soft key leaves
		loop.join(5000);
		// The left soft key ends the loop, so the thread must be finished.
		assertFalse(loop.isAlive());
	}

	/** Opens the menu with the right soft key and chooses its item at index, as the select key would. */
	private static void menu(int index) throws Exception {
		Emulator.keys(-4);
		// The menu is the screen titled Опции.
		Emulator.waitFor("the menu", () -> "Опции".equals(Emulator.current().getTitle()));
		List menu = (List) Emulator.current();
		menu.setSelectedIndex(index, true);
		Emulator.displayAccess().commandAction(List.SELECT_COMMAND, menu);
	}

	/** Holds the key long enough for one repeat, then lets it go. */
	private static void hold(int key) throws Exception {
		Emulator.displayAccess().keyPressed(key);
		Emulator.displayAccess().keyRepeated(key);
		Emulator.displayAccess().keyReleased(key);
	}

	@Test
	public void reopenStartsAtTheTopOfTheSavedText() throws Exception {
		FileUtil.writeUtf8("a:/test/reopen.txt", "ab");
		TextEditor editor = new TextEditor("a:/test/reopen.txt");
		Thread loop = open(editor);
		Emulator.keys('1', '1'); // a line break: the cursor goes to the second line
		Thread.sleep(800);

		menu(6); // Переоткрыть
		// Загр reloads from the file, dropping the unsaved line break.
		Emulator.press("Внимание", "Загр");
		Emulator.waitFor("the editor", () -> Emulator.current() == editor);
		Emulator.keys('3'); // d at the start of the one saved line
		Thread.sleep(800);
		Emulator.keys(-11);

		// Reopening put the cursor at the start of "ab", so d goes in front.
		assertEquals("dab", FileUtil.readUtf8("a:/test/reopen.txt"));
		Emulator.keys(-12);
		loop.join(5000);
	}

	@Test
	public void clearingSelectedLinesLeavesTheCursorInTheText() throws Exception {
		FileUtil.writeUtf8("a:/test/clear.txt", "a\nlong\nx");
		TextEditor editor = new TextEditor("a:/test/clear.txt");
		Thread loop = open(editor);
		Emulator.keys(-60, -62, -62, -62, -62); // the end of "long"
		hold('*'); // selects "long"
		menu(2); // Очистить
		Emulator.waitFor("the editor", () -> Emulator.current() == editor);
		Emulator.keys(-61); // left, on the shorter "x" that took its place

		hold('*'); // selects "x", the last line
		menu(2);
		Emulator.waitFor("the editor", () -> Emulator.current() == editor);
		Emulator.keys('3');
		Thread.sleep(800);
		Emulator.keys(-11);

		// Clearing "long" leaves "a\nx", and clearing "x" leaves "a" with the cursor still on a
		// line, where d goes first.
		assertEquals("da", FileUtil.readUtf8("a:/test/clear.txt"));
		Emulator.keys(-12);
		loop.join(5000);
	}

	@Test
	public void aNewFileOpensWithTheReadErrorAndIsCreatedBySaving() throws Exception {
		Thread loop = open(new TextEditor("a:/test/new.txt"));
		Emulator.keys(-11);

		// The missing file opens with the text of its read error, and select saves that text,
		// creating the file.
		assertTrue(FileUtil.readUtf8("a:/test/new.txt").startsWith("java.lang.IOException: "));
		Emulator.keys(-12);
		loop.join(5000);
	}
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** TextEditor on the Siemens key codes, as the emulator's device sends them. */
public class TextEditorTest {

	@BeforeClass
	public static void device() throws Exception {
		Emulator.device();
	}

	private static Thread open(final TextEditor editor) throws Exception {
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

		assertEquals("hA\nb", FileUtil.readUtf8("a:/test/edit.txt"));
		Emulator.keys(-12); // the left soft key leaves
		loop.join(5000);
		assertFalse(loop.isAlive());
	}

	@Test
	public void aNewFileOpensWithTheReadErrorAndIsCreatedBySaving() throws Exception {
		Thread loop = open(new TextEditor("a:/test/new.txt"));
		Emulator.keys(-11);

		assertTrue(FileUtil.readUtf8("a:/test/new.txt").startsWith("java.lang.IOException: "));
		Emulator.keys(-12);
		loop.join(5000);
	}
}

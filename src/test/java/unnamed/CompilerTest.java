/*
 * Compiles sources through the editor's compile path and the ProgramCompiler reference lists,
 * answering their screens as a user would. Emulator.compile writes the source to a:/test/, runs
 * the compiler on its own thread and returns the text of the success or error dialog. Programs
 * that need user answers run on a thread from Emulator.launch, while the test waits for and
 * presses their screens. choose drives the reference lists by waiting for each new List and
 * sending the select command.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Compiling and the language reference, as the editor's menu reaches them. */
public class CompilerTest {

	/**
	 * Boots the shared device once; later calls return at once.
	 */
	@BeforeClass
	public static void device() throws Exception {
		Emulator.device();
	}

	@Test
	public void aSourceCompilesBesideItselfAndRuns() throws Exception {
		// Slots are total 0, text 1, list 2. The loop calls bump for i 1 to 4, so total is 1+2+3+4
		// = 10. The Cyrillic literal checks that non-ASCII text survives compiling.
		Program program = Emulator.run("demo", "program demo;\n"
				+ "var int total, String text, Vector list;\n"
				+ "\n"
				+ "void bump(int by);\n"
				+ "{ total = total.add(by); }\n"
				+ "\n"
				+ "void start();\n"
				+ "var int i;\n"
				+ "{\n"
				+ "  total = 0;\n"
				+ "  i = 1;\n"
				+ "  while (i.lessOrEquals(4)) {\n"
				+ "    bump(i);\n"
				+ "    i = i.add(1);\n"
				+ "  }\n"
				+ "  list = Vector.new();\n"
				+ "  list.addElement(\"готово\");\n"
				+ "  text = String.concat(\"sum \", String.fromInt(total));\n"
				+ "}\n"
				+ "end\n");

		assertEquals(10, ((int[]) program.heap[0])[0]);
		assertEquals("sum 10", program.heap[1]);
		assertEquals("готово", ((Vector) program.heap[2]).elementAt(0));
		// The compiled file is written beside its source in a:/test/, under the same name with
		// .mpa.
		assertTrue(Emulator.file("test/demo.mpa").isFile());
	}

	@Test
	public void theSuccessDialogGivesTheSizes() throws Exception {
		String source = "program small;\nvoid start();\n{ System.gc(); }\nend\n";
		String dialog = Emulator.compile("small", source);

		// The dialog's last line is cut off before comparing. The source size is its char count,
		// equal to its bytes here because the source is ASCII. The compiled size is the .mpa
		// file's length.
		assertEquals("Успешно: Компиляция завершена успешно!\nИсходник: " + source.length()
				+ "\nСкомпилен: " + Emulator.file("test/small.mpa").length(), dialog.substring(0, dialog.lastIndexOf('\n')));
		// the editor saves no line break after the last line
		assertTrue(Emulator.compile("last", "program last;\nvoid start();\n{ System.gc(); }\nend").startsWith("Успешно"));
	}

	@Test
	public void aProgramCompilesAnotherSource() throws Exception {
		FileUtil.writeUtf8("a:/test/other.mpsrc", "program other;\nvoid start();\n{ System.gc(); }\nend\n");
		Emulator.compile("builder", "program builder;\nvoid start();\n{ System.compile(\"a:/test/\", \"other.mpsrc\"); }\nend\n");
		// The screen is noted before launching, so the wait can tell when the builder's dialog
		// replaces it.
		final Displayable before = Emulator.current();
		Thread builder = Emulator.launch("builder");

		Emulator.waitFor("its dialog", () -> Emulator.current() != before);
		// System.compile keeps its thread until the success dialog is answered, so Ok must be
		// pressed before the join.
		Emulator.press("Успешно", "Ок");
		builder.join(5000);
		assertTrue(Emulator.file("test/other.mpa").isFile());
	}

	@Test
	public void aFaultShowsItsLineAndTheTextAroundIt() throws Exception {
		String dialog = Emulator.compile("faulty", "program faulty;\nvar int total;\n\nvoid start();\n{\n"
				+ "  total = 1;\n  totl = 2;\n  total = 3;\n}\nend\n");

		assertTrue(dialog, dialog.startsWith("!! Ошибка !!: Ошибка [7, "));
		assertTrue(dialog, dialog.contains("totl = [>>]2[<<];"));

		dialog = Emulator.compile("nomember", "program nomember;\nvar int a;\n\nvoid start();\n{\n"
				+ "  a = 1;\n  a.plus(2);\n}\nend\n");

		assertTrue(dialog, dialog.startsWith("!! Ошибка !!: Ошибка [7, "));
		assertTrue(dialog, dialog.contains("Метод plus не найден"));
	}

	/** Leaves the compiled file at target/startup.mpa: copied over the shipped one, it remakes it. */
	@Test
	public void theShippedStartupProgramIsCompiledFromItsSource() throws Exception {
		String source = new String(Files.readAllBytes(Paths.get("src/main/resources/startup.mpsrc")), "UTF-8");
		String dialog = Emulator.compile("startup", source);
		// The output is copied to target/ before the assertions, so it is left there even when the
		// comparison fails.
		byte[] compiled = Files.readAllBytes(Emulator.file("test/startup.mpa").toPath());
		Files.write(Paths.get("target/startup.mpa"), compiled);

		assertTrue(dialog, dialog.startsWith("Успешно"));
		// The freshly compiled bytes must equal the shipped startup.mpa exactly.
		assertArrayEquals(Files.readAllBytes(Paths.get("src/main/resources/startup.mpa")), compiled);
	}

	@Test
	public void theReferenceListsTypesMembersAndSignatures() throws Exception {
		// listStdlibTypes waits on its screens until the user backs out, so it runs on its own
		// thread and the test answers it.
		Thread reference = new Thread(ProgramCompiler::listStdlibTypes);
		reference.start();
		List types = choose(null, "21 Vector");
		List members = choose(types, "6 addElement");

		Emulator.waitFor("the signature", () -> "Метод".equals(Emulator.current().getTitle()));
		// The signature dialog names the type number 21 and the member number 6 chosen from the
		// two lists.
		assertEquals("Метод: 21 6\nvoid Vector.addElement(Vector, Object);", Emulator.dialog());
		Emulator.press("Метод", "Ок");
		// each choice is a new list: back from the members, then from the types
		List membersAgain = choose(members, null);
		// Both the members list and the types list carry this title; each Назад closes one level,
		// and the join then expects the thread to end.
		Emulator.press("Типы STDLIB", "Назад");
		choose(membersAgain, null);
		Emulator.press("Типы STDLIB", "Назад");
		reference.join(10000);
		assertFalse(reference.isAlive());
	}

	/**
	 * Waits for a list other than the last one, then selects its item that starts with prefix, as
	 * the select key does; a null prefix selects nothing.
	 */
	private static List choose(final List last, String prefix) throws Exception {
		// A list is new only when it differs from last, because each choice shows a fresh List
		// object.
		Emulator.waitFor("a list", () -> Emulator.current() instanceof List && Emulator.current() != last);
		List list = (List) Emulator.current();
		// The item text must equal prefix in full, as equals compares it; with a null prefix the
		// loop does not run.
		for (int i = 0; prefix != null && i < list.size(); i++) {
			if (list.getString(i).equals(prefix)) {
				list.setSelectedIndex(i, true);
				// Sends SELECT_COMMAND as the device's select key would, after the item is marked
				// selected.
				Emulator.displayAccess().commandAction(List.SELECT_COMMAND, list);
				return list;
			}
		}
		// A prefix matching no item fails the test instead of returning the unchanged list.
		if (prefix != null) {
			throw new AssertionError(prefix + " is not listed");
		}
		return list;
	}
}

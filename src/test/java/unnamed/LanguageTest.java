/*
 * Compiles small programs with Emulator, runs them and compares their variables, read back through
 * heap in declaration order, with expected text. The tests cover branches, loops and jumps,
 * failures caught by try and uncaught ones shown in a dialog, functions with arguments and
 * results, and resources loaded by name, including a reload of the compiled file through a stream
 * that gives one byte per bulk read.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** The language's statements and functions, compiled from a source and run. */
public class LanguageTest {

	@BeforeClass
	public static void device() throws Exception {
		Emulator.device();
	}

	/** The program's variables in order, a boxed value (an array of one) as its element. */
	static String heap(Program program) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < program.heap.length; i++) {
			Object value = program.heap[i];
			// One-element arrays are unwrapped so a boxed value prints as itself; null and longer
			// arrays print as they are, so an unset variable shows as null.
			if (value != null && value.getClass().isArray() && Array.getLength(value) == 1) {
				value = Array.get(value, 0);
			}
			text.append(i > 0 ? " | " : "").append(value);
		}
		return text.toString();
	}

	@Test
	public void statementsBranchLoopAndJump() throws Exception {
		Program program = Emulator.run("flow", "program flow;\n"
				+ "var int a, int b, int c, int d, int e, int f, int g;\n"
				+ "void start();\n"
				+ "var int i;\n"
				+ "{\n"
				+ "  if (true) a = 1; else a = 2;\n"
				+ "  if (false) b = 1; else { b = 2; }\n"
				+ "  i = 0; c = 0;\n"
				+ "  while (i.less(4)) { c = c.add(i); i = i.add(1); }\n"
				+ "  d = 0;\n"
				+ "  do d = d.add(10); while (false);\n"
				+ "  e = 0;\n"
				+ "  label top; & a backward jump loops\n"
				+ "  e = e.add(1);\n"
				+ "  if (e.less(5)) jump top;\n"
				+ "  jump past; f = 1;\n"
				+ "  label past;\n"
				+ "  inline(9/23/6/3/29/3/0/0/0/0/42); & g = 42 as the compiler would write it\n"
				+ "}\nend\n");

		// c is 0+1+2+3 = 6, d is 10 since a do body runs once before its test, e counts to 5
		// through the backward jump, and f stays null because the forward jump skips its
		// assignment.
		assertEquals("1 | 2 | 6 | 10 | 5 | null | 42", heap(program));
	}

	@Test
	public void aFailureInsideTryGoesToCatch() throws Exception {
		Program program = Emulator.run("catch", "program catch; var int a, int b;\n"
				+ "void start();\n"
				+ "{\n"
				+ "  try { a = 1; a = int.div(1, 0); a = 3; } catch { a = a.add(100); }\n"
				+ "  try { b = 1; } catch { b = 2; }\n"
				+ "}\nend\n");

		// The division by zero stops the first try before a = 3, so the catch adds 100 to 1; the
		// second try succeeds and its catch never runs.
		assertEquals("101 | 1", heap(program));
	}

	@Test
	public void aFailureOutsideTryIsShownAndEndsTheFunction() throws Exception {
		Emulator.compile("uncaught", "program uncaught; var int a;\n"
				+ "void start();\n"
				+ "{ a = 1; a = int.div(1, 0); a = 3; }\nend\n");
		Thread runner = Emulator.launch("uncaught");
		// The runner thread stays blocked on the failure dialog, so the test waits for its text
		// before pressing the dialog's button and joining.
		Emulator.waitFor("the failure", () -> Emulator.failure() != null);

		assertTrue(Emulator.failure(), Emulator.failure().matches("Исключение!: .* \\[1\\]: .*ArithmeticException.*"));
		Emulator.press("Исключение!", "Ок");
		runner.join(5000);
		// Only the assignment before the failure took effect.
		assertEquals("1", heap(Emulator.program));
	}

	@Test
	public void functionsTakeArgumentsAndHandBackAResult() throws Exception {
		Program program = Emulator.run("calls", "program calls;\n"
				+ "var int sum, Object early, int late, int next, Vector list;\n"
				+ "int sum3(int x, int y, int z);\n"
				+ "var int t;\n"
				+ "{ t = x.add(y); return = t.add(z); }\n"
				+ "int pick(int x);\n"
				+ "{\n"
				+ "  return = 1;\n"
				+ "  if (x.greater(0)) return;\n"
				+ "  return = 2;\n"
				+ "}\n"
				+ "void fill(Vector v);\n"
				+ "{ v.addElement(\"in\"); }\n"
				+ "void start();\n"
				+ "var Interpreter run;\n"
				+ "{\n"
				+ "  sum3(1, 20, 300);\n"
				+ "  sum = int.fromObject(Interpreter.getValue(sum3));\n"
				+ "  pick(5);\n"
				+ "  early = Interpreter.getValue(pick);\n"
				+ "  pick(-5);\n"
				+ "  late = int.fromObject(Interpreter.getValue(pick));\n"
				+ "  Interpreter.setGlobal(pick, 0, int.toObject(-1));\n"
				+ "  run = pick;\n"
				+ "  System.execute(run);\n"
				+ "  next = int.fromObject(Interpreter.getValue(pick));\n"
				+ "  list = Vector.new();\n"
				+ "  fill(list);\n"
				+ "}\nend\n");

		// early is 1 because return leaves pick after its first assignment when x is positive;
		// late and next are 2.
		assertEquals("321 | 1 | 2 | 2 | [in]", heap(program));
	}

	@Test
	public void resourcesBesideTheSourceAreReadBackByName() throws Exception {
		Emulator.file("test").mkdirs();
		Files.write(Emulator.file("test/first").toPath(), "one".getBytes("UTF-8"));
		Files.write(Emulator.file("test/second").toPath(), "two".getBytes("UTF-8"));
		Program program = Emulator.run("resources", "program resources;\n"
				+ "resource first, second;\n"
				+ "var String a, String b;\n"
				+ "void start();\n"
				+ "{ a = String.new2(first); b = String.new2(second); }\n"
				+ "end\n");

		assertEquals("one | two", heap(program));
		// a stream may give fewer bytes a read than asked for, as a jar's resources may
		final ByteArrayInputStream file = new ByteArrayInputStream(Files.readAllBytes(Emulator.file("test/resources.mpa").toPath()));
		Program again = new Program(new DataInputStream(new InputStream() {
			public int read() {
				return file.read();
			}

			public int read(byte[] data, int offset, int length) {
				return file.read(data, offset, Math.min(length, 1));
			}
		}), "a:/test/resources.mpa");
		// Executing segment 1 of the program loaded through the one-byte reads must set a and b
		// from the same two resources.
		again.segments[1].execute();
		assertEquals("one | two", heap(again));
	}
}

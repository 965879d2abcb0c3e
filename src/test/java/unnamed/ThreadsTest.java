/*
 * Runs programs whose functions are handed to threads, timer tasks and Interpreter, and one that
 * loads a second compiled program, then checks their variables in heap. Functions write globals,
 * so results are read after start returns, and each start waits in a sleep loop for work done on
 * other threads.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.Test;

/** Compiled programs with threads, timers and tasks, functions as values and programs as values. */
public class ThreadsTest {

	@BeforeClass
	public static void device() throws Exception {
		Emulator.device();
	}

	@Test
	public void threadsAndTimerTasksRunTheProgramsFunctions() throws Exception {
		Program p = Emulator.run("threads", "program threads;\n"
				+ "var int fromThread, boolean alive, int ticks, int once;\n"
				+ "void work();\n"
				+ "{ fromThread = 5; }\n"
				+ "void tick();\n"
				+ "{ ticks = ticks.add(1); }\n"
				+ "void later();\n"
				+ "{ once = once.add(1); }\n"
				+ "void start();\n"
				+ "var Thread t, Timer timer, TimerTask task;\n"
				+ "{\n"
				+ "  t = Thread.new(work);\n"
				+ "  t.start();\n"
				+ "  t.join();\n"
				+ "  alive = t.isAlive();\n"
				+ "  ticks = 0; once = 0;\n"
				+ "  timer = Timer.new();\n"
				+ "  task = TimerTask.new(tick);\n"
				+ "  timer.schedule2(task, 0 l, 10 l);\n"
				+ "  while (ticks.less(3)) { Thread.sleep(5 l); }\n"
				+ "  task.cancel();\n"
				+ "  task = TimerTask.new(later);\n"
				+ "  task.run();\n"
				+ "  timer.cancel();\n"
				+ "  timer = Timer.new();\n"
				+ "  timer.schedule(task, 20 l);\n"
				+ "  while (once.less(2)) { Thread.sleep(5 l); }\n"
				+ "}\n"
				+ "end\n");

		// join waits for work, so fromThread is 5 and the thread is no longer alive.
		assertEquals(5, ((int[]) p.heap[0])[0]);
		assertFalse(((boolean[]) p.heap[1])[0]);
		// Only once is checked: 1 from the direct run, 2 after the new timer fires the same task
		// 20 ms later; ticks may pass 3 before the cancel.
		assertEquals(2, ((int[]) p.heap[3])[0]);
	}

	@Test
	public void functionsPassedAsValuesRunAndLeaveTheirResults() throws Exception {
		Program p = Emulator.run("values", "program values;\n"
				+ "var int doubled, int applied;\n"
				+ "int twice(int n);\n"
				+ "{ return = n.add(n); }\n"
				+ "void bump();\n"
				+ "{ applied = applied.add(10); }\n"
				+ "void apply(Interpreter f);\n"
				+ "{ Interpreter.execute(f); }\n"
				+ "void start();\n"
				+ "{\n"
				+ "  twice(21);\n"
				+ "  doubled = Interpreter.getValue(twice);\n"
				+ "  applied = 1;\n"
				+ "  apply(bump);\n"
				+ "  System.execute(bump);\n"
				+ "  Interpreter.execute(Interpreter.new(bump));\n"
				+ "}\n"
				+ "end\n");

		assertEquals(42, ((int[]) p.heap[0])[0]);
		// applied is 1 plus 10 each from apply, System.execute and Interpreter.execute on a new
		// Interpreter: 31.
		assertEquals(31, ((int[]) p.heap[1])[0]);
	}

	@Test
	public void aProgramLoadsAndRunsASecondOneWithParameters() throws Exception {
		String compiled = Emulator.compile("second", "program second;\n"
				+ "parameter String who;\n"
				+ "var int made, String said;\n"
				+ "void new();\n"
				+ "{ made = 7; }\n"
				+ "void start();\n"
				+ "{ said = String.concat(who, String.fromInt(made)); }\n"
				+ "end\n");
		// compile returns a message whose first seven characters are the success word.
		assertEquals("Успешно", compiled.substring(0, 7));

		Program p = Emulator.run("first", "program first;\n"
				+ "var Program other, int made, String said;\n"
				+ "void start();\n"
				+ "var Object params;\n"
				+ "{\n"
				+ "  params = Object.newArray(1);\n"
				+ "  Object.set(params, 0, \"made \");\n"
				+ "  other = Program.new2(params, \"a:/test/second.mpa\");\n"
				+ "  made = Program.getHeap(other, 0);\n"
				+ "  Interpreter.execute(Program.getSegment(other, 1));\n"
				+ "  said = Program.getHeap(other, 1);\n"
				+ "}\n"
				+ "end\n");

		// made is already 7 after Program.new2, so loading ran second's new(); segment 1 is its
		// start, which joins the parameter "made " with made into "made 7".
		assertEquals(7, ((int[]) p.heap[1])[0]);
		assertEquals("made 7", p.heap[2]);
	}
}

/*
 * Runs programs that build lcdui screens and checks each twice: through the Displayable the
 * emulator shows, found by title with shown, and through the program's variables in heap. Tests
 * that need a user wait for a screen or dialog and press its command through Emulator.press; the
 * one whose handler runs on a command launches the program in its own thread and joins it
 * afterwards.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/** Screens that compiled programs build and show: forms and their items, lists, text boxes, alerts, commands. */
public class ScreensTest {

	/** A failing program leaves its dialog waiting for a command. */
	@Rule
	public Timeout timeout = Timeout.seconds(40);

	@BeforeClass
	public static void device() throws Exception {
		Emulator.device();
	}

	/** The screen titled title once the display shows it. */
	static Object shown(final String title) throws Exception {
		// Polls until the displayed screen carries this title, then returns it.
		Emulator.waitFor("screen " + title, () -> Emulator.current() != null && title.equals(Emulator.current().getTitle()));
		return Emulator.current();
	}

	@Test
	public void formShowsTheItemsTheProgramAppended() throws Exception {
		Program program = Emulator.run("items", "program items;\n"
				+ "var Form f, ChoiceGroup c, ChoiceGroup one, ChoiceGroup many, TextField t, DateField d, Gauge g,"
				+ " int size, int sel, String text, long date, int value, String name, String ticker;\n"
				+ "void start();\n{\n"
				+ "  f = Form.new(\"Items\");\n"
				+ "  f.append3(\"plain\");\n"
				+ "  f.append2(StringItem.new(\"Label\", \"text\"));\n"
				+ "  f.append2(ImageItem.new(\"pic\", Image.createImage3(4, 3), ImageItem.LAYOUT_CENTER(), \"alt\"));\n"
				+ "  t = TextField.new(\"Number\", \"12\", 20, TextField.NUMERIC()); t.insert2(\"3\", 2); f.append2(t);\n"
				+ "  c = ChoiceGroup.new(\"Pick\", ChoiceGroup.POPUP());\n"
				+ "  c.append(\"one\", null); c.append(\"two\", null); c.setSelectedIndex(1, true); f.append2(c);\n"
				+ "  one = ChoiceGroup.new(\"One\", ChoiceGroup.EXCLUSIVE()); many = ChoiceGroup.new(\"Many\", ChoiceGroup.MULTIPLE());\n"
				+ "  one.append(\"a\", null); one.append(\"b\", null); one.setSelectedIndex(0, true); one.setSelectedIndex(1, true);\n"
				+ "  many.append(\"a\", null); many.append(\"b\", null); many.setSelectedIndex(0, true); many.setSelectedIndex(1, true);\n"
				+ "  f.append2(one); f.append2(many);\n"
				+ "  d = DateField.new(\"When\", 1); d.setDate(86400000 l); f.append2(Item.fromObject(d));\n"
				+ "  g = Gauge.new(\"Level\", true, 10, 3); g.setValue(7); f.append2(g);\n"
				+ "  size = f.append3(\"gone\"); size = f.delete(size, f);\n"
				+ "  Screen.setTicker(f, \"news\");\n"
				+ "  Display.setCurrent2(Display.getDisplay(), f);\n"
				+ "  sel = c.getSelectedIndex(); text = t.getString(); date = d.getDate(); value = g.getValue();\n"
				+ "  name = Item.getLabel(f.get(1)); ticker = Screen.getTicker(f);\n"
				+ "}\nend\n");

		// Nine items remain: the tenth, "gone", is appended and then deleted by its index, and
		// size ends at 9.
		Form form = (Form) shown("Items");
		assertEquals(9, form.size());
		assertEquals("plain", ((StringItem) form.get(0)).getText());
		assertEquals("Label", form.get(1).getLabel());
		assertEquals("text", ((StringItem) form.get(1)).getText());
		ImageItem image = (ImageItem) form.get(2);
		assertEquals(4, image.getImage().getWidth());
		assertEquals(ImageItem.LAYOUT_CENTER, image.getLayout());
		assertEquals("alt", image.getAltText());
		TextField field = (TextField) form.get(3);
		// The numeric field starts as "12", and the "3" inserted at position 2 lands at the end.
		assertEquals("123", field.getString());
		assertEquals(TextField.NUMERIC, field.getConstraints());
		assertEquals(1, ((ChoiceGroup) form.get(4)).getSelectedIndex());
		boolean[] flags = new boolean[2];
		((ChoiceGroup) form.get(5)).getSelectedFlags(flags);
		// The EXCLUSIVE group keeps only its last selection, while the MULTIPLE group below keeps
		// both.
		assertArrayEquals(new boolean[] { false, true }, flags);
		((ChoiceGroup) form.get(6)).getSelectedFlags(flags);
		assertArrayEquals(new boolean[] { true, true }, flags);
		// 86400000 ms is one day after the epoch, passed in the program as a long literal.
		assertEquals(86400000L, ((DateField) form.get(7)).getDate().getTime());
		assertEquals(7, ((Gauge) form.get(8)).getValue());
		assertEquals(10, ((Gauge) form.get(8)).getMaxValue());
		assertTrue(((Gauge) form.get(8)).isInteractive());
		assertEquals("news", form.getTicker().getString());

		// Heap indices follow the declarations: size 7, sel 8, text 9, date 10, value 11, name 12,
		// ticker 13.
		assertEquals(9, ((int[]) program.heap[7])[0]);
		assertEquals(1, ((int[]) program.heap[8])[0]);
		assertEquals("123", program.heap[9]);
		assertEquals(86400000L, ((long[]) program.heap[10])[0]);
		assertEquals(7, ((int[]) program.heap[11])[0]);
		assertEquals("Label", program.heap[12]);
		assertEquals("news", program.heap[13]);
	}

	@Test
	public void alertIsShownBeforeTheNextScreen() throws Exception {
		Program program = Emulator.run("alert", "program alert;\n"
				+ "var Alert a, String text;\n"
				+ "void start();\n{\n"
				+ "  a = Alert.new2(\"Careful\", \"hot\", null, AlertType.WARNING()); a.setString(\"very hot\");\n"
				+ "  Display.setCurrent(Display.getDisplay(), a, Form.new(\"Back\"));\n"
				+ "  text = Alert.getString(Alert.fromObject(Display.getCurrent(Display.getDisplay())));\n"
				+ "}\nend\n");

		// Setting an alert with a next screen makes the alert current at once; its OK command then
		// moves the display to the form.
		Alert alert = (Alert) shown("Careful");
		assertEquals("very hot", alert.getString());
		assertSame(AlertType.WARNING, alert.getType());
		// The program read this back from the current screen, which was already the alert.
		assertEquals("very hot", program.heap[1]);
		Emulator.press("Careful", "OK");
		shown("Back");
	}

	@Test
	public void commandRunsTheProgramsFunctionWithTheCommandAndItsScreenAndItsDialogs() throws Exception {
		// Only compiled here; launch runs it in a thread because start sleeps in a loop until the
		// command handler has set box.
		Emulator.compile("menu", "program menu;\n"
				+ "var List list, String picked, String pressed, TextBox box, int count;\n"
				+ "void open(Command c, Displayable d);\n"
				+ "var List shown;\n{\n"
				+ "  pressed = c.getLabel(); shown = List.fromDisplayable(d);\n"
				+ "  picked = shown.getString(shown.getSelectedIndex());\n"
				+ "  System.showAlert(\"Opened\", picked, \"Ok\");\n"
				+ "  box = TextBox.new(picked, \"12\", 8, TextBox.NUMERIC()); box.insert2(\"3\", 2);\n"
				+ "  Display.setCurrent2(Display.getDisplay(), box);\n"
				+ "}\n"
				+ "void start();\n{\n"
				+ "  list = List.new(\"Menu\", List.EXCLUSIVE());\n"
				+ "  list.append(\"zero\", null); list.append(\"one\", null); list.append(\"two\", null);\n"
				+ "  list.delete(0); count = list.size();\n"
				+ "  Displayable.addCommand(list, Command.new(\"Open\", 4, 1));\n"
				+ "  Displayable.setCommandListener(list, CommandHandler.new(open));\n"
				+ "  Display.setCurrent2(Display.getDisplay(), list);\n"
				+ "  while (Object.equals(box, null)) Thread.sleep(20 l);\n"
				+ "}\nend\n");
		Thread runner = Emulator.launch("menu");

		List list = (List) shown("Menu");
		// "zero" was deleted, so the list holds "one" and "two", and index 1 is "two".
		assertEquals("one", list.getString(0));
		list.setSelectedIndex(1, true);
		Emulator.press("Menu", "Open");
		// The handler waits in System.showAlert until this press, and only then builds and shows
		// the text box, which ends start's wait loop.
		Emulator.press("Opened", "Ok"); // the handler's dialog gets its command
		runner.join(10000);

		TextBox box = (TextBox) shown("two");
		assertEquals("123", box.getString());
		assertEquals(TextField.NUMERIC, box.getConstraints());
		Program program = Emulator.program;
		assertEquals("two", program.heap[1]);
		assertEquals("Open", program.heap[2]);
		// count was read after the deletion, so it is 2.
		assertEquals(2, ((int[]) program.heap[4])[0]);
	}
}

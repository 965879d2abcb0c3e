/*
 * Runs one program that sends two messages, places a call, switches the backlight and vibrator,
 * plays a tone and reads the number and protocols, with System.out captured so each phone action
 * can be checked by its printed line. The property set first is the number the program reads back.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** The phone's features through the Siemens stand-ins, in a compiled program. */
public class PhoneTest {

	@BeforeClass
	public static void device() throws Exception {
		Emulator.device();
	}

	@Test
	public void smsCallLightVibratorToneNumberAndPlatformRequestReachThePhone() throws Exception {
		System.setProperty("siemens.mdn", "+79001234567");
		System.setProperty("microedition.profiles", "MIDP-1.0");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush and UTF-8 so every line is in the buffer once the program returns.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		Program program;
		try {
			program = Emulator.run("phone", "program phone;\n"
					+ "var int data, int text, String mdn, Object protocols, boolean asked;\n"
					+ "void start();\n{\n"
					+ "  data = System.send(\"+100\", byte.newArray(141)); text = System.send2(\"+200\", \"hello\");\n"
					+ "  System.start(\"+300\"); System.setLightOn(); System.setLightOff();\n"
					+ "  System.startVibrator(); System.stopVibrator(); System.triggerVibrator(200);\n"
					+ "  System.playTone(440, 100); mdn = System.getMDN(); protocols = System.getSupportedProtocols();\n"
					+ "  asked = System.platformRequest(\"tel:+400\");\n"
					+ "}\nend\n");
		} finally {
			// Restored in finally so a failing program leaves later tests the real output stream;
			// siemens.mdn stays set.
			System.setOut(out);
			System.clearProperty("microedition.profiles");
		}
		assertEquals(2, ((int[]) program.heap[0])[0]);
		assertEquals(1, ((int[]) program.heap[1])[0]);
		assertEquals("+79001234567", program.heap[2]);
		assertArrayEquals(new String[] { "http", "https", "socket", "file" }, (String[]) program.heap[3]);
		String text = printed.toString("UTF-8");
		// The lines must appear together and in call order, one per action; other output may
		// surround them.
		assertTrue(text, text.contains("[phone] SMS to +100: 141 bytes\n"
				+ "[phone] SMS to +200: hello\n"
				+ "[phone] call +300\n"
				+ "[phone] backlight on\n"
				+ "[phone] backlight off\n"
				+ "[phone] vibrator on\n"
				+ "[phone] vibrator off\n"
				+ "[phone] vibrator for 200 ms\n"
				+ "[phone] tone 440 Hz for 100 ms\n"
				+ "[phone] platform request: tel:+400\n"));
	}
}

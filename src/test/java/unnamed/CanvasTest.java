/*
 * Compiles small programs with Emulator.run and checks their results in program.heap, where each
 * global sits at the index of its declaration order and a primitive global is held as a
 * one-element array. One test drives a canvas through its show, key and hide events and paints it
 * into an image. One draws with Graphics and Font into a mutable image and reads the pixels back.
 * One reads a PNG made on the host, scales and draws it, and checks the BMP it writes pixel by
 * pixel.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.imageio.ImageIO;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The Canvas type (GameCanvas) with its functions, Graphics, Font and Image in compiled programs. */
public class CanvasTest {

	/**
	 * Emulator.device returns at once when the device is already booted, so each test class can
	 * call it safely.
	 */
	@BeforeClass
	public static void device() throws Exception {
		Emulator.device();
	}

	/**
	 * An int global is stored as an int[1]; this cast fails if the slot holds any other type, such
	 * as boolean[] or a String.
	 */
	private static int value(Program program, int index) {
		return ((int[]) program.heap[index])[0];
	}

	@Test
	public void canvasRunsItsPaintKeyShowAndHideFunctions() throws Exception {
		// Heap slots follow the var line: c is 0, shown 1, hidden 2, pressed 3, released 4, action
		// 5, repeated 6. The keyRepeated call in start runs onRepeat before the canvas is shown,
		// which is what sets repeated.
		final Program program = Emulator.run("events", "program events;\n"
				+ "var Canvas c, int shown, int hidden, int pressed, int released, int action, int repeated;\n"
				+ "void paint(Graphics g);\n"
				+ "{ g.setColor(255); g.fillRect(2, 3, 4, 5); }\n"
				+ "void onShow();\n{ shown = shown.add(1); }\n"
				+ "void onHide();\n{ hidden = hidden.add(1); }\n"
				+ "void onPress(int code);\n{ pressed = code; action = c.getGameAction(code); }\n"
				+ "void onRelease(int code);\n{ released = code.add(pressed); }\n"
				+ "void onRepeat(int code);\n{ repeated = code; }\n"
				+ "void start();\n{\n"
				+ "  shown = 0; hidden = 0; pressed = 0; released = 0; action = 0;\n"
				+ "  c = Canvas.new(paint);\n"
				+ "  c.setShowTask(onShow); c.setHideTask(onHide);\n"
				+ "  c.setKeyPressTask(onPress); c.setKeyReleaseTask(onRelease);\n"
				+ "  c.setKeyRepeatTask(onRepeat); c.keyRepeated(Canvas.KEY_POUND());\n"
				+ "  Display.setCurrent2(Display.getDisplay(), c);\n"
				+ "}\nend\n");
		// The canvas is only ready once it is current and onShow has raised shown to 1.
		Emulator.waitFor("the canvas", () -> Emulator.current() == program.heap[0] && value(program, 1) == 1);

		// keys presses and releases KEY_NUM1 and waits for a serial call, so both handlers have
		// run before the reads: pressed is KEY_NUM1 and released is code plus pressed, twice that
		// value.
		Emulator.keys(Canvas.KEY_NUM1);
		assertEquals(Canvas.KEY_NUM1, value(program, 3));
		assertEquals(2 * Canvas.KEY_NUM1, value(program, 4));
		// The test expects getGameAction to map the 1 key to GAME_A on this device.
		assertEquals(Canvas.GAME_A, value(program, 5));
		assertEquals(Canvas.KEY_POUND, value(program, 6));

		// fillRect(2, 3, 4, 5) covers x 2 to 5 and y 3 to 7, so on row 3 x=1 keeps the image's
		// white while x=2 takes colour 255, which is 0x0000FF.
		Image screen = Image.createImage(10, 10);
		((GameCanvas) program.heap[0]).paint(screen.getGraphics());
		int[] pixels = new int[2];
		screen.getRGB(pixels, 0, 2, 1, 3, 2, 1);
		// The mask drops the alpha byte that getRGB returns, leaving only RGB for the comparison.
		assertEquals(0xFFFFFF, pixels[0] & 0xFFFFFF);
		assertEquals(0x0000FF, pixels[1] & 0xFFFFFF);

		// Making another screen current hides the canvas, which runs onHide and raises hidden to
		// 1.
		MP.display.setCurrent(new Form("other"));
		Emulator.waitFor("the hide function", () -> value(program, 2) == 1);
	}

	@Test
	public void graphicsAndFontDrawIntoAMutableImage() throws Exception {
		// Slots are img 0, color 1, red 2, tx 3, clipw 4, face 5, style 6, size 7, bold 8, width
		// 9. setColor2(18, 52, 86) gives 0x12, 0x34, 0x56, so color is 0x123456 and red is 0x12.
		Program program = Emulator.run("draw", "program draw;\n"
				+ "var Image img, int color, int red, int tx, int clipw, int face, int style, int size, boolean bold, int width;\n"
				+ "void start();\nvar Graphics g, Font f;\n{\n"
				+ "  img = Image.createImage3(60, 20); g = img.getGraphics();\n"
				+ "  g.setColor2(18, 52, 86); color = g.getColor(); red = g.getRedComponent();\n"
				+ "  g.fillRect(0, 0, 60, 20);\n"
				+ "  f = Font.getFont(Font.FACE_MONOSPACE(), Font.STYLE_BOLD(), Font.SIZE_LARGE());\n"
				+ "  face = f.getFace(); style = f.getStyle(); size = f.getSize(); bold = f.isBold();\n"
				+ "  width = f.stringWidth(\"MP\");\n"
				+ "  g.setFont(f); g.setColor(16777215);\n"
				+ "  g.drawString(\"MP\", 40, 0, int.or(Graphics.TOP(), Graphics.LEFT()));\n"
				+ "  g.translate(10, 5); tx = g.getTranslateX();\n"
				+ "  g.setClip(0, 0, 20, 10); clipw = g.getClipWidth();\n"
				+ "  g.setColor(16711680); g.fillRect(-5, -5, 40, 40);\n"
				+ "}\nend\n");
		assertEquals(0x123456, value(program, 1));
		assertEquals(0x12, value(program, 2));
		assertEquals(10, value(program, 3));
		assertEquals(20, value(program, 4));
		assertEquals(Font.FACE_MONOSPACE, value(program, 5));
		assertEquals(Font.STYLE_BOLD, value(program, 6));
		assertEquals(Font.SIZE_LARGE, value(program, 7));
		assertTrue(((boolean[]) program.heap[8])[0]);
		// The width the program measured must equal the host's own width for the same font and
		// text.
		assertEquals(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE).stringWidth("MP"), value(program, 9));

		Image img = (Image) program.heap[0];
		int[] row = new int[60];
		// After translate(10, 5) the 20 by 10 clip covers image x 10 to 29 and y 5 to 14, so on
		// row 5 the red fill starts at x=10 and ends at x=29.
		img.getRGB(row, 0, 60, 0, 5, 60, 1);
		assertEquals(0x123456, row[9] & 0xFFFFFF);
		assertEquals(0xFF0000, row[10] & 0xFFFFFF);
		assertEquals(0xFF0000, row[29] & 0xFFFFFF);
		assertEquals(0x123456, row[30] & 0xFFFFFF);
		int[] text = new int[20 * 20];
		// The white "MP" was drawn at x=40 before the translate, so white pixels must appear in x
		// 40 to 59 and nowhere in x 0 to 19.
		img.getRGB(text, 0, 20, 40, 0, 20, 20);
		assertTrue(Arrays.stream(text).anyMatch(pixel -> (pixel & 0xFFFFFF) == 0xFFFFFF));
		img.getRGB(text, 0, 20, 0, 0, 20, 20);
		assertTrue(Arrays.stream(text).noneMatch(pixel -> (pixel & 0xFFFFFF) == 0xFFFFFF));
	}

	@Test
	public void imagesAreReadFromPngFilesDrawnAndWrittenAsBmp() throws Exception {
		// A 2 by 1 PNG with a red pixel then a blue one.
		BufferedImage png = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
		png.setRGB(0, 0, 0xFF0000);
		png.setRGB(1, 0, 0x0000FF);
		// Emulator.file maps the device path a:/img/ to the host folder, which must exist before
		// ImageIO can write into it.
		Emulator.file("img").mkdirs();
		ImageIO.write(png, "png", Emulator.file("img/in.png"));
		// Slots are w 0, h 1, mutable 2, pixel 3, frozen 4. The 4 by 2 scaled copy is anchored at
		// its right edge on x=6, so it fills x 2 to 5; the raw copy fills x 0 to 1 of row 0 only.
		Program program = Emulator.run("images", "program images;\n"
				+ "var int w, int h, boolean mutable, int pixel, boolean frozen;\n"
				+ "void start();\nvar Image png, Image scaled, Image copy, Image out, Graphics g;\n{\n"
				+ "  png = Image.createImageFromFile(\"a:/img/in.png\", false);\n"
				+ "  w = png.getWidth(); h = png.getHeight(); mutable = png.isMutable();\n"
				+ "  scaled = Image.createImageFromFile2(\"a:/img/in.png\", 4, 2);\n"
				+ "  copy = Image.createImage(File.readBytes(\"a:/img/in.png\"), 0, File.getSize(\"a:/img/in.png\"));\n"
				+ "  out = Image.createImage3(6, 2); g = out.getGraphics();\n"
				+ "  g.drawImage(scaled, 6, 0, int.or(Graphics.TOP(), Graphics.RIGHT()));\n"
				+ "  g.drawImage(copy, 0, 0, int.or(Graphics.TOP(), Graphics.LEFT()));\n"
				+ "  out.setPixelColor(0, 1, 65280); pixel = out.getPixelColor(3, 1);\n"
				+ "  copy = Image.createImage2(out); frozen = copy.isMutable();\n"
				+ "  out.writeBmpToFile(\"a:/img/out.bmp\");\n"
				+ "}\nend\n");
		assertEquals(2, value(program, 0));
		assertEquals(1, value(program, 1));
		assertFalse(((boolean[]) program.heap[2])[0]);
		// Pixel (3, 1) lies in the scaled image's red half, which spans x 2 to 3.
		assertEquals(0xFF0000, value(program, 3));
		// createImage2 makes an image from the mutable one, and isMutable on it is expected to be
		// false.
		assertFalse(((boolean[]) program.heap[4])[0]);

		BufferedImage bmp = ImageIO.read(Emulator.file("img/out.bmp"));
		// Row 1 starts with the green pixel set at (0, 1), then the white left at (1, 1), because
		// the 1-row copy never reached it, then the scaled image's second row.
		int[] expected = { 0xFF0000, 0x0000FF, 0xFF0000, 0xFF0000, 0x0000FF, 0x0000FF,
				0x00FF00, 0xFFFFFF, 0xFF0000, 0xFF0000, 0x0000FF, 0x0000FF };
		// bmp.getRGB returns ARGB ints; masking leaves RGB only so they compare with the table.
		assertArrayEquals(expected, Arrays.stream(bmp.getRGB(0, 0, 6, 2, null, 0, 6)).map(rgb -> rgb & 0xFFFFFF).toArray());
	}
}

/*
 * Runs one compiled program that drives a sprite, a tiled layer and a layer manager, then checks
 * nineteen recorded results and four painted pixels. The program's variables land in program.heap
 * in declaration order, with out at index 0 and the numbers and flags after it, so values reads
 * indices 1 to 19 and the pixel check reads heap[0]. The 8 by 4 tile image has a red left half and
 * a blue right half, so each 4 by 4 frame or tile is one color.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The game API (Layer, LayerManager, Sprite, TiledLayer) in compiled programs. */
public class GameTest {

	@BeforeClass
	public static void device() throws Exception {
		Emulator.device();
	}

	@Test
	public void spritesAndTiledLayersMoveCollideAndPaintThroughALayerManager() throws Exception {
		Program program = Emulator.run("game", "program game;\n"
				+ "var Image out, int frames, int seqlen, int frame, int x, int y, int w, boolean hit, boolean miss,\n"
				+ "  boolean hitimg, int cell, int anim, int animtile, int cols, int rows, int cw, int size, boolean top,\n"
				+ "  int left, boolean visible;\n"
				+ "void start();\nvar Image tiles, Graphics g, Sprite s, Sprite t, TiledLayer map, LayerManager lm, Object seq;\n{\n"
				+ "  tiles = Image.createImage3(8, 4); g = tiles.getGraphics();\n"
				+ "  g.setColor(16711680); g.fillRect(0, 0, 4, 4); g.setColor(255); g.fillRect(4, 0, 4, 4);\n"
				+ "  s = Sprite.new2(tiles, 4, 4); frames = s.getRawFrameCount();\n"
				+ "  seq = int.newArray(3); int.set(seq, 2, 1); s.setFrameSequence(seq); seqlen = s.getFrameSequenceLength();\n"
				+ "  s.setFrame(1); s.nextFrame(); frame = s.getFrame(); s.prevFrame(); s.prevFrame(); s.prevFrame();\n"
				+ "  Layer.setPosition(s, 10, 20); Layer.move(s, 5, -3); x = Layer.getX(s); y = Layer.getY(s); w = Layer.getWidth(s);\n"
				+ "  t = Sprite.new3(s); Layer.move(t, 3, 3); hit = t.collidesWith2(s, false);\n"
				+ "  s.defineCollisionRectangle(0, 0, 2, 2); miss = t.collidesWith2(s, false);\n"
				+ "  hitimg = s.collidesWith(tiles, 8, 16, false);\n"
				+ "  map = TiledLayer.new(3, 2, tiles, 4, 4); map.fillCells(0, 0, 3, 2, 1); map.setCell(2, 1, 2);\n"
				+ "  cell = map.getCell(2, 1); anim = map.createAnimatedTile(1); map.setAnimatedTile(anim, 2);\n"
				+ "  animtile = map.getAnimatedTile(anim); map.setCell(0, 1, anim);\n"
				+ "  cols = map.getColumns(); rows = map.getRows(); cw = map.getCellWidth();\n"
				+ "  lm = LayerManager.new(); lm.append(map); lm.insert(s, 0); Layer.setPosition(s, 4, 0);\n"
				+ "  size = lm.getSize(); top = Object.equals(lm.getLayerAt(0), s);\n"
				+ "  out = Image.createImage3(8, 8); lm.setViewWindow(4, 0, 8, 8); lm.paint(out.getGraphics(), 0, 0);\n"
				+ "  lm.remove(s); left = lm.getSize(); Layer.setVisible(map, false); visible = Layer.isVisible(map);\n"
				+ "}\nend\n");
		// Traced: 2 frames from the 8-wide image; sequence {0,0,1} gives frame 2 after setFrame(1)
		// and nextFrame; position 15,17; the copy moved by 3,3 overlaps s in one pixel until the 2
		// by 2 collision rectangle removes it; -1 is the first animated tile index.
		assertArrayEquals(new int[] { 2, 3, 2, 15, 17, 4, 1, 0, 1, 2, -1, 2, 3, 2, 4, 2, 1, 1, 0 }, values(program, 1, 19));

		int[] pixels = new int[8 * 8];
		((Image) program.heap[0]).getRGB(pixels, 0, 8, 0, 0, 8, 8);
		int[] seen = { pixels[8 + 1], pixels[8 + 5], pixels[5 * 8 + 1], pixels[5 * 8 + 5] };
		// The view window starts at x 4, so screen (1,1) is the sprite, whose three prevFrame
		// calls wrap from 2 back to 2, raw frame 1, blue; (5,1) and (1,5) fall on red tiles and
		// (5,5) on blue cell (2,1). Masking drops the alpha byte.
		assertArrayEquals(new int[] { 0x0000FF, 0xFF0000, 0xFF0000, 0x0000FF }, Arrays.stream(seen).map(p -> p & 0xFFFFFF).toArray());
	}

	private static int[] values(Program program, int from, int count) {
		int[] values = new int[count];
		for (int i = 0; i < count; i++) {
			Object value = program.heap[from + i];
			// Each variable is a one-element array; booleans become 1 or 0 so they compare as
			// ints.
			values[i] = value instanceof boolean[] ? (((boolean[]) value)[0] ? 1 : 0) : ((int[]) value)[0];
		}
		return values;
	}
}

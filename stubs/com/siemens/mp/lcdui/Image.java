/*
 * Stand-in for the Siemens phone API (com.siemens.mp.lcdui.Image), which no registry serves.
 * It does the real work with MIDP's Image, reading and writing device paths through
 * com.siemens.mp.io.File.
 */
package com.siemens.mp.lcdui;

import com.siemens.mp.io.File;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class Image {

	private static byte[] read(String path) throws IOException {
		File file = new File();
		int handle = File.exists(path) == 1 ? file.open(path) : -1;
		if (handle < 0) {
			throw new IOException("could not open the file: " + path);
		}
		byte[] data = new byte[file.length(handle)];
		file.read(handle, data, 0, data.length);
		file.close(handle);
		return data;
	}

	/** Loads a PNG file; with scaleToFullScreen it is scaled to the size of the screen. */
	public static javax.microedition.lcdui.Image createImageFromFile(String path, boolean scaleToFullScreen)
			throws IOException {
		byte[] data = read(path);
		javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(data, 0, data.length);
		if (!scaleToFullScreen) {
			return image;
		}
		Canvas screen = new Canvas() {
			protected void paint(Graphics g) {
			}
		};
		return scale(image, screen.getWidth(), screen.getHeight());
	}

	/** Loads a PNG file scaled to the given width and height. */
	public static javax.microedition.lcdui.Image createImageFromFile(String path, int width, int height)
			throws IOException {
		byte[] data = read(path);
		return scale(javax.microedition.lcdui.Image.createImage(data, 0, data.length), width, height);
	}

	private static javax.microedition.lcdui.Image scale(javax.microedition.lcdui.Image image, int width, int height) {
		int w = image.getWidth(), h = image.getHeight();
		int[] from = new int[w * h];
		image.getRGB(from, 0, w, 0, 0, w, h);
		int[] to = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				to[y * width + x] = from[(y * h / height) * w + x * w / width];
			}
		}
		return javax.microedition.lcdui.Image.createRGBImage(to, width, height, true);
	}

	/** The colour of a pixel as 0xRRGGBB. */
	public static int getPixelColor(javax.microedition.lcdui.Image image, int x, int y) {
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, x, y, 1, 1);
		return pixel[0] & 0xFFFFFF;
	}

	/** Sets a pixel of a mutable image to the colour 0xRRGGBB. */
	public static void setPixelColor(javax.microedition.lcdui.Image image, int x, int y, int color) {
		Graphics g = image.getGraphics();
		g.setColor(color);
		g.fillRect(x, y, 1, 1);
	}

	/** Writes the image as a 24-bit BMP file. */
	public static void writeBmpToFile(javax.microedition.lcdui.Image image, String path) throws IOException {
		int w = image.getWidth(), h = image.getHeight();
		int rowSize = (w * 3 + 3) & ~3;
		byte[] bmp = new byte[54 + rowSize * h];
		int[] header = { 0x4D42, 2, bmp.length, 4, 0, 4, 54, 4, 40, 4, w, 4, h, 4, 1, 2, 24, 2, 0, 4,
				rowSize * h, 4, 2835, 4, 2835, 4, 0, 4, 0, 4 };
		for (int i = 0, pos = 0; i < header.length; pos += header[i + 1], i += 2) {
			for (int b = 0; b < header[i + 1]; b++) {
				bmp[pos + b] = (byte) (header[i] >> (8 * b));
			}
		}
		int[] row = new int[w];
		for (int y = 0; y < h; y++) {
			image.getRGB(row, 0, w, 0, h - 1 - y, w, 1);
			for (int x = 0; x < w; x++) {
				int pos = 54 + y * rowSize + x * 3;
				bmp[pos] = (byte) row[x];
				bmp[pos + 1] = (byte) (row[x] >> 8);
				bmp[pos + 2] = (byte) (row[x] >> 16);
			}
		}
		if (File.exists(path) == 1) {
			File.delete(path);
		}
		File file = new File();
		int handle = file.open(path);
		if (handle < 0) {
			throw new IOException("could not open the file: " + path);
		}
		file.write(handle, bmp, 0, bmp.length);
		file.close(handle);
	}
}

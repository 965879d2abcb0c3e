/*
 * Stand-in for the Siemens phone API (com.siemens.mp.io.File), which no registry serves.
 * It does the real work through java.io. A device path such as "a:/misc/x.txt" or "0:/x.txt"
 * loses its drive and is read under one host folder: the setting siemens.drive (a system
 * property), by default the folder where MicroEmulator keeps its "memorycard/" root, so that
 * the same path reaches the same file here and through the JSR-75 file connections.
 */
package com.siemens.mp.io;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

public class File {

	private static final Vector handles = new Vector();

	private static java.io.File hostFile(String path) {
		String root = System.getProperty("siemens.drive");
		if (root == null) {
			root = System.getProperty("user.home") + "/.microemulator/filesystem/memorycard";
		}
		int start = path.indexOf(":/") == 1 ? 2 : 0;
		return new java.io.File(root, path.substring(start));
	}

	private static RandomAccessFile file(int handle) {
		return (RandomAccessFile) handles.elementAt(handle);
	}

	/** Opens a file for reading and writing, creating it; a path ending in '/' makes a folder. */
	public int open(String path) {
		java.io.File f = hostFile(path);
		if (path.endsWith("/")) {
			return f.mkdirs() || f.isDirectory() ? 0 : -1;
		}
		try {
			synchronized (handles) {
				handles.addElement(new RandomAccessFile(f, "rw"));
				return handles.size() - 1;
			}
		} catch (IOException e) {
			return -1;
		}
	}

	public void close(int handle) {
		try {
			if (handle >= 0 && handle < handles.size() && file(handle) != null) {
				file(handle).close();
				handles.setElementAt(null, handle);
			}
		} catch (IOException e) {
		}
	}

	public int read(int handle, byte[] data, int offset, int length) {
		try {
			return file(handle).read(data, offset, length);
		} catch (IOException e) {
			return -1;
		}
	}

	public int write(int handle, byte[] data, int offset, int length) {
		try {
			file(handle).write(data, offset, length);
			return length;
		} catch (IOException e) {
			return -1;
		}
	}

	public int seek(int handle, int position) {
		try {
			file(handle).seek(position);
			return position;
		} catch (IOException e) {
			return -1;
		}
	}

	public int length(int handle) {
		try {
			return (int) file(handle).length();
		} catch (IOException e) {
			return -1;
		}
	}

	public static void truncate(int handle, int size) {
		try {
			file(handle).setLength(size);
		} catch (IOException e) {
		}
	}

	/** 1 when the file or folder exists, else 0. */
	public static int exists(String path) {
		return hostFile(path).exists() ? 1 : 0;
	}

	public static boolean isDirectory(String path) {
		return hostFile(path).isDirectory();
	}

	/** The names in a folder, or null when the path is no folder. */
	public static String[] list(String path) {
		return hostFile(path).list();
	}

	public static void copy(String from, String to) {
		try {
			RandomAccessFile in = new RandomAccessFile(hostFile(from), "r");
			byte[] data = new byte[(int) in.length()];
			in.readFully(data);
			in.close();
			RandomAccessFile out = new RandomAccessFile(hostFile(to), "rw");
			out.setLength(0);
			out.write(data);
			out.close();
		} catch (IOException e) {
		}
	}

	public static void rename(String from, String to) {
		hostFile(from).renameTo(hostFile(to));
	}

	public static void delete(String path) throws IOException {
		if (!hostFile(path).delete()) {
			throw new IOException("could not delete " + path);
		}
	}

	/** Appends a line of text to a file, as the phone's debug log does. */
	public static void debugWrite(String path, String text) {
		try {
			RandomAccessFile out = new RandomAccessFile(hostFile(path), "rw");
			out.seek(out.length());
			out.write((text + "\n").getBytes());
			out.close();
		} catch (IOException e) {
		}
	}

	/** Free bytes on the drive, at most Integer.MAX_VALUE. */
	public static int spaceAvailable() {
		return (int) Math.min(Integer.MAX_VALUE, hostFile("/").getUsableSpace());
	}
}

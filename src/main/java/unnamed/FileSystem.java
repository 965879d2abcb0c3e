package unnamed;

import com.siemens.mp.io.File;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class FileSystem extends FileStore {
	private static boolean driveLettersEnabled;
	
	static {
		// A visible "0:/" root switches on the drive-letter mapping in toDevicePath.
		int result = File.exists("0:/");
		if (result == 1) {
			driveLettersEnabled = true;
		} else {
			driveLettersEnabled = false;
		}
	}
	
	public void copy(String from, String to) {
		File.copy(toDevicePath(from), toDevicePath(to));
	}
	
	public void rename(String from, String to) {
		// the new name stays in the folder of the file or folder
		File.rename(toDevicePath(from), toDevicePath(FileUtil.getAncestorPath(from) + to));
	}
	
	public void move(String from, String to) {
		File.rename(toDevicePath(from), toDevicePath(to));
	}
	
	public void delete(String path) throws IOException {
		File.delete(toDevicePath(path));
	}

	public void createDirectory(String path) {
		File file = new File();
		int f = file.open(toDevicePath(path));
		file.close(f);
	}
	
	public void createFile(String path) {
		// createDirectory maps the path itself; a path ending in '/' would open a folder
		String p = toDevicePath(path);
		if (p.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		createDirectory(path);
	}

	public void setHidden(String path, boolean hidden) {
	}

	public void setReadOnly(String path, boolean readOnly) {
	}

	public void setSystem(String path, boolean system) {
	}

	public boolean exists(String path) {
		if (File.exists(toDevicePath(path)) == 1) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isHidden(String path) {
		return false;
	}

	public boolean canRead(String path) {
		return true;
	}

	public boolean canWrite(String path) {
		return true;
	}

	public boolean isDirectory(String path) {
		return File.isDirectory(toDevicePath(path));
	}

	public void setSize(String path, int size) {
		File file = new File();
		int f = file.open(toDevicePath(path));
		File.truncate(f, size);
		file.close(f);
	}
	
	public long getLastModified(String path) {
		return System.currentTimeMillis();
	}

	public int getSize(String path) {
		// a file's length, as getDepth gives it
		return getDepth(path);
	}

	public int getFreeSpace(String path) {
		return File.spaceAvailable();
	}

	public int getUsedSpace(String path) {
		// the bytes of the files under the path
		return getDepth(path);
	}

	public String[] list(String path) {
		String[] result;
		String str = toDevicePath(path);
		if ((result = File.list(str)) == null) {
			result = new String[0];
		}
		// marks the leading directory entries with a trailing slash
		int i = 0;
		// Only the leading run of entries is checked; the first entry that is not a directory
		// stops the marking.
		while (i < result.length && File.isDirectory(str + result[i])) {
			if (!result[i].endsWith("/")) {
				result[i] += '/';
			}
			i++;
		}
		return result;
	}

	public String[] findFiles(String path, String mask, boolean recursive) {
		return list(path);
	}

	/**
	 * Sums file lengths in bytes across the whole tree; directories get a trailing slash so their
	 * children's paths join correctly.
	 */
	public int getDepth(String path) {
		int result = 0;
		// the recursion maps the paths it is given, so it gets them unmapped
		String given = path;
		path = toDevicePath(path);
		if (File.isDirectory(path)) {
			// A null listing here would throw, as there is no empty-array fallback like the one in
			// list.
			String[] files = File.list(path);
			for (int i = 0; i < files.length; i++) {
				if (File.isDirectory(path + files[i])) {
					result += getDepth(given + files[i] + "/");
				} else {
					result += getDepth(given + files[i]);
				}
			}
		} else {
			File file = new File();
			int f = file.open(path);
			result += file.length(f);
			file.close(f);
		}
		return result;
	}

	public DataInputStream openInput(String path) {
		path = toDevicePath(path);
		return new DataInputStream(new SiemensFileStream("file://" + path));
	}

	public DataOutputStream openOutput(String path) {
		path = toDevicePath(path);
		return new DataOutputStream(new FileOutStream("file://" + path));
	}

	public String[] listRoots() {
		// Letter drives come before digit drives in the result. The roots are the paths the other
		// methods take, so the device is asked for them as toDevicePath maps them.
		Vector roots = new Vector(64, 32);

		for (char i = 'a'; i <= 'z'; i++) {
			int result = File.exists(toDevicePath(i + ":/"));
			if (result == 1) {
				roots.addElement(i + ":/");
			}
		}
		for (char i = '0'; i <= '9'; i++) {
			int result = File.exists(toDevicePath(i + ":/"));
			if (result == 1) {
				roots.addElement(i + ":/");
			}
		}
		
		String[] result = new String[roots.size()];
		roots.copyInto(result);
		return result;
	}
	
	public String getCanonicalPath(String path) {
		path = toDevicePath(path);
		return "file://" + path;
	}

	public byte[] readBytes(String path) {
		path = toDevicePath(path);
		File file = new File();
		int handle = file.open(path);
		int len = file.length(handle);
		byte[] data = new byte[len];
		file.read(handle, data, 0, data.length);
		file.close(handle);
		return data;
	}

	public void writeBytes(String path, byte[] data) {
		path = toDevicePath(path);
		File file = new File();
		try {
			// An existing file is removed first, so the new content fully replaces it; errors from
			// the delete are ignored.
			if (File.exists(path) == 1) {
				File.delete(path);
			}
		} catch (IOException err) {
		}
		int handle = file.open(path);
		System.out.print(handle);
		file.write(handle, data, 0, data.length);
		file.close(handle);
	}
	
	/**
	 * Throws on an empty path, because the drive character is read first. With the mapping on, a
	 * digit or lowercase drive becomes an uppercase letter, and an uppercase drive becomes a
	 * digit. For example "a:/x" gives "A:/x", "0:/" gives "A:/", and "A:/" gives "0:/".
	 */
	private static String toDevicePath(String path) {
		char drive = path.charAt(0);
		if (!driveLettersEnabled) {
			return path;
		}
		if (drive >= '0' && drive <= '9') {
			return (char)(drive - '0' + 'A') + path.substring(1);
		} else if (drive >= 'a' && drive <= 'z') {
			return (char)(drive - 'a' + 'A') + path.substring(1);
		} else if (drive >= 'A' && drive <= 'Z') {
			return (char)(drive - 'A' + '0') + path.substring(1);
		} else if (drive >= 'a' && drive <= 'z') {
			return (char)(drive - 'a' + '0') + path.substring(1);
		}
		// Paths that do not start with a drive character pass through unchanged.
		return path;
    }
}

/*
 * Writes bytes to a device file through the Siemens File API, given a file: URL. The constructor
 * opens the handle that each write and close then uses, and rethrows any failure unchecked, so it
 * declares no exception.
 */
package unnamed;

import com.siemens.mp.io.File;

import java.io.IOException;
import java.io.OutputStream;

public final class FileOutStream extends OutputStream {
	private File file;
	private int handle;

	public FileOutStream(String url) {
		try {
			String path;
			int aPos;
			if (url.startsWith("file:") == false) {
				throw new IOException("file stream must started by file: protocol");
			}
			/* skip file: protocol and any slashes */
			for (aPos = 5; url.charAt(aPos) == '/'; aPos++)
				;
			path = url.substring(aPos);
			file = new File();
			handle = file.open(path);
			// A negative handle means the open failed.
			if (handle < 0) {
				throw new IOException("could not open the file: " + path);
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public void write(int b) {
		byte[] data = new byte[1];
		data[0] = (byte) b;
		file.write(handle, data, 0, data.length);
	}

	public void write(byte[] b) {
		file.write(handle, b, 0, b.length);
	}

	public void write(byte[] b, int off, int aLen) {
		if (off < 0) {
			throw new IndexOutOfBoundsException(off + " < " + 0);
		}
		if (aLen < 0) {
			throw new IndexOutOfBoundsException(aLen + " < " + 0);
		}
		// With off 2 and aLen 5 on an array of 6 bytes, 7 > 6 is rejected before anything is
		// written.
		if ((off + aLen) > b.length) {
			throw new IndexOutOfBoundsException(off + " + " + aLen + " > "
					+ b.length);
		}
		file.write(handle, b, off, aLen);
	}

	public void close() {
		file.close(handle);
	}

	/* rethrows checked exceptions without declaring them */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}

package unnamed;

import com.siemens.mp.io.File;

import java.io.IOException;
import java.io.InputStream;

/**
 * File open for read only
 */
public final class SiemensFileStream extends InputStream {

  private File file;
  private int handle;

  public SiemensFileStream(String url) {
    // Only "file:" URLs are accepted, and the exception is thrown unchecked.
    if (!url.startsWith("file:")) { 
      throw rethrow(new IOException("file stream must started by file: protocol"));
    }
    
    int cx = 5;
    
    while (url.charAt(cx) == '/') cx++;
    
    url = url.substring(cx);

    file = new File();
    handle = file.open(url);

    // A negative handle means the open failed.
    if (handle < 0)
      throw rethrow(new IOException("could not open the file: " + url));
  }

  public final int read() {
    byte[] data = new byte[1];
    file.read(handle, data, 0, 1);
    // The mask gives 0 to 255, as InputStream requires.
    return (int)data[0] & 255;
  }

  public final int read(byte[] data) {
    file.read(handle, data, 0, data.length);
    // The requested length is returned even if the file had fewer bytes left, so -1 is never
    // returned.
    return data.length;
  }

  public final int read(byte[] data, int offset, int length) {
    if (offset < 0) {
      throw new IndexOutOfBoundsException(offset + " < " + 0);
    } else if (length < 0) {
      throw new IndexOutOfBoundsException(length + " < " + 0);
    } else if (offset + length > data.length) {
      throw new IndexOutOfBoundsException(
        offset + " + " + length + " > " + data.length);
    } else {
      file.read(handle, data, offset, length);
      return length;
    }
  }

  public final long skip(long n) {
    // The offset is cut to int, and that same value is returned.
    file.seek(handle, (int)n);
    return (int)n;
  }

  public final int available() {
    // This reports the total file length, not the bytes remaining.
    return file.length(handle);
  }

  public final void reset() {
    file.seek(handle, 0);
  }

  public final void close() {
    file.close(handle);
  }

  /** Throws the given exception without declaring it. */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}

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
  // bytes read or skipped so far
  private int position;

  public SiemensFileStream(String url) {
    // Only "file:" URLs are accepted, and the exception is thrown unchecked.
    if (!url.startsWith("file:")) { 
      throw rethrow(new IOException("file stream must started by file: protocol"));
    }
    
    int start = 5;
    
    while (url.charAt(start) == '/') start++;
    
    url = url.substring(start);

    file = new File();
    handle = file.open(url);

    // A negative handle means the open failed.
    if (handle < 0)
      throw rethrow(new IOException("could not open the file: " + url));
  }

  public final int read() {
    byte[] data = new byte[1];
    // -1 at the end of the file, as InputStream requires.
    if (file.read(handle, data, 0, 1) < 1)
      return -1;
    position++;
    // The mask gives 0 to 255, as InputStream requires.
    return data[0] & 255;
  }

  public final int read(byte[] data) {
    // The count the device read, fewer near the end of the file and -1 at its end.
    return read(data, 0, data.length);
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
      int count = file.read(handle, data, offset, length);
      if (count < 1)
        return length == 0 ? 0 : -1;
      position += count;
      return count;
    }
  }

  public final long skip(long n) {
    // Moves n bytes on from the current position; n is cut to int, and that same value is returned.
    position += (int)n;
    file.seek(handle, position);
    return (int)n;
  }

  public final int available() {
    // the bytes after the current position
    return file.length(handle) - position;
  }

  public final void reset() {
    position = 0;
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

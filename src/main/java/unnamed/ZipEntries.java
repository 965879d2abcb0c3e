/*
 * Opens a zip archive at the given path and exposes it with its entry enumeration.
 */
package unnamed;

import com.siemens.mp.util.zip.ZipFile;

import java.util.Enumeration;

public final class ZipEntries {

  public Enumeration entries;
  public ZipFile zipFile;

  public ZipEntries(String path) {
    zipFile = new ZipFile(path);
    entries = zipFile.entries();
  }
    
}

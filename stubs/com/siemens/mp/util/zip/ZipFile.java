/*
 * Stand-in for the Siemens phone API (com.siemens.mp.util.zip.ZipFile), which no registry
 * serves. It reads the archive at a device path through com.siemens.mp.io.File and unpacks it
 * with java.util.zip.
 */
package com.siemens.mp.util.zip;

import com.siemens.mp.io.File;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipInputStream;

public class ZipFile {

	private final Vector entries = new Vector();

	private final Hashtable contents = new Hashtable();

	public ZipFile(String path) {
		File file = new File();
		int handle = File.exists(path) == 1 ? file.open(path) : -1;
		if (handle < 0) {
			throw new IllegalArgumentException("could not open the file: " + path);
		}
		byte[] data = new byte[file.length(handle)];
		file.read(handle, data, 0, data.length);
		file.close(handle);
		try {
			ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(data));
			java.util.zip.ZipEntry entry;
			byte[] buffer = new byte[4096];
			while ((entry = in.getNextEntry()) != null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
				in.closeEntry();
				ZipEntry read = new ZipEntry(entry);
				entries.addElement(read);
				contents.put(read, out.toByteArray());
			}
			in.close();
		} catch (IOException e) {
			throw new IllegalArgumentException("not a ZIP file: " + path + " (" + e.getMessage() + ")");
		}
	}

	public Enumeration entries() {
		return entries.elements();
	}

	public InputStream getInputStream(ZipEntry entry) {
		return new ByteArrayInputStream((byte[]) contents.get(entry));
	}
}

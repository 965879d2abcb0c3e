/*
 * Stand-in for the Siemens phone API (com.siemens.mp.util.zip.ZipEntry), which no registry
 * serves. It is java.util.zip's entry, read by ZipFile.
 */
package com.siemens.mp.util.zip;

public class ZipEntry extends java.util.zip.ZipEntry {

	ZipEntry(java.util.zip.ZipEntry entry) {
		super(entry);
	}
}

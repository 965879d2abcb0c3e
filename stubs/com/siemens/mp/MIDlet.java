/*
 * Stand-in for the Siemens phone API (com.siemens.mp.MIDlet), which no registry serves.
 * It is a device: it says what the phone would do and answers as the phone answers.
 */
package com.siemens.mp;

public class MIDlet {

	/** The phone would hand the URL to its browser or dialler; the MIDlet need not exit first. */
	public static boolean platformRequest(String url) {
		System.out.println("[phone] platform request: " + url);
		return false;
	}

	/** The connection protocols this stand-in's host (MicroEmulator) serves. */
	public static String[] getSupportedProtocols() {
		return new String[] { "http", "https", "socket", "file" };
	}
}

/*
 * Stand-in for the Siemens phone API (com.siemens.mp.gsm.SMS), which no registry serves.
 * It is a device: it says what the phone would send and answers with the number of short
 * messages the text or data takes (160 characters or 140 bytes each), as a sent request would.
 */
package com.siemens.mp.gsm;

public class SMS {

	public static int send(String number, byte[] data) {
		System.out.println("[phone] SMS to " + number + ": " + data.length + " bytes");
		return Math.max(1, (data.length + 139) / 140);
	}

	public static int send(String number, String text) {
		System.out.println("[phone] SMS to " + number + ": " + text);
		return Math.max(1, (text.length() + 159) / 160);
	}
}

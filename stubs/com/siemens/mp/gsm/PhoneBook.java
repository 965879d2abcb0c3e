/*
 * Stand-in for the Siemens phone API (com.siemens.mp.gsm.PhoneBook), which no registry serves.
 * It is a device: the phone's own number (MDN) is the setting siemens.mdn (a system property).
 */
package com.siemens.mp.gsm;

public class PhoneBook {

	public static String getMDN() {
		String mdn = System.getProperty("siemens.mdn");
		return mdn == null ? "" : mdn;
	}
}

/*
 * Stand-in for the Siemens phone API (com.siemens.mp.gsm.Call), which no registry serves.
 * It is a device: it says which number the phone would dial.
 */
package com.siemens.mp.gsm;

public class Call {

	public static void start(String number) {
		System.out.println("[phone] call " + number);
	}
}

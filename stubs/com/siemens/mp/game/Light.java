/*
 * Stand-in for the Siemens phone API (com.siemens.mp.game.Light), which no registry serves.
 * It is a device: it says what the phone's backlight would do.
 */
package com.siemens.mp.game;

public class Light {

	public static void setLightOn() {
		System.out.println("[phone] backlight on");
	}

	public static void setLightOff() {
		System.out.println("[phone] backlight off");
	}
}

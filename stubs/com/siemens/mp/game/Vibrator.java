/*
 * Stand-in for the Siemens phone API (com.siemens.mp.game.Vibrator), which no registry serves.
 * It is a device: it says what the phone's vibrator would do.
 */
package com.siemens.mp.game;

public class Vibrator {

	public static void startVibrator() {
		System.out.println("[phone] vibrator on");
	}

	public static void stopVibrator() {
		System.out.println("[phone] vibrator off");
	}

	public static void triggerVibrator(int duration) {
		System.out.println("[phone] vibrator for " + duration + " ms");
	}
}

/*
 * Stand-in for the Siemens phone API (com.siemens.mp.game.Sound), which no registry serves.
 * It is a device: it says what tone the phone's speaker would play.
 */
package com.siemens.mp.game;

public class Sound {

	public static void playTone(int frequency, int duration) {
		System.out.println("[phone] tone " + frequency + " Hz for " + duration + " ms");
	}
}

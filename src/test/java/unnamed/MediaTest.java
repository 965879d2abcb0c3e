/*
 * Writes a one-note MIDI file onto the emulated drive, then runs a program that plays a tone,
 * opens a player on that file and steps it through realize, prefetch, start, stop and close,
 * recording its state after each. The program's first variable is the content type string; the
 * next ten are one-element int or boolean arrays, read into values in declaration order.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import org.junit.BeforeClass;
import org.junit.Test;

/** Manager and Player (MMAPI) in compiled programs, on MicroEmulator's players. */
public class MediaTest {

	@BeforeClass
	public static void device() throws Exception {
		Emulator.device();
	}

	@Test
	public void aMidiPlayerFromAFileStreamGoesThroughItsStates() throws Exception {
		// 24 ticks per quarter note, so the note on at tick 0 and off at tick 24 lasts one beat.
		Sequence tune = new Sequence(Sequence.PPQ, 24);
		Track track = tune.createTrack();
		track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 64), 0));
		track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 60, 0), 24));
		Emulator.file("media").mkdirs();
		MidiSystem.write(tune, 0, Emulator.file("media/tune.mid"));

		Program program = Emulator.run("media", "program media;\n"
				+ "var String type, int realized, int prefetched, int started, int stopped, int closed, int level, boolean muted,\n"
				+ "  int unrealized, int known, int types;\n"
				+ "void start();\nvar Player p;\n{\n"
				+ "  Player.playTone(60, 50, 10);\n"
				+ "  p = Player.createPlayer(File.openInput(\"a:/media/tune.mid\"), \"audio/midi\"); type = p.getContentType();\n"
				+ "  p.realize(); realized = p.getState(); p.prefetch(); prefetched = p.getState();\n"
				+ "  p.setLoopCount(1); p.setLevel(50); level = p.getLevel(); p.setMute(false); muted = p.isMuted();\n"
				+ "  p.start(); started = p.getState(); p.stop(); stopped = p.getState();\n"
				+ "  p.setMediaTime(0 l); p.deallocate(); p.close(); closed = p.getState();\n"
				+ "  unrealized = Player.UNREALIZED(); known = Player.TIME_UNKNOWN();\n"
				+ "  types = Object.length(Player.getSupportedContentTypes(\"http\"));\n"
				+ "}\nend\n");
		assertEquals("audio/midi", program.heap[0]);
		int[] values = new int[10];
		for (int i = 0; i < values.length; i++) {
			Object value = program.heap[1 + i];
			values[i] = value instanceof boolean[] ? (((boolean[]) value)[0] ? 1 : 0) : ((int[]) value)[0];
		}
		// A stopped player is back in PREFETCHED; level and muted are expected as 0, TIME_UNKNOWN
		// is narrowed to int to compare, and no content types are expected for http.
		assertArrayEquals(new int[] { Player.REALIZED, Player.PREFETCHED, Player.STARTED, Player.PREFETCHED, Player.CLOSED,
				0, 0, Player.UNREALIZED, (int) Player.TIME_UNKNOWN, 0 }, values);
	}
}

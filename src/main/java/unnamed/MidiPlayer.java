/*
 * Wraps one MMAPI Player for a MIDI resource so that every failure is printed and swallowed: the
 * constructor loads and realizes the tune, and play, stop and close act only while the player
 * field is non-null.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays a MIDI resource over MMAPI. loop is the loop count (-1 forever, 1 once). The third
 * argument is 0 at every call site and is not used. When the tune cannot be loaded or played,
 * the player plays nothing and no call throws.
 */
public final class MidiPlayer {
	private Player player;

	public MidiPlayer(String path, int loop, int unused) {
		try {
			InputStream in = MidiPlayer.class.getResourceAsStream(path);
			if (in == null) {
				System.out.println("MidiPlayer: no " + path);
				return;
			}
			player = Manager.createPlayer(in, "audio/midi");
			if (player != null) {
				player.realize();
				player.setLoopCount(loop);
			}
		} catch (Throwable e) {
			System.out.println("MidiPlayer: " + path + " " + e);
			// Clearing the player after any Throwable, including one from realize or setLoopCount,
			// turns later play, stop and close into no-ops.
			player = null;
		}
	}

	public void play() {
		try {
			if (player != null) {
				player.start();
			}
		} catch (Throwable e) {
			System.out.println("MidiPlayer.play " + e);
		}
	}

	public void stop() {
		try {
			if (player != null) {
				player.stop();
			}
		} catch (Throwable e) {
			System.out.println("MidiPlayer.stop " + e);
		}
	}

	public void close() {
		try {
			if (player != null) {
				player.close();
			}
		} catch (Throwable e) {
			System.out.println("MidiPlayer.close " + e);
		}
		// This sits outside the try, so even a failed close leaves the object inert.
		player = null;
	}
}

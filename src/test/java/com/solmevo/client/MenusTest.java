/*
 * Walks the menus outside play and the pause menus at the table with key presses, checking screen
 * numbers, cursor fields and the menu tune's MMAPI state. It ends by confirming the exit and
 * capturing System.out to see the page request printed as the midlet shuts down.
 */
package com.solmevo.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;

import unnamed.MidiPlayer;

/**
 * The menus around the game: sound (14), help (12), about (13), more games (111); at the table
 * the discards board (17), the pause menu (19) and its entries, the pause on hideNotify (10),
 * back to the menu (110); and the exit (18) with its page request.
 */
public class MenusTest {
	/**
	 * Reaches the private player inside the menu's MidiPlayer by reflection and returns its MMAPI
	 * state, such as Player.STARTED.
	 */
	static int music() throws Exception {
		MidiPlayer tune = (MidiPlayer) Phone.get("menuMusic");
		Field f = MidiPlayer.class.getDeclaredField("player");
		f.setAccessible(true);
		return ((Player) f.get(tune)).getState();
	}

	/**
	 * Moves the pause cursor down one entry before confirming. The calls therefore open entries 1,
	 * 2 and 3 from a cursor left at the previous entry.
	 */
	static void open(int entry, int screen) {
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertEquals(entry, Phone.number("pauseCursor"));
		Phone.waitFor(screen, 5000);
	}

	@Test
	public void menusPauseAndExit() throws Exception {
		Phone.toMainMenu();
		// the sound question was answered "off": the menu tune is loaded, not started
		assertTrue(music() != Player.STARTED);
		for (int i = 0; i < 3; i++)
			Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		Phone.waitFor(14, 5000);
		// On the sound screen, FIRE starts the tune and LEFT stops it again.
		Phone.press(Phone.FIRE);
		assertEquals(Player.STARTED, music());
		Phone.press(Phone.LEFT);
		assertTrue(music() != Player.STARTED);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(1, 5000);
		// help: four pages, the left soft key turns them round
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		Phone.waitFor(12, 5000);
		for (int page = 1; page <= 4; page++) {
			Phone.press(Phone.LEFT_SOFT);
			// Pages go 1, 2, 3, then back to 0 on the fourth press.
			assertEquals(page % 4, Phone.number("helpPage"));
		}
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(1, 5000);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		Phone.waitFor(13, 5000);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(1, 5000);

		// to the table: the discards board on up, back on any key
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.RIGHT);
		Phone.toTable();
		Phone.waitForTurn();
		Phone.press(Phone.UP);
		Phone.waitFor(17, 5000);
		Phone.press(Phone.FIRE);
		Phone.waitFor(11, 5000);
		// the pause menu: resume, sound, help, back to the menu; each returns to it
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(19, 5000);
		Phone.press(Phone.FIRE);
		Phone.waitFor(11, 5000);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(19, 5000);
		open(1, 14);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(19, 5000);
		open(2, 12);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(19, 5000);
		open(3, 110);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(19, 5000);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(11, 5000);
		// the phone hides the game: the pause screen, and back to the table
		Phone.midlet.pauseApp();
		Phone.waitFor(10, 5000);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(11, 5000);
		// back to the menu, its tune restarted (sound is off)
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(19, 5000);
		// UP reaches the back-to-menu entry, 110.
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		Phone.waitFor(110, 5000);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(1, 5000);
		assertTrue(music() != Player.STARTED);

		// exit: back before the confirmation stays; after it the page request, then the end
		Phone.press(Phone.LEFT);
		Phone.press(Phone.FIRE);
		Phone.waitFor(18, 5000);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(1, 5000);
		Phone.press(Phone.FIRE);
		Phone.waitFor(18, 5000);
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(Boolean.TRUE, Phone.get("exitConfirmed"));
		// System.out is swapped for a buffer while the midlet closes and restored in finally, so
		// later tests print normally.
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try {
			MahjongMidlet.screen.keyPressed(Phone.LEFT_SOFT);
			// Waits up to 100 × 50 ms = 5 s for the midlet to clear its instance, then half a
			// second more for its output.
			for (int i = 0; i < 100 && MahjongMidlet.instance != null; i++)
				Phone.sleep(50);
			Phone.sleep(500);
		} finally {
			System.setOut(out);
		}
		assertNull(MahjongMidlet.instance);
		// The captured log is the failure message, so a missing request shows what was printed
		// instead.
		assertTrue(log.toString(), log.toString().indexOf("wap.example") >= 0);
		Phone.assertNoErrors();
	}
}

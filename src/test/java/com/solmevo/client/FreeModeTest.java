/*
 * Plays free mode from the main menu to the end of a run with key presses, checking screen numbers
 * after each step. It reads, and in places writes, the game's state through Phone.get. It pins the
 * round counter to 15 so that one played hand is the last. It then compares the final scores, the
 * checked win conditions and the result text with what the game computed.
 */
package com.solmevo.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.Test;

/**
 * Free mode from the main menu: the rules pages, three opponents with the refusals, the win
 * conditions, the last of sixteen hands, the result.
 */
public class FreeModeTest {
	/**
	 * Accepts a field of any Number type.
	 */
	static int number(String field) {
		return ((Number) Phone.get(field)).intValue();
	}

	@Test
	public void theSixteenthHandEndsTheRunWithItsResult() throws Exception {
		// Pointing user.home at a new temporary directory keeps saves from earlier runs out of
		// this one.
		System.setProperty("user.home", Files.createTempDirectory("free").toString());
		Phone.toMainMenu();
		MahjongMidlet midlet = Phone.midlet;
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		Phone.waitFor(99, 5000);
		// the rules: three pages of seven lines, then the first again
		Phone.press(Phone.FIRE);
		Phone.waitFor(97, 5000);
		String[] lines = (String[]) Phone.get("lines");
		int perPage = number("scrollCount");
		// Each LEFT_SOFT moves scrollStart on by one page. With 21 lines and 7 per page, the loop
		// checks 7 and 14, and the press after it wraps to 0.
		for (int page = 1; page * perPage < lines.length; page++) {
			Phone.press(Phone.LEFT_SOFT);
			assertEquals(page * perPage, number("scrollStart"));
		}
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(0, number("scrollStart"));
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(99, 5000);
		// a new run (no saved one)
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitFor(80, 20000);
		// nobody is unlocked yet
		Phone.press(Phone.FIRE);
		assertEquals(73, Phone.screen());
		Phone.press(Phone.FIRE);
		assertEquals(80, Phone.screen());
		// the story has unlocked roles 0 to 3 by now; role 4 is still locked
		byte[] unlocked = (byte[]) Phone.get("unlockedRoles");
		// Written in place, so the picker that follows sees roles 0 to 3 as unlocked.
		for (int i = 0; i < 4; i++)
			unlocked[i] = 1;
		Phone.press(Phone.FIRE); // role 0
		Phone.press(Phone.FIRE); // role 0 again: refused
		assertEquals(73, Phone.screen());
		Phone.press(Phone.FIRE);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.LEFT_SOFT); // role 1, and no start with two picks
		assertEquals(80, Phone.screen());
		assertEquals(2, number("pickCount"));
		for (int i = 0; i < 3; i++)
			Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE); // role 4: locked
		assertEquals(73, Phone.screen());
		Phone.press(Phone.FIRE);
		Phone.press(Phone.LEFT);
		Phone.press(Phone.FIRE); // role 3, the third pick: the confirmation
		assertEquals(1, number("dialogState"));
		// Cloned so the picks stay as confirmed, whatever the game later does to its own array.
		byte[] picks = (byte[]) ((byte[]) Phone.get("pickedRoles")).clone();
		assertEquals(0, picks[0]);
		assertEquals(1, picks[1]);
		assertEquals(3, picks[2]);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(2, 20000); // the map: a place to play
		Phone.press(Phone.FIRE);
		Phone.waitFor(8, 20000);
		Phone.press(Phone.RIGHT_SOFT);
		// the win conditions: the three opponents, nothing checked yet
		Phone.waitFor(81, 20000);
		byte[] checked = (byte[]) Phone.get("patternsDone");
		assertEquals(0, checked[0] + checked[1] + checked[2]);
		// fifteen hands have been played
		midlet.round = 15;
		Phone.press(Phone.FIRE);
		Phone.waitFor(11, 5000);
		Phone.playHand(150000);
		// hasPending with actingSeat 0 means the human seat won this hand.
		boolean playerWon = ((Boolean) Phone.get("hasPending")).booleanValue() && number("actingSeat") == 0;
		TileList fans = MahjongScorer.fanCodes;
		int[] deltas = (int[]) Phone.get("chiBonus");
		// an opponent's hand is checked off only when the player wins with it
		for (int i = 0; i < 3; i++)
			assertEquals(playerWon && fans.contains(String.valueOf(picks[i])) ? 1 : 0, checked[i]);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		// the sixteenth hand ends the run
		assertEquals(16, midlet.round);
		for (int i = 0; i < 4; i++)
			assertEquals(5000 + deltas[i], midlet.scores[i]);
		Phone.waitFor(81, 5000);
		// The run is cleared only with all three conditions checked and a score strictly above
		// each opponent's. Since none was checked before this hand, a clear also means the player
		// won it, which the assertFalse below checks.
		boolean won = checked[0] + checked[1] + checked[2] == 3 && midlet.scores[0] > midlet.scores[1]
				&& midlet.scores[0] > midlet.scores[2] && midlet.scores[0] > midlet.scores[3];
		assertEquals(Boolean.valueOf(won), Phone.get("won"));
		Phone.press(Phone.FIRE);
		Phone.waitFor(79, 5000);
		String shown = "";
		String[] text = (String[]) Phone.get("optionLines");
		for (int i = 0; i < text.length; i++)
			shown += text[i];
		assertEquals(won ? MahjongDialogs.clearMessage : MahjongDialogs.failMessage, shown);
		assertFalse(won && !playerWon);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(1, 5000);
		Phone.assertNoErrors();
	}
}

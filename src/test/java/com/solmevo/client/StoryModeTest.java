/*
 * Plays story mode from a run with no saved data: it checks the intro's dialog boxes and skips the
 * tutorial, then checks the saved map state. It then puts the game on the last stage and its last
 * deal by setting canvas fields. One hand is played through Phone.playHand, and the money, the
 * win, the unlocks, the ending and the closed menu entry are checked in the order the screens
 * come.
 */
package com.solmevo.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.Test;

/**
 * Story mode from the main menu: the first run's intro and tutorial prompt, then the last stage as
 * a long run leaves it: its script, one hand, the stage result, the unlocks, the ending, the menu.
 */
public class StoryModeTest {
	static int number(String field) {
		return ((Number) Phone.get(field)).intValue();
	}


	@Test
	public void firstRunIntroThenTheLastStageToTheEnding() throws Exception {
		// a phone that has never run the game: no record stores
		System.setProperty("user.home", Files.createTempDirectory("story").toString());
		Phone.toMainMenu();
		MahjongMidlet midlet = Phone.midlet;
		Phone.press(Phone.FIRE);
		Phone.waitFor(2, 20000);
		assertEquals(2, number("gameMode"));
		// the intro's speech boxes, each select shows the next page, up to the tutorial prompt
		for (int i = 0; i < 100 && number("dialogType") != 10; i++) {
			assertEquals(1, number("dialogType"));
			assertTrue(((String) Phone.get("dialogText")).length() > 0);
			Phone.press(Phone.FIRE);
		}
		assertEquals(10, number("dialogType"));
		int prompt = number("scriptLine");
		Phone.press(Phone.FIRE); // the prompt waits for a soft key
		// FIRE leaves the prompt on the same script line.
		assertEquals(prompt, number("scriptLine"));
		assertEquals(2, Phone.screen());
		Phone.press(Phone.RIGHT_SOFT); // skip the tutorial
		// FIRE at most 20 times, until gameMode leaves 2.
		for (int i = 0; i < 20 && number("gameMode") == 2; i++)
			Phone.press(Phone.FIRE);
		// the intro's end: the map of a started story, saved
		assertEquals(2, Phone.screen());
		assertEquals(0, number("gameMode"));
		assertEquals(1, number("firstGame"));
		assertEquals(2, number("mode"));
		assertEquals(1, number("seat"));

		// A long run has won five stages: the last stage is open (mode 7, seat 6) and the player
		// won much in the earlier ones.
		Phone.set("mode", new Byte((byte) 7));
		Phone.set("seat", new Byte((byte) 6));
		Phone.press(Phone.FIRE); // the last stage's script
		for (int i = 0; i < 40 && Phone.screen() == 2; i++) {
			assertTrue(((Boolean) Phone.get("closed")).booleanValue());
			Phone.press(Phone.FIRE);
		}
		Phone.waitFor(8, 20000); // use special tile?
		Phone.press(Phone.RIGHT_SOFT); // no: the deal
		Phone.waitFor(4, 5000);
		// the stage's sixth and last deal; the opponents are 甄姨 (12) and the first two story roles
		Phone.set("dealIndex", new Integer(5));
		int[] opponents = (int[]) ((int[]) Phone.get("opponentRoles")).clone();
		assertEquals(12, opponents[1]);
		// The human seat starts 900 ahead of each opponent at 100.
		midlet.seatScores[6][0] = 1000;
		midlet.seatScores[6][1] = midlet.seatScores[6][2] = midlet.seatScores[6][3] = 100;
		Phone.waitFor(11, 20000);
		Phone.playHand(150000);
		// The canvas's per-seat changes for the hand; [0] is the human seat, as the money check
		// below relies on.
		int[] deltas = (int[]) Phone.get("chiBonus");
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		Phone.waitFor(79, 10000);
		int[] money = midlet.seatScores[6];
		assertEquals(1000 + deltas[0], money[0]);
		// the last stage is won by ending above all three opponents
		boolean won = money[0] > money[1] && money[0] > money[2] && money[0] > money[3];
		assertTrue(won);
		assertEquals(Boolean.TRUE, Phone.get("won"));
		assertEquals(MahjongDialogs.winLines[6], Phone.get("dialogText"));
		Phone.press(Phone.FIRE);
		// the champion's box; the two story opponents are unlocked for free mode
		assertEquals(8, number("mode"));
		byte[] unlocked = (byte[]) Phone.get("unlockedRoles");
		// The two story opponents, slots 0 and 2; slot 1 is 12.
		assertEquals(1, unlocked[opponents[0]]);
		assertEquals(1, unlocked[opponents[2]]);
		Phone.press(Phone.FIRE);
		Phone.waitFor(2, 20000); // the unlocked names on the map
		assertTrue(((Boolean) Phone.get("resultShowing")).booleanValue());
		Phone.press(Phone.FIRE);
		Phone.waitFor(29, 5000); // the ending
		// At most 30 presses through the ending's pages.
		for (int i = 0; i < 30 && Phone.screen() == 29; i++)
			Phone.press(Phone.FIRE);
		Phone.waitFor(1, 5000);
		// the story is over: its menu entry only tells so
		Phone.press(Phone.FIRE);
		assertEquals(1, Phone.screen());
		// The finished story's entry opens a dialog instead of the map.
		assertEquals(1, number("dialogState"));
		Phone.assertNoErrors();
	}
}

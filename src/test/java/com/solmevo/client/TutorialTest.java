/*
 * Takes the tutorial at the first story run's prompt and checks that each prompt, set in keyState,
 * waits for its own key. It drives a purchase and a use of the item, plays the scripted hand, and
 * checks the return to a fresh story map. readOn selects through plain boxes until keyState or
 * eventId says the script wants something else. play plays the table while keyState is 11.
 */
package com.solmevo.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.Test;

/**
 * The tutorial (screen 100), taken at the first story run's prompt: each prompt waits for its key,
 * the table, shop and item overlays show under it, and the script runs to the story map.
 */
public class TutorialTest {
	static int number(String field) {
		return ((Number) Phone.get(field)).intValue();
	}

	/** At the table: takes what is offered and discards the newest tile while keyState 11 holds. */
	static void play(long ms) {
		long end = System.currentTimeMillis() + ms;
		// Stops when the screen or keyState changes, or when ms runs out.
		while (Phone.screen() == 100 && number("keyState") == 11 && System.currentTimeMillis() < end)
			Phone.playStep();
	}

	/** Selects through speech and message boxes until the script waits for something else. */
	static void readOn() {
		// At most 40 presses, only while keyState is 0 and eventId is not 31.
		for (int i = 0; i < 40 && Phone.screen() == 100 && number("keyState") == 0 && number("eventId") != 31; i++)
			Phone.press(Phone.FIRE);
	}

	@Test
	public void theScriptedHandRunsToItsEnd() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("tutorial").toString());
		Phone.toMainMenu();
		MahjongMidlet midlet = Phone.midlet;
		Phone.press(Phone.FIRE);
		Phone.waitFor(2, 20000);
		for (int i = 0; i < 100 && number("dialogType") != 10; i++)
			Phone.press(Phone.FIRE);
		Phone.press(Phone.LEFT_SOFT); // the tutorial
		Phone.waitFor(100, 20000);
		// The tutorial plays in seat row 6.
		assertEquals(6, number("seat"));

		// the rules, then the deal and the table under the speech
		readOn();
		Phone.waitFor(100, 10000);
		assertEquals(11, number("eventId"));
		readOn();
		// two turns at the table
		assertEquals(11, number("keyState"));
		play(60000);
		readOn();
		// "press the right soft key for the shop": select does not go on
		assertEquals(8, number("keyState"));
		int line = number("scriptLine");
		Phone.press(Phone.FIRE);
		assertEquals(line, number("scriptLine"));
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(5, number("eventId")); // the shop under the messages
		readOn();
		// buy 偷天换日: leaving and other items are refused
		assertEquals(5, number("keyState"));
		// keyState 5 refuses leaving with a message (73). FIRE closes it, FIRE picks the item on
		// the first row, and the left soft key buys it.
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(73, Phone.screen());
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(1, ScoringTables.counts[0]);
		// it costs its price, 200, of the 1000 held
		assertEquals(800, midlet.seatScores[6][0]);
		Phone.press(Phone.FIRE);
		readOn();
		// "press #": only # goes on
		assertEquals(11, number("eventId"));
		assertEquals(7, number("keyState"));
		line = number("scriptLine");
		Phone.press(Phone.FIRE);
		assertEquals(line, number("scriptLine"));
		// 35 is the '#' character.
		Phone.press(35);
		assertEquals(9, number("eventId")); // the items under the message
		readOn();
		// use it: leaving is refused, then select, confirm, a kind, a hand tile
		assertEquals(9, number("keyState"));
		// Leaving is refused again with a message; FIRE closes it before the three selects.
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(73, Phone.screen());
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		Phone.waitFor(60, 5000);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		Phone.waitFor(100, 5000);
		// The item was spent.
		assertEquals(0, ScoringTables.counts[0]);
		// the effect ends and the speech goes on: two free items, then the hand to its end
		for (int i = 0; i < 50 && number("keyState") != 0; i++)
			Phone.sleep(100);
		// the speech after the "press #" prompt starts at its first page
		String text = (String) Phone.get("dialogText");
		assertTrue(text, text.startsWith("好了，你会使用道具了"));
		readOn();
		// The speech gives items 3 and 4 for free.
		assertEquals(1, ScoringTables.counts[3]);
		assertEquals(1, ScoringTables.counts[4]);
		assertEquals(11, number("keyState"));
		play(150000);
		Phone.waitFor(15, 10000);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		// back on the map: the speech starts at its first page
		Phone.waitFor(100, 20000);
		assertEquals(22, number("eventId"));
		assertTrue(((String) Phone.get("dialogText")).startsWith("婉儿：好，那我们准备下"));
		for (int i = 0; i < 10 && Phone.screen() == 100; i++)
			Phone.press(Phone.FIRE);
		// the story starts at its first stage; every stage's money is fresh
		Phone.waitFor(2, 5000);
		assertEquals(0, number("gameMode"));
		assertEquals(1, number("firstGame"));
		assertEquals(1, number("seat"));
		// All seven rows, row 6 included after it fell to 800, are back to 1000.
		for (int i = 0; i < 7; i++)
			assertEquals(1000, midlet.seatScores[i][0]);
		Phone.assertNoErrors();
	}
}

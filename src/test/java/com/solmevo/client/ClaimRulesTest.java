/*
 * Checks MahjongTable's claim and settlement rules and two computer-seat behaviours. dealt redeals
 * through the midlet and switches to the table screen on the display thread. Most checks then
 * write the table's private fields by reflection, call resolveClaims or resolveCurrentTurn
 * directly, and read the outcome through Phone.get. The last two tests instead start the table's
 * thread and drive it with messages and key presses. Seats are numbered 1 to 4, while per-seat
 * arrays are indexed from 0.
 */
package com.solmevo.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Display;

import org.junit.Test;

/** MahjongTable's claim order and settlement, on a dealt table whose thread is not started. */
public class ClaimRulesTest {
	/**
	 * Shared by every test in the class; the main menu is reached only on the first dealt call.
	 */
	static MahjongMidlet midlet;

	static MahjongTable dealt(int dealer, int streak) throws Exception {
		if (midlet == null)
			Phone.toMainMenu();
		midlet = Phone.midlet;
		// Set before startGame, so the new deal uses this dealer and streak.
		midlet.dealerSeat = dealer;
		midlet.roundIndex = streak;
		// dealt and the table screen loaded as the loading screen does it
		betweenPaints(new Runnable() {
			public void run() {
				midlet.startGame();
				MahjongMidlet.screen.enterScreen((byte) 11);
				Phone.set("currentScreen", new Byte((byte) 11));
			}
		});
		return midlet.game;
	}

	/** Runs r between the emulator's paints, as the game's own loop changes its screens. */
	static void betweenPaints(final Runnable r) throws InterruptedException {
		// Counting down in finally lets await return even when r throws, so a failing setup cannot
		// leave the test thread blocked.
		final CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(midlet).callSerially(new Runnable() {
			public void run() {
				try {
					r.run();
				} finally {
					done.countDown();
				}
			}
		});
		done.await();
	}

	/**
	 * Reads a private field, first setting it when value is non-null, so a field cannot be set to
	 * null this way. Only fields declared in the owner's own class are found. call likewise
	 * reaches only methods without parameters.
	 */
	static Object field(Object owner, String name, Object value) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		if (value != null)
			f.set(owner, value);
		return f.get(owner);
	}

	static void call(MahjongTable table, String name) throws Exception {
		Method m = MahjongTable.class.getDeclaredMethod(name);
		m.setAccessible(true);
		m.invoke(table);
	}

	/** Tiles by key: suit 1 to 4, rank, one of its four copies. */
	static TileList tiles(int suit, int... ranks) {
		TileList tiles = new TileList();
		for (int i = 0; i < ranks.length; i++)
			tiles.addElement(new Tile((suit - 1) * 36 + (ranks[i] - 1) * 4 + 1 + i % 4));
		return tiles;
	}

	/** Seat 2 holds 1-9 of the third suit, three Easts and a lone 5 of the second suit. */
	static void seatTwoWaitsOnAFive(MahjongTable table) {
		// Nine, three and one tile make 13.
		table.hands[1].removeAllElements();
		table.hands[1].appendAll(tiles(3, 1, 2, 3, 4, 5, 6, 7, 8, 9));
		table.hands[1].appendAll(tiles(4, 1, 1, 1));
		table.hands[1].appendAll(tiles(2, 5));
	}

	static TileList fans(int score) {
		TileList fans = new TileList();
		fans.addElement(MahjongScorer.makeScoreEntry("门清", score));
		return fans;
	}

	@Test
	public void claimOrderAndSettlement() throws Exception {
		MahjongTable table;
		Tile discard = null;
		// Dealt until seat 3 holds exactly two of a kind that seat 1 holds. Seat 1 discards that
		// kind: seat 4 may chow, seat 3 may pung with its pair; the pung wins and seat 3 plays on.
		do {
			table = dealt(1, 2);
			// Scans the player's hand and keeps the last tile of which seat 3 (hands[2]) holds
			// exactly two; the loop redeals until such a tile exists.
			for (int i = 0; i < midlet.meldView.handTiles.size(); i++)
				if (GameSeat.collectSameCards(table.hands[2], (Tile) midlet.meldView.handTiles.elementAt(i), 0).size() == 2)
					discard = (Tile) midlet.meldView.handTiles.elementAt(i);
		} while (discard == null);
		field(table, "pendingTile", discard);
		int[] claims = (int[]) field(table, "claimStates", null);
		TileList[] claimTiles = (TileList[]) field(table, "claimTiles", null);
		// Claim codes go by seat index: index 3 is seat 4 with code 3, and index 2 is seat 3 with
		// code 2. Seat 4's chow tiles are simply its first two tiles.
		claims[3] = 3;
		claims[2] = 2;
		claimTiles[3] = new TileList();
		claimTiles[3].addElement(table.hands[3].elementAt(0));
		claimTiles[3].addElement(table.hands[3].elementAt(1));
		claimTiles[2] = GameSeat.collectSameCards(table.hands[2], discard, 0);
		// resolveClaims must hand the turn to seat 3, put its one meld in meldView.hands[2], leave
		// seat 4 without a meld and reset both claim codes.
		call(table, "resolveClaims");
		assertEquals(3, MahjongTable.currentSeat);
		assertEquals(1, midlet.meldView.hands[2].size());
		assertEquals(0, midlet.meldView.hands[3].size());
		assertEquals(0, claims[2] + claims[3]);

		// A discard win: only the discarder pays 2 plus the fans, and 推倒胡 is listed.
		MahjongTable.currentSeat = 3;
		// currentSeat is the paying seat and claimSeat the winner, and the winner's fans go in
		// claimTiles[winner - 1].
		field(table, "claimSeat", new Integer(1));
		claimTiles[0] = fans(3);
		call(table, "resolveCurrentTurn");
		int[] deltas = (int[]) Phone.get("chiBonus");
		// 2 plus 3 fans is 5, taken from seat 3 alone.
		assertEquals("5 0 -5 0", deltas[0] + " " + deltas[1] + " " + deltas[2] + " " + deltas[3]);
		assertEquals(2, claimTiles[0].size());

		// Self-drawn by seat 1 while seat 2 deals on a streak of 2: each pays 2 plus the fans,
		// the dealer 1 plus twice the streak more.
		midlet.dealerSeat = 2;
		midlet.roundIndex = 2;
		MahjongTable.currentSeat = 1;
		claimTiles[0] = fans(3);
		call(table, "resolveCurrentTurn");
		deltas = (int[]) Phone.get("chiBonus");
		// Trace: seats 3 and 4 each pay 2 + 3 = 5; dealer seat 2 pays 5 + 1 + 2 * 2 = 10; seat 1
		// gains 5 + 5 + 10 = 20.
		assertEquals("20 -10 -5 -5", deltas[0] + " " + deltas[1] + " " + deltas[2] + " " + deltas[3]);
		Phone.assertNoErrors();
	}

	/** Wakes seat 2 with the aggression that picks its discard (100) or throws its last tile (1). */
	static void discardOf(AiPlayer ai, TileList hand, int aggression, int drawn) throws Exception {
		// A drawn rank of suit 1, copy 1, brings the hand to 14 before waking. With drawn 0, the
		// hand must already hold 14.
		if (drawn > 0)
			ai.updateHand((Tile) tiles(1, drawn).elementAt(0));
		field(ai, "aggression", new Integer(aggression));
		ai.wake();
		// Polls for up to five seconds until the seat has thrown one tile, then asserts 13 so that
		// a timeout fails here.
		long end = System.currentTimeMillis() + 5000;
		while (hand.size() != 13 && System.currentTimeMillis() < end)
			Phone.sleep(20);
		assertEquals(13, hand.size());
	}

	@Test
	public void aComputerSeatDiscardsOnlyTilesItHolds() throws Exception {
		MahjongTable table = dealt(1, 0);
		AiPlayer ai = ((AiPlayer[]) field(table, "players", null))[1];
		TileList hand = table.hands[1];
		hand.removeAllElements();
		// 4 + 6 + 4 = 14 tiles, the size of a hand right after a draw.
		hand.appendAll(tiles(1, 1, 1, 1, 5));
		hand.appendAll(tiles(2, 2, 3, 4, 6, 7, 8));
		hand.appendAll(tiles(3, 1, 2, 3, 9));
		// the picked 5 leaves the third suit's 9 as that group's candidate; the 9 is then thrown
		// as the last tile, and the next pick must not name it again
		discardOf(ai, hand, 100, 0);
		discardOf(ai, hand, 1, 7);
		discardOf(ai, hand, 100, 8);
	}

	@Test
	public void passingTheKongOfferedOnTheOwnTurnLeavesTheDiscardToThePlayer() throws Exception {
		MahjongTable table = dealt(1, 0);
		// the dealer holds four 1s: its turn opens the action panel with the kong
		betweenPaints(new Runnable() {
			public void run() {
				midlet.meldView.handTiles = tiles(1, 1, 1, 1, 1);
				midlet.meldView.handTiles.appendAll(tiles(2, 1, 3, 5, 7, 9));
				midlet.meldView.handTiles.appendAll(tiles(3, 2, 4, 6, 8, 9));
				midlet.startPlayerTurn();
			}
		});
		assertEquals(1, Phone.number("menuState"));
		table.startThread();
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(0, Phone.number("menuState"));
		assertEquals(1, MahjongTable.currentSeat);
		// The pass must leave the turn with seat 1 and its 14 tiles, so the following FIRE
		// discards one of them.
		assertEquals(14, midlet.meldView.handTiles.size());
		Phone.press(Phone.FIRE);
		assertEquals(13, midlet.meldView.handTiles.size());
		Phone.assertNoErrors();
	}

	@Test
	public void aComputerSeatAheadInTheClaimOrderTakesTheWinThePlayerAlsoDeclared() throws Exception {
		MahjongTable table = dealt(1, 0);
		// Seat 3 discards a 5 of the second suit; the player and seat 2, first after seat 3 in the
		// claim order, both win on it.
		midlet.meldView.handTiles = tiles(1, 1, 2, 3, 4, 5, 6, 7, 8, 9);
		midlet.meldView.handTiles.appendAll(tiles(2, 1, 1, 1, 5));
		seatTwoWaitsOnAFive(table);
		MahjongTable.currentSeat = 3;
		table.startThread();
		table.postMessage(828, new Object[] { new Integer(3), tiles(2, 5).elementAt(0) });
		// Waits up to ten seconds for the action panel to open on the player's side.
		long end = System.currentTimeMillis() + 10000;
		while (Phone.number("menuState") != 1 && System.currentTimeMillis() < end)
			Phone.sleep(50);
		// The action panel offers 胡 and the player takes it; seat 2 wins with its own fans.
		Phone.press(Phone.FIRE);
		Phone.waitFor(15, 20000);
		// actingSeat is zero-based, so 1 means seat 2 is the winner, even though the player
		// pressed FIRE on 胡.
		assertEquals(1, Phone.number("actingSeat"));
		// seat 2's East pung scores as a wind; the player's hand has none
		assertTrue(java.util.Arrays.asList((String[]) Phone.get("fanNames")).toString().contains("东"));
		int won = Phone.number("taiLength");
		int[] deltas = (int[]) Phone.get("chiBonus");
		// Only seat 2 gains and only the discarding seat 3 pays; the player's own declaration
		// moves no score.
		assertEquals("0 " + won + " " + -won + " 0", deltas[0] + " " + deltas[1] + " " + deltas[2] + " " + deltas[3]);
		Phone.assertNoErrors();
	}
}

/*
 * Drives each item through the # key menu at a live table, checking the target screen, the refusal
 * messages and the change each item makes to hands or to the settlement. Item stocks live in
 * ScoringTables.counts, indexed by the item's position in the menu, and the test sets them before
 * each use. The methods run in name order because b_ reuses the midlet that a_ reached.
 */
package com.solmevo.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Items in play (57, key #) and their screens 60 to 64, their refusals, and their effects on the result. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ItemsTest {
	/**
	 * Key code of '#', which is 35.
	 */
	static final int POUND = 35;

	/** Opens the item menu and confirms item n; returns the screen it leads to. */
	static int use(int n) {
		Phone.press(POUND);
		Phone.waitFor(57, 5000);
		for (int i = 0; i < n; i++)
			Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		// When FIRE leaves the menu showing, LEFT_SOFT confirms, and the screen after that is the
		// result.
		if (Phone.screen() == 57)
			Phone.press(Phone.LEFT_SOFT);
		return Phone.screen();
	}

	static Tile tile(Vector hand, int i) {
		return (Tile) hand.elementAt(i);
	}

	static int[] codes(Vector hand) {
		int[] codes = new int[hand.size()];
		for (int i = 0; i < codes.length; i++)
			codes[i] = tile(hand, i).code;
		return codes;
	}

	@Test
	public void a_eachItemAtTheTable() {
		Phone.toTable();
		Phone.waitForTurn();
		MahjongMidlet midlet = Phone.midlet;
		TileList hand = midlet.meldView.handTiles;
		// Stocks one of each of items 0 to 8, so no use is refused for lack of stock unless a
		// count is cleared below.
		for (int i = 0; i < 9; i++)
			ScoringTables.counts[i] = 1;

		// 随心所欲 only at the start of a hand
		assertEquals(73, use(2));
		assertEquals("该道具只能在开局时", Phone.message());
		Phone.press(Phone.FIRE);
		Phone.waitFor(57, 5000);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(11, 5000);

		// 偷天换日: a kind from the grid replaces a hand tile; columns 10 and 11 have no third row
		assertEquals(60, use(0));
		for (int i = 0; i < 10; i++)
			Phone.press(Phone.RIGHT);
		Phone.press(Phone.UP);
		assertEquals(22, Phone.number("cursorIndex"));
		Phone.press(Phone.DOWN);
		assertEquals(10, Phone.number("cursorIndex"));
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.RIGHT);
		Tile chosen = tile(hand, 1);
		Phone.press(Phone.FIRE);
		Phone.waitFor(11, 5000);
		// The hand tile at index 1 takes the grid kind at cursor 22, and the item's stock drops
		// from 1 to 0.
		assertEquals(22, chosen.code);
		assertEquals(0, ScoringTables.counts[0]);

		// once per hand, and none left
		assertEquals(73, use(0));
		assertEquals("每局中同一个道具只能", Phone.message());
		Phone.press(Phone.FIRE);
		// With stock 0 the refusal is the empty-stock message, even though item 1 has not been
		// used this hand.
		ScoringTables.counts[1] = 0;
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitFor(73, 5000);
		assertEquals("该道具已用完", Phone.message());
		Phone.press(Phone.FIRE);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(11, 5000);

		// 移花接木: the chosen tile becomes a random kind
		ScoringTables.counts[1] = 1;
		assertEquals(61, use(1));
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.RIGHT);
		chosen = tile(hand, 2);
		Phone.press(Phone.FIRE);
		Phone.waitFor(11, 5000);
		// A converted tile gets copy 1 of its kind; code 5, for example, has sortKey 21.
		assertTrue(chosen.code >= 0 && chosen.code < 34 && chosen.sortKey == chosen.code * 4 + 1);
		assertEquals(0, ScoringTables.counts[1]);

		// 火眼金睛: the chosen opponent's hand is shown face up
		assertEquals(62, use(3));
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		assertEquals(1, ((byte[]) Phone.get("buffer"))[3]);
		assertEquals(2, Phone.number("targetSeat"));
		Phone.press(Phone.FIRE);
		Phone.waitFor(11, 5000);

		// 顺手牵羊: one own tile for one hidden tile of the chosen opponent
		assertEquals(63, use(4));
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.RIGHT);
		int own = tile(hand, 0).code;
		// Seat 2's hand is hands[1]. The swap uses its tile at index 1 and the player's tile at
		// index 0.
		int theirs = tile(midlet.game.hands[1], 1).code;
		Phone.press(Phone.FIRE);
		Phone.waitFor(11, 5000);
		assertEquals(theirs, tile(hand, 0).code);
		assertEquals(own, tile(midlet.game.hands[1], 1).code);

		// 幻境迷魂: whole hands change places, the fresh tile stays with the human seat
		Vector mine = (Vector) hand.clone();
		Vector his = (Vector) midlet.game.hands[1].clone();
		assertEquals(64, use(5));
		Phone.press(Phone.FIRE);
		Phone.waitFor(11, 5000);
		// The sizes differ by the one tile the player drew this turn, which is why only
		// mine.size() - 1 tiles go across.
		assertEquals(his.size() + 1, hand.size());
		for (int i = 0; i < his.size(); i++)
			assertSame(his.elementAt(i), hand.elementAt(i));
		assertSame(mine.lastElement(), hand.lastElement());
		assertEquals(mine.size() - 1, midlet.game.hands[1].size());
		for (int i = 0; i < mine.size() - 1; i++)
			assertSame(mine.elementAt(i), midlet.game.hands[1].elementAt(i));

		// 雀神现世: the hand is won at once; each other seat pays 5
		assertEquals(11, use(8));
		Phone.waitFor(15, 20000);
		int[] deltas = (int[]) Phone.get("chiBonus");
		// Three seats paying 5 each give the player 15.
		assertEquals("15 -5 -5 -5", deltas[0] + " " + deltas[1] + " " + deltas[2] + " " + deltas[3]);
		assertEquals("雀神降世", ((String[]) Phone.get("fanNames"))[0]);

		// the next hand may use 偷天换日 again
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		Phone.waitFor(8, 10000);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(11, 20000);
		Phone.waitForTurn();
		ScoringTables.counts[0] = 1;
		assertEquals(60, use(0));
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(11, 5000);
		Phone.assertNoErrors();
	}

	/**
	 * Settles a discard win directly. The payer becomes the current seat and the winner the
	 * claiming seat, with one 门清 entry of 3 fans at claimTiles[winner - 1]. It returns the four
	 * deltas joined by spaces.
	 */
	static String settle(MahjongTable table, int winner, int payer) throws Exception {
		MahjongTable.currentSeat = payer;
		ClaimRulesTest.field(table, "claimSeat", new Integer(winner));
		TileList fans = new TileList();
		Hashtable fan = MahjongScorer.makeScoreEntry("门清", 3);
		fans.addElement(fan);
		((TileList[]) ClaimRulesTest.field(table, "claimTiles", null))[winner - 1] = fans;
		ClaimRulesTest.call(table, "resolveCurrentTurn");
		int[] d = (int[]) Phone.get("chiBonus");
		return d[0] + " " + d[1] + " " + d[2] + " " + d[3];
	}

	@Test
	public void b_itemsSixAndSevenChangeTheResult() throws Exception {
		// a dealt table whose thread is not started, the human seat dealing
		Phone.midlet.dealerSeat = 1;
		Phone.midlet.startGame();
		MahjongTable table = Phone.midlet.game;
		MahjongMidlet.screen.enterScreen((byte) 11);
		Phone.set("currentScreen", new Byte((byte) 11));
		ScoringTables.counts[6] = 1;
		ScoringTables.counts[7] = 1;
		// Both items are used before any settlement, and each use stays on the table screen.
		assertEquals(11, use(6));
		assertEquals(11, use(7));
		assertEquals(0, ScoringTables.counts[6] + ScoringTables.counts[7]);
		// a discard win of 3 fans pays 5 (ClaimRulesTest): 财大气粗 doubles the human seat's gain,
		// 一毛不拔 halves its loss
		assertEquals("10 0 -5 0", settle(table, 1, 3));
		// seat 2 wins on seat 1's discard with a hand of its own
		ClaimRulesTest.seatTwoWaitsOnAFive(table);
		ClaimRulesTest.field(table, "pendingTile", ClaimRulesTest.tiles(2, 5).elementAt(0));
		ClaimRulesTest.field(table, "discardPending", Boolean.TRUE);
		String[] d = settle(table, 2, 1).split(" ");
		// Integer division truncates toward zero: a gain of 7 for seat 2 leaves the player at -3,
		// not -4.
		assertEquals(-Integer.parseInt(d[1]) / 2, Integer.parseInt(d[0]));
		Phone.assertNoErrors();
	}
}

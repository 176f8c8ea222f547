/*
 * Drives the shop through key presses and checks money and item counts after each purchase. It
 * then builds tables directly to check each special tile's preset wall. The methods run in name
 * order, since b_ expects the game that a_ leaves behind. Both share the one game that Phone
 * starts for the whole JVM. ScoringTables.counts holds the owned count of each item and is read
 * straight after each key.
 */
package com.solmevo.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.IdentityHashMap;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The shop (6) from the special-tile list (71) and from the table, and the special tiles' preset deals. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {
	static int money() {
		// The human seat's money in the current stage's row.
		return Phone.midlet.seatScores[Phone.number("seat")][0];
	}

	@Test
	public void a_buyAndUseASpecialTileThenShopFromTheTable() throws Exception {
		Phone.toDeal();
		// a stage whose money is down to 100
		Phone.midlet.seatScores[Phone.number("seat")][0] = 100;
		// "use a special tile?" yes: the list; its select opens the shop, which returns to it
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(71, 5000);
		Phone.press(Phone.FIRE);
		Phone.waitFor(6, 5000);
		assertEquals(100, money());
		// the second catalogue holds the special tiles, 七小对 first at 100
		Phone.press(Phone.RIGHT);
		assertEquals(1, Phone.number("shopPage"));
		Phone.press(Phone.FIRE);
		// FIRE opens the confirmation (dialogState 0); the left soft key buys, taking money from
		// 100 to 0 and counts[9] to 1.
		assertEquals(0, Phone.number("dialogState"));
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(0, money());
		assertEquals(1, ScoringTables.counts[9]);
		Phone.press(Phone.FIRE);
		assertEquals(1, Phone.number("dialogState"));
		// money short: a message and no purchase; the money never goes below zero
		Phone.press(Phone.FIRE);
		// The same item again with money 0: only a message shows.
		Phone.waitFor(73, 5000);
		assertEquals("金额不足，不能购买", Phone.message());
		Phone.press(Phone.FIRE);
		Phone.waitFor(6, 5000);
		assertEquals(0, money());
		assertEquals(1, ScoringTables.counts[9]);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(71, 5000);

		// 随心所欲 (row 0) is not owned; 七小对 (row 1) deals its pairs to the human seat
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(73, 5000);
		assertEquals("该物品已用完", Phone.message());
		Phone.press(Phone.FIRE);
		Phone.waitFor(71, 5000);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.LEFT_SOFT);
		// Using the item takes its count back to 0 and sets preset type 1, the pairs pattern b_
		// checks.
		assertEquals(0, ScoringTables.counts[9]);
		assertEquals(1, Phone.midlet.presetType);
		Phone.waitFor(11, 20000);
		// Counts each code in seat 0's hand and adds n/2 per code; counts 2, 2, 3, 1 give 1+1+1+0
		// = 3 pairs.
		int[] same = new int[42];
		for (int i = 0; i < Phone.midlet.game.hands[0].size(); i++)
			same[((Tile) Phone.midlet.game.hands[0].elementAt(i)).code]++;
		int pairs = 0;
		for (int i = 0; i < same.length; i++)
			pairs += same[i] / 2;
		assertTrue("pairs " + pairs, pairs >= 4);

		// from the table: the right soft key, both catalogues, and back to the table
		Phone.waitForTurn();
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(6, 5000);
		Phone.midlet.seatScores[Phone.number("seat")][0] = 450;
		// nine items, seven rows shown: the list scrolls and wraps
		for (int i = 0; i < 8; i++)
			Phone.press(Phone.DOWN);
		// Seven rows are shown, so with the cursor on row 8 the top row is 8 - 7 + 1 = 2; one more
		// DOWN wraps both to 0.
		assertEquals(8, Phone.number("cursor"));
		assertEquals(2, Phone.number("scrollTop"));
		Phone.press(Phone.DOWN);
		assertEquals(0, Phone.number("cursor"));
		assertEquals(0, Phone.number("scrollTop"));
		// 偷天换日 200: the confirmation's back buys nothing, its left soft key buys one
		Phone.press(Phone.FIRE);
		Phone.press(Phone.RIGHT_SOFT);
		assertEquals(450, money());
		Phone.press(Phone.FIRE);
		Phone.press(Phone.LEFT_SOFT);
		Phone.press(Phone.FIRE);
		// 450 - 200 = 250.
		assertEquals(250, money());
		assertEquals(1, ScoringTables.counts[0]);
		// 财大气粗 1000 is too dear; 移花接木 100 twice leaves 50, a third is refused
		for (int i = 0; i < 6; i++)
			Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitFor(73, 5000);
		Phone.press(Phone.FIRE);
		for (int i = 0; i < 5; i++)
			Phone.press(Phone.UP);
		for (int i = 0; i < 3; i++) {
			Phone.press(Phone.FIRE);
			if (Phone.screen() == 73) {
				assertEquals("金额不足，不能购买", Phone.message());
				Phone.press(Phone.FIRE);
			} else {
				Phone.press(Phone.LEFT_SOFT);
				Phone.press(Phone.FIRE);
			}
		}
		assertEquals(50, money());
		assertEquals(2, ScoringTables.counts[1]);
		assertEquals(0, ScoringTables.counts[6]);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(11, 5000);
		Phone.assertNoErrors();
	}

	@Test
	public void b_everyPresetDealKeepsEachTileOnceAndItsPattern() throws Exception {
		Phone.start();
		Field wallField = MahjongTable.class.getDeclaredField("wall");
		wallField.setAccessible(true);
		// tiles put at the front of the wall, per pattern 1 to 7
		int[] front = { 0, 8, 8, 7, 9, 9, 8, 9 };
		for (int type = 1; type <= 7; type++)
			for (int n = 0; n < 40; n++) {
				// Every new MahjongTable is built with an item in use and this preset; 40 builds
				// per type cover many shuffles.
				Phone.midlet.itemUsed = true;
				Phone.midlet.presetType = type;
				TileList wall = (TileList) wallField.get(new MahjongTable(Phone.midlet));
				// Identity, not equality: 144 entries means 144 distinct Tile objects, so no tile
				// object was placed twice.
				IdentityHashMap seen = new IdentityHashMap();
				for (int i = 0; i < wall.size(); i++)
					seen.put(wall.elementAt(i), wall);
				assertEquals("type " + type, 144, seen.size());
				int[] codes = new int[front[type]];
				for (int i = 0; i < codes.length; i++)
					codes[i] = ((Tile) wall.elementAt(i)).code;
				for (int i = 0; i < codes.length; i++) {
					Tile t = (Tile) wall.elementAt(i);
					if (type == 2)
						assertTrue(t.suit == 4 && t.rank <= 4);
					else if (type == 3)
						assertTrue(t.code >= 31 && t.code <= 33);
					else if (type == 5 || type == 7)
						assertEquals("type " + type, ((Tile) wall.elementAt(0)).suit, t.suit);
					else if (type == 6)
						assertTrue(t.isTerminal() || t.isHonor());
					// How often t's code occurs among the front tiles, t itself included; type 1's
					// eight front tiles must form four pairs, and type 4's nine must form three
					// pungs.
					int same = 0;
					for (int j = 0; j < codes.length; j++)
						if (codes[j] == t.code)
							same++;
					// 七小对 pairs, 四暗刻 pungs, 十三幺 and 一条龙 each kind once
					if (type == 1)
						assertEquals(2, same);
					if (type == 4)
						assertEquals(3, same);
					if (type == 6 || type == 7)
						assertEquals(1, same);
				}
			}
		Phone.assertNoErrors();
	}
}

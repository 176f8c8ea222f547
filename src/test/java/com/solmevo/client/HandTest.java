/*
 * Plays one whole hand at the table with the player taking every offer. It then checks the
 * settlement against the stage's scores and the dealer rotation, and plays on into the next hand.
 */
package com.solmevo.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A hand at the table: draws, discards and claims until its result, then the next hand. */
public class HandTest {
	@Test
	public void aHandPlaysToItsResultAndTheNextStarts() {
		Phone.toTable();
		MahjongMidlet midlet = Phone.midlet;
		int dealer = midlet.dealerSeat;
		int stage = ((Number) Phone.get("seat")).intValue();
		// Cloned before the hand, so the comparison uses the scores as they were.
		int[] before = (int[]) midlet.seatScores[stage].clone();
		// The human seat takes whatever it is offered (win, kong, pung, chow) and discards its
		// newest tile.
		Phone.playHand(300000);
		int[] deltas = (int[]) Phone.get("chiBonus");
		int fan = ((Number) Phone.get("taiLength")).intValue();
		boolean selfDrawn = ((Boolean) Phone.get("inputLocked")).booleanValue();
		// The 1-based winning seat, or 0 when the hand ended without a winner.
		int winner = ((Boolean) Phone.get("hasPending")).booleanValue() ? ((Number) Phone.get("actingSeat")).intValue() + 1 : 0;
		// Settlement is zero-sum in every case.
		assertEquals(0, deltas[0] + deltas[1] + deltas[2] + deltas[3]);
		if (winner == 0)
			assertTrue(fan == 0 && deltas[0] == 0 && midlet.game.remainingTiles() == 0);
		else if (selfDrawn)
			// every other seat pays 2 plus the fans, the dealer more
			assertTrue(deltas[winner - 1] >= 3 * (2 + fan));
		else
			// the discarder pays 2 plus the fans counted before the 推倒胡 entry (2)
			assertEquals(fan, deltas[winner - 1]);
		// The dealer keeps the seat after a draw or its own win.
		assertEquals(winner == 0 || winner == dealer ? dealer : GameSeat.nextSeat(dealer), midlet.dealerSeat);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.FIRE);
		for (int i = 0; i < 4; i++)
			assertEquals(Math.max(0, before[i] + deltas[i]), midlet.seatScores[stage][i]);
		Phone.waitFor(8, 10000);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(11, 20000);
		assertEquals(1, midlet.round);
		Phone.assertNoErrors();
	}
}

/*
 * Tests the human seat's scoring directly, with no emulator. Hands are built from short text such
 * as "123m456p" into tiles. A GameSeat is given 13 of them and makes one discard of its own. A
 * single discard from seat 2 is then tested with checkWin, and the fans from getScores are turned
 * into "name+score" strings that the tests search. Each test instance keeps its own copy counter,
 * so the same kind asked for again gets the next copy.
 */
package com.solmevo.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/** The human seat's win test and fan list, over MahjongScorer's rules. */
public class ScoringTest {
	/**
	 * Per tile code, how many tiles of that kind were made so far; the count picks the copy, and a
	 * fifth request wraps back to the first.
	 */
	private int[] copies = new int[42];

	/** "123m456p789s1122z": m, p, s are suits 1-3, z the honours (1-4 winds, 5-7 dragons). */
	TileList hand(String text) {
		TileList list = new TileList();
		Vector digits = new Vector();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (Character.isDigit(c)) {
				digits.addElement(new Integer(c - '0'));
				continue;
			}
			// The letter closes the digits before it and gives their suit: m=1, p=2, s=3, z=4.
			int suit = "mpsz".indexOf(c) + 1;
			for (int j = 0; j < digits.size(); j++)
				list.addElement(tile(suit, ((Integer) digits.elementAt(j)).intValue()));
			digits.removeAllElements();
		}
		GameSeat.sortHand(list);
		return list;
	}

	Tile tile(int suit, int rank) {
		// code = (suit-1)*9 + rank-1, for example 7z gives 27+6 = 33; the tile value is code*4 +
		// copy + 1, so the first three 5m are 17, 18, 19.
		int code = (suit - 1) * 9 + rank - 1;
		return new Tile(code * 4 + copies[code]++ % 4 + 1);
	}

	/** A seat that has already discarded once, holding the 13 tiles given. */
	GameSeat seat(String thirteen) {
		GameSeat seat = new GameSeat();
		seat.handTiles = hand(thirteen);
		// A 14th tile is added and discarded as seat 1, the human seat, so the seat has played a
		// turn and holds 13 again.
		Tile spare = tile(4, 7);
		seat.handTiles.addElement(spare);
		seat.onPlayerTurn(1, spare);
		return seat;
	}

	/** Seat 2 discards the tile, the human seat tests it and, when it wins, counts the fans. */
	static String fansOnDiscard(GameSeat seat, Tile discard) {
		seat.onPlayerTurn(2, discard);
		assertTrue(seat.checkWin(discard));
		return names(seat.getScores(1, 2, 0, 3, false));
	}

	static String names(TileList fans) {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < fans.size(); i++) {
			Hashtable fan = (Hashtable) fans.elementAt(i);
			// Name and score run together, for example "门清2"; the tests match on these.
			s.append(fan.get("name")).append(fan.get("score")).append(' ');
		}
		return s.toString().trim();
	}

	@Test
	public void humanSeatWinsOnDiscardAndListsFans() {
		GameSeat seat = seat("123m456m789p222s1z");
		Tile east = tile(4, 1);
		assertEquals("门清2", fansOnDiscard(seat, east));
	}

	@Test
	public void handThatIsNotAWin() {
		GameSeat seat = seat("123m456m789p222s1z");
		Tile south = tile(4, 2);
		seat.onPlayerTurn(2, south);
		assertFalse(seat.checkWin(south));
		assertFalse(seat.checkWin(tile(1, 5)));
		// Testing a tile that does not win leaves the hand at 13 tiles.
		assertEquals(13, seat.handTiles.size());
	}

	@Test
	public void sevenPairsDoesNotStickToTheNextHand() {
		GameSeat seat = seat("1155m3399p2277s6z");
		assertTrue(fansOnDiscard(seat, tile(4, 6)).endsWith("七小对8"));
		seat.handTiles = hand("123m456m789p222s1z");
		// The same seat with a new hand: a seven-pairs result from the last win must not carry
		// over.
		assertFalse(fansOnDiscard(seat, tile(4, 1)).contains("七小对"));
	}

	@Test
	public void thirteenOrphans() {
		assertTrue(fansOnDiscard(seat("19m19p19s1234566z"), tile(4, 7)).endsWith("十三幺24"));
		GameSeat notOrphans = seat("19m19p19s1234556z");
		// The hand holds 5z twice and no 7z, so the 5m tested here completes nothing.
		notOrphans.onPlayerTurn(2, tile(1, 5));
		assertFalse(notOrphans.checkWin(tile(1, 5)));
	}

	@Test
	public void allPungs() {
		// A pung completed on a discard is not concealed: three concealed pungs, not four.
		String fans = fansOnDiscard(seat("111m555p999s11z22s"), tile(3, 2));
		assertTrue(fans, fans.contains("碰碰胡8") && fans.contains("三暗刻6") && !fans.contains("四暗刻"));
		// Only terminal and honour pungs around a terminal pair: 混老头.
		fans = fansOnDiscard(seat("111m999p111s111z9s"), tile(3, 9));
		assertTrue(fans, fans.contains("混老头4"));
		fans = fansOnDiscard(seat("222m555p888s111z9s"), tile(3, 9));
		assertFalse(fans, fans.contains("老头") || fans.contains("全带"));
	}

	@Test
	public void allClaimedSetsWinOnTheLastTile() {
		GameSeat seat = new GameSeat();
		// Four pairs and 8s make 9 tiles, plus 2345z for the four discards after the claims.
		seat.handTiles = hand("11m55p99s11z8s2345z");
		String[] claims = { "1m", "5p", "9s", "1z" };
		for (int i = 0; i < 4; i++) {
			Tile claimed = (Tile) hand(claims[i]).firstElement();
			seat.onPlayerTurn(2, claimed);
			assertTrue(seat.canPong(claimed));
			seat.registerMeld(1, claimed, seat.getPongTiles());
			// Each claim pongs one pair; discarding the last tile afterwards leaves 8s alone after
			// four rounds.
			seat.onPlayerTurn(1, (Tile) seat.handTiles.lastElement());
		}
		assertEquals(1, seat.handTiles.size());
		String fans = fansOnDiscard(seat, tile(3, 8));
		assertTrue(fans, fans.contains("全求人6") && fans.contains("碰碰胡8"));
	}

	@Test
	public void flushes() {
		String fans = fansOnDiscard(seat("1234567892229m"), tile(1, 9));
		assertTrue(fans, fans.contains("清一色10") && fans.contains("一条龙6"));
		fans = fansOnDiscard(seat("123456m789m111z5z"), tile(4, 5));
		assertTrue(fans, fans.contains("混一色6") && !fans.contains("清一色"));
	}

	@Test
	public void chows() {
		GameSeat seat = seat("234m678m345p67s99s");
		// With 67s held, 5s fits only as the low end, so only the third slot is filled, holding 6s
		// and 7s at positions 1 and 2.
		Tile[][] options = seat.chowCandidates(tile(3, 5));
		assertTrue(options[0] == null && options[1] == null);
		assertEquals(6, options[2][1].rank);
		assertEquals(7, options[2][2].rank);
		options = seat.chowCandidates(tile(4, 1));
		assertTrue(options[0] == null && options[1] == null && options[2] == null);
		// An all-chow concealed hand with a suited pair: 小平胡; chows holding no terminal keep
		// 全带幺 off.
		String fans = fansOnDiscard(seat, tile(3, 8));
		assertTrue(fans, fans.contains("小平胡1") && !fans.contains("全带"));
		fans = fansOnDiscard(seat("123m789m123p78s11z"), tile(3, 9));
		assertTrue(fans, fans.contains("混全带么4"));
	}
}

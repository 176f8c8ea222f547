package com.solmevo.client;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Bookkeeping for a four-seat table. Seats are numbered 1 to 4, and hands[seat - 1] holds that
 * seat's exposed sets, each one a TileList.
 */
public final class GameSeat extends MahjongScorer {
	private int startSeat;
	public TileList[] hands = new TileList[4];
	private boolean discardSeen;
	private int countdown;
	private Vector melds = new Vector();
	public TileList discards = new TileList();

	public GameSeat() {
		this.mySeat = 1;
		for (int i = 0; i < 4; i++)
			this.hands[i] = new TileList();
	}

	public TileList getScores(int prevailingWind, int seatWind, int streak, int dealerSeat, boolean lastTile) {

		boolean isDealer = dealerSeat == mySeat;
		// Remainder 2 holds for sizes such as 14 or 11, and not for 13 or 10.
		boolean selfDrawn = this.handTiles.size() % 3 == 2;
		System.out.println("getScores 得到番薯");
		System.out.println("mySeat=" + mySeat + " cardPlayerInHand=" + this.currentSeat + "  n=" + dealerSeat
				+ "  cardPlayedInHand=" + (this.playedTile == null));
		// discardSeen becomes true in onPlayerTurn, so noDiscardYet is true before any turn has been
		// reported.
		boolean noDiscardYet = !this.discardSeen;

		return computeScores(prevailingWind, seatWind, streak, isDealer, selfDrawn, noDiscardYet, lastTile);
	}

	/**
	 * Restarts the countdown that onPlayerTurn decrements. countdown is 1, or 2 when the current seat is
	 * this seat, and startSeat records the seat the walk starts from.
	 */
	public void resetTurn() {
		countdown = 1;
		startSeat = currentSeat;
		if (currentSeat == mySeat)
			countdown += 1;
	}

	public boolean checkWin(Tile tile) {
		this.playedTile = tile;
		this.checked = false;
		// The check works on a copy, so the real hand is neither reordered nor extended.
		TileList hand = this.handTiles.copy();
		if (tile != null)
			insertSorted(hand, tile);
		else
			sortHand(hand);
		return checkWinPattern(hand);
	}

	public boolean canGung(Tile tile) {
		this.playedTile = tile;
		this.melds.removeAllElements();
		// Three matching tiles in hand plus the offered one make four. Only one contiguous run is
		// counted, so the hand must be sorted.
		if (collectSameCards(this.handTiles, tile, 0).size() >= 3) {
			System.out.println(" checkForGung card =" + tile.rank + " card.img=" + tile.code);
			this.melds.addElement(newMeldEntry(1, this.playedTile));
			return true;
		}
		return false;
	}

	public void addKongMeld(int seat, Tile tile, TileList tiles) {
		TileList meld = tiles.copy();
		if (seat == this.mySeat)
			onKongClaimed((Tile) tiles.firstElement(), tiles);
		// The claimed tile goes to index 1, inside the set. tiles must hold at least one
		// tile, or the insert throws.
		meld.insertElementAt(tile, 1);
		this.hands[(seat - 1)].addElement(meld);
		this.playedTile = null;
	}

	/**
	 * Collects at most two hand tiles that match the played tile and stops
	 * at the second.
	 */
	public TileList getPongTiles() {
		TileList result = new TileList();
		int count = 0;
		for (int i = 0; i < this.handTiles.size(); i++) {
			Tile tile = (Tile) this.handTiles.elementAt(i);
			if (tile.sameTile(this.playedTile)) {
				result.addElement(tile);
				count += 1;
				if (count >= 2)
					return result;
			}
		}

		return result;
	}

	public void onPlayerTurn(int seat, Tile tile) {
		this.discardSeen = true;
		this.currentSeat = seat;
		this.playedTile = tile;
		if (this.countdown > 0) {
			boolean beforeMe;
			if ((this.startSeat == this.mySeat) && (seat == this.startSeat))
				beforeMe = true;
			else {
				// walk the seats from the starting seat until reaching this seat or the player
				beforeMe = false;
				int i = this.startSeat;
				// Seats must lie in 1 to 4, or the walk never reaches mySeat. beforeMe is set when the
				// player comes before mySeat counting up from startSeat.
				while (i != this.mySeat) {
					if (i == seat) {
						beforeMe = true;
						break;
					}
					// Seats wrap from 4 to 1 here, the opposite direction to nextSeat.
					i = i == 4 ? 1 : i + 1;
				}
			}
			if (beforeMe)
				this.countdown -= 1;
		}
		// This seat's own discard leaves the hand, and the hand is re-sorted.
		if (seat == this.mySeat) {
			this.turnOver = true;
			this.kongDeclared = false;
			this.handTiles.removeElement(tile);
			sortHand(this.handTiles);
		}
	}

	/**
	 * Inserts before the first tile with a larger sortKey. Equal keys go after the existing ones,
	 * and an empty list simply receives the tile.
	 */
	public static void insertSorted(TileList tiles, Tile tile) {
		for (int i = 0; i < tiles.size(); i++) {
			Tile other = (Tile) tiles.elementAt(i);
			if (tile.sortKey < other.sortKey) {
				tiles.insertElementAt(tile, i);
				return;
			}
		}
		tiles.addElement(tile);
	}

	/**
	 * Insertion sort that refills the same list object, so other holders of the reference see the
	 * sorted order.
	 */
	public static void sortHand(TileList tiles) {
		TileList unsorted = tiles.copy();
		tiles.removeAllElements();
		for (int i = 0; i < unsorted.size(); i++)
			insertSorted(tiles, (Tile) unsorted.elementAt(i));
	}

	/**
	 * Each entry comes from newMeldEntry. canGung adds type 1, and hasMeldOption adds types 2 and
	 * 3.
	 */
	public int getMeldType(int index) {
		return ((Integer) ((Hashtable) this.melds.elementAt(index)).get("type")).intValue();
	}

	public TileList getMeldCards() {
		TileList tiles = new TileList();
		for (int i = 0; i < this.melds.size(); i++)
			tiles.addElement(((Hashtable) this.melds.elementAt(i)).get("card"));
		return tiles;
	}

	public TileList findMatchingCards(int index) {
		Tile meldTile = (Tile) ((Hashtable) this.melds.elementAt(index)).get("card");
		TileList matches = new TileList();
		for (int i = 0; i < this.handTiles.size(); i++) {
			Tile tile = (Tile) this.handTiles.elementAt(i);
			if (tile.sameTile(meldTile))
				matches.addElement(tile);
		}
		return matches;
	}

	public boolean hasMeldOption() {
		this.melds.removeAllElements();
		for (int i = 0; i < this.discardTiles.size(); i++) {
			Tile tile = (Tile) this.discardTiles.elementAt(i);
			if (findTile(tile.suit, tile.rank) != null) {
				this.melds.addElement(newMeldEntry(3, tile));
			}
		}
		TileList sorted = this.handTiles.copy();
		sortHand(sorted);
		// The bound leaves three tiles after i. Three equal tiles after i mean four copies, and in
		// a sorted run of four only the first tile reaches that count.
		for (int i = 0; i < sorted.size() - 3; i++) {
			Tile tile = (Tile) sorted.elementAt(i);
			TileList same = collectSameCards(sorted, tile, i + 1);
			if (same.size() >= 3)
				this.melds.addElement(newMeldEntry(2, tile));
		}
		if (this.melds.size() > 0)
			return true;
		return false;
	}

	private static Hashtable newMeldEntry(int type, Tile tile) {
		Hashtable entry = new Hashtable();
		entry.put("type", new Integer(type));
		entry.put("card", tile);
		return entry;
	}

	// returns the first run of tiles equal to tile, starting at index start
	public static TileList collectSameCards(TileList tiles, Tile tile, int start) {
		// Tiles before start are ignored, and no match gives an empty list.
		TileList run = new TileList();
		for (int i = start; i < tiles.size(); i++) {
			if (tile.sameTile(tiles.elementAt(i)))
				run.addElement(tiles.elementAt(i));
			else if (run.size() > 0)
				return run;
		}
		return run;
	}

	public boolean canPong(Tile tile) {
		this.playedTile = tile;
		// Two in hand plus the played tile make three.
		return collectSameCards(this.handTiles, this.playedTile, 0).size() >= 2;
	}

	/**
	 * Adds the tile to every exposed set of that seat whose first tile matches, which turns three
	 * into four.
	 */
	public void matchMeldCard(int seat, TileList tiles) {
		if (seat == this.mySeat)
			onPungExtended((Tile) tiles.firstElement());
		for (int i = 0; i < this.hands[(seat - 1)].size(); i++) {
			TileList meld = (TileList) this.hands[(seat - 1)].elementAt(i);
			Tile first = (Tile) meld.firstElement();
			if (first.sameTile(tiles.firstElement()))
				meld.addElement(tiles.firstElement());
		}
	}

	/**
	 * Counts down with a wrap: 3 gives 2, and 1 gives 4.
	 */
	public static int nextSeat(int seat) {
		return seat == 1 ? 4 : seat - 1;
	}

	public void registerMeldHand(int seat, TileList tiles) {
		TileList meld = tiles.copy();
		if (seat == this.mySeat)
			onKongAdded(tiles);
		for (int i = 0; i < meld.size(); i++)
			meld.elementAt(i);
		this.hands[(seat - 1)].addElement(meld);
	}

	public void registerMeld(int seat, Tile tile, TileList tiles) {
		TileList meld = tiles.copy();
		if (seat == this.mySeat)
			onPlayed(tile, tiles);
		meld.insertElementAt(tile, 1);
		this.hands[(seat - 1)].addElement(meld);
	}

	public void setDiscard(int seat, Tile tile) {
		// An unclaimed played tile goes to the discard pile before this seat draws.
		if (this.playedTile != null) {
			this.discards.addElement(this.playedTile);
			this.playedTile = null;
		}
		if (seat == this.mySeat)
			drawTile(tile);
	}

	public void addOwnMeld(int seat, Tile tile, TileList tiles) {
		TileList meld = tiles.copy();
		if (seat == this.mySeat)
			onMeldAdded(tile, tiles);
		meld.insertElementAt(tile, 1);
		this.hands[(seat - 1)].addElement(meld);
	}
}

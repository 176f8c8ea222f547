package com.solmevo.client;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Bookkeeping for a four-seat table. Seats are numbered 1 to 4, and hands[seat - 1] holds that
 * seat's exposed sets, each one a TileList.
 */
public final class GameSeat extends MahjongScorer {
	private int type;
	public TileList[] hands = new TileList[4];
	private boolean discard;
	private int n;
	private Vector melds = new Vector();
	public TileList discards = new TileList();

	public GameSeat() {
		this.mySeat = 1;
		for (int i = 0; i < 4; i++)
			this.hands[i] = new TileList();
	}

	public TileList getScores(int classType, int feng, int score, int currentSeat, boolean isSelfDraw) {

		boolean isMe = currentSeat == mySeat;
		// Remainder 2 holds for sizes such as 14 or 11, and not for 13 or 10.
		boolean flag1 = this.handTiles.size() % 3 == 2;
		System.out.println("getScores 得到番薯");
		System.out.println("mySeat=" + mySeat + " cardPlayerInHand=" + this.currentSeat + "  n=" + currentSeat
				+ "  cardPlayedInHand=" + (this.playedTile == null));
		// discard becomes true in onPlayerTurn, so flag2 is true before any turn has been
		// reported.
		boolean flag2 = !this.discard;

		return computeScores(classType, feng, score, isMe, flag1, flag2, isSelfDraw);
	}

	/**
	 * Restarts the countdown that onPlayerTurn decrements. n is 1, or 2 when the current seat is
	 * this seat, and type records the seat the walk starts from.
	 */
	public void resetTurn() {
		n = 1;
		type = currentSeat;
		if (currentSeat == mySeat)
			n += 1;
	}

	public boolean checkWin(Tile paramCard) {
		this.playedTile = paramCard;
		this.checked = false;
		// The check works on a copy, so the real hand is neither reordered nor extended.
		TileList localCardList = this.handTiles.copy();
		if (paramCard != null)
			insertSorted(localCardList, paramCard);
		else
			sortHand(localCardList);
		return checkWinPattern(localCardList);
	}

	public boolean canGung(Tile paramCard) {
		this.playedTile = paramCard;
		this.melds.removeAllElements();
		// Three matching tiles in hand plus the offered one make four. Only one contiguous run is
		// counted, so the hand must be sorted.
		if (collectSameCards(this.handTiles, paramCard, 0).size() >= 3) {
			System.out.println(" checkForGung card =" + paramCard.rank + " card.img=" + paramCard.code);
			this.melds.addElement(newMeldEntry(1, this.playedTile));
			return true;
		}
		return false;
	}

	public void addKongMeld(int paramInt, Tile paramCard, TileList paramVector) {
		TileList localVector = paramVector.copy();
		if (paramInt == this.mySeat)
			onKongClaimed((Tile) paramVector.firstElement(), paramVector);
		// The claimed tile goes to index 1, inside the set. paramVector must hold at least one
		// tile, or the insert throws.
		localVector.insertElementAt(paramCard, 1);
		this.hands[(paramInt - 1)].addElement(localVector);
		this.playedTile = null;
	}

	/**
	 * Despite the name, this collects at most two hand tiles that match the played tile and stops
	 * at the second.
	 */
	public TileList getChowOptions() {
		TileList result = new TileList();
		int count = 0;
		for (int i = 0; i < this.handTiles.size(); i++) {
			Tile card = (Tile) this.handTiles.elementAt(i);
			if (card.sameTile((Object) this.playedTile)) {
				result.addElement(card);
				count += 1;
				if (count >= 2)
					return result;
			}
		}

		return result;
	}

	public void onPlayerTurn(int paramInt, Tile paramCard) {
		this.discard = true;
		this.currentSeat = paramInt;
		this.playedTile = paramCard;
		if (this.n > 0) {
			boolean flag;
			if ((this.type == this.mySeat) && (paramInt == this.type))
				flag = true;
			else {
				// walk the seats from the starting seat until reaching this seat or the player
				flag = false;
				int i = this.type;
				// Seats must lie in 1 to 4, or the walk never reaches mySeat. flag is set when the
				// player comes before mySeat counting up from type.
				while (i != this.mySeat) {
					if (i == paramInt) {
						flag = true;
						break;
					}
					// Seats wrap from 4 to 1 here, the opposite direction to nextSeat.
					i = i == 4 ? 1 : i + 1;
				}
			}
			if (flag)
				this.n -= 1;
		}
		// This seat's own discard leaves the hand, and the hand is re-sorted.
		if (paramInt == this.mySeat) {
			this.turnOver = true;
			this.kongDeclared = false;
			this.handTiles.removeElement(paramCard);
			sortHand(this.handTiles);
		}
	}

	/**
	 * Inserts before the first tile with a larger sortKey. Equal keys go after the existing ones,
	 * and an empty list simply receives the tile.
	 */
	public static void insertSorted(TileList paramCardList, Tile paramCard) {
		for (int i = 0; i < paramCardList.size(); i++) {
			Tile localCard = (Tile) paramCardList.elementAt(i);
			if (paramCard.sortKey < localCard.sortKey) {
				paramCardList.insertElementAt(paramCard, i);
				return;
			}
		}
		paramCardList.addElement(paramCard);
	}

	/**
	 * Insertion sort that refills the same list object, so other holders of the reference see the
	 * sorted order.
	 */
	public static void sortHand(TileList paramCardList) {
		TileList localCardList = paramCardList.copy();
		paramCardList.removeAllElements();
		for (int i = 0; i < localCardList.size(); i++)
			insertSorted(paramCardList, (Tile) localCardList.elementAt(i));
	}

	/**
	 * Each entry comes from newMeldEntry. canGung adds type 1, and hasMeldOption adds types 2 and
	 * 3.
	 */
	public int getMeldType(int paramInt) {
		return ((Integer) ((Hashtable) this.melds.elementAt(paramInt)).get("type")).intValue();
	}

	public TileList getMeldCards() {
		TileList localVector = new TileList();
		for (int i = 0; i < this.melds.size(); i++)
			localVector.addElement(((Hashtable) this.melds.elementAt(i)).get("card"));
		return localVector;
	}

	public TileList findMatchingCards(int paramInt) {
		Tile localCard1 = (Tile) ((Hashtable) this.melds.elementAt(paramInt)).get("card");
		TileList localVector = new TileList();
		for (int i = 0; i < this.handTiles.size(); i++) {
			Tile localCard2 = (Tile) this.handTiles.elementAt(i);
			if (localCard2.sameTile((Object) localCard1))
				localVector.addElement(localCard2);
		}
		return localVector;
	}

	public boolean hasMeldOption() {
		this.melds.removeAllElements();
		for (int i = 0; i < this.discardTiles.size(); i++) {
			Tile localCard1 = (Tile) this.discardTiles.elementAt(i);
			if (findTile(localCard1.suit, localCard1.rank) != null) {
				this.melds.addElement(newMeldEntry(3, localCard1));
			}
		}
		TileList localVector = this.handTiles.copy();
		sortHand(localVector);
		// The bound leaves three tiles after i. Three equal tiles after i mean four copies, and in
		// a sorted run of four only the first tile reaches that count.
		for (int i = 0; i < localVector.size() - 3; i++) {
			Tile localCard2 = (Tile) localVector.elementAt(i);
			TileList localVector1 = collectSameCards(localVector, localCard2, i + 1);
			if (localVector1.size() >= 3)
				this.melds.addElement(newMeldEntry(2, localCard2));
		}
		if (this.melds.size() > 0)
			return true;
		return false;
	}

	private static Hashtable newMeldEntry(int paramInt, Tile paramCard) {
		Hashtable localHashtable = new Hashtable();
		localHashtable.put("type", new Integer(paramInt));
		localHashtable.put("card", paramCard);
		return localHashtable;
	}

	// returns the first run of tiles equal to paramCard, starting at paramStart
	public static TileList collectSameCards(TileList paramCardList, Tile paramCard, int paramStart) {
		// Tiles before paramStart are ignored, and no match gives an empty list.
		TileList localVector = new TileList();
		for (int i = paramStart; i < paramCardList.size(); i++) {
			if (paramCard.sameTile(paramCardList.elementAt(i)))
				localVector.addElement(paramCardList.elementAt(i));
			else if (localVector.size() > 0)
				return localVector;
		}
		return localVector;
	}

	public boolean canPong(Tile paramCard) {
		this.playedTile = paramCard;
		TileList localVector = collectSameCards(this.handTiles, this.playedTile, 0);
		// Two in hand plus the played tile make three.
		return localVector.size() >= 2;
	}

	/**
	 * Adds the tile to every exposed set of that seat whose first tile matches, which turns three
	 * into four.
	 */
	public void matchMeldCard(int paramInt, TileList paramVector) {
		if (paramInt == this.mySeat)
			onPungExtended((Tile) paramVector.firstElement());
		for (int i = 0; i < this.hands[(paramInt - 1)].size(); i++) {
			TileList localVector = (TileList) this.hands[(paramInt - 1)].elementAt(i);
			Tile localCard = (Tile) localVector.firstElement();
			if (localCard.sameTile(paramVector.firstElement()))
				localVector.addElement(paramVector.firstElement());
		}
	}

	/**
	 * Counts down with a wrap: 3 gives 2, and 1 gives 4.
	 */
	public static int nextSeat(int paramInt) {
		return paramInt == 1 ? 4 : paramInt - 1;
	}

	public void registerMeldHand(int paramInt, TileList paramVector) {
		TileList localVector = paramVector.copy();
		if (paramInt == this.mySeat)
			onKongAdded(paramVector);
		for (int i = 0; i < localVector.size(); i++)
			localVector.elementAt(i);
		this.hands[(paramInt - 1)].addElement(localVector);
	}

	public void registerMeld(int paramInt, Tile paramCard, TileList paramVector) {
		TileList localVector = paramVector.copy();
		if (paramInt == this.mySeat)
			onPlayed(paramCard, paramVector);
		localVector.insertElementAt(paramCard, 1);
		this.hands[(paramInt - 1)].addElement(localVector);
	}

	public void setDiscard(int paramInt, Tile paramCard) {
		// An unclaimed played tile goes to the discard pile before this seat draws.
		if (this.playedTile != null) {
			this.discards.addElement(this.playedTile);
			this.playedTile = null;
		}
		if (paramInt == this.mySeat)
			drawTile(paramCard);
	}

	public void addOwnMeld(int paramInt, Tile paramCard, TileList paramVector) {
		TileList localVector = paramVector.copy();
		if (paramInt == this.mySeat)
			onMeldAdded(paramCard, paramVector);
		localVector.insertElementAt(paramCard, 1);
		this.hands[(paramInt - 1)].addElement(localVector);
	}
}

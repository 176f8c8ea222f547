package com.solmevo.client;

import java.util.Random;

/**
 * Acts once per wake() on its own thread. Seat 1 starts no thread.
 */
public final class AiPlayer extends MahjongScorer implements Runnable {
	private Thread thread;
	private int aggression;
	private MahjongTable listener;
	private Tile pickedTile;
	private Tile[] candidates = new Tile[3];
	private int[] scores;
	private int[] bestGains = new int[3];
	private boolean[] dirty = new boolean[3];
	private TileList workingHand;
	private TileList bestSplit;

	public AiPlayer(MahjongTable paramDeck, int paramInt1, TileList paramVector1, TileList paramVector2, int paramInt2) {
		this.listener = paramDeck;
		this.mySeat = paramInt1;
		this.handTiles = paramVector1;
		this.bonusTiles = paramVector2;
		this.aggression = paramInt2;
		// Keeps the modulo in run from dividing by zero.
		if (this.aggression < 1) {
			this.aggression = 1;
		}
		if (paramInt1 != 1) {
			this.thread = new Thread(this);
			this.thread.start();
		}
	}

	/**
	 * With thread cleared, run leaves its loop after the next wakeup.
	 */
	protected final synchronized void stop() {
		this.thread = null;
		notifyAll();
		this.listener = null;
	}

	public final synchronized void wake() {
		notifyAll();
	}

	public final synchronized void run() {
		Thread localThread = Thread.currentThread();

		while (localThread == this.thread) {
			try {
				// wait releases the lock, and each notify produces exactly one decision.
				wait();
			} catch (InterruptedException localInterruptedException) {
			}
			if (this.thread == null) {
				break;
			}
			try {
				Thread.sleep(100L);
			} catch (InterruptedException localInterruptedException) {
			}
			int m = 0;

			if (canWinWith(null)) {
				m = 6;
			} else {
				Random localRandom = new Random();
				// nextInt can be negative, so abs after the modulo gives 0 to aggression - 1.
				// Below 100 the last tile is thrown with chance 2 in aggression: 2 in 10 at
				// aggression 10, and always at 1 or 2.
				int k = localRandom.nextInt() % this.aggression;
				k = Math.abs(k);

				if ((this.aggression < 100) && (k <= 1))
					this.pickedTile = ((Tile) this.handTiles.lastElement());
				else {
					this.pickedTile = pickDiscard();
				}
				// A thrown tile may be its group's cached candidate, so the group is rescored.
				if (this.pickedTile.suit <= 3)
					this.dirty[(this.pickedTile.suit - 1)] = true;
				if (matchesDiscard(this.pickedTile)) {
					this.bestPick.removeAllElements();
					this.bestPick.addElement(this.pickedTile);
					m = 5;
				}
			}
			// kongDeclared stays set only when a win is reported.
			if (m != 6) {
				this.kongDeclared = false;
			}
			switch (m) {
			case 5:
				this.listener.postMessage(820, new Object[] { new Integer(this.mySeat), new Integer(3), this.bestPick });
				break;
			case 6:
				this.listener.postMessage(816, new Object[] { new Integer(this.mySeat), null });
				break;
			default:
				this.listener.postMessage(828, new Object[] { new Integer(this.mySeat), this.pickedTile });
				// The tile leaves the hand only after the discard has been reported.
				this.handTiles.removeElement(this.pickedTile);
				this.turnOver = true;
			}
		}
	}

	protected final void onPlayed(Tile paramCard, TileList paramVector) {
		super.onPlayed(paramCard, paramVector);
		// Only suits 1 to 3 have cached scores. dirty[suit - 1] makes pickDiscard rescore that
		// suit.
		if (paramCard.suit <= 3)
			this.dirty[(paramCard.suit - 1)] = true;
	}

	protected final void onKongAdded(TileList paramVector) {
		super.onKongAdded(paramVector);
		Tile localCard = (Tile) paramVector.firstElement();
		if (localCard.suit <= 3)
			this.dirty[(localCard.suit - 1)] = true;
	}

	protected final void onMeldAdded(Tile paramCard, TileList paramVector) {
		super.onMeldAdded(paramCard, paramVector);
		if (paramCard.suit <= 3)
			this.dirty[(paramCard.suit - 1)] = true;
	}

	protected final void onKongClaimed(Tile paramCard, TileList paramVector) {
		super.onKongClaimed(paramCard, paramVector);
		if (paramCard.suit <= 3)
			this.dirty[(paramCard.suit - 1)] = true;
	}

	public final void updateHand(Tile paramCard) {
		if (paramCard.suit <= 3)
			this.dirty[(paramCard.suit - 1)] = true;
		drawTile(paramCard);
		GameSeat.sortHand(this.handTiles);
	}

	/**
	 * Returns 6 when the tile wins. Returns 2 when setting aside the matching tiles, kept in
	 * bestPick, leaves a better hand. Otherwise returns 0.
	 */
	public final int scoreDiscard(Tile paramCard) {
		boolean flag = false;

		if (canWinWith(paramCard))
			return 6;
		else {
			TileList localCardList1 = GameSeat.collectSameCards(this.handTiles, paramCard, 0);
			if (localCardList1.size() >= 2) {
				TileList localCardList2 = filterBySuit(this.handTiles, paramCard);
				TileList localCardList3 = localCardList2.copy().removeTiles(localCardList1);
				if (isBetterHand(localCardList2, localCardList3)) {
					this.bestPick = localCardList1;
					flag = true;
				}
			}
		}
		if (!flag)
			return 0;
		return 2;
	}

	/**
	 * Lower is better. Leftover counts are compared first, then the weighted score.
	 */
	private boolean isBetterHand(TileList paramVector1, TileList paramVector2) {
		int i = evaluateHand(paramVector1, false);
		int j = evaluateHand(paramVector2, false);
		if (j < i)
			return true;
		if (j > i)
			return false;
		i = evaluateHand(paramVector1, true);
		j = evaluateHand(paramVector2, true);
		if (j < i)
			return true;
		return false;
	}

	// keeps the split with the fewest leftover tiles in bestSplit
	private void searchWin(TileList paramVector) {
		// workingHand works as a stack, and every push is popped before returning. The branches
		// keep the first tile as a leftover, take a triplet, or take a sequence. The loop ends
		// when no sequence can be taken.
		while (paramVector.size() >= 3) {
			TileList localVector = paramVector.copy();
			this.workingHand.addElement(localVector.firstElement());
			localVector.removeElementAt(0);
			searchWin(localVector);
			this.workingHand.removeElementAt(this.workingHand.size() - 1);
			localVector = MahjongScorer.takeTriplet(paramVector);
			if (localVector.size() == paramVector.size() - 3)
				searchWin(localVector);
			localVector = MahjongScorer.takeSequence(paramVector);
			if (localVector.size() != paramVector.size() - 3)
				return;
			paramVector = localVector;
		}

		for (int i = 0; i < paramVector.size(); i++)
			this.workingHand.addElement(paramVector.elementAt(i));
		if (this.bestSplit == null) {
			this.bestSplit = this.workingHand.copy();
		}
		else if (this.workingHand.size() < this.bestSplit.size()) {
			this.bestSplit = this.workingHand.copy();
		}

		for (int i = 0; i < paramVector.size(); i++)
			this.workingHand.removeElement(this.workingHand.lastElement());
	}

	private int evaluateHand(TileList paramVector, boolean paramBoolean) {
		if (paramVector.size() == 0) {
			return 0;
		}
		int i = 0;
		TileList localVector = paramVector.copy();

		Tile localCard = (Tile) localVector.firstElement();
		// Suits 1 to 3 are searched for sets. An honour group scores its size only when it has
		// fewer than 3 tiles, and otherwise scores 0.
		if (localCard.suit <= 3) {
			this.bestSplit = null;
			this.workingHand = new TileList();
			searchWin(localVector);
			if (this.bestSplit != null) {
				i = this.bestSplit.size();
				localVector = this.bestSplit.copy();
			}
		}
		else if (localVector.size() < 3)
			i = localVector.size();
		if (!paramBoolean)
			return i;
		// Each adjacent pair is counted from both sides. Leftovers of ranks 2 and 3 give 200 - 60
		// - 60 = 80.
		i *= 100;
		if (localCard.suit <= 3) {
			int j = 0;
			for (int k = 0; k < localVector.size(); k++) {
				Tile localCard2;
				if (k != 0) {
					localCard2 = (Tile) localVector.elementAt(k - 1);
					Tile localCard3 = (Tile) localVector.elementAt(k);
					j += adjacencyScore(localCard2, localCard3);
				}
				if (k != localVector.size() - 1) {
					localCard2 = (Tile) localVector.elementAt(k);
					Tile localCard1 = (Tile) localVector.elementAt(k + 1);
					j += adjacencyScore(localCard2, localCard1);
				}
			}
			i -= j;
		}
		return i;
	}

	/**
	 * Expects paramCard2 not to be below paramCard1. Pairs, and neighbours away from rank 1 or 9,
	 * score highest.
	 */
	private static int adjacencyScore(Tile paramCard1, Tile paramCard2) {
		if (paramCard2.rank == paramCard1.rank + 2)
			return 10;
		if (paramCard2.rank == paramCard1.rank + 1) {
			if ((paramCard1.rank == 1) || (paramCard2.rank == 9))
				return 20;
			return 60;
		}
		if (paramCard2.rank == paramCard1.rank)
			return 60;
		return 0;
	}

	/**
	 * Keeps each option that beats the best hand so far, with bestPick taking its tiles at indices
	 * 1 and 2. The reference check shows whether any option won.
	 */
	public final boolean checkWinCandidates(Tile paramCard) {
		Tile[][] arrayOfTile = chowCandidates(paramCard);
		if ((arrayOfTile[0] == null) && (arrayOfTile[1] == null) && (arrayOfTile[2] == null))
			return false;
		TileList localCardList2 = filterBySuit(this.handTiles, paramCard);
		TileList localCardList1 = localCardList2;
		int k = 0;
		do {
			if (arrayOfTile[k] != null) {
				TileList localCardList3 = localCardList1.copy();
				localCardList3.removeElement(arrayOfTile[k][1]);
				localCardList3.removeElement(arrayOfTile[k][2]);
				if (isBetterHand(localCardList2, localCardList3)) {
					localCardList2 = localCardList3;
					this.bestPick = new TileList();
					this.bestPick.addElement(arrayOfTile[k][1]);
					this.bestPick.addElement(arrayOfTile[k][2]);
				}
			}
			k++;
		} while (k < 3);

		return localCardList2 != localCardList1;
	}

	private boolean canWinWith(Tile paramCard) {
		this.checked = false;
		TileList localVector = this.handTiles.copy();
		if (paramCard != null)
			GameSeat.insertSorted(localVector, paramCard);
		return checkWinPattern(localVector);
	}

	private Tile pickDiscard() {
		Tile currentPick = null;
		// Groups 3 to 9 are checked first, and a lone tile in any of them is thrown at once.
		TileList[] arrayOfVector = MahjongScorer.splitBySuit(this.handTiles);
		int i = 3;

		do {
			if (arrayOfVector[i].size() == 1) {
				return (Tile) arrayOfVector[i].firstElement();
			}

			i++;
		} while (i < 10);

		if (this.scores == null) {
			this.scores = new int[3];
			int j = 0;
			do {
				this.scores[j] = evaluateHand(arrayOfVector[j], true);

				this.dirty[j] = true;

				j++;
			} while (j < 3);
		}

		int k = 0;
		do {
			if (this.dirty[k]) {
				this.dirty[k] = false;

				this.scores[k] = evaluateHand(arrayOfVector[k], true);

				// -10000 loses the strict comparison below, so an empty group is never picked. If
				// no group qualifies, the last tile is thrown.
				this.bestGains[k] = -10000;
				for (int ii = 0; ii < arrayOfVector[k].size(); ii++) {
					TileList localVector2 = arrayOfVector[k].copy();
					localVector2.removeElementAt(ii);
					// Gain is the drop in score from removing tile ii, and the largest gain names
					// the candidate.
					int j = this.scores[k] - evaluateHand(localVector2, true);
					if (j > this.bestGains[k]) {
						this.bestGains[k] = j;
						this.candidates[k] = ((Tile) arrayOfVector[k].elementAt(ii));
					}
				}
			}

			k++;
		} while (k < 3);

		int m = -10000;
		int n = -1;

		i = 0;
		do {
			if (this.bestGains[i] > m) {
				m = this.bestGains[i];
				n = i;
			}

			i++;
		} while (i < 3);

		if (n != -1) {
			currentPick = this.candidates[n];
			// The chosen candidate is cleared and its group is rescored on the next call.
			this.candidates[n] = null;
			this.dirty[n] = true;
		}

		if (currentPick == null) {
			currentPick = (Tile) this.handTiles.lastElement();
		}
		return currentPick;
	}

	public final TileList decideAction(Tile paramCard, int playerInHand, int n, int cardPlayerInHand,
			int cardPlayedInHand, int playedSeat, boolean isGang, boolean isAfterMeld) {
		this.playedTile = paramCard;
		boolean isMe = playedSeat == this.mySeat;
		boolean isS = playerInHand == this.mySeat;
		int i = 1;
		// Counts seats using nextSeat. From seat 3 to seat 1 this gives 3 (3, 2, 1); equal seats
		// give 1.
		for (int j = cardPlayerInHand; j != this.mySeat; j = GameSeat.nextSeat(j))
			i++;

		return computeScores(n, i, cardPlayedInHand, isMe, isS, isGang, isAfterMeld);
	}

	/**
	 * Returns bestPick as last set by run, scoreDiscard or checkWinCandidates.
	 */
	public final TileList getBestSplit() {
		return this.bestPick;
	}
}

/*
 * Plays a computer seat. For every seat but 1, a background thread waits for wake and then makes
 * one move: it reports a win, reports a claim found by matchesDiscard, or discards a tile and
 * posts it to the table. pickDiscard chooses the discard by scoring the first three tile groups
 * with evaluateHand, which searches for the split leaving the fewest loose tiles and then weighs
 * how closely those tiles neighbour each other. Group scores are cached and are rescored only when
 * a hand-changing callback sets that group's dirty flag.
 */
package com.solmevo.client;

import java.util.Random;

public final class AiPlayer extends MahjongScorer implements Runnable {
	private Thread thread;
	private int aggression;
	private MahjongTable listener;
	private Tile pickedTile;
	/**
	 * Per-group cache for pickDiscard: candidates[k] is the tile whose removal gains most in group
	 * k, bestGains[k] is that gain, and dirty[k] forces group k to be rescored.
	 */
	private Tile[] candidates = new Tile[3];
	private int[] scores;
	private int[] bestGains = new int[3];
	private boolean[] dirty = new boolean[3];
	/**
	 * Scratch state shared by evaluateHand and searchWin: workingHand holds the loose tiles on the
	 * current search path, and bestSplit holds the loose set chosen so far.
	 */
	private TileList workingHand;
	private TileList bestSplit;

	public AiPlayer(MahjongTable table, int seat, TileList hand, TileList bonusTiles, int aggression) {
		this.listener = table;
		this.mySeat = seat;
		this.handTiles = hand;
		this.bonusTiles = bonusTiles;
		this.aggression = aggression;
		// Clamped to at least 1 so the modulo in run never divides by zero.
		if (this.aggression < 1) {
			this.aggression = 1;
		}
		// Seat 1 gets no thread, so wake has no waiter for that seat.
		if (seat != 1) {
			this.thread = new Thread(this);
			this.thread.start();
		}
	}

	/**
	 * Needs the monitor, so it can only proceed while run is parked in wait; the loop then sees a
	 * null thread and exits before it could use the cleared listener.
	 */
	protected final synchronized void stop() {
		this.thread = null;
		notifyAll();
		this.listener = null;
	}

	public final synchronized void wake() {
		notifyAll();
	}

	/**
	 * The monitor is released only inside wait, so each return from wait produces one decision and
	 * exactly one posted message.
	 */
	public final synchronized void run() {
		Thread current = Thread.currentThread();

		while (current == this.thread) {
			try {
				wait();
			} catch (InterruptedException e) {
			}
			if (this.thread == null) {
				break;
			}
			try {
				Thread.sleep(100L);
			} catch (InterruptedException e) {
			}
			int decision = 0;

			if (canWinWith(null)) {
				decision = 6;
			} else {
				// roll lies in 0 to aggression - 1. Below 100, a roll of 0 or 1 throws the last
				// hand tile, which happens every time at aggression 1 and 2 of 10 rolls at
				// aggression 10; at 100 or more, pickDiscard always decides.
				int roll = new Random().nextInt() % this.aggression;
				roll = Math.abs(roll);

				if ((this.aggression < 100) && (roll <= 1))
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
					decision = 5;
				}
			}
			// kongDeclared stays set only when a win is reported.
			if (decision != 6) {
				this.kongDeclared = false;
			}
			// Outcome 6 posts 816, outcome 5 posts 820 with bestPick holding the picked tile, and
			// any other outcome posts 828 with the discard.
			switch (decision) {
			case 5:
				this.listener.postMessage(820, new Object[] { new Integer(this.mySeat), new Integer(3), this.bestPick });
				break;
			case 6:
				this.listener.postMessage(816, new Object[] { new Integer(this.mySeat), null });
				break;
			default:
				this.listener.postMessage(828, new Object[] { new Integer(this.mySeat), this.pickedTile });
				// The tile leaves the hand only on this plain-discard path, after the message is
				// posted.
				this.handTiles.removeElement(this.pickedTile);
				this.turnOver = true;
			}
		}
	}

	protected final void onPlayed(Tile tile, TileList tiles) {
		super.onPlayed(tile, tiles);
		if (tile.suit <= 3)
			this.dirty[(tile.suit - 1)] = true;
	}

	protected final void onKongAdded(TileList tiles) {
		super.onKongAdded(tiles);
		Tile first = (Tile) tiles.firstElement();
		if (first.suit <= 3)
			this.dirty[(first.suit - 1)] = true;
	}

	protected final void onMeldAdded(Tile tile, TileList tiles) {
		super.onMeldAdded(tile, tiles);
		if (tile.suit <= 3)
			this.dirty[(tile.suit - 1)] = true;
	}

	protected final void onKongClaimed(Tile tile, TileList tiles) {
		super.onKongClaimed(tile, tiles);
		if (tile.suit <= 3)
			this.dirty[(tile.suit - 1)] = true;
	}

	public final void updateHand(Tile tile) {
		if (tile.suit <= 3)
			this.dirty[(tile.suit - 1)] = true;
		drawTile(tile);
		GameSeat.sortHand(this.handTiles);
	}

	/**
	 * Returns 6 when the tile completes a win. Returns 2 when setting aside the matching hand
	 * tiles lowers the suit's cost, and bestPick then holds those tiles. Returns 0 otherwise.
	 */
	public final int scoreDiscard(Tile tile) {
		boolean claim = false;

		if (canWinWith(tile))
			return 6;
		else {
			// same is the first run of equal tiles, so in a sorted hand it holds every copy, two
			// or three.
			TileList same = GameSeat.collectSameCards(this.handTiles, tile, 0);
			if (same.size() >= 2) {
				TileList suitTiles = filterBySuit(this.handTiles, tile);
				TileList rest = suitTiles.copy().removeTiles(same);
				if (isBetterHand(suitTiles, rest)) {
					this.bestPick = same;
					claim = true;
				}
			}
		}
		if (!claim)
			return 0;
		return 2;
	}

	/**
	 * Lower is better: the count of loose tiles decides first, and only a tie falls back to the
	 * weighted score.
	 */
	private boolean isBetterHand(TileList oldHand, TileList newHand) {
		int oldScore = evaluateHand(oldHand, false);
		int newScore = evaluateHand(newHand, false);
		if (newScore < oldScore)
			return true;
		if (newScore > oldScore)
			return false;
		oldScore = evaluateHand(oldHand, true);
		newScore = evaluateHand(newHand, true);
		if (newScore < oldScore)
			return true;
		return false;
	}

	// keeps the split with the fewest leftover tiles in bestSplit
	private void searchWin(TileList tiles) {
		// Each step tries three things: set the first tile aside as loose and recurse, remove a
		// triplet and recurse, or remove a sequence and continue in this loop. A path where no
		// sequence comes off ends here without recording, because the first branch already
		// explored it.
		while (tiles.size() >= 3) {
			TileList rest = tiles.copy();
			this.workingHand.addElement(rest.firstElement());
			rest.removeElementAt(0);
			searchWin(rest);
			this.workingHand.removeElementAt(this.workingHand.size() - 1);
			rest = MahjongScorer.takeTriplet(tiles);
			if (rest.size() == tiles.size() - 3)
				searchWin(rest);
			rest = MahjongScorer.takeSequence(tiles);
			if (rest.size() != tiles.size() - 3)
				return;
			tiles = rest;
		}

		for (int i = 0; i < tiles.size(); i++)
			this.workingHand.addElement(tiles.elementAt(i));
		// Fewer than three tiles remain, so they join the loose set. Only a strictly smaller set
		// replaces bestSplit, so ties keep the first one found.
		if (this.bestSplit == null) {
			this.bestSplit = this.workingHand.copy();
		}
		else if (this.workingHand.size() < this.bestSplit.size()) {
			this.bestSplit = this.workingHand.copy();
		}

		for (int i = 0; i < tiles.size(); i++)
			this.workingHand.removeElement(this.workingHand.lastElement());
	}

	/**
	 * The first tile decides the group's kind. Unweighted, a suited group scores its fewest loose
	 * tiles, and an honor group scores its size when under three and 0 otherwise.
	 */
	private int evaluateHand(TileList tiles, boolean weighted) {
		if (tiles.size() == 0) {
			return 0;
		}
		int score = 0;
		TileList group = tiles.copy();

		Tile first = (Tile) group.firstElement();
		if (first.suit <= 3) {
			this.bestSplit = null;
			this.workingHand = new TileList();
			searchWin(group);
			if (this.bestSplit != null) {
				score = this.bestSplit.size();
				group = this.bestSplit.copy();
			}
		}
		else if (group.size() < 3)
			score = group.size();
		if (!weighted)
			return score;
		// Weighting scales the loose count by 100 and subtracts neighbour bonuses. Each adjacent
		// pair is visited from both of its tiles, so it counts twice. Example: loose 3 and 4 of
		// one suit give 200 - 2*60 = 80.
		score *= 100;
		if (first.suit <= 3) {
			int adjacency = 0;
			for (int k = 0; k < group.size(); k++) {
				Tile lower;
				if (k != 0) {
					lower = (Tile) group.elementAt(k - 1);
					Tile higher = (Tile) group.elementAt(k);
					adjacency += adjacencyScore(lower, higher);
				}
				if (k != group.size() - 1) {
					lower = (Tile) group.elementAt(k);
					Tile higher = (Tile) group.elementAt(k + 1);
					adjacency += adjacencyScore(lower, higher);
				}
			}
			score -= adjacency;
		}
		return score;
	}

	/**
	 * Expects higher not to be below lower. Pairs, and neighbours away from rank 1 or 9,
	 * score highest.
	 */
	private static int adjacencyScore(Tile lower, Tile higher) {
		if (higher.rank == lower.rank + 2)
			return 10;
		if (higher.rank == lower.rank + 1) {
			if ((lower.rank == 1) || (higher.rank == 9))
				return 20;
			return 60;
		}
		if (higher.rank == lower.rank)
			return 60;
		return 0;
	}

	public final boolean wantsChow(Tile tile) {
		Tile[][] chows = chowCandidates(tile);
		if ((chows[0] == null) && (chows[1] == null) && (chows[2] == null))
			return false;
		TileList best = filterBySuit(this.handTiles, tile);
		TileList suitTiles = best;
		int k = 0;
		// Each chow's two hand tiles are removed and the result is compared against the best so
		// far, so a later chow must beat an earlier one.
		do {
			if (chows[k] != null) {
				TileList rest = suitTiles.copy();
				rest.removeElement(chows[k][1]);
				rest.removeElement(chows[k][2]);
				if (isBetterHand(best, rest)) {
					best = rest;
					this.bestPick = new TileList();
					this.bestPick.addElement(chows[k][1]);
					this.bestPick.addElement(chows[k][2]);
				}
			}
			k++;
		} while (k < 3);

		// Identity check: true only if some chow replaced the original suit list.
		return best != suitTiles;
	}

	private boolean canWinWith(Tile tile) {
		this.checked = false;
		TileList hand = this.handTiles.copy();
		if (tile != null)
			GameSeat.insertSorted(hand, tile);
		return checkWinPattern(hand);
	}

	private Tile pickDiscard() {
		Tile currentPick = null;
		TileList[] groups = MahjongScorer.splitBySuit(this.handTiles);
		int i = 3;

		// A group at indices 3 to 9 holding exactly one tile is thrown at once, before any
		// scoring.
		do {
			if (groups[i].size() == 1) {
				return (Tile) groups[i].firstElement();
			}

			i++;
		} while (i < 10);

		// On the first call, scores are filled and all three groups marked dirty, so the loop
		// below computes their candidates.
		if (this.scores == null) {
			this.scores = new int[3];
			int j = 0;
			do {
				this.scores[j] = evaluateHand(groups[j], true);

				this.dirty[j] = true;

				j++;
			} while (j < 3);
		}

		int k = 0;
		do {
			if (this.dirty[k]) {
				this.dirty[k] = false;

				this.scores[k] = evaluateHand(groups[k], true);

				this.bestGains[k] = -10000;
				// gain is how much the weighted score drops when tile ii is removed, and ties keep
				// the earliest tile. An empty group keeps -10000 and a null candidate.
				for (int ii = 0; ii < groups[k].size(); ii++) {
					TileList rest = groups[k].copy();
					rest.removeElementAt(ii);
					int gain = this.scores[k] - evaluateHand(rest, true);
					if (gain > this.bestGains[k]) {
						this.bestGains[k] = gain;
						this.candidates[k] = ((Tile) groups[k].elementAt(ii));
					}
				}
			}

			k++;
		} while (k < 3);

		// Because the comparison is strict, a group left at -10000 is never chosen; if none
		// qualifies, the last hand tile is used.
		int bestGain = -10000;
		int bestGroup = -1;

		i = 0;
		do {
			if (this.bestGains[i] > bestGain) {
				bestGain = this.bestGains[i];
				bestGroup = i;
			}

			i++;
		} while (i < 3);

		// The chosen group's cached candidate is used up, so it is cleared and the group is
		// rescored on the next call.
		if (bestGroup != -1) {
			currentPick = this.candidates[bestGroup];
			this.candidates[bestGroup] = null;
			this.dirty[bestGroup] = true;
		}

		if (currentPick == null) {
			currentPick = (Tile) this.handTiles.lastElement();
		}
		return currentPick;
	}

	public final TileList decideAction(Tile tile, int turnSeat, int prevailingWind, int tableWind,
			int streak, int dealerSeat, boolean noDiscardYet, boolean lastTile) {
		this.playedTile = tile;
		boolean isDealer = dealerSeat == this.mySeat;
		boolean selfDrawn = turnSeat == this.mySeat;
		int seatWind = 1;
		// Walks from tableWind to this seat along nextSeat, which runs 1, 4, 3, 2. Example:
		// tableWind 3 and mySeat 1 walk 3, 2, 1, giving seatWind 3.
		for (int j = tableWind; j != this.mySeat; j = GameSeat.nextSeat(j))
			seatWind++;

		return computeScores(prevailingWind, seatWind, streak, isDealer, selfDrawn, noDiscardYet, lastTile);
	}

	/**
	 * Returns bestPick as last set by run, scoreDiscard or wantsChow.
	 */
	public final TileList getBestPick() {
		return this.bestPick;
	}
}

/*
 * Runs one hand of four-seat mahjong. The constructor builds and shuffles a 144-tile wall, and can
 * force chosen tiles to its front. deal hands out starting hands, creates an AiPlayer per seat and
 * starts the dealer's turn. After that, a worker thread drives play from codes queued through
 * postMessage: it collects claims on each discard and resolves them in the order win, pung, kong,
 * chow. Seat 1 acts through the screen and the other seats through their AiPlayer. The hand ends
 * through showResult, either on a win or when the drawable wall runs out.
 */
package com.solmevo.client;

import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

public final class MahjongTable implements Runnable
{
	private MahjongMidlet game;
	private AiPlayer[] players = new AiPlayer[4];
	public int roundWind = 1;
	/**
	 * Static, so every MahjongTable shares it. The constructor resets it to 1, and deal moves it
	 * to the dealer.
	 */
	public static int currentSeat;
	/**
	 * Seat taken from data[0] of the latest message that carries data. For a discard this is the
	 * discarder, and the claim search starts after it.
	 */
	private int messageSeat = 1;
	/**
	 * Tile from the last discard message (828), against which claims and wins are judged.
	 */
	private Tile pendingTile;
	private boolean discardPending;
	private int passCount;
	private TileList wall = new TileList();
	/**
	 * Tiles at the back that are never drawn. drawTile stops when the wall shrinks to this size,
	 * and every kong message adds 2.
	 */
	private int deadWallSize = 14;
	public TileList[] hands = new TileList[4];
	private TileList[] bonusTiles = new TileList[4];
	// Claim per seat: 6 win, 2 pung, 1 kong, 3 chow, 0 none
	private int[] claimStates = new int[4];
	/**
	 * Tiles sent with a claim or chosen by getBestPick, passed to the meld calls when that seat's
	 * claim wins.
	 */
	private TileList[] claimTiles = new TileList[4];
	private int claimSeat;
	private Thread worker;
	private Vector messages = new Vector();
	private int[] presetTiles;
	/**
	 * Wall indices (0..143) to move to the front of the deal; only the first tileCount entries are
	 * used.
	 */
	private int[] presetWall = new int[14];

	public MahjongTable(MahjongMidlet game)
	{
		currentSeat = 1;
		this.game = game;
		game.screen.handOver = false;
		game.screen.lastAction = 0;
		// Clears screen state left over from an earlier hand.
		for(int i = 0; i < game.screen.buffer.length; i++)
			game.screen.buffer[i] = 0;
		for(int i = 0; i < game.screen.discards.length; i++)
			game.screen.discards[i] = null;

		// Tile ids run 1..144, so wall index x holds the tile with id x+1. Every value in order is
		// such an index.
		int i = 0;
		do
		{
			wall.addElement(new Tile(i + 1));
		} while(++i < 144);

		Random random = new Random();
		int[] order = new int[144];

		int n = 0;
		do
			order[n] = n;
		while(++n < 144);

		if(game.itemUsed)
		{
			// Preset deals put the chosen tiles at the front of the wall
			game.itemUsed = false;
			// A zero presetType picks one of types 1..7 at random. Each case fills presetWall and
			// sets tileCount, the number of entries forced to the front.
			if(game.presetType == 0)
				game.presetType = Math.abs(random.nextInt()) % 7 + 1;
			int tileCount = 0;
			switch(game.presetType)
			{
			case 1:
				tileCount = 8;
				presetTiles = new int[34];
				for(int p = 0; p < 34; p++)
					presetTiles[p] = p + 1;
				for(int p = 0; p < 34; p++)
				{
					int q = Math.abs(random.nextInt()) % 34;
					int swap = presetTiles[p];
					presetTiles[p] = presetTiles[q];
					presetTiles[q] = swap;
				}
				for(int p = 0; p < 5; p++)
				{
					// For t in 1..34, (t<<2)-1 and (t<<2)-2 are two of the four indices
					// 4t-4..4t-1, so t=5 gives 19 and 18. Five values give ten entries, of which
					// tileCount uses eight.
					presetWall[p * 2] = (presetTiles[p] << 2) - 1;
					presetWall[p * 2 + 1] = (presetTiles[p] << 2) - 2;
				}
				break;
			case 2:
				tileCount = 8;
				presetTiles = new int[12];
				for(int p = 0; p < 4; p++)
				{
					for(int q = 0; q < 3; q++)
						presetTiles[p * 3 + q] = (p + 28 << 2) - (q + 1);
				}
				for(int p = 0; p < 12; p++)
				{
					int q = Math.abs(random.nextInt()) % 12;
					int swap = presetTiles[p];
					presetTiles[p] = presetTiles[q];
					presetTiles[q] = swap;
				}
				for(int p = 0; p < 8; p++)
					presetWall[p] = presetTiles[p];
				break;
			case 3:
				tileCount = 7;
				presetTiles = new int[9];
				for(int p = 0; p < 3; p++)
				{
					for(int q = 0; q < 3; q++)
						presetTiles[p * 3 + q] = (p + 32 << 2) - (q + 1); 
				}
				for(int p = 0; p < 9; p++)
				{
					int q = Math.abs(random.nextInt()) % 9;
					int swap = presetTiles[p];
					presetTiles[p] = presetTiles[q];
					presetTiles[q] = swap;
				}
				for(int p = 0; p < 7; p++)
					presetWall[p] = presetTiles[p];
				break;
			case 4:
				tileCount = 9;
				presetTiles = new int[34];
				for(int p = 0; p < 34; p++)
					presetTiles[p] = p + 1; 
				for(int p = 0; p < 34; p++)
				{
					int q = Math.abs(random.nextInt()) % 34;
					int swap = presetTiles[p];
					presetTiles[p] = presetTiles[q];
					presetTiles[q] = swap;
				}
				for(int p = 0; p < 3; p++)
				{	
					for(int q = 0; q < 3; q++)
						presetWall[p * 3 + q] = (presetTiles[p] << 2) - (q + 1);
				}
				break;
			case 5:
				tileCount = 9;
				presetTiles = new int[36];
				int flushSuit = Math.abs(random.nextInt()) % 3;
				for(int p = 0; p < 36; p++)
					presetTiles[p] = flushSuit * 36 + p;
				for(int p = 0; p < 36; p++)
				{
					int q = Math.abs(random.nextInt()) % 36;
					int swap = presetTiles[p];
					presetTiles[p] = presetTiles[q];
					presetTiles[q] = swap;
				}
				for(int p = 0; p < 9; p++)
					presetWall[p] = presetTiles[p];
				break;
			case 6:
				tileCount = 8;
				presetTiles = new int[13];
				// Element 0 keeps its default 0, so index 0 is also a candidate. All thirteen are
				// shuffled and eight are used.
				presetTiles[1] = 32; presetTiles[2] = 36; presetTiles[3] = 68; presetTiles[4] = 72; 
				presetTiles[5] = 104; presetTiles[6] = 108; presetTiles[7] = 112; presetTiles[8] = 116; 
				presetTiles[9] = 120; presetTiles[10] = 124; presetTiles[11] = 128; presetTiles[12] = 132;
				for(int p = 0; p < presetTiles.length; p++)
				{
					int q = Math.abs(random.nextInt()) % presetTiles.length;
					int swap = presetTiles[p];
					presetTiles[p] = presetTiles[q];
					presetTiles[q] = swap;
				}
				for(int p = 0; p < 8; p++)
					presetWall[p] = presetTiles[p];
				break;
			case 7:
				tileCount = 9;
				presetTiles = new int[9];
				int straightSuit = Math.abs(random.nextInt()) % 3;
				for(int p = 0; p < 9; p++)
					presetTiles[p] = straightSuit * 36 + (p << 2);
				for(int p = 0; p < 9; p++)
					presetWall[p] = presetTiles[p];
				break;
			}
			// Starting from the identity order, each step swaps slot p with the slot holding presetWall[p], so
			// the chosen wall indices land in the first tileCount draw slots.
			for(int p = 0; p < tileCount; p++)
			{
				int q = order[p];
				// An earlier step may have moved the chosen index out of its own slot.
				int at = 0;
				while(order[at] != presetWall[p])
					at++;
				order[p] = presetWall[p];
				order[at] = q;
			}
			// Only the slots after the forced prefix are shuffled, so the prefix stays in place.
			int[] rest = new int[order.length - tileCount];
			int p = 0;
			do
				rest[p] = order[p + tileCount];
			while(++p < order.length - tileCount);
			int shuffle = 1;
			do
			{
				// The swap target walks from the last slot of rest down to 1, while q stays within
				// 0..142-tileCount. With tileCount 8, rest has 136 slots, the target runs 135..1
				// and q runs 0..134.
				int q = Math.abs(random.nextInt()) % (142 - tileCount + 1);
				int swap = rest[143 - shuffle - tileCount + 1];
				rest[143 - shuffle - tileCount + 1] = rest[q];
				rest[q] = swap;
				shuffle++;
			} while(shuffle < 143 - tileCount + 1);
			int fill = tileCount;
			do
				order[fill] = rest[fill - tileCount];
			while(++fill < 144);
			// Exchanges the first slot after the prefix with slot 140, which lies among the last
			// 14 slots that deadWallSize holds back at the start.
			int swap = order[tileCount];
			order[tileCount] = order[140];
			order[140] = swap;
		} else
		{
			deadWallSize = 14;
			int cut = 0;
			do
			{
				// The swap target walks from 143 down to 1, and q is drawn from 0..141.
				int q = Math.abs(random.nextInt()) % 142;
				int swap = order[144 - cut - 1];
				order[144 - cut - 1] = order[q];
				order[q] = swap;
			} while(++cut < 143);
		}
		// Slot s of the new wall holds tile index order[s]. drawTile takes from slot 0 and deal
		// fills seat 1 first, so a forced prefix goes to seat 1's starting tiles.
		TileList newWall = new TileList();
		int slot = 0;
		do
			newWall.addElement(wall.elementAt(order[slot]));
		while(++slot < 144);
		wall = newWall;
		// Created but not started here. run keeps looping only while this field still refers to
		// its thread.
		worker = new Thread(this);
	}

	/**
	 * Starts the worker made by the constructor; after dispose clears it, this call does nothing.
	 */
	final void startThread()
	{
		if(worker != null)
			worker.start();
	}

	/**
	 * Scores the win of claimSeat and passes the result to showResult. It covers both a self-drawn
	 * win (claimSeat equals currentSeat) and a win on a discard.
	 */
	private void resolveCurrentTurn()
	{
		int streak = game.roundIndex;
		TileList tiles;
		// Seat 1 uses the fan list sent with its claim. Other seats work out their winning hand
		// from the pending tile, even when seat 1 declared a win that the claim order passed over.
		if(claimSeat != 1)
		{
			// !discardPending is true until the first discard message. The last flag is true when
			// only dead-wall tiles remain.
			tiles = players[claimSeat - 1].decideAction(pendingTile, messageSeat, game.getRoundValue(), roundWind, streak, game.dealerSeat, !discardPending, wall.size() == deadWallSize);
		} else
		{
			tiles = claimTiles[claimSeat - 1];
		}
		int fan = MahjongScorer.totalScore(tiles);
		int[] scores = new int[4];
		if(claimSeat == currentSeat)
		{
			// Self-drawn win: every other seat pays, the dealer pays extra
			int total = 0;
			int idx = 0;
			do
			{
				if(idx + 1 != claimSeat)
				{
					// Example with fan 3, streak 1, dealer seat 2 and winner seat 1: seat 2 pays
					// 5+3=8, seats 3 and 4 pay 5 each, and the winner gets 18.
					scores[idx] = -2 - fan * 1;
					if(idx + 1 == game.dealerSeat)
						scores[idx] -= 1 + (streak << 1);
					total += scores[idx];
				}
			} while(++idx < 4);

			scores[claimSeat - 1] = -total;
		} else
		{
			// The entry is appended after fan was computed, so it changes only what showResult
			// lists, not the payments.
			tiles.addElement(MahjongScorer.makeScoreEntry("\u63A8\u5012\u80E1", 2));
			// Only the winner and currentSeat (the discarder) change: fan 3 gives +5 and -5, and
			// the other two seats stay at 0.
			scores[claimSeat - 1] = 2 + fan * 1;
			scores[currentSeat - 1] = -scores[claimSeat - 1];
		}
		game.showResult(claimSeat, claimSeat == currentSeat, tiles, scores);
	}

	/**
	 * Count of drawable tiles. After dispose the wall is null, and 10 is returned.
	 */
	final int remainingTiles()
	{
		if(wall == null)
			return 10;
		return wall.size() - deadWallSize;
	}

	/**
	 * Each claim search checks the three seats after currentSeat in play order, so with
	 * currentSeat 3 it checks 2, 1, 4. The nearest claiming seat wins, and a higher claim kind
	 * beats any lower kind.
	 */
	private void resolveClaims()
	{
		int resolvedClaim;
		int winSeat = nextSeat(currentSeat);
		int winTries = 0;
		int winClaimer;
		while(true)
		{
			if (claimStates[winSeat - 1] == 6) { winClaimer = winSeat; break; }
			winSeat = nextSeat(winSeat);
			if (++winTries >= 3) { winClaimer = 0; break; }
		}
		claimSeat = winClaimer;
		if(claimSeat == 0)
		{
			int pungSeat = nextSeat(currentSeat);
			int pungTries = 0;
			int pungClaimer;
			while(true)
			{
				if (claimStates[pungSeat - 1] == 2)
				{
					// Removes the claimed discard from the discarder's slot on screen.
					game.screen.discards[messageSeat - 1] = null;
					game.screen.effect = game.screen.actionSprites[1];
					game.screen.effectPlaying = true;
					pungClaimer = pungSeat;
					break;
				}
				pungSeat = nextSeat(pungSeat);
				if (++pungTries >= 3) { pungClaimer = 0; break; }
			}
			claimSeat = pungClaimer;
			if(claimSeat != 0)
			{
				players[claimSeat - 1].onPlayed(pendingTile, claimTiles[claimSeat - 1]);
				game.meldView.registerMeld(claimSeat, pendingTile, claimTiles[claimSeat - 1]);
				game.screen.setSeat(claimSeat, 2);
				MahjongCanvas.sleepOneSecond();
				// A pung or chow claimer takes the turn without drawing and must discard next.
				currentSeat = claimSeat;
				endTurn();
				resolvedClaim = 2;
			} else
			{
				int kongSeat = nextSeat(currentSeat);
				int kongTries = 0;
				int kongClaimer;
				while(true)
				{
					if (claimStates[kongSeat - 1] == 1)
					{
						game.screen.discards[messageSeat - 1] = null;
						kongClaimer = kongSeat;
						break;
					}
					kongSeat = nextSeat(kongSeat);
					if (++kongTries >= 3) { kongClaimer = 0; break; }
				}
				claimSeat = kongClaimer;
				if(claimSeat != 0)
				{
					players[claimSeat - 1].onKongClaimed(pendingTile, claimTiles[claimSeat - 1]);
					game.meldView.addKongMeld(claimSeat, pendingTile, claimTiles[claimSeat - 1]);
					game.screen.setSeat(claimSeat, 1);
					MahjongCanvas.sleepOneSecond();
					currentSeat = claimSeat;
					game.screen.effect = game.screen.actionSprites[2];
					game.screen.effectPlaying = true;
					// A kong claimer draws a replacement tile before acting.
					drawNextTile();
					resolvedClaim = 1;
				} else
				{
					int chowSeat = nextSeat(currentSeat);
					int chowTries = 0;
					int chowClaimer;
					while(true)
					{
						if(claimStates[chowSeat - 1] == 3) {
							game.screen.discards[messageSeat - 1] = null;
							game.screen.effect = game.screen.actionSprites[0];
							game.screen.effectPlaying = true;
							chowClaimer = chowSeat;
							break;
						}
						chowSeat = nextSeat(chowSeat);
						if (++chowTries >= 3) { chowClaimer = 0; break; }
					}
					claimSeat = chowClaimer;
					if(claimSeat != 0)
					{
						players[claimSeat - 1].onMeldAdded(pendingTile, claimTiles[claimSeat - 1]);
						game.meldView.addOwnMeld(claimSeat, pendingTile, claimTiles[claimSeat - 1]);
						game.screen.setSeat(claimSeat, 3);
						MahjongCanvas.sleepOneSecond();
						currentSeat = claimSeat;
						endTurn();
						resolvedClaim = 3;
					} else
					{
						resolvedClaim = 0;
					}
				}
			}
		} else
		{
			resolveCurrentTurn();
			resolvedClaim = 6;
		}
		// Claims are cleared whatever the outcome, so they do not carry into the next discard.
		int k = 0;
		do
			claimStates[k] = 0;
		while(++k < 4);
		if(resolvedClaim != 0)
			return;
		// Nobody claimed: the seat after the discarder draws
		currentSeat = messageSeat;
		currentSeat = nextSeat(currentSeat);
		// Clears the drawing seat's own discard slot on screen.
		game.screen.discards[currentSeat - 1] = null;
		drawNextTile();
	}

	private Tile drawTile()
	{
		// Refuses once only dead-wall tiles remain: with deadWallSize 16 after one kong, drawing
		// stops at 16 tiles left.
		if(wall.size() <= deadWallSize)
			return null;
		Tile tile = (Tile)wall.elementAt(0);
		wall.removeElementAt(0);
		return tile;
	}

	/**
	 * Stops each AiPlayer, then clears worker and notifies, so run wakes from wait and leaves its
	 * loop.
	 */
	protected final synchronized void dispose()
	{
		int i = 0;
		do
		{
			if(players[i] != null)
				players[i].stop();
		} while(++i < 4);
		worker = null;
	    notifyAll();
		wall.removeAllElements();
		wall = null;
		game = null;
	}

	/**
	 * Because run holds this same monitor while handling messages, including its sleeps, a caller
	 * blocks until run reaches wait.
	 */
	public final synchronized void postMessage(int code, Object[] data)
	{
		Hashtable message;
		(message = new Hashtable()).put("code", new Integer(code));
		if(data != null)
			message.put("data", data);
		messages.addElement(message);
		notifyAll();
	}

	/**
	 * Play goes 1, 4, 3, 2, then back to 1.
	 */
	private static int nextSeat(int seat)
	{
		if(seat == 1)
			return 4;
		else
			return seat - 1;
	}

	private void endTurn()
	{
		// Seat 1 is played through the screen, and every other seat by its AiPlayer.
		if(currentSeat != 1)
		{
			players[currentSeat - 1].wake();
		} else
		{
			game.screen.idleTicks = 0;
			if(game.screen.gameMode == 2)
			{
				// In gameMode 2, the second turn of seat 1 advances the screen script once; later
				// turns only raise passCount.
				passCount++;
				if(passCount == 2)
				{
					game.screen.scriptLine++;
					game.screen.runScript();
				}
			}
			game.startPlayerTurn();
		}
	}

	/**
	 * Draws for currentSeat until a non-flower tile appears, showing each flower and giving it to
	 * the player. An empty wall ends the hand through showResult with seat 0 and all scores 0;
	 * otherwise the seat's turn starts.
	 */
	private void drawNextTile()
	{
		boolean normalTile = false;
		boolean drawn;
		while(true)
		{
			if(normalTile)
			{
				drawn = true;
				break;
			}
			Tile tile;
			if((tile = drawTile()) == null)
			{
				drawn = false;
				break;
			}
			game.showDraw(currentSeat, tile);
			players[currentSeat - 1].updateHand(tile);
			if(!tile.isFlower())
			{
				normalTile = true;
            }
		}
		if(!drawn)
		{
			int[] scores = new int[4];
			game.showResult(0, false, new TileList(), scores);
		} else
		{
			endTurn();
		}
	}

	public final synchronized void run()
	{
		Thread thread = Thread.currentThread();
		// Leaves the loop once dispose has cleared worker.
		while(thread == worker) 
		{
			while(messages.size() > 0)
			{
				Hashtable message = (Hashtable)messages.firstElement();
				int code = (Integer)message.get("code");
				Object[] data = (Object[])message.get("data");
				// Any message carrying data overwrites messageSeat with data[0].
				if(data != null)
					messageSeat = (Integer)data[0];
				// 508 resolves pending claims, 816 is a win, 818 a pung, 820 a kong, 822 a chow
				// and 828 a discard. data[1] carries the tile or tile list.
				switch(code)
				{
				case 508:
					resolveClaims();
					break;

				case 816:
					claimStates[messageSeat - 1] = 6;
					claimTiles[messageSeat - 1] = (TileList)data[1];
					// A win by the seat whose turn it is is scored at once as self-drawn;
					// otherwise it competes with the other claims.
					if(currentSeat == messageSeat)
					{
						claimSeat = messageSeat;
						resolveCurrentTurn();
					} else
					{
						resolveClaims();
					}
					break;

				case 818:
					claimStates[messageSeat - 1] = 2;
					claimTiles[messageSeat - 1] = (TileList)data[1];
					resolveClaims();
					break;

				case 820:
					int kind = (Integer)data[1];
					TileList meld = (TileList)data[2];
					// Every kong kind holds back two more tiles, on top of the replacement draw.
					deadWallSize += 2;
					// Kind 1 claims the discard and goes through claim priority. The other kinds
					// use the seat's own tiles and draw a replacement here.
					if(kind == 1)
					{
						claimStates[messageSeat - 1] = 1;
						claimTiles[messageSeat - 1] = meld;
						resolveClaims();
						break;
					} else
					if(kind == 2)
					{
						game.meldView.registerMeldHand(messageSeat, meld);
						game.screen.setSeat(messageSeat, 1);
						MahjongCanvas.sleepOneSecond();
						players[messageSeat - 1].onKongAdded(meld);
					} else
					{
						game.meldView.matchMeldCard(messageSeat, meld);
						game.screen.setSeat(messageSeat, 1);
						MahjongCanvas.sleepOneSecond();
						players[messageSeat - 1].onPungExtended((Tile)meld.elementAt(0));
					}
					drawNextTile();
					break;

				case 822:
					claimStates[messageSeat - 1] = 3;
					claimTiles[messageSeat - 1] = (TileList)data[1];
					resolveClaims();
					break;

				case 828:
					discardPending = true;
					pendingTile = (Tile)data[1];
					boolean anyClaim = false;
					int seat = 1;
					do
					{
						// seat is an array index 1..3, so seat 1 (index 0) is never asked here and
						// the discarder is skipped.
						if(seat + 1 != messageSeat)
						{
							claimStates[seat] = players[seat].scoreDiscard(pendingTile);
							claimTiles[seat] = players[seat].getBestPick();
							if(claimStates[seat] != 0)
								anyClaim = true;
						}
					} while(++seat < 4);

					int chowSeat;
					// When nobody claims, only the next seat in play order may chow, and only if
					// it is not seat 1.
					if(!anyClaim && (chowSeat = nextSeat(messageSeat)) != 1)
					{
						claimStates[chowSeat - 1] = players[chowSeat - 1].wantsChow(pendingTile) ? 3 : 0;
						claimTiles[chowSeat - 1] = players[chowSeat - 1].getBestPick();
					}
					if(messageSeat == 1)
						players[0].handTiles.removeElement(pendingTile);
					// If showDiscard returns false, claims are resolved after an 800 ms pause;
					// otherwise they wait for a later message such as 508.
					if(!game.showDiscard(messageSeat, pendingTile, anyClaim))
					{
						try
						{
							Thread.sleep(800L);
						}
						catch(InterruptedException interruptedexception) { }
						resolveClaims();
					}
					break;
				}
				messages.removeElementAt(0);
			}
			try
			{
				wait();
			}
			catch(InterruptedException interruptedexception) { }
		}
	}

	/**
	 * Picks roundWind 1..4 and gives the dealer 14 tiles and the others 13 from the wall front.
	 * Flowers go to bonusTiles and are not counted, so drawing continues past them. The dealer
	 * starts without drawing because it already holds 14 tiles.
	 */
	public final void deal()
	{
		roundWind = Math.abs(new Random().nextInt()) % 4 + 1;
		int i = 0;
		do
		{
			hands[i] = new TileList();
			bonusTiles[i] = new TileList();
			int need = i + 1 == game.dealerSeat ? 14 : 13;
			int count = 0;
			while(count < need)
			{
				Tile tile;
				if((tile = drawTile()).isFlower())
					bonusTiles[i].addElement(tile);
				else
				{
					hands[i].addElement(tile);
					count++;
				}
			}
			GameSeat.sortHand(hands[i]);
		} while(++i < 4);
		currentSeat = game.dealerSeat;
		int j = 0;
		do
		{
			// Divided by 1000 below, so 2500 becomes 2.
			int thinkTime = game.thinkTimes[0][0];
			if(game.screen.gameMode == 1)
				thinkTime = game.customThinkTimes[0];
			players[j] = new AiPlayer(this, j + 1, hands[j], bonusTiles[j], thinkTime / 1000);
		} while(++j < 4);
		game.showHand(hands[0], bonusTiles[0]);
		// The pause applies only when an AiPlayer deals first.
		if(currentSeat != 1)
			try
			{
				Thread.sleep(500L);
			}
			catch(InterruptedException interruptedexception) { }
		endTurn();
	}
}

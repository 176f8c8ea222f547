/*
 * Runs the MIDlet lifecycle and connects the hand logic to the canvas. The constructor stores
 * itself in instance, prepares seven stages of scores at 1000 a seat, and builds the one canvas,
 * which startApp shows. The show methods take a deal, draws, discards and the result into meldView
 * and onto the canvas. The canvas answers through the declare methods and pass, which post
 * numbered messages for seat 1 to game. showHand must come before the other show calls, and
 * startGame before any declare, since these read meldView and game.
 */
package com.solmevo.client;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet 的类
 */
public class MahjongMidlet extends MIDlet
{
	
	/**
	 * Set in the constructor and cleared in exitApp; the static shutdown and exitApp reach the
	 * MIDlet only through it.
	 */
	public static MahjongMidlet instance;
	
	/**
	 * Built once in the constructor and shared; all view updates go through it.
	 */
	public static MahjongCanvas screen;
	
	private boolean isStart;

	/** The hand being played, and the human seat's view of the table (seat 1). */
	public MahjongTable game;
	public GameSeat meldView;
	/** A special tile asked for the next deal: presetType 0 random, 1 to 7 a pattern. */
	public boolean itemUsed;
	public int presetType;
	/** Dealer seat 1 to 4, the dealer's streak, and the hands played in this run. */
	public int dealerSeat = 1;
	public int roundIndex;
	public int round;
	/** Free mode money of the four seats; story money per stage (row) and seat. */
	public int[] scores = new int[4];
	public int[][] initialStandings = new int[7][];
	public int[][] seatScores = new int[7][4];
	/** Think times in ms; divided by 1000 they are the computer players' carefulness. */
	public int[][] thinkTimes = { { 10000 } };
	public int[] customThinkTimes = { 100000 };
	//初始化
	
	public MahjongMidlet()
	{
		instance = this;
		for (int i = 0; i < 7; i++)
		{
			// Each stage starts at 1000 per seat, and seatScores gets a clone of that row, so
			// changing one leaves the other as it was.
			initialStandings[i] = new int[] { 1000, 1000, 1000, 1000 };
			seatScores[i] = (int[]) initialStandings[i].clone();
		}
		screen= new MahjongCanvas(this);
	}
	
	
	public void startApp()
	{
		// startApp runs again on every resume after pauseApp, so the flag makes only the first
		// call set the canvas as current.
		if(!isStart)
		{
			isStart=true;
			Display.getDisplay(this).setCurrent(screen);
		}
	}
	
	
	public void pauseApp() 
	{
		screen.hideNotify();
	}
	public void destroyApp(boolean unconditional) 
	{
	
	}
	/**
	 * 退出游戏
	 * @param wap 直接登陆到wap页面
	 **/
	public void exitApp(boolean wap) 
	{
		// The menu music is closed and dropped before leaving, so no player stays open.
		if(screen.menuMusic!=null)
		{
			screen.menuMusic.close();
			screen.menuMusic=null;
		}
		// The browser request is made before notifyDestroyed, while the MIDlet is still active.
		if(wap)
		{
			openWap();
		}
		
		// destroyApp does nothing, notifyDestroyed tells the platform the MIDlet is done, and
		// instance is cleared, so the static helpers must not run after this.
		instance.destroyApp(true);
		instance.notifyDestroyed(); // 仅仅是通知状态为销毁,不立刻调用destroyApp
		instance=null;
		
	}
	
	/**
	 * 启动到wap页面
	 */
	public void openWap() {
		try {
			// The device is asked to open the page; if it cannot, the exception is printed and
			// exit goes on.
			platformRequest("http://wap.example/wapindex.asp?siteid=1000&classid=1245&path=download/index.asp&sid=");
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
		}
	}
	

	/** The "more games" page request that the canvas makes before it calls exitApp(). */
	public static void shutdown()
	{
		instance.openWap();
	}

	public static void exitApp()
	{
		instance.exitApp(false);
	}

	/** Prevailing wind 1 to 4: it moves on every four hands. */
	public int getRoundValue()
	{
		// Round 5 gives 5 / 4 = 1, then 1 % 4 = 1, so wind 2; round 16 gives 4 % 4 = 0, so back to
		// wind 1.
		return round / 4 % 4 + 1;
	}

	/** A new hand: a fresh wall, dealt, its table thread started later by the canvas. */
	public void startGame()
	{
		// The previous table is disposed and the canvas input reset before the new table is built
		// and dealt.
		if (game != null)
			game.dispose();
		screen.resetInput();
		game = new MahjongTable(this);
		game.deal();
	}

	public void showHand(TileList hand, TileList bonus)
	{
		// meldView is rebuilt for each hand over copied lists, so later removals from the passed
		// lists do not change it.
		meldView = new GameSeat();
		meldView.handTiles = hand.copy();
		meldView.bonusTiles = bonus.copy();
		screen.beginTable(meldView);
	}

	public void showDraw(int seat, Tile tile)
	{
		meldView.setDiscard(seat, tile);
	}

	public void startPlayerTurn()
	{
		// The last tile is highlighted first; then a self-drawn win offers action 0, and any meld
		// option lists its tiles.
		screen.selectLastTile();
		if (meldView.checkWin(null))
			screen.setPlayerReady(0);
		if (meldView.hasMeldOption())
			screen.setHand(meldView.getMeldCards());
	}

	/** Offers the human seat what it may claim; false when there is nothing to offer. */
	public boolean showDiscard(int seat, Tile tile, boolean anyClaim)
	{
		meldView.onPlayerTurn(seat, tile);
		screen.setDiscard(seat, tile);
		// Seat 1's own discard is shown but never offers a claim.
		if (seat == 1)
			return false;
		boolean offered = false;
		// The win, kong and pong checks are independent, so several offers can stand at once.
		if (meldView.checkWin(tile))
		{
			screen.setPlayerReady(0);
			offered = true;
		}
		if (meldView.canGung(tile))
		{
			screen.setHand(meldView.getMeldCards());
			offered = true;
		}
		if (meldView.canPong(tile))
		{
			screen.setPlayerReady(2);
			offered = true;
		}
		// As for the computer players, a chow goes only to the next seat and only unclaimed.
		Tile[][] chows = meldView.chowCandidates(tile);
		if (!anyClaim && GameSeat.nextSeat(seat) == 1 && (chows[0] != null || chows[1] != null || chows[2] != null))
		{
			screen.setMelds(chows);
			offered = true;
		}
		return offered;
	}

	/** The hand is over: the dealer keeps the seat on a win or a draw, else it passes on. */
	public void showResult(int winner, boolean selfDrawn, TileList fans, int[] deltas)
	{
		// Items used in this hand: 财大气粗 (6) doubles what seat 1 wins, 一毛不拔 (7) halves what it loses.
		if (screen.buffer[6] == 1 && deltas[0] > 0)
			deltas[0] *= 2;
		if (screen.buffer[7] == 1 && deltas[0] < 0)
			deltas[0] /= 2;
		// round counts every hand for getRoundValue; winner 0 marks a drawn hand, and roundIndex
		// is the dealer's streak that declareWin passes to scoring.
		round++;
		if (winner == 0 || winner == dealerSeat)
			roundIndex++;
		else
		{
			dealerSeat = GameSeat.nextSeat(dealerSeat);
			roundIndex = 0;
		}
		screen.startRound(winner, selfDrawn, fans, deltas);
	}

	public void discardTile(Tile tile)
	{
		// Every declare posts a code with seat 1 first and then its payload; 828 carries the tile
		// to discard.
		game.postMessage(828, new Object[] { new Integer(1), tile });
	}

	public void declareWin()
	{
		// The seat wind is counted from the table's wind to seat 1, as the computer players do.
		int wind = 1;
		// Each nextSeat step from game.roundWind until seat 1 adds one; with roundWind 1 the loop
		// does not run and wind stays 1.
		for (int j = game.roundWind; j != 1; j = GameSeat.nextSeat(j))
			wind++;
		// The last argument is true only when the wall is empty.
		TileList fans = meldView.getScores(getRoundValue(), wind, roundIndex, dealerSeat, game.remainingTiles() == 0);
		game.postMessage(816, new Object[] { new Integer(1), fans });
	}

	/** index is 1-based in the kong candidates; kind 1 claimed, 2 concealed, 3 added. */
	public void declareKong(int index)
	{
		// The candidate lists in meldView are 0-based, hence index - 1 for both lookups.
		int kind = meldView.getMeldType(index - 1);
		game.postMessage(820, new Object[] { new Integer(1), new Integer(kind), meldView.findMatchingCards(index - 1) });
	}

	public void declarePong()
	{
		game.postMessage(818, new Object[] { new Integer(1), meldView.getPongTiles() });
	}

	public void declareChow(Tile[] chow)
	{
		TileList tiles = new TileList();
		// Only elements 1 and 2 of the row go to the table; element 0 is left out.
		tiles.addElement(chow[1]);
		tiles.addElement(chow[2]);
		game.postMessage(822, new Object[] { new Integer(1), tiles });
	}

	public void pass()
	{
		// On its own turn the player declines a win or kong and still discards; only another
		// seat's discard has claims to resolve.
		if (MahjongTable.currentSeat != 1)
			game.postMessage(508, null);
	}
}

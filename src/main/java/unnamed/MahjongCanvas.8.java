/*
 * Draws the fixed 176x208 screens of a mahjong game and handles their keys: the table with
 * opponents' piles and the player's hand, the end-of-hand score dialog, the river and meld view,
 * message dialogs, the in-game menu and an info page. Drawing reads the hand, melds and river from
 * gameState and the piles and scores from midlet. Key handlers change menuLevel, dialogStage or
 * menuCursor2, or move to another screen through setState, unloadState or screenState. After a
 * hand, the second confirm in handleOkKey applies scoreDeltas and calls advanceState. advanceState
 * then picks the next state by gameMode: another hand (8), settlement through settleScore (79), or
 * the end of free play (81).
 */
package unnamed;

import com.solmevo.client.MahjongMidlet;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MahjongCanvas extends Canvas implements Runnable, Drawable {
	byte[] counters = new byte[12]; // 计数器
	byte phase;
	byte seat; // 座位
	byte level = 1; // 等级
	public byte[] flags = new byte[4];
	int inGame;
	CurveEffect curveEffect;
	final byte firstCode;
	final byte secondCode;
	final byte thirdCode;
	final byte fourthCode;
	final byte fifthCode;
	final byte sixthCode;
	final byte seventhCode;
	final byte eighthCode;
	final byte ninthCode;
	final byte tenthCode;
	final byte eleventhCode;
	final byte twelfthCode;
	final byte thirteenthCode;
	final byte fourteenthCode;
	final byte fifteenthCode;
	final byte sixteenthCode;
	final byte seventeenthCode;
	private final Font font;
	int charWidth;
	int lineHeight;
	int menuLevel;
	private String[] maleNames;
	Image dialogImage;
	boolean challengeWon;
	byte[] freeOnlyFlags; // 仅自由赛标志
	byte bonus; // 加分
	byte[] dealtTiles;
	byte[] dealtFlags;
	Animation animator; // 动画控制器
	int gameMode; // 游戏模式
	Image backImage;
	Image aboutImage;
	String[] leftLabels;
	String[] playerScoreTexts;// 分数文本
	Image liujuImage; // 流局
	/**
	 * Per-seat score change for the finished hand. Stage 1 of the score dialog previews it, and
	 * handleOkKey adds it to the stored scores.
	 */
	private int[] scoreDeltas;
	Image[] frameImages; // 框
	Image[] buttonImages2;
	private byte menuCursor2; // 桌子上按钮的选择
	private int animFrame;
	/**
	 * Static, so every instance shares one current screen value; some handlers write it directly
	 * instead of calling setState.
	 */
	protected static byte screenState = 0;
	byte nextScene;
	/**
	 * Screen that handleBackKey and handleBlinkKey return to; handleMenuKey2 sets it to 19 before
	 * leaving the menu.
	 */
	static byte afterState;
	byte menuBackScreen;
	private MahjongMidlet midlet;
	private GameState gameState;
	private boolean inMenu;
	private Image[] scoreImages;
	/**
	 * Hands played so far in mode 0; advanceState counts it from 0 up to 7.
	 */
	int drawCount;
	/**
	 * Three entries, for the left, top and right opponents. Each one indexes both a cell of the
	 * wind strip and maleNames.
	 */
	private int[] seatOrder;
	Image[] arrowImages; // 箭头
	Image[] tileImages;
	Image[] bgImages;
	byte menuSlot;
	int gameCount;
	int dialogType;
	int dialogX;
	String dialogText;
	String[] dialogLines;
	int cursorIndex;
	int rowHeight;
	/**
	 * Per-seat reveal step used by drawTable; each step shows four more tiles of that seat's row.
	 */
	int[] animCounters;
	/**
	 * Score dialog page: 0 shows the tally rows, 1 shows the per-player score changes.
	 */
	int dialogStage;
	String[] infoLines;
	int blinkTimer;
	String confirmText;
	int confirmAction;
	/**
	 * Per-seat [x, y] anchor for drawTable. Seat 0 is where the hand's rightmost tile is drawn;
	 * seats 1 to 3 are the base points their piles step away from.
	 */
	int[][] cursorPositions;
	public byte[] saveData;
	public String saveName;

	/**
	 * Each seatOrder entry must be below 13, or the source region runs past the strip.
	 */
	void drawWinds(Graphics g) {
		// The wind strip holds 13 equal cells; seatOrder selects the cell drawn at the left, top
		// and right edges of the 176x208 screen.
		int cellWidth = bgImages[0].getWidth() / 13;
		int cellHeight = bgImages[0].getHeight();
		ImageUtil.drawRegion(g, bgImages[0], cellWidth * seatOrder[0], 0, cellWidth, cellHeight, 0, 0,
				(208 - cellHeight) / 2);
		ImageUtil.drawRegion(g, bgImages[0], cellWidth * seatOrder[1], 0, cellWidth, cellHeight, 0,
				(176 - cellWidth) / 2, 0);
		ImageUtil.drawRegion(g, bgImages[0], cellWidth * seatOrder[2], 0, cellWidth, cellHeight, 0,
				176 - cellWidth, (208 - cellHeight) / 2);
	}

	/**
	 * Fills the background, draws the winds, then each opponent's pile, then the player's hand,
	 * and last the animation frame at the screen centre (88, 104). Drawing in this order keeps the
	 * animation on top.
	 */
	void drawTable(Graphics g) {

		g.setClip(0, 0, 176, 208);

		g.setColor(0xc2d96f);
		g.fillRect(0, 0, 176, 208);
		g
				.drawImage(bgImages[1], (176 - bgImages[1].getWidth()) / 2,
						(208 - bgImages[1].getHeight()) / 2, 0);

		drawWinds(g);
		TileList[] piles = midlet.tableGetCards();
		for (int seatIdx = 1; seatIdx < 4; seatIdx++) {

			int nOpen = gameState.melds[seatIdx].size();
			switch (seatIdx) {
			case 1: {
				int baseY = cursorPositions[1][1];
				// Seat 1 uses the same reveal rule as the hand. Its tiles step upward from baseY
				// by one tile width each, so the pile reads bottom to top.
				int start = piles[1].size() - animCounters[1] * 4;
				if (animCounters[1] == 0x04)
					start += 3;

				for (int j = piles[1].size() - 1; j >= start; j--) {
					int entryY = baseY - tileImages[0].getWidth() * j;
					ImageUtil.drawTransformed(g, tileImages[0], cursorPositions[1][0],
							entryY, 6);
				}
			}
				break;
			case 2: {
				int baseX = cursorPositions[2][0];
				int entryY = cursorPositions[2][1];
				// Seat 2's pile runs to the right from baseX and is drawn without a transform.
				int start = piles[2].size() - animCounters[2] * 4;
				if (animCounters[2] == 0x04)
					start += 3;

				for (int j = piles[2].size() - 1; j >= start; j--) {
					int entryX = baseX + tileImages[0].getWidth() * j;
					g.drawImage(tileImages[0], entryX, entryY, 0);
				}
			}
				break;
			case 3: {
				int baseY = cursorPositions[3][1];
				int start = 0;
				// Seat 3 repeats seat 1's upward layout on the other side, with a different
				// transform value.
				start = piles[3].size() - animCounters[3] * 4;
				if (animCounters[3] == 0x04) {
					start += 3;
				}

				for (int j = piles[3].size() - 1; j >= start; j--) {
					int entryY = baseY - tileImages[0].getWidth() * j;
					ImageUtil.drawTransformed(g, tileImages[0], cursorPositions[3][0],
							entryY, 5);
				}

			}

				break;

			}
		}
		int nTiles = gameState.hand.size();
		// 手牌数为 3n+2 时不画最后一张
		if (nTiles % 3 == 2)
			nTiles -= 1;
		int entryX = cursorPositions[0][0];
		int entryY = cursorPositions[0][1];
		// Each animation step reveals four more tiles, counting back from the right end; step 4
		// adds 3 so a 13-tile row starts at 0 (13 - 16 + 3) instead of -3, and step 2 on 13 tiles
		// draws indexes 5 to 12.
		int start = nTiles - animCounters[0] * 4;
		if (animCounters[0] == 0x04)
			start += 3;

		for (int j = nTiles- 1; j >= start; j--) {
			// A null entry is skipped but still uses up its 11-pixel slot, because entryX is
			// decreased either way.
			Tile tile = (Tile) gameState.hand.elementAt(j);
			if (tile != null)
				drawTile(g, tile, entryX, entryY, false, true, 5);
			// The hand is drawn from right to left, one 11-pixel tile width per step.
			entryX -= 11;
		}

		// Each animation frame is held for two ticks of animFrame.
		animator.draw(g, animator.sequences[0].frames[animFrame / 2
				% animator.sequences[0].frameCount], 88, 104);

	}

	/**
	 * Reads midlet.freeScores and dealtFlags only. Mode 1 of advanceState uses the result to
	 * decide the extra reward.
	 */
	boolean isRoundOver() {
		boolean allDealt = true;
		for (int i = 1; i < 4; ++i) {
			// Player 0 must strictly lead every opponent, so a tie already fails the check before
			// any dealt flag is looked at.
			if (midlet.freeScores[0] <= midlet.freeScores[i])
				return false;

		}
		// Every dealt entry must be flagged as well; with no dealt tiles the lead alone decides.
		// dealtFlags is read at the same indexes, so it must be at least as long as dealtTiles.
		for (int i = 0; i < dealtTiles.length; ++i) {
			if (dealtFlags[i] == 0) {
				allDealt = false;
				break;
			}
		}
		return allDealt;
	}

	void settleScore() {// 结束游戏的分数页面
		int winCount = 0;
		for (int i = 1; i < 4; ++i) {
			// Compares the player's total with each opponent's. For example, totals 1200, 1100,
			// 1300 and 900 give winCount 2, which is a win below level 7 and a loss at level 7.
			if (midlet.totalScores[seat][0] > midlet.totalScores[seat][i])
				++winCount;
		}
		// Level 7 needs a strictly higher score than all three opponents, other levels than at
		// least two; ties do not count as wins.
		if (level == 7) {
			if (winCount >= 3) {
				challengeWon = true;
				dialogText = Strings.winTexts[seat];
			} else {
				challengeWon = false;
				dialogText = Strings.loseTexts[seat];
			}
		} else {
			if (winCount >= 2) {
				challengeWon = true;
				dialogText = Strings.winTexts[seat];
			} else {
				challengeWon = false;
				dialogText = Strings.loseTexts[seat];
			}
		}
		if (challengeWon) {
			// Only the score above one and a half times the starting score pays out, in tenths:
			// starting at 1000 and ending at 1800 gives (1800 - 1500) / 10 = 30 coins; a zero or
			// negative result adds nothing.
			int reward = (midlet.totalScores[seat][0] - midlet.initScores[seat][0] * 3 / 2) / 10;
			if (reward > 0) {
				Inventory.coins += reward;
			}
			// The profile is packed before saving so that saveData carries the new coin total; a
			// failed save is ignored and the result screen still opens.
			packProfile();
			try {
				saveRecord2(saveName, 1, saveData);
			} catch (Exception e) {
			}
		}
		menuLevel = 0;
		// Both outcomes end on state 79; only challengeWon, the dialog text and the coin reward
		// differ.
		setState((byte) 79);
	}

	/**
	 * Called after the score changes are applied. It picks the next screen from gameMode and from
	 * the updated scores.
	 */
	void advanceState() {

		if (gameMode == 2) {
			// Mode 2 unloads state 15, counts the game, and hands control to runScript instead of
			// picking a state here.
			unloadState((byte) 15);
			screenState = (byte) 100;
			++gameCount;
			runScript();
		} else if (gameMode == 0) {
			// On the first hand of this mode, while flags[0] is unset, play goes to state 21
			// before any score is checked.
			if (flags[0] == 0) {
				if (drawCount == 0) {
					inGame = 1;
					setState((byte) 21);
					return;
				}
			}
			for (int i = 0; i < 4; ++i) {
				// Scores are clamped at 0 when applied, so this test meets exactly 0; the player's
				// own bust is an immediate loss, while any opponent's bust goes through the normal
				// settlement.
				if (midlet.totalScores[seat][i] <= 0) { // 有人分数耗尽
					if (i == 0) {

						challengeWon = false;
						dialogText = Strings.loseTexts[seat];
						menuLevel = 0;
						setState((byte) 79);
					} else {
						settleScore();
					}
					return;
				}
			}
			// drawCount starts at 0 and settles on 7, so at most eight hands are played.
			if (drawCount == 7) {
				settleScore();
				return;
			} else {
				++drawCount;
				setState((byte) 8);
			}
		} else if (gameMode == 1) {
			// Free mode checks freeScores instead of the per-seat totals and ends at the first
			// score that is zero or below.
			for (int i = 0; i < 4; ++i) {
				if (midlet.freeScores[i] <= 0) {
					// The reward is given only when an opponent, not the player, runs out and
					// isRoundOver also holds.
					if (i != 0) {
						if (isRoundOver()) {
							// Every value in dealtTiles is used as an index into freeOnlyFlags, so
							// each must be inside that array.
							for (int j = 0; j < dealtTiles.length; ++j)
								freeOnlyFlags[dealtTiles[j]] = 1;
							bonus += 3; // 奖励
							challengeWon = true;
						}
					}

					menuSlot = 1;
					setState((byte) 81);
					return;
				}
			} // 四位当中只要有一位的分数为0即游戏结束
			// Free play also ends when numGames equals 16; any other count starts another hand
			// through state 8.
			if (midlet.numGames == 16) {
				if (isRoundOver()) {
					for (int i = 0; i < dealtTiles.length; ++i)
						freeOnlyFlags[dealtTiles[i]] = 1; // 奖励
					bonus += 3;
					challengeWon = true;
				}
				menuSlot = 1;
				setState((byte) 81);
			} else {
				setState((byte) 8);
			}
		}
	}

	/**
	 * Acts only on code 5 or the 5 key, and only while inMenu is true. Other keys and other times
	 * do nothing.
	 */
	private void handleOkKey(int code) { // 结局界面OK keys
		switch (code) {
		case 5:
		case Canvas.KEY_NUM5:
			if (inMenu) {
				// The first confirm only switches from the tally page to the score-change page;
				// the second applies the changes and moves on.
				if (dialogStage == 1) {
					for (int i = 0; i < 4; i++) {
						if (gameMode == 1) {
							// Mode 1 updates freeScores; other modes update the row of totalScores
							// for the current seat. The same split is used by the preview in
							// drawScoreDialog.
							midlet.freeScores[i] += scoreDeltas[i];
							if (midlet.freeScores[i] < 0) {
								midlet.freeScores[i] = 0;
							}
						} else {
							midlet.totalScores[seat][i] += scoreDeltas[i];
							if (midlet.totalScores[seat][i] < 0) {
								midlet.totalScores[seat][i] = 0;
							}
						}
					}
					// dialogStage is not reset here, so the next dialog starts at stage 1 unless
					// it is set elsewhere.
					advanceState();// 判断游戏是否结束
				} else {
					dialogStage = 1;
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * When inMenu is false, only the centred liujuImage is drawn; the tally and score pages are
	 * drawn only when it is true.
	 */
	private void drawScoreDialog(Graphics g) {
		int width = 176;
		int height = 208;
		int x = 0, y = 0;
		int startx = 0;
		int textOff = 5;
		if (inMenu) {
			drawPanel(g, x, y, width, height, 0, -1);

			drawImageAt(g, (176 - 54) / 2, y + height - 35, buttonImages2[4]);
			int leftColumnX = x + 20;
			// The header strip holds three equal headers side by side, so one column is a third of
			// its width.
			int middleColumnX = (176 - scoreImages[0].getWidth() / 3) / 2;
			int rightColumnX = x + width - 20 - scoreImages[0].getWidth() / 3;
			int[] xs = { leftColumnX, middleColumnX, rightColumnX };
			if (dialogStage == 0) {
				for (int i = 0; i < 2; i++)
					ImageUtil.drawRegion(g, arrowImages[0], arrowImages[0]
							.getWidth() / 2 * i, 0, arrowImages[0].getWidth() / 2,
							arrowImages[0].getHeight(), 0, (176 - arrowImages[0]
									.getWidth()) / 4 + (88) * i, y + 10);
				g.setColor(0x7bbbe7);
				g.drawLine(x + 20, y + 34, x + width - 20, y + 34);

				for (int i = 0; i < 7; ++i) {
					g.drawLine(x + 20, y + 58 + i * rowHeight, x + width - 20, y
							+ 58 + i * rowHeight);

				}

				g.setColor(0);

				// playerScoreTexts is read at every index of leftLabels, so it must be at least as
				// long.
				for (int i = 0; i < leftLabels.length; i++) {
					g.drawString(leftLabels[i], 58 - charWidth * 2, y + 38
							+ rowHeight * i + textOff, 0);
					g.drawString(playerScoreTexts[i], 113, y + 38 + rowHeight
							* i + textOff, 0);
				}

			} else if (dialogStage == 1) {

				g.setColor(0x7bbbe7);
				for (int i = 0; i < 5; ++i) {
					g.drawLine(x + 10, y + 45 + i * 26, x + width - 10, y + 45
							+ i * 26);

				}
				for (int i = 0; i < 3; i++)
					ImageUtil.drawRegion(g, scoreImages[0], scoreImages[0]
							.getWidth() / 3 * i, 0, scoreImages[0].getWidth() / 3,
							scoreImages[0].getHeight(), 0, xs[i], y + 25);// 信息头

				g.setColor(0);

				// Row 0 is the player, shown by a fixed name literal. Rows 1 to 3 take opponent
				// names through seatOrder, so seatOrder entries must also index maleNames.
				for (int i = 0; i < 4; ++i) {
					if (i == 0)
						g.drawString("贾宝玉", xs[0] - 5, y + 50 + 26 * i + textOff,
								0);
					else
						g.drawString(maleNames[seatOrder[i - 1]], xs[0] - 5, y
								+ 50 + 26 * i + textOff, 0);
				}
				for (int i = 0; i < 4; i++) {
					// The left half of this image marks a gain, the right half is used for zero or
					// a loss, and the number is then drawn unsigned.
					if (scoreDeltas[i] > 0) {
						ImageUtil.drawRegion(g, scoreImages[4], 0, 0,
								scoreImages[4].getWidth() / 2, scoreImages[4]
										.getHeight(), 0, xs[1] - 5, y + 55 + 26 * i);
						drawNumber(g, scoreDeltas[i], xs[1] + 35, y + 60 + 26 * i,
								scoreImages[3], 0);
					} else {
						ImageUtil.drawRegion(g, scoreImages[4],
								scoreImages[4].getWidth() / 2, 0, scoreImages[4]
										.getWidth() / 2, scoreImages[4]
										.getHeight(), 0, xs[1] - 5, y + 55 + 26 * i);
						drawNumber(g, Math.abs(scoreDeltas[i]), xs[1] + 35,
								y + 60 + 26 * i, scoreImages[2], 0);

					}
				}
				// 绘制每个玩家的新分数

				for (int i = 0; i < 4; i++) {
					int newScore = 0;
					if (gameMode == 1) {
						newScore = midlet.freeScores[i] + scoreDeltas[i];
					} else {
						newScore = midlet.totalScores[seat][i] + scoreDeltas[i];
					}
					{
						// The preview is clamped at 0 the same way the key handler clamps the
						// stored score, so the figure shown matches what is saved.
						int shown = newScore;
						if (shown < 0)
							shown = 0;
						// The new total is drawn with x + width - 10 as its x, and the change is
						// drawn 35 pixels right of the middle column.
						drawNumber(g, shown, x + width - 10, y + 60 + 26 * i,
								scoreImages[1], 0);
					}
				}

			}
			drawEffects(g);
		} else {
			g.drawImage(liujuImage, (176 - liujuImage.getWidth()) / 2,
					(208 - liujuImage.getHeight()) / 2, 0);

		}

	}

	/**
	 * Codes 1, 2 and 7 and the 2 and 8 keys leave the view. Mode 2 unloads state 17 instead of
	 * going to state 11.
	 */
	private void handleViewKey(int code) {// 打牌视图界面
		switch (code) {
		case 1:
		case 2:
		case 7:
		case Canvas.KEY_NUM2:
		case Canvas.KEY_NUM8:
			if (gameMode == 2) {
				unloadState((byte) 17);
				screenState = (byte) 100;
			} else {
				setState((byte) 11);
			}
			break;
		case 3:
		case 4:
		case Canvas.KEY_NUM4:
		case Canvas.KEY_NUM6:
			// Left and right switch between the river page (0) and the melds page (1) drawn by
			// drawRiverView.
			if (menuLevel == 0)
				menuLevel = 1;
			else
				menuLevel = 0;

			break;
		default:
			break;
		}
	}

	/**
	 * Draws one of two pages chosen by menuLevel: the shared river grid for 0, or every player's
	 * melds for any other value.
	 */
	private void drawRiverView(Graphics g) {// 牌河视图 吃下的牌
		int width = 176;
		int height = 208;
		g.setClip(0, 0, 176, 208);
		g.setColor(0xf5e7d8);
		g.fillRect(0, 0, width, height);
		// 示例方向箭头
		g.setColor(0xff);
		String arrow = "-->";
		int arrowWidth = font.stringWidth(arrow);
		// The arrow moves 2 pixels right on three of every four frames and stays back on the
		// fourth.
		g.drawString(arrow, 176 - arrowWidth - 10 + (animFrame % 4 == 0 ? 0 : 2), 5,
				0);
		switch (menuLevel) {
		case 0: {
			int columns = 15;
			g.setColor(0);
			// The river grid has 102 cells, 15 per row, each 11 by 16 pixels, which gives six full
			// rows and a seventh of 12.
			for (int i = 0; i < 102; i++) {
				int x = 2 + i % columns * 11;
				int y = lineHeight + 3 + i / columns * 16;
				this.drawCardFrame(g, x, y);
			}
			for (int i = 0; i < gameState.river.size(); i++) {
				// River tiles fill the grid in discard order, left to right and then down, at the
				// same 11 by 16 step as the frames.
				drawTile(g, (Tile) gameState.river.elementAt(i), 2 + (i % columns)
						* 11, lineHeight + 3 + (i / columns) * 16, true, false,
						5);
			}
			g.drawString("桌面已出牌", 2, 5, 0);
			g.setColor(0);
		}
			break;
		default: {
			int top = 20;
			// Player 1 (left)
			for (int i = 0; i < 16; i++) {
				int x = 10 + i % 4 * 11;
				int y = top + 35 + i / 4 * 16;
				g.setColor(0xcafefc);
				g.fillRect(x, y, 11, 16);
				g.setColor(0);
				drawCardFrame(g, x, y);
			}
			// Player 2 (top)
			for (int i = 0; i < 16; i++) {
				int x = 66 + i % 4 * 11;
				int y = top + i / 4 * 16;
				g.setColor(0xfad9ea);
				g.fillRect(x, y, 11, 16);
				g.setColor(0);
				drawCardFrame(g, x, y);
			}
			// Player 3 (right)
			for (int i = 0; i < 16; i++) {
				int x = 122 + i % 4 * 11;
				int y = top + 35 + i / 4 * 16;
				g.setColor(0xfcfbbf);
				g.fillRect(x, y, 11, 16);
				g.setColor(0);
				drawCardFrame(g, x, y);
			}
			// Player 0 (bottom)
			for (int i = 0; i < 16; i++) {
				int x = 66 + i % 4 * 11;
				int y = top + 100 + i / 4 * 16;
				g.setColor(0xe6ffd5);
				g.fillRect(x, y, 11, 16);
				g.setColor(0);
				drawCardFrame(g, x, y);
			}
			for (int i = 0; i < 4; i++) {
				// Each meld takes one row of its player's 4x4 grid and each tile one column.
				for (int j = 0; j < gameState.melds[i].size(); j++) {
					Vector meld = (Vector) gameState.melds[i].elementAt(j);
					for (int k = 0; k < meld.size(); k++) {
						Tile tile = (Tile) meld.elementAt(k);
						int tileX = 0;
						int tileY = 0;
						switch (i) {
						case 0:
							tileX = 66 + k * 11;
							tileY = top + 100 + j * 16;
							break;
						case 1:
							tileX = 10 + k * 11;
							tileY = top + 35 + j * 16;
							break;
						case 2:
							tileX = 66 + k * 11;
							tileY = top + j * 16;
							break;
						case 3:
							tileX = 122 + k * 11;
							tileY = top + 35 + j * 16;
							break;
						}
						drawTile(g, tile, tileX, tileY, true, false,
								5);
					}
				}
			}
			g.setColor(0);
			// The left and right names sit one line above their grids, and the top name and the
			// player label are centred on the screen.
			g.drawString(maleNames[seatOrder[0]], 10
					+ (44 - font.stringWidth(maleNames[seatOrder[0]])) / 2, top
					+ 35 - lineHeight, 0);
			drawCenteredText(g, maleNames[seatOrder[1]], top - lineHeight);
			g.drawString(maleNames[seatOrder[2]], 122
					+ (44 - font.stringWidth(maleNames[seatOrder[2]])) / 2, top
					+ 35 - lineHeight, 0);
			drawCenteredText(g, "玩家", top + 100 - lineHeight);
			break;
		}
		}
		drawBottomRight(g, buttonImages2[7]);
	}

	/**
	 * Outlines one 11 by 16 cell. Neighbouring cells at an 11-pixel step share their border line,
	 * so rows of cells draw as one grid.
	 */
	void drawCardFrame(Graphics g, int x, int y) {
		g.drawLine(x, y, x + 11, y);
		g.drawLine(x, y, x, y + 16);
		g.drawLine(x, y + 16, x + 11, y + 16);
		g.drawLine(x + 11, y, x + 11, y + 16);
	}

	/**
	 * Only the confirm codes do anything here; runScript decides what follows.
	 */
	private void handleStartKey(int code) {// 开始页面
		switch (code) {
		case 5:
		case Canvas.KEY_NUM5:
			runScript();
			break;
		default:
			break;
		}
	}

	void drawDialog(Graphics g) {
		g.drawImage(backImage, 0, 0, 0);
		// Type 1 draws text with dialogImage at dialogX, and type 21 draws centred lines in a
		// panel. Any other type leaves only backImage on screen.
		if (dialogType == 1) {
			drawDialogImage(g, dialogText, dialogX, dialogImage);
		} else if (dialogType == 21) {
			int Width = 166;
			// The panel grows by one line step for each line after the first: with lineHeight 14
			// and three lines it is 60 + 2 * 16 = 92 pixels, centred vertically.
			int height = 60 + (dialogLines.length - 1) * (lineHeight + 2);
			int y = (208 - height) / 2;
			drawPanel(g, (176 - Width) / 2, y, Width, height, 0, -1);
			for (int i = 0; i < dialogLines.length; i++) {
				drawCenteredText(g, dialogLines[i], y + 20 + i
						* (lineHeight + 2));
			}
		}
	}

	/**
	 * Handles the keys for the five-row in-game menu drawn by drawMenu. Codes 1 and 2, with the 2
	 * and 8 keys, move the cursor; 5, 6 and the 5 key choose a row; 7 leaves the menu.
	 */
	private void handleMenuKey2(int code) {
		switch (code) {
		case 1:
		case Canvas.KEY_NUM2:
			menuCursor2--;
			// In mode 2 slot 1 is hidden, so the cursor steps over it in both directions; the wrap
			// check comes after the skip and keeps the cursor within 0 to 4.
			if (gameMode == 2 && menuCursor2 == 1) {
				menuCursor2--;
			}
			if (menuCursor2 < 0) {
				menuCursor2 = 4;
			}
			break;
		case 2:
		case Canvas.KEY_NUM8:
			menuCursor2++;
			if (gameMode == 2 && menuCursor2 == 1) {
				menuCursor2++;
			}
			if (menuCursor2 > 4) {
				menuCursor2 = 0;
			}
			break;
		case 5:
		case 6:
		case Canvas.KEY_NUM5:
			afterState = 19;
			// Each row opens a different screen. Row 0 repeats what code 7 does, returning to play
			// or, in mode 2, unloading state 19.
			switch (menuCursor2) {
			case 0:
				if (gameMode == 2) {
					unloadState((byte) 19);
					screenState = (byte) 100;
				} else
					setState((byte) 11);
				break;
			case 1:
				// Row 1 records 19 as the screen to come back to and resets cursorIndex before
				// opening state 16.
				menuBackScreen = (byte) 19;
				cursorIndex = 0;
				setState((byte) 16);
				break;
			case 2:
				setState((byte) 14);
				break;
			case 3:
				setState((byte) 12);
				break;
			case 4:
				afterState = 19;
				// screenState is set directly rather than through setState, and confirmAction 1
				// tells the confirm screen what the answer applies to.
				screenState = (byte) 111;
				confirmText = "是否退出";
				confirmAction = 1;
				break;
			}
			break;
		case 7:
			if (gameMode == 2) {
				unloadState((byte) 19);
				screenState = (byte) 100;
			} else
				setState((byte) 11);
			break;

		}
	}

	/**
	 * Draws the game screen first and then the menu over it. The selected row uses frameImages 1
	 * and 3, and the others use frameImages 0 and 2.
	 */
	private void drawMenu(Graphics g) {// 窗口按钮
		drawGameScreen(g);
		g.setClip(0, 0, 176, 208);
		g.setColor(0);

		// Five rows, each h + 2 pixels apart, end 23 pixels above the bottom. For example, h = 20
		// gives y = 208 - 110 - 23 = 75.
		int y = 208 - (frameImages[0].getHeight() + 2) * 5 - 23;
		int w = frameImages[0].getWidth();
		int h = frameImages[0].getHeight();

		int labelWidth = frameImages[2].getWidth();
		// The label images stack five labels vertically; the highlighted set is used for the
		// selected row.
		int labelHeight = frameImages[2].getHeight() / 5;

		for (int i = 0; i < 5; i++) {
			// The hidden row keeps its place, leaving a gap, so each row index still matches the
			// cursor value.
			if (i == 1 && gameMode == 2)
				continue;
			if (menuCursor2 == i) {
				g.drawImage(frameImages[1], 2, y + i * (h + 2),
						0);
				// Label i is cut from row i of the label strip and centred inside its frame.
				ImageUtil.drawRegion(g, frameImages[3], 0, labelHeight * i, labelWidth, labelHeight,
						0, 2 + (w - labelWidth) / 2, y + i * (h + 2)
								+ (h - labelHeight) / 2);
			} else {
				g.drawImage(frameImages[0], 2, y + i * (h + 2),
						0);
				ImageUtil.drawRegion(g, frameImages[2], 0, labelHeight * i, labelWidth, labelHeight,
						0, 2 + (w - labelWidth) / 2, y + i * (h + 2)
								+ (h - labelHeight) / 2);
			}
		}
	}

	/**
	 * Only code 7 does anything; every other code is ignored.
	 */
	private void handleBackKey(int code) {// returning
		switch (code) {
		case 7:
			// A return to state 1 goes through scene 56 with nextScene set instead of jumping
			// straight back.
			if (afterState == 1) {
				nextScene = (byte) 1;
				setState((byte) 56);
			} else {
				setState(afterState);
			}
			break;
		default:
			break;
		}
	}

	private void drawInfoScreen(Graphics g) {
		g.setClip(0, 0, 176, 208);
		g.setColor(0xbbe8f0);
		g.fillRect(0, 0, 176, 208);
		int w = 166;
		// Each line takes lineHeight + 4 pixels, plus 10 for the margins. For example, lineHeight
		// 14 and 5 lines give a 100-pixel panel at y = 54.
		int h = (lineHeight + 4) * infoLines.length + 10;
		int x = (176 - w) / 2;
		int y = (208 - h) / 2;

		g.drawImage(aboutImage, (176 - aboutImage.getWidth()) / 2, 2,
				0);
		drawPanel(g, x, y, w, h, 0, -1);
		g.setColor(0);
		// The first line starts 5 pixels inside the panel, and each following line moves down by
		// the same step used for the height.
		y += 5;
		for (int i = 0; i < infoLines.length; i++) {
			g.drawString(infoLines[i], x + 5, y, 0);
			y += lineHeight + 4;
		}
		drawBottomRight(g, buttonImages2[7]);
	}

	/**
	 * Code 6 steps blinkTimer, and code 7 returns the same way as handleBackKey, including the
	 * detour through scene 56 when afterState is 1.
	 */
	private void handleBlinkKey(int code) {
		switch (code) {
		case 6: {
			blinkTimer++;
			// The timer cycles through 0 to 10.
			if (blinkTimer > 10) {
				blinkTimer = 0;
			}
		}
			break;
		case 7:
			if (afterState == 1) {
				nextScene = (byte) 1;
				setState((byte) 56);
			} else {
				setState(afterState);
			}
			break;
		default:
			break;
		}
	}
}

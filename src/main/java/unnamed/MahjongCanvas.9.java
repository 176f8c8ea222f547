/*
 * Paints the screen and routes key codes by the static screenState, and keeps round state fed by
 * RoundListener callbacks: the last discard per seat, the winner and the score deltas. Its drawing
 * helpers lay tiles, speech bubbles, framed boxes, dialogs, a four-slot action wheel and falling
 * sprite effects on a fixed 176 by 208 layout. keyPressed only records the key, while dispatchKey
 * sends a key to the handler for the current screen. drawSpeech sets CHARS_PER_LINE before
 * measureLines and splitLines read it, and onTileDiscarded fills the discards that drawActionWheel
 * later shows.
 */
package unnamed;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MahjongCanvas extends Canvas implements Runnable, RoundListener {

	/**
	 * Shared by every instance; randomInt and randomShifted both draw from it.
	 */
	static Random random = new Random();
	byte phase = 0;
	byte seat = 0;
	byte stage = 1;
	int frame = 0;
	boolean active = true;
	int doneCount = 0;
	int listStyle = 0;
	SmsPackInfo smsPack = null;
	int frameCounter = 0;
	int smsExtra = 0;
	String smsTitle = null;

	final byte TOP_MARGIN;
	final byte CMD_TAKE;
	final byte CARD_WIDTH;
	final byte CARD_HEIGHT;
	final byte KEY_BACK;
	final byte CMD_MELD;
	final byte LEFT_MARGIN;
	final byte ITEM_COUNT;
	final byte KEY_OK2;
	final byte EXIT;
	final byte CARD_WIDTH2;
	final byte CARD_HEIGHT2;
	final byte CMD_ABORT;
	final byte CMD_LEAVE;
	final byte CMD_NEXT;
	final byte CMD_OPEN;
	final byte CMD_PASS;
	final byte CMD_QUEUE;
	final byte CMD_DRAW;
	final byte CMD_CHOW;
	final byte CMD_PUNG;
	final byte CMD_KONG;
	final byte CMD_WIN;
	final byte CMD_SORT;
	final byte CMD_HINT;
	final byte CMD_AUTO;
	final byte CMD_SOUND;
	final byte CMD_HELP;
	final byte CMD_MENU;
	final byte CMD_BACK;

	private final Font font;
	int charWidth;
	int lineHeight;
	Animation arrowSprite;
	private int[] scoreDeltas;
	Image[] buttonImages;
	Image[] bubbleImages;
	Image[] frameImages;
	public boolean selfDrawn;
	private int animFrame;
	/**
	 * Selects both the painter in paint and the handler in dispatchKey; a value with no case in a
	 * switch does nothing there.
	 */
	protected static byte screenState = 0;
	private Table table;
	private Vector resultList;
	/**
	 * One slot per seat, indexed by seat number minus one, holding that seat's latest discard;
	 * discardSeat marks the most recent one.
	 */
	Tile[] discards;
	int discardSeat;
	public int winnerIndex;
	private boolean hasWinner;
	/**
	 * Four flags, one per action-wheel slot: top, bottom, right and left, in that order.
	 */
	private boolean[] actionReady;
	/**
	 * Shared highlight index, read as a row by drawMeldChoices and as a slot by drawActionWheel.
	 */
	private int cursorIndex3;
	private int animStep;
	Image tileFaces;
	Image[] tileBacks;
	Image[] actionImages;
	int portraitIndex;
	int rowHeight;
	String[] itemNames;
	/**
	 * Indexed by the same item number as itemNames when showSmsInfo builds its text.
	 */
	final int[] priceTable;
	/**
	 * Absolute value of the last pressed key code, stored by keyPressed with resetPending set to
	 * true.
	 */
	int pendingArg;
	boolean resetPending;
	boolean busy;
	/**
	 * Set by onRoundEnd to the highest index whose score delta is positive.
	 */
	int lastNonzeroSlot;
	/**
	 * Wrap width in characters; drawSpeech sets it, and measureLines and splitLines read it.
	 */
	int CHARS_PER_LINE;
	Tile gungCandidate;
	boolean gungPending;
	int gungCount;
	Animation effectSprite;
	int effectCount;
	/**
	 * effectX, effectY, effectSpeed, effectTypes and effectFrames are parallel arrays of
	 * effectCount entries, one set per sprite.
	 */
	int[] effectX;
	int[] effectY;
	int[] effectSpeed;
	int[] effectTypes;
	int[] effectFrames;

	/**
	 * The font is set before the switch, so every screen draws with it. States 0, 4, 10 and 56 are
	 * painted here but have no case in dispatchKey, so keys do nothing on those screens.
	 */
	public void paint(Graphics g) {
		g.setFont(font);
		switch (screenState) {
			case 0:
				drawSplash(g);
				break;
			case 1:
				drawMainMenu(g);
				break;
			case 2:
				drawIntro(g);
				break;
			case 3:
				drawPrompt(g);
				break;
			case 4:
				drawWaiting(g);
				break;
			case 5:
				drawReturnScreen(g);
				break;
			case 6:
				drawShop(g);
				break;
			case 8:
				drawExit(g);
				break;
			case 10:
				drawLoading(g);
				break;
			case 11:
				drawGame(g);
				break;
			case 12:
				drawBlink(g);
				break;
			case 13:
				drawBackScreen(g);
				break;
			case 14:
				drawMenu5(g);
				break;
			case 15:
				drawOkScreen(g);
				break;
			case 16:
				drawMenu4(g);
				break;
			case 17:
				drawView(g);
				break;
			case 19:
				drawMenu2(g);
				break;
			case 21:
				drawNav(g);
				break;
			case 22:
				drawFreeMode(g);
				break;
			case 29:
				drawStart(g);
				break;
			case 31:
				drawBlank(g);
				break;
			case 32:
				drawMain(g);
				break;
			case 55:
				drawSoundOption(g);
				break;
			case 56:
				drawAnimation(g);
				break;
			case 57:
				drawItem(g);
				break;
			case 60:
				drawDiscard(g);
				break;
			case 61:
				drawMeld(g);
				break;
			case 62:
				drawSpecial(g);
				break;
			case 63:
				drawSeat(g);
				break;
			case 64:
				drawSwap(g);
				break;
			case 71:
				drawMenu(g);
				break;
			case 73:
				drawConfirm(g);
				break;
			case 79:
				drawGame2(g);
				break;
			case 80:
				drawRole(g);
				break;
			case 81:
				drawConfirm2(g);
				break;
			case 97:
				drawHelp(g);
				break;
			case 99:
				drawMode(g);
				break;
			case 100:
				drawKeyInput(g);
				break;
			case 111:
				drawMenu3(g);
				break;
			default:
				break;
		}
	}

	/**
	 * Uses the same state numbers as paint. Case 5 passes the key to exitToDefaultState rather
	 * than to a drawing-named handler.
	 */
	public void dispatchKey(int keyCode) {
		switch (screenState) {
			case 1:
				onMainMenuKey(keyCode);
				break;
			case 2:
				handleIntroKey(keyCode);
				break;
			case 3:
				onPromptKey(keyCode);
				break;
			case 5:
				exitToDefaultState(keyCode);
				break;
			case 6:
				handleShopKey(keyCode);
				break;
			case 8:
				handleExitKey(keyCode);
				break;
			case 11:
				handleGameKey(keyCode);
				break;
			case 12:
				handleBlinkKey(keyCode);
				break;
			case 13:
				handleBackKey(keyCode);
				break;
			case 14:
				handleMenuKey5(keyCode);
				break;
			case 15:
				handleOkKey(keyCode);
				break;
			case 16:
				handleMenuKey4(keyCode);
				break;
			case 17:
				handleViewKey(keyCode);
				break;
			case 19:
				handleMenuKey2(keyCode);
				break;
			case 21:
				handleNavKey(keyCode);
				break;
			case 22:
				handleFreeModeKey(keyCode);
				break;
			case 29:
				handleStartKey(keyCode);
				break;
			case 31:
				onEmpty(keyCode);
				break;
			case 32:
				handleMainKey(keyCode);
				break;
			case 55:
				onSoundOption(keyCode);
				break;
			case 57:
				handleItemKey(keyCode);
				break;
			case 60:
				handleDiscardKey(keyCode);
				break;
			case 61:
				handleMeldKey(keyCode);
				break;
			case 62:
				handleSpecialKey(keyCode);
				break;
			case 63:
				handleSeatKey(keyCode);
				break;
			case 64:
				handleSwapKey(keyCode);
				break;
			case 71:
				handleMenuKey(keyCode);
				break;
			case 73:
				handleConfirmKey(keyCode);
				break;
			case 79:
				handleGameKey2(keyCode);
				break;
			case 80:
				handleRoleKey(keyCode);
				break;
			case 81:
				handleConfirmKey2(keyCode);
				break;
			case 97:
				handleHelpKey(keyCode);
				break;
			case 99:
				onModeKey(keyCode);
				break;
			case 100:
				handleKeyInput(keyCode);
				break;
			case 111:
				handleMenuKey3(keyCode);
				break;
			default:
				break;
		}
	}

	/**
	 * Only stores the key and sets a flag; no handler runs here. The sign is dropped, so a key
	 * code of -6 is stored as 6.
	 */
	protected void keyPressed(int keyCode) {
		this.pendingArg = Math.abs(keyCode);
		this.resetPending = true;
	}

	/**
	 * Empty callback, so picked tiles get no handling on this canvas.
	 */
	public void onTilePicked(int index, Tile tile) {
	}

	/**
	 * Blocks the calling thread for one second; an interruption or any other exception is
	 * swallowed and the method just returns.
	 */
	public void pause() {
		try {
			Thread.sleep(1000L);
		} catch (Exception e) {
		}
	}

	/**
	 * The winner number is 1-based and 0 means nobody won, so winner 3 sets winnerIndex to 2.
	 * resultList and scoreDeltas are stored only after the one-second pause.
	 */
	public void onRoundEnd(int winner, boolean selfDrawn, Vector[] vectors, Vector resultList, int[] scoreDeltas) {
		if (winner != 0) {
			this.selfDrawn = selfDrawn;
			winnerIndex = winner - 1;
			hasWinner = true;
		} else {
			hasWinner = false;
		}
		pause();
		this.resultList = resultList;
		this.scoreDeltas = scoreDeltas;
		// Stays 1 unless a positive delta is found. For deltas {-8, 0, 8, 0} it drops to 0 and
		// lastNonzeroSlot ends at 2, so the animation path runs. For {0, 0, 0, 0} screen 15 is
		// shown.
		int allNonPositive = 1;
		for (int slot = 0; slot < this.scoreDeltas.length; slot++) {
			if (this.scoreDeltas[slot] > 0) {
				allNonPositive = 0;
				lastNonzeroSlot = slot;
			}
		}
		if (allNonPositive != 0) {
			setScreen((byte) 15);
		} else {
			animStep = 1;
			busy = true;
		}
	}

	/**
	 * Default style: raise applies, not flat, upright orientation 5.
	 */
	private void drawTile(Graphics g, Tile tile, int x, int y) {
		drawTileStyled(g, tile, x, y, false, false, 5);
	}

	private void drawTileStyled(Graphics g, Tile tile, int x, int y, boolean ignoreRaise, boolean flat, int orientation) {
		// A raised tile is drawn 4 pixels higher with the arrow above it
		if (tile != null && !ignoreRaise && tile.raised) {
			y -= 4;
		}
		// The face image is a strip of 34 equal faces, and face selects the column.
		int faceWidth = tileFaces.getWidth() / 34;
		int faceHeight = tileFaces.getHeight();
		if (tile != null) {
			int face = tile.face;
			// Tiles of kind 5 get no back or face, though a raised one still gets the arrow.
			if (tile.kind != 5) {
				// Flat tiles use back 0 with the face 4 pixels down. Upright orientation 5 uses
				// back 1 with the face 2 pixels down. Orientations 1 and 3 draw back 0 and the
				// face with transforms 5 or 6. Any other orientation draws nothing.
				if (flat) {
					g.drawImage(tileBacks[0], x, y, 20);
					ImageUtil.drawRegion(g, tileFaces, faceWidth * face, 0, faceWidth, faceHeight, 0, x, y + 4);
				} else if (orientation == 5) {
					g.drawImage(tileBacks[1], x, y, 20);
					ImageUtil.drawRegion(g, tileFaces, faceWidth * face, 0, faceWidth, faceHeight, 0, x, y + 2);
				} else {
					switch (orientation) {
						case 1:
							ImageUtil.drawTransformed(g, tileBacks[0], x, y, 5);
							ImageUtil.drawRegion(g, tileFaces, faceWidth * face, 0, faceWidth, faceHeight, 5, x, y + 2);
							break;
						case 3:
							ImageUtil.drawTransformed(g, tileBacks[0], x, y, 6);
							ImageUtil.drawRegion(g, tileFaces, faceWidth * face, 0, faceWidth, faceHeight, 6, x, y + 2);
							break;
						default:
							break;
					}
				}
			}
		}
		if (tile != null && !ignoreRaise && tile.raised) {
			// The arrow frame cycles with animFrame modulo the sequence length and sits 7 pixels
			// above the already lifted y.
			arrowSprite.paintFrame(g, arrowSprite.sequences[0].frames[animFrame % arrowSprite.sequences[0].frameCount], x, y - 7);
		}
	}

	public void onTileDiscarded(int seatNumber, Tile tile) {
		// seatNumber is 1-based, so seat 1 writes discards[0].
		discardSeat = seatNumber - 1;
		discards[discardSeat] = tile;
	}

	int randomInt(int bound) {
		// The unsigned shift clears the sign bit, so the result is in 0..bound-1. A bound of 0
		// throws ArithmeticException.
		return (random.nextInt() >>> 1) % bound;
	}

	int randomShifted(int shift, int bound) {
		// Shifts by 1 + shift bits, since + binds tighter than >>>. For shift 2 that is a shift of
		// 3, also giving a non-negative value below bound.
		return (random.nextInt() >>> 1 + shift) % bound;
	}

	/**
	 * A fill of -1 skips the white inset fill and a buttons value of -1 skips the buttons.
	 * Otherwise buttons picks a pair of label images: 1 uses images 2 and 3. They sit 10 pixels
	 * below the box, with the right one at x + width - 63 for the 53-pixel button.
	 */
	void drawDialog(Graphics g, int x, int y, int width, int height, int fill, int buttons) {
		if (fill != -1) {
			g.setColor(16777215);
			g.fillRect(x + 3, y + 3, width - 6, height - 6);
			g.setColor(0);
		}
		drawBubble(g, x, y, width, height);
		if (buttons != -1) {
			drawButton(g, x + 10, y + height + 10, buttonImages[buttons * 2]);
			drawButton(g, x + width - 10 - 53, y + height + 10, buttonImages[buttons * 2 + 1]);
		}
	}

	/**
	 * Fixed 53 by 33 bubble with the label centred, so a 30-pixel-wide label starts at x + 11.
	 */
	void drawButton(Graphics g, int x, int y, Image label) {
		int width = 53;
		int height = 33;
		drawBubble(g, x, y, width, height);
		g.drawImage(label, x + (width - label.getWidth()) / 2, y + (height - label.getHeight()) / 2, 0);
	}

	void drawFrame(Graphics g, int x, int y, int width, int height, int color) {
		drawFrameWith(g, frameImages[0], frameImages[1], x, y, width, height, color);
	}

	/**
	 * Edge pieces run between the corners, and their count is rounded down by integer division, so
	 * a leftover strip can stay bare. Side pieces are drawn rotated and stepped by the edge width.
	 * Corners are drawn last, mirrored by transforms 2, 1 and 3, so they cover the edge ends. With
	 * a null edge, the box is only an inset fill in color.
	 */
	void drawFrameWith(Graphics g, Image corner, Image edge, int x, int y, int width, int height, int color) {
		int cornerWidth = corner.getWidth();
		int cornerHeight = corner.getHeight();
		if (edge != null) {
			// A color of -1 leaves the background unpainted under the edges.
			if (color != -1) {
				g.setColor(color);
				g.fillRect(x, y, width, height);
			}
			int edgeWidth = edge.getWidth();
			int edgeHeight = edge.getHeight();
			for (int step = 0; step < (width - cornerWidth * 2) / edgeWidth; step++) {
				g.drawImage(edge, x + cornerWidth + edgeWidth * step, y, 0);
			}
			for (int step = 0; step < (width - cornerWidth * 2) / edgeWidth; step++) {
				g.drawImage(edge, x + cornerWidth + edgeWidth * step, y + height - edgeHeight + 1, 0);
			}
			for (int step = 0; step < (height - cornerHeight * 2) / edgeWidth; step++) {
				ImageUtil.drawTransformed(g, edge, x - 1, y + cornerHeight + edgeWidth * step, 5);
			}
			for (int step = 0; step < (height - cornerHeight * 2) / edgeWidth; step++) {
				ImageUtil.drawTransformed(g, edge, x + width - edgeHeight, y + cornerHeight + edgeWidth * step, 5);
			}
		} else {
			g.setColor(color);
			g.fillRect(x + 1, y + 1, width - 2, height - 2);
		}
		g.drawImage(corner, x, y, 0);
		ImageUtil.drawTransformed(g, corner, x + width - cornerWidth, y, 2);
		ImageUtil.drawTransformed(g, corner, x, y + height - cornerHeight, 1);
		ImageUtil.drawTransformed(g, corner, x + width - cornerWidth, y + height - cornerHeight, 3);
	}

	/**
	 * Centres a 100 by 100 frame on the 176 by 208 screen at (38, 54). Each row is 22 pixels tall
	 * and needs at least three tiles. Elements 1 and 2 are drawn at x 66 and 77 and element 0 at
	 * 99. A null row is skipped but still takes its 22 pixels.
	 */
	void drawMeldChoices(Graphics g, Tile[][] choices) {
		int boxWidth = 100;
		int boxHeight = 100;
		int left = (176 - boxWidth) / 2;
		int top = (208 - boxHeight) / 2;
		drawFrame(g, left, top, boxWidth, boxHeight, 1068414);
		int tileX = 66;
		for (int row = 0; row < choices.length; row++) {
			if (choices[row] != null) {
				// Only the row matching cursorIndex3 gets the light band under its tiles.
				if (row == cursorIndex3) {
					g.setColor(15331830);
					g.fillRect(left + 5, top + 14, boxWidth - 10, 22);
				}
				for (int col = 0; col < 2; col++) {
					// ignoreRaise is true, so choices are never lifted or given the arrow.
					drawTileStyled(g, choices[row][col + 1], tileX + 11 * col, top + 15, true, false, 5);
				}
				drawTileStyled(g, choices[row][0], tileX + 33, top + 15, true, false, 5);
			}
			top += 22;
		}
	}

	void drawSpeech(Graphics g, String text, int style, Image portrait) {
		g.setColor(0);
		int unusedX = 0;
		int unusedY = 0;
		int boxX = 0;
		int boxY = 0;
		// Style 0 wraps at 12 characters, positive styles at 8 and negative styles at 9. It must
		// be set before measureLines and splitLines run.
		CHARS_PER_LINE = 9;
		if (style == 0) {
			CHARS_PER_LINE = 12;
		} else if (style > 0) {
			CHARS_PER_LINE = 8;
		}
		int[] lineInfo = measureLines(text);
		int boxWidth;
		int boxHeight;
		// Styles 0 and below use a fixed 121 width and room for one row whatever the line count.
		// Positive styles grow one rowHeight per extra line and fit single-line text, so 5
		// characters at charWidth 12 give a width of 80.
		if (style <= 0) {
			boxWidth = 121;
			boxHeight = lineHeight + 12 + rowHeight;
		} else {
			boxHeight = lineHeight + 12 + (lineInfo[0] - 1) * rowHeight;
			boxWidth = lineInfo[0] > 1 ? CHARS_PER_LINE * charWidth + 20 : lineInfo[1] * charWidth + 20;
		}
		String[] lines = splitLines(text, lineInfo[0]);
		switch (style) {
			case -1:
			case 0:
				// Anchored to the bottom of the screen at full width. A portrait moves the text to
				// x 45. Index 1 draws the whole image, and other indexes draw frame index - 1 of a
				// 13-frame strip. Each break here leaves the switch, not just the if.
				boxY = 208 - boxHeight;
				drawBubble(g, 0, boxY, 176, boxHeight);
				if (portrait != null) {
					boxX = 45;
					if (portraitIndex == 1) {
						g.drawImage(portrait, 5, boxY + 2, 0);
						break;
					}
					// Portrait strip holds 13 frames side by side
					int frameWidth = portrait.getWidth() / 13;
					ImageUtil.drawRegion(g, portrait, frameWidth * (portraitIndex - 1), 0, frameWidth, portrait.getHeight(), 0, 5, boxY + 2);
					break;
				}
				boxX = 0;
				boxWidth = 176;
				break;
			case 1:
				boxX = 5;
				boxY = 40;
				drawBubble(g, boxX, boxY, boxWidth, boxHeight);
				ImageUtil.drawTransformed(g, bubbleImages[2], boxX + 20, boxY + boxHeight - 3, 2);
				break;
			case 2:
				boxX = (176 - boxWidth) / 2;
				boxY = 40;
				drawBubble(g, boxX, boxY, boxWidth, boxHeight);
				ImageUtil.drawTransformed(g, bubbleImages[2], 78, boxY - bubbleImages[2].getHeight() + 3, 1);
				break;
			case 3:
				// For style 3 boxX is the right edge, so the bubble and the text are placed
				// boxWidth to its left.
				boxX = 171;
				boxY = 35;
				drawBubble(g, boxX - boxWidth, boxY, boxWidth, boxHeight);
				g.drawImage(bubbleImages[2], boxX - bubbleImages[2].getWidth() - 20, boxY + boxHeight - 3, 0);
				break;
			default:
				break;
		}
		g.setColor(0);
		if (style != 3) {
			for (int line = 0; line < lines.length; line++) {
				g.drawString(lines[line], boxX + 10, boxY + 5 + rowHeight * line, 0);
			}
		} else {
			for (int line = 0; line < lines.length; line++) {
				g.drawString(lines[line], boxX - boxWidth + 10, boxY + 5 + rowHeight * line, 0);
			}
		}
	}

	/**
	 * Always fills the inset with white first. Adding 1 to each edge count runs past the
	 * remainder, and the corners drawn last cover the overshoot. For width 53, corner 8 and edge
	 * 6, that gives 7 pieces from x + 8 to x + 50, overlapped by the right corner at x + 45.
	 */
	void drawBubble(Graphics g, int x, int y, int width, int height) {
		int cornerWidth = bubbleImages[0].getWidth();
		int cornerHeight = bubbleImages[0].getHeight();
		int edgeWidth = bubbleImages[1].getWidth();
		int edgeHeight = bubbleImages[1].getHeight();
		g.setColor(16777215);
		g.fillRect(x + 2, y + 2, width - 4, height - 4);
		g.setColor(0);
		for (int step = 0; step < (width - cornerWidth * 2) / edgeWidth + 1; step++) {
			g.drawImage(bubbleImages[1], x + cornerWidth + edgeWidth * step, y, 0);
		}
		for (int step = 0; step < (width - cornerWidth * 2) / edgeWidth + 1; step++) {
			g.drawImage(bubbleImages[1], x + cornerWidth + edgeWidth * step, y + height - edgeHeight + 1, 0);
		}
		for (int step = 0; step < (height - cornerHeight * 2) / edgeWidth + 1; step++) {
			ImageUtil.drawTransformed(g, bubbleImages[1], x - 1, y + cornerHeight + edgeWidth * step, 5);
		}
		for (int step = 0; step < (height - cornerHeight * 2) / edgeWidth + 1; step++) {
			ImageUtil.drawTransformed(g, bubbleImages[1], x + width - edgeHeight, y + cornerHeight + edgeWidth * step, 5);
		}
		g.drawImage(bubbleImages[0], x, y, 0);
		ImageUtil.drawTransformed(g, bubbleImages[0], x + width - cornerWidth, y, 2);
		ImageUtil.drawTransformed(g, bubbleImages[0], x, y + height - cornerHeight, 1);
		ImageUtil.drawTransformed(g, bubbleImages[0], x + width - cornerWidth, y + height - cornerHeight, 3);
	}

	/**
	 * Slots 0 to 3 sit at the top, bottom, right and left of the wheel image, centred on the 176
	 * by 208 screen. A ready slot gets a slot background, with the right half of image 3 when it
	 * is the cursor slot, plus its icon from strip 2. A slot that is not ready shows only its icon
	 * from strip 1.
	 */
	void drawActionWheel(Graphics g, int x, int y) {
		int wheelWidth = actionImages[0].getWidth();
		int wheelHeight = actionImages[0].getHeight();
		int iconWidth = actionImages[1].getWidth() / 4;
		int iconHeight = actionImages[1].getHeight();
		int slotWidth = actionImages[3].getWidth() / 2;
		int slotHeight = actionImages[3].getHeight();
		g.drawImage(actionImages[0], x, y, 0);
		int[][] iconPos = {{(176 - iconWidth) / 2, y + (slotHeight - iconHeight) / 2},
				{(176 - iconWidth) / 2, y + wheelHeight - (slotHeight + iconHeight) / 2},
				{x + wheelWidth - (slotWidth + iconWidth) / 2, (208 - iconHeight) / 2}, {x + (slotWidth - iconWidth) / 2, (208 - iconHeight) / 2}};
		int[][] slotPos = {{(176 - slotWidth) / 2, y}, {(176 - slotWidth) / 2, y + wheelHeight - slotHeight},
				{x + wheelWidth - slotWidth, (208 - slotHeight) / 2}, {x, (208 - slotHeight) / 2}};
		for (int slot = 0; slot < 4; slot++) {
			if (actionReady[slot]) {
				if (slot == cursorIndex3) {
					ImageUtil.drawRegion(g, actionImages[3], slotWidth, 0, slotWidth, slotHeight, 0, slotPos[slot][0], slotPos[slot][1]);
				} else {
					ImageUtil.drawRegion(g, actionImages[3], 0, 0, slotWidth, slotHeight, 0, slotPos[slot][0], slotPos[slot][1]);
				}
				ImageUtil.drawRegion(g, actionImages[2], iconWidth * slot, 0, iconWidth, iconHeight, 0, iconPos[slot][0], iconPos[slot][1]);
			} else {
				ImageUtil.drawRegion(g, actionImages[1], iconWidth * slot, 0, iconWidth, iconHeight, 0, iconPos[slot][0], iconPos[slot][1]);
			}
		}
		// Picks the tile shown in the centre. Slot 0 ready uses the last table tile in mode 1,
		// else the latest discard. Otherwise, when no gung is pending, it prefers the latest
		// discard over the last table tile. When one is pending and gungCount is above 1, nothing
		// is shown. In every other case the previous candidate stays.
		if (actionReady[0]) {
			if (GameSettings.mode == 1) {
				gungCandidate = (Tile) table.tiles.elementAt(table.tiles.size() - 1);
			} else {
				gungCandidate = discards[discardSeat];
			}
		} else if (!gungPending) {
			if (discards[discardSeat] != null) {
				gungCandidate = discards[discardSeat];
			} else {
				gungCandidate = (Tile) table.tiles.elementAt(table.tiles.size() - 1);
			}
		} else if (gungCount > 1) {
			gungCandidate = null;
		}
		if (gungCandidate != null) {
			drawTileStyled(g, gungCandidate, 82, 94, true, false, 5);
		}
	}

	/**
	 * Makes 50 slots. The first 30 start mid-fall in state 2 at random screen spots with speed 5
	 * and a random frame 0..3, and the other 20 start idle.
	 */
	void initEffects() {
		effectCount = 50;
		effectX = new int[effectCount];
		effectY = new int[effectCount];
		effectSpeed = new int[effectCount];
		effectTypes = new int[effectCount];
		effectFrames = new int[effectCount];
		effectSprite = loadAnimation("sl_tq", new String[]{"sl_tq"});
		for (int index = 0; index < effectCount; index++) {
			effectTypes[index] = 0;
		}
		for (int index = 0; index < 30; index++) {
			effectTypes[index] = 2;
			effectX[index] = randomInt(176);
			effectY[index] = randomInt(208);
			effectSpeed[index] = 5;
			effectFrames[index] = randomInt(4);
		}
	}

	byte updateEffects() {
		// Only the first 30 + animFrame / 2 slots advance, capped at effectCount, so animFrame 10
		// gives 35 slots.
		int limit = 30 + animFrame / 2;
		if (limit > effectCount) {
			limit = effectCount;
		}
		// States: 0 = idle, 1 = spawned, 2 = falling, 3 = finished
		for (int index = 0; index < limit; index++) {
			// An idle slot spawns at a random x, 20 pixels above the screen. It moves once and
			// turns to falling, falls until y passes 208, is marked finished, and goes idle on the
			// next call. The return value is always 0.
			if (effectTypes[index] == 0) {
				effectTypes[index] = 1;
				effectX[index] = randomInt(176);
				effectY[index] = -20;
				effectFrames[index] = 0;
			} else if (effectTypes[index] == 1) {
				effectFrames[index]++;
				effectY[index] += effectSpeed[index];
				effectTypes[index] = 2;
			} else if (effectTypes[index] == 2) {
				effectFrames[index]++;
				effectY[index] += effectSpeed[index];
				if (effectY[index] > 208) {
					effectFrames[index] = 0;
					effectTypes[index] = 3;
				}
			} else if (effectTypes[index] == 3) {
				effectTypes[index] = 0;
			}
		}
		return 0;
	}

	int[] measureLines(String text) {
		int length = text.length();
		// Ceiling division for non-empty text: 20 characters at 8 per line gives 19 / 8 + 1 = 3.
		// Empty text still counts as one line, because -1 / 8 is 0 in Java.
		int lines = (length - 1) / CHARS_PER_LINE + 1;
		int[] result = new int[2];
		result[0] = lines;
		result[1] = length;
		return result;
	}

	/**
	 * lineCount must come from measureLines with the same CHARS_PER_LINE. A larger count drives
	 * remaining negative, and substring then throws StringIndexOutOfBoundsException.
	 */
	String[] splitLines(String text, int lineCount) {
		String[] lines = new String[lineCount];
		int remaining = text.length();
		int start = 0;
		for (int line = 0; line < lineCount; line++) {
			int unusedCount = 0;
			int end;
			// True once no more than one line's worth remains. For 20 characters at 8 the ends are
			// 8, 16 and then 20, and empty text yields one empty line.
			if ((remaining - 1) / CHARS_PER_LINE < 1) {
				end = start + remaining;
			} else {
				end = start + CHARS_PER_LINE;
			}
			lines[line] = new String(text.substring(start, end));
			start = end;
			remaining -= CHARS_PER_LINE;
		}
		return lines;
	}

	/**
	 * listStyle 0 reports the sent count, the remaining count frameCounter - doneCount and the
	 * next number doneCount + 1, then smsTitle. Other styles add itemNames[item], frameCounter,
	 * smsExtra, priceTable[item] and the counts, and style 1 appends one more sentence. Each "\\n"
	 * adds a backslash and an n, not a line break.
	 */
	void showSmsInfo(int item) {
		StringBuffer buffer = new StringBuffer();
		if (listStyle == 0) {
			buffer.append(new StringBuffer().append("\u60a8\u5df2\u7ecf\u53d1\u9001").append(doneCount)
					.append("\u6761\uff0c\u8fd8\u9700\u53d1\u9001").append(frameCounter - doneCount)
					.append("\u6761\uff0c\u8bf7\u70b9\u51fb\u786e\u8ba4\u7b2c").append(doneCount + 1)
					.append("\u6761\u3002\\n").toString());
			buffer.append(smsTitle);
		} else {
			buffer.append("\u70b9\u51fb\u201c\u70b9\u64ad\u201d\uff0c\u60a8\u5c06\u83b7\u53d6");
			buffer.append(itemNames[item]);
			buffer.append(new StringBuffer().append("\u9700").append(frameCounter).append("\u6761\u6536\u8d39\u77ed\u4fe1\uff0c")
					.append(smsExtra).append("\u5143/\u6761\uff0c\u5408\u8ba1").append(priceTable[item])
					.append("\u5143(\u4e0d\u542b\u901a\u4fe1\u8d39)\uff0c\u5ba2\u670d\u7535\u8bdd010-55501234\u3002\\n")
					.toString());
			buffer.append(new StringBuffer().append(smsTitle).append("\\n").toString());
			buffer.append(new StringBuffer().append("\u60a8\u5df2\u7ecf\u53d1\u9001").append(doneCount)
					.append("\u6761\u77ed\u4fe1\uff0c\u8fd8\u9700\u53d1\u9001").append(frameCounter - doneCount)
					.append("\u6761\u77ed\u4fe1").toString());
			if (listStyle == 1) {
				buffer.append("\uff0c\u7b2c\u4e00\u6761\u514d\u8d39\u77ed\u4fe1\u662f\u7528\u6765\u63a5\u6536\u514d\u8d39\u6e38\u620f\u4fe1\u606f\u3002");
			}
		}
		showMessage(buffer.toString());
	}
}

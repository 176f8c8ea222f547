package com.solmevo.client;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GraphicsUtil;
import unnamed.Sprite;

public final class MahjongCanvas extends Canvas implements GameListener,
		Runnable {

	private static Random random = new Random();
	private byte firstGame = 0;
	private byte[] cardSeq = new byte[12];

	private byte phase = 0;
	private byte seat = 0;

	/**
	 * drawMessage sizes its boxes as if every character had this width.
	 */
	private int charWidth = font.stringWidth("字");
	private int fontHeight = font.getHeight();

	byte[] buffer;

	private Sprite cursorSprite;

	private Image backdrop;

	private int[] handTileCounts;

	private Image[] blueFrames;
	private Image[] bsFrames;
	private Image[] bannerImages;
	private Image[] panelImages;
	private Image[] bannerImages2;
	private int[] panelPixels;

	private boolean inputLocked;
	private int frameCounter;
	private int animFrame2;

	public boolean active;

	private MahjongMidlet midlet;

	private GameSettings deck;

	private int menuState;

	private Vector eventQueue;

	private Tile selectedTile;

	private boolean menuOpen;

	Tile[] discards;

	private int cursorSlot;
	private int discardCount;
	private boolean hasPending;
	private boolean[] autoPlay;
	private int cursor;
	private int handState;
	private int actionCount;
	private Tile[][] meldGroups;
	private int meldCount;
	private int meldIndex;
	private Vector candidates;
	private boolean dirty;
	private PieceList handList;
	private Image[] leftCrowImages;
	private Image[] faceImages;
	private Image[] backCrowImages;
	private int[] chosenTiles;
	private Sprite[] sprites;
	private Image[] cardDownImages;
	private Image[] cardUpImages;
	private Image[] buttonImages3;
	private Image bgImage;
	private Image cardDownHighlight;
	private Image buttonImage;
	private Image[] backgrounds;
	private Image cursorImage;
	private Image cornerImage;
	private Image[] bottomImages;
	private Image[] cornerButtonsRight;
	private Image bottomImage;
	private int keyCode;
	private boolean keyPending;
	boolean dirty3;
	private Tile activePlayer;
	private boolean declared;
	private int declaredFan;
	private Sprite effectSprite;
	private int effectCount;
	private int[] effectX;
	private int[] effectY;
	private int[] effectSpeed;
	private int[] effectState;
	private int[] effectFrame2;
	private int lastEvent;

	Sprite effect;

	Sprite[] sprites2;
	boolean dirty2;

	protected final void keyPressed(int keyCode) {
		// Only the latest press is kept until keyPending is consumed. The magnitude is stored, so
		// a negative code and its positive counterpart are treated alike.
		this.keyCode = Math.abs(keyCode);
		this.keyPending = true;
	}

	/**
	 * 延迟
	 */
	static void sleepOneSecond() {
		try {
			Thread.sleep(1000);
		} catch (Exception ex) {
		}
	}

	public final void startRound(int eventParam, boolean inputLock,
			Vector queue, int[] tileCounts) {
		if (eventParam != 0) {
			this.inputLocked = inputLock;
			// A non-zero eventParam is a 1-based seat, stored 0-based.
			this.discardCount = eventParam - 1;
			this.hasPending = true;
		} else
			this.hasPending = false;

		// Blocks the calling thread for one second before the round state is set.
		sleepOneSecond();

		this.eventQueue = queue;
		this.handTileCounts = tileCounts;

		boolean isNoHuNoGang = true;
		for (int i = 0; i < this.handTileCounts.length; i++) {
			if (this.handTileCounts[i] > 0) {
				isNoHuNoGang = false;
				break;
			}
		}
		// If every hand count is zero, the canvas switches to screen 15 instead of starting the
		// hand.
		if (isNoHuNoGang) {
			switchScreen((byte) 15);
		} else {
			this.handState = 1;
			this.dirty3 = true;
		}
	}

	private void drawTile(Graphics g, Tile c, int x, int y,
			boolean isDown, boolean isMe, int activePlayer) {

		int offY = 3;
		// A selected hand tile is drawn 3 pixels higher. Tiles of kind 5 are not drawn, though
		// their selection marker still is.
		if (c != null && isDown == false && c.selected)// 选中
			y -= offY;
		if (c != null) {
			int cardType = c.imageIndex;

			if (c.kind != 5) {
				if (isMe)
					g.drawImage(cardUpImages[cardType], x, y, Graphics.TOP
						| Graphics.LEFT);
				else
					g.drawImage(cardDownImages[cardType], x, y, Graphics.TOP
						| Graphics.LEFT);
			}
			
		} else
			System.out.println("imgCardBack card == null");

		if (c != null && isDown == false && c.selected) {
			if (MahjongCanvas.this.menuState == 2) {
				cursorSprite
						.paintFrame(
								g,
								MahjongCanvas.this.cursorSprite.animations[0].frames[MahjongCanvas.this.frameCounter
										% MahjongCanvas.this.cursorSprite.animations[0].frameCount],
								x + 2, y - 6);

			} else {
				g.drawImage(bgImage, x - 4, y - bgImage.getHeight() - 5, 0);
				// buttonImage is a strip of 34 equal tile faces. With a width of 680, each slice
				// is 20 pixels and index 3 starts at x 60.
				GraphicsUtil.drawTransformed(g, buttonImage, c.imageIndex
						* buttonImage.getWidth() / 34, 0, buttonImage
						.getWidth() / 34, buttonImage.getHeight(), 0, x - 1, y
						- bgImage.getHeight() + 4);
			}
		}
	}

	public final void setDiscard(int seat, Tile card) {
		// seat is 1-based; discards must have at least seat entries.
		cursorSlot = seat - 1;
		discards[cursorSlot] = card;
	}

	private static int randomBelow(int value) {
		// The unsigned shift clears the sign bit, so the result is never negative and lies in
		// 0..value-1 (randomBelow(240) gives 0..239); value must be positive or the remainder
		// throws.
		return (random.nextInt() >>> 1) % value;
	}

	private static int randomBits(int value, int value2) {
		// The shift is by value + 1 bits (addition binds tighter than >>>), so the sign bit is
		// always cleared and the result lies in 0..value2-1.
		return (random.nextInt() >>> value + 1) % value2;
	}

	private void drawFrame(Graphics graphics, int px, int py, int width,
			int height, int bgColor, int arrowType) {
		int[] rgb;
		if (bgColor != -1) {
			// The fill is inset by 3 pixels on each side, so width and height must exceed 6. A
			// bgColor of -1 skips the fill.
			rgb = new int[(width - 3 * 2) * (height - 3 * 2)];
			for (int i = 0; i < rgb.length; i++) {
				rgb[i] = bgColor;
			}
			graphics.drawRGB(rgb, 0, width - 3 * 2, px + 3, py + 3, width - 3
					* 2, height - 3 * 2, true);
		}

		int w = blueFrames[0].getWidth();
		int h = blueFrames[0].getHeight();

		int wy = blueFrames[1].getWidth();
		int hy = blueFrames[1].getHeight();

		// The + 1 draws one extra piece past the span so the edge has no gap; the corners drawn
		// last cover any overrun.
		for (int i = 0; i < (width - 2 * w) / wy + 1; i++) {
			graphics.drawImage(blueFrames[1], px + w - 2 + wy * i,
					py + 2, 0);
		}
		for (int i = 0; i < (width - 2 * w) / wy + 1; i++) {
			graphics.drawImage(blueFrames[1], px + w - 2 + wy * i,
					py + height - hy - 2, 0);
		}

		for (int i = 0; i < (height - 2 * h) / wy + 1; i++) {
			GraphicsUtil.drawImage(graphics, blueFrames[1], px + 2, py
					+ h + wy * i, 6);
		}
		for (int i = 0; i < (height - 2 * h) / wy + 1; i++) {
			GraphicsUtil.drawImage(graphics, blueFrames[1], px + width
					- hy - 2, py + h + wy * i, 5);
		}

		// Corners come after the edges so they sit on top of the ends of each edge run.
		graphics.drawImage(blueFrames[0], px, py, 0);
		GraphicsUtil.drawImage(graphics, blueFrames[0], px + width - w,
				py, 2);
		GraphicsUtil.drawImage(graphics, blueFrames[0], px, py + height
				- h, 1);
		GraphicsUtil.drawImage(graphics, blueFrames[0], px + width - w,
				py + height - h, 3);

		if (arrowType != -1) {
			// 53 is the fixed width of drawFramedImage's box. arrowType selects the pair of
			// banners at 2 * arrowType and 2 * arrowType + 1.
			int roleW = 53;
			drawFramedImage(graphics, px + 10, py + height + 10,
					bannerImages[arrowType * 2]);
			drawFramedImage(graphics, px + width - 10 - roleW, py + height
					+ 10, bannerImages[arrowType * 2 + 1]);
		}
	}

	private void drawFramedImage(Graphics graphics, int px, int py, Image image) {
		// The box is a fixed 53 x 33; the 47 x 27 fill is that size inset by 3 pixels per side.
		// 0xf0000000 - 1 is 0xEFFFFFFF, near-opaque white.
		int[] rgb = new int[47 * 27];
		for (int i = 0; i < rgb.length; i++) {
			rgb[i] = 0xf0000000 - 1;
		}
		
		int w = bsFrames[0].getWidth();
		int h = bsFrames[0].getHeight();
		int wy = bsFrames[1].getWidth();
		int hy = bsFrames[1].getHeight();
		

		graphics.drawRGB(rgb, 0, 47, px + 3, py + 3, 47, 27, true);

		for (int i = 0; i < (53 - 2 * w) / wy + 1; i++) {
			graphics.drawImage(bsFrames[1], px + w + wy * i, py, 0);
		}
		for (int i = 0; i < (53 - 2 * w) / wy + 1; i++) {
			graphics.drawImage(bsFrames[1], px + w + wy * i, py + 33 - hy, 0);
		}

		for (int i = 0; i < (33 - 2 * h) / wy + 1; i++) {
			GraphicsUtil.drawImage(graphics, bsFrames[1], px, py + h + wy
					* i, 6);
		}
		for (int i = 0; i < (33 - 2 * h) / wy + 1; i++) {
			GraphicsUtil.drawImage(graphics, bsFrames[1], px + 53 - hy,
					py + h + wy * i, 5);
		}

		graphics.drawImage(bsFrames[0], px, py, 0);
		GraphicsUtil.drawImage(graphics, bsFrames[0], px + 53 - w, py,
				2);
		GraphicsUtil.drawImage(graphics, bsFrames[0], px, py + 33 - h,
				1);
		GraphicsUtil.drawImage(graphics, bsFrames[0], px + 53 - w,
				py + 33 - h, 3);

		graphics.drawImage(image, px + (53 - image.getWidth()) / 2, py
				+ (33 - image.getHeight()) / 2, 0);
	}

	private void drawBox(Graphics graphics, int px, int py, int width,
			int height, int color) {
		Image xView = bannerImages2[0];
		Image yView = bannerImages2[1];

		Graphics g = graphics;
		Image img = xView;
		int imgW = img.getWidth();
		int imgH = img.getHeight();
		Image img1 = yView;

		if (img1 != null) {
			if (color != -1) {
				g.setColor(color);
				g.fillRect(px, py, width, height);
			}

			int i;
			int wy = img1.getWidth();
			int hy = img1.getHeight();
			for (i = 0; i < (width - 2 * imgW) / wy; i++)
				g.drawImage(img1, px + imgW + wy * i, py, 0);
			for (i = 0; i < (width - 2 * imgW) / wy; i++)
				g.drawImage(img1, px + imgW + wy * i, py + height - hy + 1, 0);

			for (i = 0; i < (height - 2 * imgH) / wy; i++)
				GraphicsUtil.drawImage(g, img1, px - 1, py + imgH + wy * i,
						5);
			for (i = 0; i < (height - 2 * imgH) / wy; i++)
				GraphicsUtil.drawImage(g, img1, px + width - hy, py + imgH + wy
						* i, 5);
		} else {
			g.setColor(color);
			g.fillRect(px + 1, py + 1, width - 2, height - 2);
		}
		g.drawImage(img, px, py, 0);
		GraphicsUtil.drawImage(g, img, px + width - imgW, py, 2);
		GraphicsUtil.drawImage(g, img, px, py + height - imgH,
				1);
		GraphicsUtil.drawImage(g, img, px + width - imgW, py + height - imgH,
				3);

	}

	

	private void drawMessage(Graphics g, String msgStr,
			int stylePos, Sprite portrait) {
		g.setColor(0);

		int maxCharsPerLine;
		if (stylePos != 0) {
			maxCharsPerLine = 8;
		} else {
			maxCharsPerLine = 12;
		}

		// Rounds up to whole lines: 20 characters at 8 per line give (19 / 8) + 1 = 3. An empty
		// string still yields one line, which holds the empty substring.
		int lines = (msgStr.length() - 1) / maxCharsPerLine + 1;
		int i;

		int sx = 0;
		int sy = 0;

		int boxWidth = 0;
		int boxHeight = 0;

		int tmpW;
		int tmpH;

		// Styles 0 and -1 always use a 185-wide box that is two lines tall, whatever the text
		// length. Style -1 still wraps at 8 characters, because only 0 selects 12.
		if (stylePos <= 0) {
			tmpW = fontHeight;
			tmpH = 2 * (tmpW + 2) + 10;
			boxHeight = tmpH;
			boxWidth = 185;
		} else {
			tmpW = fontHeight;
			tmpH = lines * (tmpW + 2) + 10;
			boxHeight = tmpH;
			if (lines > 1)
				boxWidth = maxCharsPerLine * charWidth + 20;
			else
				boxWidth = msgStr.length() * charWidth + 20;
		}

		String msg[] = new String[lines];

		int strPos = 0;
		int strLen = msgStr.length();
		for (int j = 0; j < lines; j++) {
			String temp;
			// While more than one line's worth remains, a full line is cut; otherwise the rest is
			// taken. strLen counts the characters not yet consumed.
			if ((strLen - 1) / maxCharsPerLine >= 1) {
				temp = msgStr.substring(strPos, strPos += maxCharsPerLine);
			} else {
				temp = msgStr.substring(strPos, strPos += strLen);

			}
			strLen -= maxCharsPerLine;
			msg[j] = new String(temp);
		}

		switch (stylePos) {
		case -1:
		case 0:
			// Anchors the box to the bottom of the 320-pixel-tall screen.
			sy = 320 - boxHeight + 1;
			drawPanel(g, panelPixels, 240, 0, sy, 240,
					boxHeight);
			if (portrait != null) {
				sx = 70;
				int frameCount = portrait.animations[11].frameCount;
				// After the counter passes (frameCount - 1) * 3, the portrait holds on frame 0
				// instead of cycling.
				int frame = animFrame2 > (frameCount - 1) * 3 ? 0
						: animFrame2 % frameCount;
				portrait.paintFrame(g, portrait.animations[11].frames[frame], 10, 400);
				// With a portrait, the text starts at x 70, and this break skips the full-width
				// reset below.
				break;
			}
			sx = 0;
			boxWidth = 240;
			break;
		case 1:
			sx = 15;
			sy = 40;
			System.out.println("aaaaaa");
			drawPanel(g, panelPixels, 240, sx, sy, boxWidth, boxHeight);
			GraphicsUtil.drawImage(g, panelImages[2], 35, boxHeight + sy - 3,
					2);
			break;
		case 2:
			sx = 70;
			sy = 25;
			drawPanel(g, panelPixels, 240, sx, sy, boxWidth, boxHeight);
			GraphicsUtil.drawImage(g, panelImages[2], 90, boxHeight + sy - 3,
					2);
			break;
		case 3:
			sx = 230;
			sy = 35;
			// Style 3 is anchored by its right edge at x 230, so the box grows leftward; the text
			// loop below subtracts boxWidth to match.
			drawPanel(g, panelPixels, 240, sx - boxWidth, sy, boxWidth, boxHeight);
			g.drawImage(panelImages[2], sx - panelImages[2].getWidth() - 20,
					boxHeight + sy - 3, 0);
			break;
		default:
			break;
		}
		int xx = 10;

		if (stylePos != 3) {
			for (i = 0; i < msg.length; i++) {
				int x = sx + xx;
				int y = sy + 5 + (tmpW + 2) * i;
				g.drawString(msg[i], x, y, 0);
			}
		} else {
			for (i = 0; i < msg.length; i++) {
				int x = (sx - boxWidth) + xx;
				int y = sy + 5 + (tmpW + 2) * i;
				g.drawString(msg[i], x, y, 0);
			}
		}
	}

	private void drawPanel(Graphics graphics, int[] rgb, int rw,
			int pX, int pY, int pW, int pH) {

		int pX1 = pX + 2;
		int pY1 = pY + 2;
		int pW1 = pW - 4;
		int pH1 = pH - 4;

		int imgw = panelImages[0].getWidth();

		int w1 = panelImages[1].getWidth();

		// drawRGB reads rows of rw pixels from offset 0, so rgb must cover (pH - 5) * rw + (pW -
		// 4) entries, and pW - 4 must not exceed rw.
		graphics.drawRGB(rgb, 0, rw, pX1, pY1, pW1, pH1, true);

		int imgh = panelImages[0].getHeight();

		int h1 = panelImages[1].getHeight();
        
		for (int i = 0; i < (pW - 2 * imgw) / w1 + 1; i++) {
			graphics.drawImage(panelImages[1], pX + imgw + w1
					* i, pY, 0);
		}
		for (int i = 0; i < (pW - 2 * imgw) / w1 + 1; i++) {
			graphics.drawImage(panelImages[1], pX + imgw + w1
					* i, pY + pH - h1 + 1, 0);
		}
		
		for (int i = 0; i < (pH - 2 * imgh) / w1 + 1; i++) {
			GraphicsUtil.drawImage(graphics, panelImages[1], pX - 1, pY + imgh + w1
					* i, 5);
		}
		for (int i = 0; i < (pH - 2 * imgh) / w1 + 1; i++) {
			GraphicsUtil.drawImage(graphics, panelImages[1], pX + pW - h1, pY + imgh + w1
					* i, 5);
		}
		

		graphics.drawImage(panelImages[0], pX, pY, 0);
		GraphicsUtil.drawImage(graphics, panelImages[0], pX + pW - imgw, pY,
				2);
		GraphicsUtil.drawImage(graphics, panelImages[0], pX, pY + pH
				- imgh, 1);
		GraphicsUtil.drawImage(graphics, panelImages[0], pX + pW
				- imgw, pY + pH - imgh, 3);
		
	}

	private void initEffects2() {
		this.effectCount = 50;
		this.effectX = new int[this.effectCount];
		this.effectY = new int[this.effectCount];
		this.effectSpeed = new int[this.effectCount];
		this.effectState = new int[this.effectCount];
		this.effectFrame2 = new int[this.effectCount];
		this.effectSprite = loadSprite("sl_tq",new String[]{"sl_tq"});

		for (int i = 0; i < effectCount; i++) {
			this.effectState[i] = 0;
		}
		// The first 30 slots start mid-fall, scattered over the 240 x 320 screen. The other 20
		// wait idle in state 0.
		for (int i = 0; i < 30; i++) {
			this.effectState[i] = 2;
			this.effectX[i] = randomBelow(240);
			this.effectY[i] = randomBelow(320);
			this.effectSpeed[i] = 5;
			this.effectFrame2[i] = randomBelow(4);
		}
	}

	private byte updateEffects2() {

		// The active count grows with frameCounter and is capped at effectCount: frameCounter 20
		// allows 40 slots, and 40 or more allows all 50.
		int maxLeaves = 30 + this.frameCounter / 2;
		if (maxLeaves > this.effectCount) {
			maxLeaves = this.effectCount;
		}

		int moveY;

		// Per-slot cycle: 0 spawns at y -20, 1 takes the first step, 2 falls until below y 320, 3
		// waits one tick, then back to 0.
		for (int n = 0; n < maxLeaves; n++) {
			if (this.effectState[n] == 0) {
				this.effectState[n] = 1;
				this.effectX[n] = randomBelow(240);
				this.effectY[n] = -20;
				this.effectFrame2[n] = 0;
			} else if (this.effectState[n] == 1) {
				this.effectFrame2[n]++;
				moveY = this.effectSpeed[n];
				this.effectY[n] += moveY;
				this.effectState[n] = 2;
			} else if (this.effectState[n] == 2) {
				this.effectFrame2[n]++;

				moveY = this.effectSpeed[n];
				this.effectY[n] += moveY;

				if (this.effectY[n] > 320) {
					this.effectFrame2[n] = 0;
					this.effectState[n] = 3;
				}
			} else if (this.effectState[n] == 3) {
				this.effectState[n] = 0;
			}
		}

		return 0;
	}

	private void moveCursor(int direction) {
		this.cursor += direction;
		if (this.cursor >= this.candidates.size())
			this.cursor = 0;
		if (this.cursor < 0)
			this.cursor = this.candidates.size() - 1;

	}

	private void moveSelection2(int dir) {
		Vector list = this.deck.tiles;
		int n = list.size();
		int idx = list.indexOf(this.selectedTile);
		idx = idx + dir;
		if (idx >= n)
			idx = 0;
		if (idx < 0)
			idx = n - 1;
		this.selectedTile.selected = false;
		this.selectedTile = (Tile) list.elementAt(idx);
		this.selectedTile.selected = true;
	}

	public final void setHand(Vector value) {
		this.candidates = value;
		this.dirty = true;
		// A candidate not yet in handList by kind and rank counts as newly declared and is
		// appended. A repeat in a later call is therefore not counted again.
		for (int i = 0; i < value.size(); i++) {
			Tile card = (Tile) value.elementAt(i);
			Tile card2 = MahjongScorer.findTileByRank(this.handList, card.kind,
					card.rank);
			if (card2 == null) {
				this.dirty = false;
				System.out.println("mjGung card=" + card.rank + " card.img="
						+ card.imageIndex);

				this.activePlayer = card;
				this.declared = true;
				this.declaredFan++;
				this.handList.addElement(card);
			}
		}

		this.autoPlay[1] = true;
		// If any candidate was new, the menu opens with the cursor on entry 1, the kong action in
		// performAction.
		if (!this.dirty) {
			this.menuState = 1;
			this.cursor = 1;
		}

	}

	public final void selectLastTile() {
		this.menuOpen = true;
		if (this.selectedTile != null)
			this.selectedTile.selected = false;
		this.selectedTile = (Tile) this.deck.tiles.lastElement();
		this.selectedTile.selected = true;

	}

	public final void beginTable(GameSettings card) {
		int n;
		this.deck = card;
		this.menuState = 0;
		this.menuOpen = false;
		for (n = 0; n < this.discards.length; n++)
			this.discards[n] = null;
		for (n = 0; n < 4; n++)
			this.autoPlay[n] = false;
		this.handList.removeAllElements();

	}

	private void movePlayer(int direction) {
		if (this.cursor != -1) {
			this.meldGroups[this.cursor][1].selected = false;
			this.meldGroups[this.cursor][2].selected = false;
		}

		// Skips empty groups, so at least one of the three groups must be non-null or this loop
		// never ends. A cursor of -1 means nothing was highlighted yet.
		do {
			this.cursor += direction;
			if (this.cursor > 2)
				this.cursor = 0;
			if (this.cursor < 0)
				this.cursor = 2;
		} while (this.meldGroups[this.cursor] == null);

		this.meldGroups[this.cursor][1].selected = true;
		this.meldGroups[this.cursor][2].selected = true;
	}

	private void performAction(int idx) {
		this.actionCount = 0;

		this.declared = false;
		this.declaredFan = 0;
		switch (idx) {
		case 0: // 胡牌
			System.out.println("胡牌");
			this.midlet.declareWin();
			this.active = true;
			break;
		case 1: // 杠牌
			this.effect = MahjongCanvas.this.sprites2[2];
			MahjongCanvas.this.dirty2 = true;
			System.out.println("杠牌");
			// With a single candidate the kong is declared at once: the selection and the claimed
			// discard are cleared, and the method returns before any menu state change.
			if (this.candidates.size() == 1) {
				this.candidates.removeAllElements();
				this.midlet.declareKong(1);
				if (this.selectedTile != null) {
					this.selectedTile.selected = false;
					this.selectedTile = null;
				}
				this.discards[this.cursorSlot] = null;
				return;
			}

			this.menuState = 3;
			// A step of 0 only wraps the cursor back into the candidate range.
			moveCursor(0);
			break;
		case 2:
			this.effect = MahjongCanvas.this.sprites2[1];
			MahjongCanvas.this.dirty2 = true;
			this.midlet.declarePong();
			this.discards[this.cursorSlot] = null;
			break;
		case 3:
			if (this.meldCount == 1) {
				this.effect = MahjongCanvas.this.sprites2[0];
				MahjongCanvas.this.dirty2 = true;
				this.midlet.declareChow(this.meldGroups[this.meldIndex]);
				this.discards[this.cursorSlot] = null;
				return;
			}

			// Several chow groups: enter group selection. Starting at -1 makes movePlayer land on
			// the first non-null group.
			this.menuState = 2;
			this.cursor = -1;
			movePlayer(1);
			break;
		case 4:
			this.midlet.pass();
			break;
		}
	}

	public final void setPlayerReady(int sentPlayer) {
		boolean firstPart = this.autoPlay[0];
		this.autoPlay[sentPlayer] = true;
		this.menuState = 1;

		// The cursor moves to the new option only when option 0 is not offered, so the win option
		// keeps the cursor.
		if (!firstPart)
			this.cursor = sentPlayer;

	}

	public final void setMelds(Tile[][] card1) {
		this.meldCount = 0;
		// meldIndex ends on the last non-null group. It is used only when meldCount is 1, letting
		// performAction declare the chow without a choice.
		for (int i = 0; i < 3; i++) {
			if (card1[i] != null) {
				this.meldIndex = i;
				this.meldCount++;
			}
		}

		this.meldGroups = card1;
		this.autoPlay[3] = true;
		this.menuState = 1;
		// The cursor goes to the chow entry only when neither option 0 nor 2 is offered.
		if ((!this.autoPlay[0]) && (!this.autoPlay[2]))
			this.cursor = 3;

	}

	public final void setSeat(int seat, int changeCode) {
		this.lastEvent = changeCode;
		if (this.lastEvent == 0)
			this.frameCounter = 0;

		// Codes 0 to 3 set handState. Any other code leaves it as it was, and only positive codes
		// update discardCount.
		if (changeCode == 0)
			this.handState = 1;
		else if ((changeCode == 1) || (changeCode == 2) || (changeCode == 3))
			this.handState = 2;

		if (changeCode > 0)
			this.discardCount = seat - 1;
	}

	private void loadImages() {
		backdrop = null;
		this.cardDownImages = new Image[34];
		this.cardUpImages = new Image[34];
		
		Image image = loadImage("down");
		Image image3 = loadImage("up");
		this.bgImage = loadImage("cardUP");
		this.cardDownHighlight = loadImage("cardDown");
		this.buttonImage = loadImage("cards");
		// The crow image sets are loaded only once and kept across calls; everything else is
		// reloaded each time.
		if (this.leftCrowImages == null) {
			this.leftCrowImages = new Image[6];
			for (int i = 0; i < 6; i++) {
				this.leftCrowImages[i] = loadImage("leftcro" + (i + 1));
			}
		}
		if (this.faceImages == null) {
			this.faceImages = new Image[6];
			for (int i = 0; i < 6; i++) {
				this.faceImages[i] = loadImage("rightcro" + (i + 1));
			}
		}
		if (this.backCrowImages == null) {
			this.backCrowImages = new Image[2];
			for (int i = 0; i < 2; i++) {
				this.backCrowImages[i] = loadImage("backcro" + i);
			}
		}

		int i = 0;
		do {
			// Each strip is cut into 34 equal slices. A width of 700 gives 20-pixel slices and
			// leaves the right 20 pixels unused.
			this.cardDownImages[i] = Image.createImage(image,
					(i) * (image.getWidth() / 34), 0,
					image.getWidth() / 34, image.getHeight(),
					0);
			i++;
		} while (i < 34);

		i = 0;
		do {
			this.cardUpImages[i] = Image.createImage(image3,
					(i) * (image3.getWidth() / 34), 0,
					image3.getWidth() / 34, image3.getHeight(),
					0);
			i++;
		} while (i < 34);

		this.buttonImages3 = new Image[4];
		for (i = 0; i < this.buttonImages3.length; i++) {
			this.buttonImages3[i] = loadImage("button" + i);
		}

		this.cursorImage = loadImage("num");

		this.backgrounds = new Image[2];
		this.backgrounds[0] = loadImage("paijuBG" + this.seat);
		this.backgrounds[1] = loadImage("table");

		this.cornerImage = loadImage("frame");

		this.bottomImages = new Image[2];
		for (int j = 0; j < 2; j++) {
			this.bottomImages[j] = loadImage("menuSign" + j);
		}
		this.cornerButtonsRight = new Image[2];
		for (int j = 0; j < 2; j++) {
			this.cornerButtonsRight[j] = loadImage("shopSign" + j);
		}
		this.bottomImage = loadImage("zhuang");

		this.sprites = new Sprite[3];
		for (int kk = 0; kk < 3; kk++) {
			// chosenTiles must hold three valid indices into SpriteTable.
			this.sprites[kk] = loadSprite(SpriteTable.names[this.chosenTiles[kk]],SpriteTable.imageNames[this.chosenTiles[kk]]);
		}

		// performAction relies on these positions: 0 for chow, 1 for pong, 2 for kong.
		this.sprites2 = new Sprite[5];
		this.sprites2[0] = loadSprite("texiao4", new String[]{"texiao4"});
		this.sprites2[1] = loadSprite("texiao7", new String[]{"texiao7"});
		this.sprites2[2] = loadSprite("texiao3", new String[]{"texiao3"});
		this.sprites2[3] = loadSprite("hupai", new String[]{"hupai"});
		this.sprites2[4] = loadSprite("texiao10", new String[]{"texiao10"});

		this.cursorSprite = loadSprite("jiant", new String[]{"jiant"});

	}
}

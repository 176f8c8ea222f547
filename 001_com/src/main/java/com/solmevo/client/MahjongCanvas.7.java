package com.solmevo.client;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.FontHolder;
import unnamed.GraphicsUtil;
import unnamed.Sprite;

public final class MahjongCanvas extends Canvas implements GameListener, Runnable {
    private static Random random = new Random();
    private byte subState = 0;
    private byte scoreSet = 0;
    private static final Font font = FontHolder.font;
    private int fontHeight = font.getHeight();
    // screen positions of the three animated characters
    private int[][] characterPositions = {{20, 260}, {95, 245}, {210, 260}};
    byte[] stateBytes;
    private Sprite cursorSprite;
    int gameMode;
    private String hintText;
    private Image[] bannerImages;
    private byte lastDiscard;
    private boolean inputLocked;
    private int tick;
    public boolean active;
    private static byte currentScreen = 0;
    private static byte menuCommand;
    private MahjongMidlet midlet;
    private Deck deck;
    private int menuState;
    private Tile selectedTile;
    private boolean menuOpen;
    Tile[] discards;
    private int cursorSlot;
    private int discardCount;
    private boolean[] autoPlay;
    private int selection;
    private int handState;
    private int actionCount;
    private Tile[][] meldGroups;
    private int lastMeldAction;
    private Vector candidates;
    private boolean dirty;
    private Image[] leftCrowImages;
    private Image[] faceImages;
    private Image[] backCrowImages;
    private int[] chosenTiles;
    private Sprite[] sprites;
    private int[] bubbleCooldowns;
    private String bubbleText;
    private int bubbleSeat;
    Sprite effect;
    private int effectFrame;
    Sprite[] sprites2;
    boolean dirty2;
    private Image[] cardDownImages;
    private Image[] cardUpImages;
    private Image[] buttonImages3;
    private Image tileFrame;
    private Image cardDownHighlight;
    private Image buttonImage;      // tile spritesheet, 34 tiles wide
    private Image[] backgrounds;
    private Image cursorImage;
    private Image cornerImage;
    private Image[] bottomImages;
    private Image[] cornerButtonsRight;
    private Image bottomImage;
    private int[][] anchors;
    private static final int[][] discardPositions = new int[4][2];
    private int[][] cornerPositions;
    private static final int[][] kongOffset;
    private int animationTick;
    private boolean bonusActive;
    private boolean canHu;
    private String statusText;
    private int menuX;
    private int bonusTicks;
    private int bonusReel;
    private byte actionCode;
    boolean messageShown;
    private int[][] handAnchor;
    private int beltX;
    private int beltY;
    private int[][] handRects;
    private int[][] meldRects;
    int lastAction;
    private static int[] fanThresholds;
    private int[] fanBonus;
    private static int iconBaseY;
    private int[][] fanRules;
    private static int frameCounter2;
    private static Image bgImage2;
    private static Image bgImage22;
    private static Image cachedImg;
    private static Image[] cachedCards;
    boolean dirty3;
    private Tile activePlayer;
    private boolean declared;
    private int declareCount;
    private int[] bestTimes;

    /**
     * Dispatches a key by menuState: 0 is normal play, 1 the four-button action panel, 2 the meld
     * chooser and 3 the candidate strip. The small codes 1 to 7 are handled alongside the matching
     * number keys, so both must stay in each case.
     */
    private void handleKey(int key) {
        switch (menuState) {
            case 0:
                if (MahjongTable.currentSeat == 1 && key == 6) {
                    lastDiscard = 0;
                    switchScreen((byte) 19);
                    return;
                }
                if (this.dirty && key == Canvas.KEY_NUM3) {
                    this.dirty = false;
                    this.declared = true;
                    this.activePlayer = null;
                    menuState = 1;
                    this.selection = 1;
                    return;
                }
                if (key == 7) {
                    menuCommand = 11;
                    switchScreen((byte) 6);
                    return;
                }
                if (key == Canvas.KEY_POUND) {
                    switchScreen((byte) 57);
                    return;
                }
                if (key == Canvas.KEY_STAR && gameMode == 1) {
                    actionCode = 0;
                    switchScreen((byte) 81);
                    return;
                }
                // Hand input is accepted only while the hand holds 3n+2 tiles, for example 14,
                // which means one tile still has to be discarded.
                if (menuOpen && deck.hand != null && deck.hand.size() % 3 == 2) {
                    switch (key) {
                        case 1:
                        case 2:
                        case Canvas.KEY_NUM2: // '2'
                        case Canvas.KEY_NUM8: // '8'
                            switchScreen((byte) 17);
                            return;
                        case 3:
                        case Canvas.KEY_NUM4: // '4'
                            moveSelection2(-1);
                            return;
                        case 4:
                        case Canvas.KEY_NUM6: // '6'
                            moveSelection2(1);
                            return;
                        case 5:
                        case Canvas.KEY_NUM5: // '5'
                            // While inputLocked is set the discard is ignored, but the key is
                            // still consumed.
                            if (!inputLocked) {
                                menuOpen = false;
                                dirty = false;
                                midlet.discardTile(selectedTile);
                                selectedTile = null;
                            }
                            return;
                        default:
                            return;
                    }
                }
                break;
            case 1:
                switch (key) {
                    case 3:
                    case Canvas.KEY_NUM4: // '4'
                        moveSelection(-1);
                        return;
                    case 4:
                    case Canvas.KEY_NUM6: // '6'
                        moveSelection(1);
                        return;
                    case 5:
                    case 6:
                    case Canvas.KEY_NUM5: // '5'
                        {
                            clearSelection();
                            // Copied first because selection is reset before performAction runs;
                            // the chosen index is passed as the argument.
                            int chosen = this.selection;
                            this.selection = 0;
                            performAction(chosen);
                            return;
                        }
                    // Key 7 always performs action 4, whatever is highlighted.
                    case 7:
                        clearSelection();
                        performAction(4);
                        return;
                    default:
                        return;
                }
            case 2:
                switch (key) {
                    case 1:
                    case Canvas.KEY_NUM8: // '8'
                        moveMeldCursor(-1);
                        return;
                    case 2:
                    case Canvas.KEY_NUM2: // '2'
                        moveMeldCursor(1);
                        return;
                    case 5:
                    case Canvas.KEY_NUM5: // '5'
                        effect = sprites2[0];
                        dirty2 = true;
                        menuState = 0;
                        lastMeldAction = 0;
                        // The highlighted group is sent first; only then are the claimed discard
                        // slot cleared and selection reset.
                        midlet.chooseMeld(meldGroups[this.selection]);
                        discards[cursorSlot] = null;
                        this.selection = 0;
                        return;
                    default:
                        return;
                }
            case 3:
                switch (key) {
                    case 3:
                    case Canvas.KEY_NUM4: // '4'
                        moveCursor(-1);
                        return;
                    case 4:
                    case Canvas.KEY_NUM6: // '6'
                        moveCursor(1);
                        return;
                    case 5:
                    case Canvas.KEY_NUM5: // '5'
                        menuState = 0;
                        candidates.removeAllElements();
                        // The midlet receives a 1-based index, so selection 0 is sent as 1.
                        midlet.chooseCandidate(this.selection + 1);
                        discards[cursorSlot] = null;
                        this.selection = 0;
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    private void redraw(Graphics graphics) {
        paintTable2(graphics);
    }

    // draws a number right-aligned at x, vertically centred on y, using a strip of ten digit images
    private static void drawNumber(Graphics graphics, int value, int x, int y, Image image) {
        // The value must be non-negative, because a minus sign would reach parseInt as "-" and
        // throw. The image must hold exactly ten equal digit cells.
        String s = Integer.toString(value);
        int totalWidth = s.length();
        int digitWidth = image.getWidth() / 10;
        int digitHeight = image.getHeight();
        // For value 305 and a 100 px strip, digitWidth is 10 and startX is x - 30, so the last
        // digit ends at x.
        int startX = x - digitWidth * totalWidth;

        for (int i = 0; i < totalWidth; i++) {
            int digit = Integer.parseInt(String.valueOf(s.charAt(i)));
            int srcX = digit * digitWidth;
            GraphicsUtil.drawTransformed(graphics, image, srcX, 0, digitWidth, digitHeight, 0, startX + i * digitWidth, y - digitHeight / 2);
        }
    }

    /**
     * Paints the whole table each frame, back to front: background, characters, foreground, score
     * corners, other seats, discards, own hand and melds, then overlays. The coordinates assume a
     * 240x320 screen.
     */
    private void paintTable2(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(backgrounds[0], 0, 0, 0);
        final int[] frameCounter = new int[3];
        for (int i = 0; i < 3; ++i) {
            // Character 0 takes its animations from index 6 upward. bubbleCooldowns picks the
            // animation, so changing it swaps what each character plays.
            frameCounter[i] = animationTick % sprites[i].animations[(i == 0 ? 6 : 0) + bubbleCooldowns[i]].frameCount;
        }
        if (bonusActive) {
            // While a bonus runs, the chosen character follows bonusTicks instead of the shared
            // animationTick.
            frameCounter[bonusReel] = bonusTicks % sprites[bonusReel].animations[(bonusReel == 0 ? 6 : 0) + bubbleCooldowns[bonusReel]].frameCount;
        }
        for (int i = 0; i < 3; i++) {
            sprites[i].drawFrame(graphics, sprites[i].animations[(i == 0 ? 6 : 0) + bubbleCooldowns[i]].frames[frameCounter[i]], characterPositions[i][0], characterPositions[i][1]);
        }
        graphics.drawImage(backgrounds[1], 0, 320 - backgrounds[1].getHeight(), 0);
        graphics.drawImage(cornerImage, 0, 0, 0);
        graphics.drawImage(cornerImage, (240 - cornerImage.getWidth()) / 2, 0, 0);
        graphics.drawImage(cornerImage, 240 - cornerImage.getWidth(), 0, 0);
        graphics.drawImage(cornerImage, (240 - cornerImage.getWidth()) / 2, 320 - cornerImage.getHeight(), 0);
        if (gameMode == 1) {
            // gameMode 1 shows the four stakes. Every other mode shows the score row selected by
            // scoreSet, and both use the same corner layout.
            drawNumber(graphics, midlet.stakes[0], 140, 320 - cornerImage.getHeight() / 2, cursorImage);
            drawNumber(graphics, midlet.stakes[1], cornerImage.getWidth() / 2 + 20, cornerImage.getHeight() / 2, cursorImage);
            drawNumber(graphics, midlet.stakes[2], 140, cornerImage.getHeight() / 2, cursorImage);
            drawNumber(graphics, midlet.stakes[3], 240 - cornerImage.getWidth() / 2 + 20, cornerImage.getHeight() / 2, cursorImage);
        } else {
            drawNumber(graphics, midlet.scores[scoreSet][0], 140, 320 - cornerImage.getHeight() / 2, cursorImage);
            drawNumber(graphics, midlet.scores[scoreSet][1], cornerImage.getWidth() / 2 + 20, cornerImage.getHeight() / 2, cursorImage);
            drawNumber(graphics, midlet.scores[scoreSet][2], 140, cornerImage.getHeight() / 2, cursorImage);
            drawNumber(graphics, midlet.scores[scoreSet][3], 240 - cornerImage.getWidth() / 2 + 20, cornerImage.getHeight() / 2, cursorImage);
        }
        // dealer is 1-based, so it must lie in 1..4 to index cornerPositions.
        graphics.drawImage(bottomImage, cornerPositions[midlet.dealer - 1][0], cornerPositions[midlet.dealer - 1][1], 0);
        if (canHu) {
            // translucent strip behind the status text
            int height = fontHeight + 4;
            int width = 240;
            // Alpha 0x55 over black. drawRGB is told to process alpha, so the strip darkens the
            // table rather than covering it.
            int colorWithAlpha = 0x55000000;
            // A new 240 x (fontHeight + 4) buffer is built on every frame that shows the strip.
            int[] rgbData = new int[width * height];
            for (int i = 0; i < rgbData.length; i++) {
                rgbData[i] = colorWithAlpha;
            }
            int x = 0;
            int y = 40;
            graphics.drawRGB(rgbData, 0, width, x, y, width, height, true);
            graphics.setColor(0xffffff);
            graphics.drawString(statusText, menuX, 42, 0);
            graphics.setColor(0);
        }
        PieceList[] hands = midlet.game.hands;
        // concealed hands of the other three seats
        for (int i = 1; i < 4; i++) {
            int cursor = anchors[i][0];
            int verticalOffset = anchors[i][1];
            // The number of melds already laid down decides both how many meld images are drawn
            // and how many concealed-hand images remain.
            int length = deck.melds[i].size();
            for (int i3 = 0; i3 < length; i3++) {
                switch (i) {
                case 1:
                    graphics.drawImage(leftCrowImages[5], cursor - 20, verticalOffset, 0);
                    cursor += leftCrowImages[5].getWidth() / 2;
                    break;
                case 2:
                    // The opposite seat draws three tile backs per meld, stepping leftward.
                    for (int i5 = 0; i5 < 3; i5++) {
                        graphics.drawImage(backCrowImages[1], cursor, verticalOffset, 0);
                        cursor -= backCrowImages[1].getWidth();
                    }
                    break;
                case 3:
                    graphics.drawImage(faceImages[5], cursor + 15, verticalOffset, 0);
                    cursor -= faceImages[5].getWidth() / 2;
                    break;
                default:
                    break;
                }
            }
            switch (i) {
                case 1:
                    // Seats 1 and 3 show at most five concealed groups; with five or more melds
                    // none are drawn.
                    for (int j = 0; j < 5 - length; j++) {
                        graphics.drawImage(leftCrowImages[4 - j], handRects[j][0], handRects[j][1], 20);
                    }
                    break;
                case 2:
                    // The opposite seat's backs are counted from its real hand size and drawn at
                    // fixed positions from right to left.
                    for (int j = hands[2].size() - 1; j >= 0; j--) {
                        graphics.drawImage(backCrowImages[0], 54 + backCrowImages[0].getWidth() * j, 188, 0);
                    }
                    break;
                case 3:
                    for (int j = 0; j < 5 - length; j++) {
                        graphics.drawImage(faceImages[4 - j], meldRects[j][0], meldRects[j][1], 20);
                    }
                    break;
                default:
                    break;
            }
        }
        for (int i = 0; i < discards.length; i++) {
            if (discards[i] != null) {
                graphics.drawImage(cardDownHighlight, discardPositions[i][0], discardPositions[i][1], 0);
                // The tile sheet holds 34 equal cells, one per face. With a 680 px sheet each cell
                // is 20 px wide and face 3 starts at x 60.
                GraphicsUtil.drawTransformed(graphics, buttonImage, discards[i].face * buttonImage.getWidth() / 34, 0, buttonImage.getWidth() / 34, buttonImage.getHeight(), 0, discardPositions[i][0] + 2, discardPositions[i][1] + 2);
            }
        }
        // self hand
        int total = deck.hand.size();
        // With 3n+2 tiles the last element is the fresh draw, drawn 22 px right of the anchor
        // apart from the rest.
        if (total % 3 == 2) {
            Tile lastTile = (Tile) deck.hand.lastElement();
            // Screens 60, 61 and 63 show the drawn tile as a plain face-up image instead of
            // through drawTile. For the rest of the hand, only screens 60 and 61 do this.
            if (currentScreen != 60 && currentScreen != 61 && currentScreen != 63) {
                drawTile(graphics, lastTile, handAnchor[0][0] + 15 + 7, handAnchor[0][1], false, true, 5);
            } else {
                graphics.drawImage(cardUpImages[lastTile.face], handAnchor[0][0] + 15 + 7, handAnchor[0][1], 0);
            }
        }
        int remaining = (total % 3 == 2) ? total - 1 : total;
        int x = handAnchor[0][0];
        int y = handAnchor[0][1];
        // Tiles are drawn right to left, 15 px apart, so the anchor marks the rightmost tile.
        for (int i7 = remaining - 1; i7 >= 0; i7--) {
            final Tile tile = (Tile) deck.hand.elementAt(i7);
            if (tile != null) {
                if (currentScreen != 60 && currentScreen != 61) {
                    drawTile(graphics, tile, x, y, false, true, 5);
                } else {
                    graphics.drawImage(cardUpImages[tile.face], x, y, 0);
                }
            }
            x -= 15;
        }
        // self melds
        x = anchors[0][0];
        y = anchors[0][1];
        for (int i7 = 0; i7 < deck.melds[0].size(); i7++) {
            final Vector vec = (Vector) deck.melds[0].elementAt(i7);
            int i2 = 0;
            // Exactly three tiles are drawn per meld, so every meld must hold at least three. A
            // four-tile meld gets its second tile drawn again on top, shifted by kongOffset.
            do {
                final Tile tile = (Tile) vec.elementAt(i2);
                drawTile(graphics, tile, x, y, true, false, 5);
                if (vec.size() % 3 == 1 && i2 == 1) {
                    drawTile(graphics, tile, x + kongOffset[0][0], y + kongOffset[0][1], true, false, 5);
                }
                // x keeps advancing across melds, so all melds form one row.
                x += 15;
            } while (++i2 < 3);
        }
        // overlay widgets
        graphics.setClip(0, 0, 240, 320);
        int overlayX = beltX;
        int overlayY = beltY;
        switch (menuState) {
            case 1:
                {
                    // The panel is centred on screen. The button sheet has two cells, normal and
                    // highlighted, and each label sheet has four, one per button.
                    int panelX = (240 - buttonImages3[0].getWidth()) / 2;
                    int panelY = (320 - buttonImages3[0].getHeight()) / 2;
                    int panelWidth = buttonImages3[0].getWidth();
                    int panelHeight = buttonImages3[0].getHeight();
                    int labelWidth = buttonImages3[1].getWidth() / 4;
                    int labelHeight = buttonImages3[1].getHeight();
                    int buttonWidth = buttonImages3[3].getWidth() / 2;
                    int buttonHeight = buttonImages3[3].getHeight();
                    graphics.drawImage(buttonImages3[0], panelX, panelY, 0);
                    // top, bottom, right and left buttons around the panel
                    int[][] labelPositions = {{(240 - labelWidth) / 2, panelY + (buttonHeight - labelHeight) / 2},
                            {(240 - labelWidth) / 2, panelY + panelHeight - (buttonHeight + labelHeight) / 2},
                            {panelX + panelWidth - (buttonWidth + labelWidth) / 2, (320 - labelHeight) / 2},
                            {panelX + (buttonWidth - labelWidth) / 2, (320 - labelHeight) / 2}};
                    int[][] buttonPositions = {{(240 - buttonWidth) / 2, panelY},
                            {(240 - buttonWidth) / 2, panelY + panelHeight - buttonHeight},
                            {panelX + panelWidth - buttonWidth, (320 - buttonHeight) / 2}, {panelX, (320 - buttonHeight) / 2}};
                    for (int k = 0; k < 4; k++) {
                        // Disabled buttons show only the label from buttonImages3[1]. Enabled ones
                        // get the button plus the label from buttonImages3[2].
                        if (autoPlay[k]) {
                            if (k == selection) {
                                GraphicsUtil.drawTransformed(graphics, buttonImages3[3], buttonWidth, 0, buttonWidth, buttonHeight, 0, buttonPositions[k][0], buttonPositions[k][1]);
                            } else {
                                GraphicsUtil.drawTransformed(graphics, buttonImages3[3], 0, 0, buttonWidth, buttonHeight, 0, buttonPositions[k][0], buttonPositions[k][1]);
                            }
                            GraphicsUtil.drawTransformed(graphics, buttonImages3[2], labelWidth * k, 0, labelWidth, labelHeight, 0, labelPositions[k][0], labelPositions[k][1]);
                        } else {
                            GraphicsUtil.drawTransformed(graphics, buttonImages3[1], labelWidth * k, 0, labelWidth, labelHeight, 0, labelPositions[k][0], labelPositions[k][1]);
                        }
                    }
                    int frameX = (240 - tileFrame.getWidth()) / 2;
                    int frameY = (320 - tileFrame.getHeight()) / 2;
                    // Picks the tile shown in the centre frame. When declared is set and
                    // declareCount is at most 1, activePlayer keeps its previous value.
                    if (autoPlay[0]) {
                        if (MahjongTable.currentSeat == 1) {
                            // When currentSeat is 1 the player's own last tile is shown; otherwise
                            // the pending discard is shown.
                            activePlayer = (Tile) deck.hand.elementAt(deck.hand.size() - 1);
                        } else {
                            activePlayer = discards[cursorSlot];
                        }
                    } else if (!declared) {
                        if (discards[cursorSlot] != null) {
                            activePlayer = discards[cursorSlot];
                        } else {
                            activePlayer = (Tile) deck.hand.elementAt(deck.hand.size() - 1);
                        }
                    } else if (declareCount > 1) {
                        activePlayer = null;
                    }
                    if (activePlayer != null) {
                        graphics.drawImage(tileFrame, frameX, frameY, 20);
                        GraphicsUtil.drawTransformed(graphics, buttonImage, activePlayer.face * buttonImage.getWidth() / 34, 0, buttonImage.getWidth() / 34,
                                buttonImage.getHeight(), 0, frameX + 3, frameY + 9);
                    }
                    break;
                }
            case 2:
                {
                    int rowY = 100;
                    drawPanel(graphics, 70, 100, 100, 100, 1068414);
                    // Rows are 22 px apart even for null groups, so each group keeps its row by
                    // index. Elements 1 and 2 sit side by side, and element 0 is drawn apart at x
                    // 135.
                    for (int k = 0; k < meldGroups.length; k++) {
                        if (meldGroups[k] != null) {
                            if (k == selection) {
                                graphics.setColor(15331830);
                                graphics.fillRect(75, rowY + 14, 90, 22);
                            }
                            for (int j = 0; j < 2; j++) {
                                graphics.drawImage(cardDownImages[meldGroups[k][j + 1].face], 90 + j * 15, rowY + 15, 0);
                            }
                            graphics.drawImage(cardDownImages[meldGroups[k][0].face], 135, rowY + 15, 0);
                        }
                        rowY += 22;
                    }
                    break;
                }
            case 3:
                {
                    final int total2 = candidates.size();
                    overlayX += 4;
                    overlayY -= 4;
                    for (int i9 = 0; i9 < total2; i9++) {
                        Tile tile = (Tile) candidates.elementAt(i9);
                        drawTile(graphics, tile, overlayX, overlayY, false, false, 5);
                        overlayX += 15;
                    }
                    // The cursor follows selection across the 15 px candidate cells and animates
                    // with tick.
                    cursorSprite.drawFrame(graphics, cursorSprite.animations[0].frames[tick % cursorSprite.animations[0].frameCount], beltX + 5 + 15 * selection, beltY - 10);
                    break;
                }
            default:
                break;
        }
        graphics.setClip(0, 0, 240, 320);
        if (dirty) {
            GraphicsUtil.drawOutlinedString(graphics, hintText, 120 - font.stringWidth(hintText) / 2, 160, 0xffff00, 0x000000);
            // The hint's on-screen position is stored in bestTimes[0] and bestTimes[1].
            bestTimes[0] = 120 - font.stringWidth(hintText) / 2;
            bestTimes[1] = 160;
        }
        if (dirty3) {
            sprites2[3].drawFrame(graphics, sprites2[3].animations[0].frames[lastAction], 120, 230);
            // The animation advances one frame every second tick and stops at the last frame. From
            // then on, sprites2[4] loops on top.
            if (lastAction < sprites2[3].animations[0].frameCount - 1 && tick % 2 == 0) {
                ++lastAction;
            }
            if (lastAction == sprites2[3].animations[0].frameCount - 1) {
                sprites2[4].drawFrame(graphics, sprites2[4].animations[0].frames[tick % sprites2[4].animations[0].frameCount], 120, 230);
            }
        }
        if (dirty2) {
            // Once effectFrame passes the end, the last frame is held.
            effect.drawFrame(graphics, effect.animations[0].frames[effectFrame >= effect.animations[0].frameCount ? (effect.animations[0].frameCount - 1) : effectFrame], 110, 230);
        }
        // handState 1, 2 and 4 fill one line per character. Any other value below 5 leaves every
        // line null, so nothing is shown. discardCount is a 1-based character index, and the
        // matching character gets its own line variant and animation.
        if (handState > 0) {
            x = handState;
            final String[] str = new String[3];
            switch (x) {
            case 1:
                for (int i2 = 0; i2 < 3; i2++) {
                    str[i2] = StringUtil.chiStrings[chosenTiles[i2]][discardCount == i2 + 1 ? 2 : 0];
                }
                for (int i2 = 0; i2 < 3; i2++) {
                    bubbleCooldowns[i2] = discardCount - 1 == i2 ? 4 : 3;
                }
                break;
            case 2:
                for (int i2 = 0; i2 < 3; i2++) {
                    str[i2] = (discardCount - 1 == i2) ? null : StringUtil.chiStrings[chosenTiles[i2]][1];
                }
                for (int i2 = 0; i2 < 3; i2++) {
                    bubbleCooldowns[i2] = discardCount - 1 == i2 ? 2 : 1;
                }
                break;
            case 4:
                for (int i2 = 0; i2 < 3; i2++) {
                    str[i2] = StringUtil.chiStrings[chosenTiles[i2]][3];
                }
                for (int i2 = 0; i2 < 3; i2++) {
                    bubbleCooldowns[i2] = 1;
                }
                break;
            default:
                break;
            }
            if (x < 5) {
                // each seat speaks in turn for 15 ticks; empty lines are skipped
                if (actionCount < 15) {
                    if (str[0] != null && !str[0].equals("")) {
                        drawMessage(graphics, characterNames[chosenTiles[0]] + "\uff1a" + str[0], 1, null);
                    } else {
                        actionCount += 15;
                    }
                } else if (actionCount < 30) {
                    if (str[1] != null && !str[1].equals("")) {
                        drawMessage(graphics, characterNames[chosenTiles[1]] + "\uff1a" + str[1], 2, null);
                    } else {
                        actionCount += 15;
                    }
                } else if (actionCount < 45) {
                    if (str[2] != null && !str[2].equals("")) {
                        drawMessage(graphics, characterNames[chosenTiles[2]] + "\uff1a" + str[2], 3, null);
                    } else {
                        actionCount += 15;
                    }
                }
            }
            // From 5 upward a single bubble is shown, with bubbleText for bubbleSeat.
            if (x >= 5) {
                drawMessage(graphics, characterNames[chosenTiles[bubbleSeat]] + "\uff1a" + bubbleText, bubbleSeat + 1, null);
            }
        }
        // Painting ends here while the action panel is open, so the bottom buttons never show over
        // it.
        if (menuState == 1) {
            drawBottomRight(graphics, bannerImages[5]);
            return;
        }
        // The bottom buttons are hidden on screens 79 and 81.
        if (currentScreen != 81 && currentScreen != 79 && messageShown) {
            graphics.drawImage(bottomImages[1], 2, 320 - bottomImages[1].getHeight(), 0);
            graphics.drawImage(bottomImages[0], 15, 320 - bottomImages[0].getHeight() - 2, 0);
            graphics.drawImage(cornerButtonsRight[1], 240 - cornerButtonsRight[1].getWidth() - 2, 320 - bottomImages[1].getHeight(), 0);
            graphics.drawImage(cornerButtonsRight[0], 240 - cornerButtonsRight[1].getWidth() - 20, 320 - bottomImages[0].getHeight() - 2, 0);
        }
    }

    /**
     * Returns null when the image cannot be loaded, so callers get null rather than an exception.
     */
    private static Image loadImage2(String path) {
        Image dd = null;
        try {
            dd = Image.createImage(path);
        } catch (Exception ex) {
            System.out.println("CGame createImage---->" + path + "----->Exception");
        }
        return dd;
    }

    private void paintIcons(Graphics graphics) {
        graphics.setClip(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
        graphics.drawImage(cachedImg, (240 - cachedImg.getWidth()) / 2, (320 - cachedImg.getHeight()) / 2, 0);
        for (int i = 0; i < 3; i++) {
            // Each fanRules row holds three pairs, with the type at 2i and the value at 2i+1. Type
            // -1 leaves the slot empty.
            if (fanRules[frameCounter2][i << 1] != -1) {
                int x = fanThresholds[i];
                // Types 3 and 4 move the icon to the first and third column.
                if (fanRules[frameCounter2][i << 1] == 3) {
                    x = fanThresholds[0];
                } else if (fanRules[frameCounter2][i << 1] == 4) {
                    x = fanThresholds[2];
                }
                // Type 5 picks one of three images by matching the value against fanBonus; if
                // nothing matches, nothing is drawn.
                if (fanRules[frameCounter2][i << 1] == 5) {
                    int[] offs = new int[3];
                    offs[1] = -1;
                    offs[2] = -1;
                    if (fanRules[frameCounter2][(i << 1) + 1] == fanBonus[0]) {
                        // Anchor 17 is HCENTER|TOP, and the 3 used below is HCENTER|VCENTER.
                        graphics.drawImage(bgImage2, x + offs[i], iconBaseY + 55, 17);
                    } else if (fanRules[frameCounter2][(i << 1) + 1] == fanBonus[1]) {
                        graphics.drawImage(cachedCards[fanRules[frameCounter2][i << 1]], x, iconBaseY + 28 + 55, 3);
                    } else if (fanRules[frameCounter2][(i << 1) + 1] == fanBonus[2]) {
                        graphics.drawImage(bgImage22, x + offs[i], iconBaseY + 55, 17);
                    }
                } else {
                    // All other types use the value as a vertical offset from the icon baseline.
                    graphics.drawImage(cachedCards[fanRules[frameCounter2][i << 1]], x, fanRules[frameCounter2][(i << 1) + 1] + iconBaseY + 28 + 55, 3);
                }
            }
        }
    }
}

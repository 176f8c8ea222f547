package com.solmevo.client;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Fonts;
import unnamed.Frame;
import unnamed.GraphicsUtil;
import unnamed.MidiPlayer;
import unnamed.Region;
import unnamed.Sprite;

/**
 * Main game canvas. paint picks what to draw from the static currentScreen, and every layout uses
 * fixed coordinates for a 240x320 screen.
 */
public final class MahjongCanvas extends Canvas implements GameListener, Runnable {
   /**
    * One entry per character, indexed by charIndex.
    */
   private byte[] cardSeq = new byte[12];
   private byte mode = 1;
   private static final Font font = Fonts.font;
   private int fontHeight = font.getHeight();
   private int dialogState = 1;
   /**
    * x, y pairs for the three table buttons, in the order of buttonSprites.
    */
   private int[][] buttonCoords = {{20, 260}, {95, 245}, {210, 260}};
   private int[][] charStats;
   byte[] buffer;
   private Sprite cursorSprite;
   private MidiPlayer menuMusic;
   private Image[] moreImages;
   private Image bottomBar;
   private Image[] helpTitleImgs;
   private Image[] menuBarImages;
   private Image menuItemsImage;
   private static byte menuIndex = 0;
   private Sprite arrowSprite;
   private Sprite[] dropSprites;
   private boolean soundOn;
   private Image soundTitle;
   private Image[] loadingImages;
   private Sprite speakerSprite;
   private Image startMenuImage;
   private Sprite portraitSprite;
   private Image[] selectImages;
   private Image[] starImages;
   private Image checkImage;
   private boolean wonMatch;
   private Image textTitle;
   private byte[] revealed;
   private byte[] chosen;
   private byte[] selectedFlags;
   private Sprite[] actorSprites;
   int resultPhase;
   private Image[] rankImages;
   private Image arrowImage;
   private Image background;
   private Image aboutTitle;
   private Image[] pauseMenuImages;
   private Image[] softKeyImages;
   private int[] panelRgb;
   private byte pauseMenuIndex;
   private int frameCounter;
   public boolean ready;
   private static byte currentScreen = 0;
   private MahjongMidlet midlet;
   private Player player;
   Tile[] tiles;
   private int[] overlayRgb;
   private Image[] tileBackImages;
   private Sprite[] buttonSprites;
   Sprite[] sprites;
   boolean active;
   private Image[] resultImages;
   private Image[] tileImages;
   private Image[] tableBackgrounds;
   private Image[] promptFrames;
   private Image[] promptImages;
   private boolean showMoreBack;
   private boolean soundPreference;
   private int dropY;
   private int bounce;
   private int startMenuIndex;
   private String[] lines;
   private int scrollStart;
   private int scrollCount;
   private byte chosenCount;
   private byte charIndex;
   private int rankIndex;
   private byte underlayScreen;
   private byte specialPrompt;
   int scriptIndex;
   private int dialogType;
   private int dialogSpeaker;
   private String dialogText;
   private String[][] script;
   private String[] messageLines;
   private int tileCursor;
   private int cursorIndex;
   private int targetPlayer;
   private Image claimImage;
   private PieceList pieceList;
   private int[][] claimPositions;
   private String[] noticeLines;
   boolean showSoftKeys;
   private int cursor2;
   private int[] actorIds;
   private int helpPage;
   private int[][] handAnchor;
   private int[][] fadeSteps;
   private static int fadeStep;
   private static Image fadeImage1;
   private static Image fadeImage2;
   private static boolean fading;
   private int fadeCounter;
   private static Image logoImage;
   private static Image[] logoFrames;
   private int actorCount;
   private int[] actorX;
   private int[] actorY;
   private int[] actorVisible;
   private int[] actorFrame;
   private int[] pauseMenuOrigin;

   public final void paint(Graphics graphics) {
      graphics.setFont(font);
      switch (currentScreen) {
         case 0:
            drawSplash(graphics);
            return;
         case 1: {
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(background, 0, 0, 0);
            int x = (240 - menuItemsImage.getWidth()) / 2;
            graphics.drawImage(menuBarImages[0], (240 - menuBarImages[0].getWidth()) / 2, 260, 0);
            // The arrows flank the menu strip: the left one 46 px before it, the right one 23 px
            // past its end.
            arrowSprite.drawFrame(graphics, arrowSprite.animations[0].frames[frameCounter % arrowSprite.animations[0].frameCount],
                  x - 16 - 30, 275);
            arrowSprite.drawFrame(graphics, arrowSprite.animations[1].frames[frameCounter % arrowSprite.animations[0].frameCount],
                  x + menuItemsImage.getWidth() + 23, 275);
            // menuItemsImage holds seven equal rows and menuIndex picks one. For example, a 140 px
            // image gives 20 px rows.
            GraphicsUtil.drawStripFrame(graphics, menuItemsImage, menuIndex, menuItemsImage.getWidth(),
                  menuItemsImage.getHeight() / 7, 0, x - 4, 275);
            if (dialogState > 0) {
               // -268435457 is 0xEFFFFFFF. The other box colours used are 0xDFFFFFFF (-536870913)
               // and 0xBFFFFFFF (-1073741825).
               drawBox(graphics, 40, 100, 160, 65, -268435457, -1);
               drawCentered(graphics, "剧情模式已完成", 120);
            }
            return;
         }
         case 2:
            drawIntro(graphics);
            return;
         case 3:
            drawBox(graphics, 30, 130, 180, 60, -268435457, 0);
            drawCentered(graphics, "是否进行教程", 150);
            return;
         case 4:
            drawStageSelect(graphics);
            return;
         case 6:
            drawStage(graphics);
            return;
         case 8:
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(tableBackgrounds[0], 0, 0, 0);
            buttonSprites[0].drawFrame(graphics, buttonSprites[0].animations[6].frames[0], buttonCoords[0][0], buttonCoords[0][1]);
            buttonSprites[1].drawFrame(graphics, buttonSprites[1].animations[0].frames[0], buttonCoords[1][0], buttonCoords[1][1]);
            buttonSprites[2].drawFrame(graphics, buttonSprites[2].animations[0].frames[0], buttonCoords[2][0], buttonCoords[2][1]);
            graphics.drawImage(tableBackgrounds[1], 0, 320 - tableBackgrounds[1].getHeight(), 0);
            drawBox(graphics, 30, 130, 180, 60, -536870913, 0);
            drawCentered(graphics, "是否使用特殊牌", 150);
            return;
         case 9:
            return;
         case 10:
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(16777215);
            // Twice the width of one wide glyph measures the two-character label. With a 12 px
            // glyph, "暂停" starts at (240 - 24) / 2 = 108 and "继续" at 216, flush right.
            graphics.drawString("暂停", (240 - (font.stringWidth("王") << 1)) / 2, 150, 0);
            graphics.drawString("继续", 240 - (font.stringWidth("王") << 1), 295, 0);
            return;
         case 11:
            drawGameMenu(graphics);
            break;
         case 12: {
            // help pages; every page after the first also shows example hands
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(background, 0, 0, 0);
            graphics.drawImage(helpTitleImgs[helpPage == 0 ? 0 : 1],
                  (240 - helpTitleImgs[helpPage == 0 ? 0 : 1].getWidth()) / 2, 5, 0);
            drawBox(graphics, 20, 40, 200, 210, -1073741825, 1);
            graphics.setColor(0);
            // Seven text lines per page, for example page 2 uses helpText[14] to helpText[20].
            for (int line = 0; line < 7; line++) {
               graphics.drawString(GameListener.helpText[helpPage * 7 + line], 40, 60 + line * 24, 0);
            }
            if (helpPage > 0) {
               int handCount;
               // Page 3 shows two hands and the other pages three. helpHands still reserves three
               // rows per page, indexed (helpPage - 1) * 3 + hand.
               if (helpPage == 3) {
                  handCount = 2;
               } else {
                  handCount = 3;
               }
               for (int hand = 0; hand < handCount; hand++) {
                  // Each hand starts right after the label on text line hand * 2. It is 48 px (two
                  // 24 px lines) below the previous hand, matching that label's row.
                  int x = 40 + font.stringWidth(GameListener.helpText[helpPage * 7 + (hand << 1)]);
                  int y = 60 + hand * 48;
                  // Tiles 0 to 4 follow the label. The row then wraps to x 40, 22 px lower, for
                  // tiles 5 to 13. Tile 13 gets an extra 7 px gap, so it is drawn at 40 + 8 * 15 +
                  // 7 = 167.
                  for (int tile = 0; tile < 14; tile++) {
                     if (tile == 13) {
                        x += 7;
                     }
                     graphics.drawImage(tileImages[GameListener.helpHands[(helpPage - 1) * 3 + hand][tile]], x, y, 0);
                     x += 15;
                     if (tile == 4) {
                        x = 40;
                        y += 22;
                     }
                  }
               }
               return;
            }
            return;
         }
         case 13:
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(0);
            graphics.drawImage(background, 0, 0, 0);
            graphics.drawImage(aboutTitle, (240 - aboutTitle.getWidth()) / 2, 5, 0);
            drawBox(graphics, 30, 40, 180, 210, -1073741825, -1);
            drawCentered(graphics, "示例游戏", 60);
            drawCentered(graphics, "工作室", 82);
            drawCentered(graphics, "游戏名称:", 104);
            drawCentered(graphics, "美女雀圣-鸿运当头", 126);
            drawCentered(graphics, "客服电话：", 148);
            drawCentered(graphics, "000000000000", 170);
            drawCentered(graphics, "客服邮箱：service", 192);
            drawCentered(graphics, "@game.example", 214);
            drawRightSoftKey(graphics, softKeyImages[7]);
            return;
         case 14:
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(background, 0, 0, 0);
            graphics.drawImage(soundTitle, (240 - soundTitle.getWidth()) / 2, 5, 0);
            drawBox(graphics, 30, 40, 180, 210, -1073741825, -1);
            graphics.setColor(0);
            if (soundOn) {
               drawCentered(graphics, "声音 开", 110);
            } else {
               drawCentered(graphics, "声音 关", 110);
            }
            drawRightSoftKey(graphics, softKeyImages[7]);
            return;
         case 15:
            drawOptions(graphics);
            return;
         case 17:
            drawRecords(graphics);
            return;
         case 18:
            if (!showMoreBack) {
               if (moreImages[1] == null) {
                  try {
                     // A failed load is ignored and leaves the slot null, so the next paint tries
                     // again.
                     moreImages[1] = Image.createImage("/logo/moreStr.png");
                  } catch (IOException ignored) {}
               }
               graphics.setColor(0);
               graphics.fillRect(0, 0, 240, 320);
               // The strip image is shown through narrow clips, so each call reveals one slice.
               // For example, clip (80, 160, 80, 12) with the image at (26, 142) shows its pixels
               // x 54 to 133, y 18 to 29.
               graphics.setClip(80, 160, 80, 12);
               graphics.drawImage(moreImages[1], 26, 142, 0);
               graphics.setClip(0, 306, 12, 12);
               graphics.drawImage(moreImages[1], -72, 216, 0);
               graphics.setClip(228, 306, 12, 12);
               graphics.drawImage(moreImages[1], 144, 216, 0);
               break;
            }
            if (moreImages[0] == null || moreImages[1] == null) {
               try {
                  moreImages[0] = Image.createImage("/logo/moreBack.png");
                  moreImages[1] = Image.createImage("/logo/moreStr.png");
               } catch (IOException ignored) {}
               graphics.setClip(0, 0, 240, 320);
               graphics.drawImage(moreImages[0], 0, 0, 0);
               graphics.setClip(80, 160, 80, 48);
               graphics.drawImage(moreImages[1], 26, 124, 0);
               graphics.setClip(0, 306, 24, 12);
               graphics.drawImage(moreImages[1], 0, 216, 0);
               graphics.setClip(216, 306, 24, 12);
               graphics.drawImage(moreImages[1], 168, 216, 0);
            }
            return;
         case 19: {
            drawGame(graphics);
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(0);
            // The four pause items stack upward from 23 px above the bottom, each image height
            // plus 2 px. For example, with 30 px items, top = 320 - 128 - 23 = 169.
            int top = 320 - ((pauseMenuImages[0].getHeight() + 2) << 2) - 23;
            int width = pauseMenuImages[0].getWidth();
            int height = pauseMenuImages[0].getHeight();
            int labelWidth = pauseMenuImages[2].getWidth();
            int labelHeight = pauseMenuImages[2].getHeight();
            for (int item = 0; item < 4; item++) {
               if (pauseMenuIndex == item) {
                  graphics.drawImage(pauseMenuImages[1], 2, top + item * (height + 2), 0);
                  // The label image is a strip of four equal rows, one per item. The selected item
                  // uses the highlighted pair of images [1] and [3].
                  GraphicsUtil.drawTransformed(graphics, pauseMenuImages[3], 0, labelHeight / 4 * item, labelWidth, labelHeight / 4, 0,
                        2 + (width - labelWidth) / 2, top + item * (height + 2) + (height - labelHeight / 4) / 2);
               } else {
                  graphics.drawImage(pauseMenuImages[0], 2, top + item * (height + 2), 0);
                  GraphicsUtil.drawTransformed(graphics, pauseMenuImages[2], 0, labelHeight / 4 * item, labelWidth, labelHeight / 4, 0,
                        2 + (width - labelWidth) / 2, top + item * (height + 2) + (height - labelHeight / 4) / 2);
               }
            }
            // The menu position is only known after this layout, so it is stored on every paint.
            pauseMenuOrigin[0] = 2;
            pauseMenuOrigin[1] = top;
            return;
         }
         case 29:
            graphics.drawImage(background, 0, 0, 0);
            for (int actor = 0; actor < actorCount; actor++) {
               if (actorVisible[actor] == 1) {
                  actorSprites[actorIds[actor]].drawFrame(graphics,
                        actorSprites[actorIds[actor]].animations[0].frames[actorFrame[actor]], actorX[actor], actorY[actor]);
               }
            }
            if (dialogType == 1) {
               drawSpeech(graphics, dialogText, dialogSpeaker, speakerSprite);
               break;
            }
            if (dialogType == 21) {
               // The box grows 24 px per line on top of a 50 px base.
               drawBox(graphics, 5, 30, 230, 50 + messageLines.length * 24, -268435457, -1);
               for (int line = 0; line < messageLines.length; line++) {
                  drawCentered(graphics, messageLines[line], 55 + line * 24);
               }
               return;
            }
            return;
         case 31: {
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(background, 0, 0, 0);
            int lastFrame = dropSprites[1].animations[2].frameCount;
            // falls until y 150, then bounces with a shrinking amplitude
            if (dropY <= 150) {
               dropY += 10;
            } else {
               dropY += bounce;
               bounce = -bounce;
               if (bounce < 0) {
                  bounce += 2;
               }
            }
            dropSprites[1].drawFrame(graphics, dropSprites[1].animations[2].frames[lastFrame - 1], 120, 120);
            dropSprites[0].drawFrame(graphics, dropSprites[0].animations[0].frames[frameCounter % dropSprites[0].animations[0].frameCount], 120, dropY);
            return;
         }
         case 44:
            if (fading) {
               // fadeStep is static and advances once per paint. The fade stops on the
               // second-to-last fadeSteps entry and the counter is cleared for the black-screen
               // phase below.
               if (++fadeStep >= fadeSteps.length - 1) {
                  fading = false;
                  fadeCounter = 0;
               }
               drawLogo(graphics);
               break;
            }
            graphics.setColor(0);
            graphics.fillRect(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
            drawLogo(graphics);
            fadeCounter++;
            // The counter restarts at 0 when the fade ends, so the logo is shown on two more
            // paints (counter 1, then 2) before its images are released.
            if (fadeCounter > 1) {
               // logo done: release its images and go to the main menu
               fadeCounter = 0;
               logoImage = null;
               for (int i = 0; i < logoFrames.length; i++) {
                  if (logoFrames[i] != null) {
                     logoFrames[i] = null;
                  }
               }
               fadeImage1 = null;
               fadeImage2 = null;
               // updateMusic runs once with sound off before menuMusic is replaced, then again
               // with the saved preference, so the new menu track only plays when sound was
               // wanted.
               soundOn = false;
               updateMusic();
               if (soundPreference) {
                  soundOn = true;
               }
               menuMusic = new MidiPlayer("/menu.mid", -1, 0);
               updateMusic();
               // The menu screen draws background, so it has to be assigned again before that
               // screen paints.
               background = null;
               switchScreen((byte) 1);
               frameCounter = 0;
               return;
            }
            return;
         case 55:
            drawSplash(graphics);
            graphics.drawImage(bottomBar, 0, 320 - bottomBar.getHeight(), 0);
            return;
         case 56:
            graphics.setColor(6084845);
            graphics.fillRect(0, 0, 240, 320);
            graphics.drawImage(loadingImages[0], 120 - loadingImages[0].getWidth() + 10, 240, 0);
            // Zero to six dots, cycling with frameCounter.
            for (int dot = 0; dot < frameCounter % 7; dot++) {
               graphics.drawImage(loadingImages[1], 130 + loadingImages[1].getWidth() * dot, 250, 0);
            }
            return;
         case 57:
            drawPlayerInfo(graphics);
            return;
         case 60: {
            drawGame(graphics);
            // Full-screen blend with scan length 240: overlayRgb must hold at least 240 * 320 =
            // 76800 values, or drawRGB throws.
            graphics.drawRGB(overlayRgb, 0, 240, 0, 0, 240, 320, true);
            // All 34 tile kinds in a 12-column grid with rows 30 px apart. For example, tile 25 is
            // in column 1, row 2, at x 45 and y 200. The cursor uses the same grid, moved 2 px
            // right and 6 px up.
            for (int tile = 0; tile < 34; tile++) {
               graphics.drawImage(tileImages[tile], 30 + 15 * (tile % 12), 140 + tile / 12 * 30, 0);
            }
            if (dialogState < 1) {
               cursorSprite.drawFrame(graphics, cursorSprite.animations[0].frames[frameCounter % cursorSprite.animations[0].frameCount],
                     32 + 15 * (tileCursor % 12), 140 + tileCursor / 12 * 30 - 6);
            }
            if (dialogState == 0) {
               // The hand is laid out leftward from handAnchor: with 14 tiles, last is 12 and x
               // starts 180 px left of the anchor. The final tile (cursorIndex == last + 1) sits 7
               // px further right, after a gap.
               int last = player.hand.size() - 2;
               int x = handAnchor[0][0] - last * 15;
               if (cursorIndex == last + 1) {
                  x += 7;
               }
               int y = handAnchor[0][1];
               cursorSprite.drawFrame(graphics, cursorSprite.animations[0].frames[frameCounter % cursorSprite.animations[0].frameCount],
                     x + 2 + 15 * cursorIndex, y - 6);
               break;
            }
            cursorSprite.drawFrame(graphics, cursorSprite.animations[0].frames[frameCounter % cursorSprite.animations[0].frameCount],
                  32 + 15 * (cursorIndex % 12), 140 + cursorIndex / 12 * 30 - 6);
            return;
         }
         case 61: {
            drawGame(graphics);
            int last = player.hand.size() - 2;
            int x = handAnchor[0][0] - last * 15;
            int y = handAnchor[0][1];
            if (cursorIndex == last + 1) {
               x += 7;
            }
            cursorSprite.drawFrame(graphics, cursorSprite.animations[0].frames[frameCounter % cursorSprite.animations[0].frameCount],
                  x + 2 + 15 * cursorIndex, y - 6);
            return;
         }
         case 62: {
            drawGame(graphics);
            PieceList[] hands = midlet.game.hands;
            int size = hands[targetPlayer].size();
            int x = (240 - size * 15) / 2;
            // With buffer[3] == 1 the target's hand is shown face up, centred on a 15 px pitch.
            // Otherwise the claim image is placed from claimPositions[targetPlayer - 1], so
            // targetPlayer must be at least 1 here.
            if (buffer[3] == 1) {
               graphics.drawRGB(overlayRgb, 0, 240, 0, 0, 240, 320, true);
               for (int i = 0; i < size; i++) {
                  graphics.drawImage(tileImages[((Tile) hands[targetPlayer].elementAt(i)).index], x + i * 15, 160, 0);
               }
               break;
            }
            graphics.drawImage(claimImage, claimPositions[targetPlayer - 1][0], claimPositions[targetPlayer - 1][1], 0);
            return;
         }
         case 63: {
            drawGame(graphics);
            if (dialogState == 2) {
               graphics.drawImage(claimImage, claimPositions[targetPlayer - 1][0], claimPositions[targetPlayer - 1][1], 0);
               break;
            }
            graphics.drawRGB(overlayRgb, 0, 240, 0, 0, 240, 320, true);
            int size = pieceList.size();
            int x = (240 - size * tileBackImages[0].getWidth()) / 2;
            int y = 160;
            for (int i = 0; i < size; i++) {
               graphics.drawImage(tileBackImages[0], x + tileBackImages[0].getWidth() * i, 160, 0);
            }
            if (dialogState == 1) {
               int last = player.hand.size() - 2;
               x = handAnchor[0][0] - last * 15;
               if (cursorIndex == last + 1) {
                  x += 7;
               }
               y = handAnchor[0][1];
               cursorSprite.drawFrame(graphics, cursorSprite.animations[0].frames[frameCounter % cursorSprite.animations[0].frameCount],
                     x + 15 * cursorIndex, y - 6);
            }
            // In this state two cursors show at once: one over the face-down row at cursorIndex
            // and one in the own hand at tileCursor.
            if (dialogState == 0) {
               cursorSprite.drawFrame(graphics, cursorSprite.animations[0].frames[frameCounter % cursorSprite.animations[0].frameCount],
                     x + tileBackImages[0].getWidth() * cursorIndex, y - 6);
               int last = player.hand.size() - 2;
               int handX = handAnchor[0][0] - last * 15;
               if (cursorIndex == last + 1) {
                  handX += 7;
               }
               int handY = handAnchor[0][1];
               cursorSprite.drawFrame(graphics, cursorSprite.animations[0].frames[frameCounter % cursorSprite.animations[0].frameCount],
                     handX + 15 * tileCursor, handY - 6);
            }
            return;
         }
         case 64:
            drawGame(graphics);
            graphics.drawImage(claimImage, claimPositions[targetPlayer - 1][0], claimPositions[targetPlayer - 1][1], 0);
            return;
         case 71: {
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(background, 0, 0, 0);
            graphics.setColor(0);
            for (int column = 0; column < 3; column++) {
               // The header strip is cut into three equal columns, each centred in its own 80 px
               // wide column.
               GraphicsUtil.drawTransformed(graphics, rankImages[0], rankImages[0].getWidth() / 3 * column, 0, rankImages[0].getWidth() / 3,
                     rankImages[0].getHeight(), 0, (80 - rankImages[0].getWidth() / 3) / 2 + column * 80, 5);
            }
            for (int row = 0; row < 8; row++) {
               if (cursor2 == row) {
                  graphics.setColor(16773120);
                  // The highlight bar follows the row pitch of 25 px, starting at y 27.
                  graphics.fillRect(0, 27 + 25 * cursor2, 240, fontHeight + 4);
               }
               graphics.setColor(0);
               if (row == 0) {
                  // Row 0 takes the left half of rankImages[1], row 2 of the nine-row strip
                  // rankImages[3], and values[2]. Rows 1 to 7 take the right half, row r - 1 of
                  // the seven-row strip rankImages[4], and values[9 + r - 1].
                  GraphicsUtil.drawTransformed(graphics, rankImages[1], 0, 0, rankImages[1].getWidth() / 2, rankImages[1].getHeight(), 0, 20,
                        29 + row * 25);
                  GraphicsUtil.drawTransformed(graphics, rankImages[3], 0, (rankImages[3].getHeight() / 9) << 1, rankImages[3].getWidth(),
                        rankImages[3].getHeight() / 9, 0, (240 - rankImages[3].getWidth()) / 2, 29 + row * 25);
                  drawNumber(graphics, FlagTable.values[2], 210, 37 + row * 25, rankImages[2]);
               } else {
                  GraphicsUtil.drawTransformed(graphics, rankImages[1], rankImages[1].getWidth() / 2, 0, rankImages[1].getWidth() / 2,
                        rankImages[1].getHeight(), 0, 20, 29 + row * 25);
                  GraphicsUtil.drawTransformed(graphics, rankImages[4], 0, rankImages[4].getHeight() / 7 * (row - 1),
                        rankImages[4].getWidth(), rankImages[4].getHeight() / 7, 0, (240 - rankImages[4].getWidth()) / 2,
                        29 + row * 25);
                  drawNumber(graphics, FlagTable.values[9 + (row - 1)], 210, 37 + row * 25, rankImages[2]);
               }
            }
            int textIndex;
            if (cursor2 == 0) {
               textIndex = 20;
            } else {
               // Each rank row has a pair of description texts: row 0 uses texts 20 and 21, and
               // row r from 1 on uses 34 + 2(r - 1). Row 3, for instance, uses 38 and 39.
               textIndex = 34 + ((cursor2 - 1) << 1);
            }
            drawCentered(graphics, FlagTable.texts[textIndex], 240);
            drawCentered(graphics, FlagTable.texts[textIndex + 1], 240 + fontHeight + 2);
            if (showSoftKeys) {
               drawLeftSoftKey(graphics, softKeyImages[4]);
               graphics.drawImage(promptImages[0], (240 - promptImages[0].getWidth()) / 2, 320 - promptFrames[0].getHeight() - 2,
                     0);
               drawRightSoftKey(graphics, softKeyImages[5]);
            }
            return;
         }
         case 73:
            drawBox(graphics, 20, 110, 200, 90, -268435457, -1);
            for (int line = 0; line < noticeLines.length; line++) {
               if (noticeLines[line] != null) {
                  drawCentered(graphics, noticeLines[line], 135 + line * 24);
               }
            }
            return;
         case 79:
            drawGame(graphics);
            if (resultPhase == 1) {
               drawBox(graphics, 10, 60, 220, 180, -268435457, 1);
               graphics.setColor(0);
               for (int line = 0; line < messageLines.length; line++) {
                  drawCentered(graphics, messageLines[line], 85 + line * 24);
               }
               break;
            }
            if (resultPhase == 0) {
               if (dialogState == 0) {
                  drawSpeech(graphics, dialogText, 0, null);
                  break;
               }
               if (dialogState == 1) {
                  drawBox(graphics, 10, 110, 220, 70, -268435457, -1);
                  graphics.setColor(0);
                  if (wonMatch) {
                     int x = (240 - resultImages[0].getWidth()) / 2;
                     // Past mode 7 a text line replaces the rank image. The rank strip has 14 rows
                     // and row rankIndex + 1 is used, so row 0 is never shown here.
                     if (mode > 7) {
                        drawCentered(graphics, "您获得了麻将大赛冠军", 135);
                        break;
                     }
                     graphics.drawImage(resultImages[0], x, 135, 0);
                     GraphicsUtil.drawTransformed(graphics, resultImages[1], 0, resultImages[1].getHeight() / 14 * (rankIndex + 1),
                           resultImages[1].getWidth(), resultImages[1].getHeight() / 14, 0, x + 36, 135);
                     break;
                  }
                  int x = (240 - resultImages[2].getWidth()) / 2;
                  graphics.drawImage(resultImages[2], x, 135, 0);
               }
            }
            return;
         case 80: {
            // character selection
            graphics.drawImage(background, 0, 0, 0);
            graphics.drawImage(selectImages[0], (240 - selectImages[0].getWidth()) / 2, 7, 0);
            graphics.drawImage(arrowImage, 240 - arrowImage.getWidth() - 2, 7, 0);
            GraphicsUtil.drawWithTransform(graphics, arrowImage, 2, 7, 2);
            int width = selectImages[1].getWidth();
            int height = selectImages[1].getHeight();
            graphics.drawRGB(panelRgb, 0, 240, 3, 88, 234, 194, true);
            graphics.drawImage(selectImages[2], 240 - selectImages[2].getWidth() - 3, 88, 0);
            // A 35 px wide column of one opaque colour, rebuilt on every paint, height - 10 rows
            // tall.
            int rows = height - 10;
            int[] pixels = new int[rows * 35];
            for (int i = 0; i < pixels.length; i++) {
               pixels[i] = -8396611;
            }
            drawPixels(graphics, pixels, 35, width - 2, 95, 35, rows);
            graphics.drawImage(selectImages[1], 3, 88, 0);
            drawBox(graphics, 0, 85, 240, 200, -1, -1);
            graphics.setClip(5, 0, width - 3, height + 85);
            graphics.clipRect(5, 0, width - 3, height + 85);
            // first frame of the portrait, clipped to the portrait frame
            Sprite portrait = portraitSprite;
            int frameId = portraitSprite.animations[0].frames[0];
            // Only portrait parts drawn upward show: the top-left anchor sits at height + 125, but
            // the clip ends at height + 85, so a part needs an offsetY below -40 to be visible.
            int portraitY = height + 85 + 40;
            Frame frame;
            // Draws the first frame of animation 0 part by part instead of calling drawFrame, so
            // that each part is cut by the portrait clip set just above. Parts whose region id is
            // not below the image's region count are skipped, not drawn.
            if ((frame = portrait.frameDefs[frameId]) != null) {
               for (int part = 0; part < frame.partCount; part++) {
                  int image = frame.imageIds[part];
                  int region;
                  if ((region = frame.regionIds[part]) < portrait.regionCounts[image]) {
                     Region area = portrait.regions[image][region];
                     // Anchor 20 is Graphics.TOP | Graphics.LEFT (16 + 4).
                     graphics.drawRegion(portrait.images[image], area.x, area.y, area.width, area.height, frame.transforms[part],
                           40 + frame.offsetX[part], portraitY + frame.offsetY[part], 20);
                  }
               }
            }
            // Restores the full-screen clip; without it everything drawn below would be cut to the
            // portrait frame.
            graphics.setClip(0, 0, 240, 320);
            // The character strips are cut by charIndex: [3], [5] and [9] have 12 cells, while
            // [10] has 13.
            GraphicsUtil.drawTransformed(graphics, selectImages[3], selectImages[3].getWidth() / 12 * charIndex, 0, selectImages[3].getWidth() / 12,
                  selectImages[3].getHeight(), 0, width + 7, 115);
            for (int i = 0; i < 3; i++) {
               GraphicsUtil.drawTransformed(graphics, selectImages[8], 0, selectImages[8].getHeight() / 5 * i, selectImages[8].getWidth(),
                     selectImages[8].getHeight() / 5, 0, 145, 95 + i * 37);
            }
            GraphicsUtil.drawTransformed(graphics, selectImages[8], 0, selectImages[8].getHeight() / 5 * 3, selectImages[8].getWidth(),
                  selectImages[8].getHeight() / 5, 0, 10, height + 85 + 15);
            GraphicsUtil.drawTransformed(graphics, selectImages[8], 0, (selectImages[8].getHeight() / 5) << 2, selectImages[8].getWidth(),
                  selectImages[8].getHeight() / 5, 0, (240 - selectImages[8].getWidth()) / 2, 235);
            GraphicsUtil.drawTransformed(graphics, selectImages[10], 0, selectImages[10].getHeight() / 13 * charIndex, selectImages[10].getWidth(),
                  selectImages[10].getHeight() / 13, 0, (240 - selectImages[10].getWidth()) / 2, 255);
            // cardSeq 0 shows the locked image. Otherwise stars are drawn only when revealed is 1,
            // with the counts taken from charStats[charIndex][0], [1] and [2].
            if (cardSeq[charIndex] == 0) {
               graphics.drawImage(selectImages[6], 240 - selectImages[6].getWidth() - 15, 165, 0);
            } else if (revealed[charIndex] == 1) {
               for (int i = 0; i < charStats[charIndex][0]; i++) {
                  graphics.drawImage(starImages[0], 153 + starImages[0].getWidth() * i, 95 + fontHeight + 2, 0);
               }
               for (int i = 0; i < charStats[charIndex][1]; i++) {
                  graphics.drawImage(starImages[1], 153 + starImages[1].getWidth() * i, 132 + fontHeight + 2, 0);
               }
               for (int i = 0; i < charStats[charIndex][2]; i++) {
                  graphics.drawImage(starImages[1], 153 + starImages[1].getWidth() * i, 167 + fontHeight + 2, 0);
               }
               GraphicsUtil.drawTransformed(graphics, selectImages[9], 0, selectImages[9].getHeight() / 12 * charIndex, selectImages[9].getWidth(),
                     selectImages[9].getHeight() / 12, 0, selectImages[8].getWidth() + 15, height + 85 + 13);
            }
            graphics.drawImage(selectImages[7], 130, 50, 0);
            // Three slots are drawn, and chosen[0] to chosen[chosenCount - 1] fill them from the
            // left.
            for (int i = 0; i < 3; i++) {
               graphics.drawImage(selectImages[4], 130 + selectImages[7].getWidth() + 2 + selectImages[4].getWidth() * i, 50, 0);
            }
            for (int i = 0; i < chosenCount; i++) {
               GraphicsUtil.drawTransformed(graphics, selectImages[5], selectImages[5].getWidth() / 12 * chosen[i], 0, selectImages[5].getWidth() / 12,
                     selectImages[5].getHeight(), 0, 130 + selectImages[7].getWidth() + 5 + selectImages[4].getWidth() * i, 53);
            }
            if (dialogState == 1) {
               drawBox(graphics, 10, 80, 220, 120, -268435457, 0);
               graphics.drawImage(resultImages[0], (240 - resultImages[0].getWidth()) / 2, 120, 0);
               break;
            }
            if (showSoftKeys) {
               drawLeftSoftKey(graphics, softKeyImages[4]);
               drawRightSoftKey(graphics, softKeyImages[7]);
            }
            return;
         }
         case 81:
            drawGame(graphics);
            drawBox(graphics, 30, 60, 180, 180, -268435457, -1);
            drawSoftKeyAt(graphics, 93, 220, softKeyImages[4]);
            graphics.drawImage(resultImages[0], (240 - resultImages[0].getWidth()) / 2, 80, 0);
            for (int i = 0; i < 3; i++) {
               // This screen reads chosen[0] to chosen[2], so three choices must exist. Row 12 of
               // the 13-row strip is the closing line drawn below them.
               GraphicsUtil.drawTransformed(graphics, resultImages[1], 0, resultImages[1].getHeight() / 13 * chosen[i], resultImages[1].getWidth(),
                     resultImages[1].getHeight() / 13, 0, (240 - resultImages[1].getWidth()) / 2, 110 + i * 24);
            }
            GraphicsUtil.drawTransformed(graphics, resultImages[1], 0, resultImages[1].getHeight() / 13 * 12, resultImages[1].getWidth(),
                  resultImages[1].getHeight() / 13, 0, (240 - resultImages[1].getWidth()) / 2, 182);
            for (int i = 0; i < 3; i++) {
               if (selectedFlags[i] == 1) {
                  graphics.drawImage(checkImage, 110, 110 + i * 24, 0);
               }
            }
            return;
         case 97: {
            graphics.drawImage(background, 0, 0, 0);
            graphics.drawImage(textTitle, (240 - textTitle.getWidth()) / 2, 5, 0);
            drawBox(graphics, 5, 40, 230, 210, -1073741825, 1);
            // The end is clamped to lines.length, so the last page may show fewer than scrollCount
            // lines.
            int end = scrollStart + scrollCount > lines.length ? lines.length : scrollStart + scrollCount;
            for (int line = scrollStart; line < end; line++) {
               drawCentered(graphics, lines[line], 65 + 24 * (line - scrollStart));
            }
            return;
         }
         case 99:
            graphics.drawImage(background, 0, 0, 0);
            for (int item = 0; item < 2; item++) {
               if (item == startMenuIndex) {
                  drawHighlight(graphics, 40, 90 + 60 * startMenuIndex, 160, 50, 1068414);
               }
               GraphicsUtil.drawTransformed(graphics, startMenuImage, 0, startMenuImage.getHeight() / 2 * item, startMenuImage.getWidth(),
                     startMenuImage.getHeight() / 2, 0, (240 - startMenuImage.getWidth()) / 2, 100 + item * 60);
            }
            if (dialogState == 1) {
               drawBox(graphics, 30, 70, 180, 150, -268435457, 0);
               drawCentered(graphics, "是否继续游戏", 130);
               break;
            }
            if (dialogState == 2) {
               drawBox(graphics, 10, 70, 220, 150, -268435457, 0);
               drawCentered(graphics, "您以前的记录将被清空", 110);
               drawCentered(graphics, "是否继续", 134);
               break;
            }
            drawLeftSoftKey(graphics, softKeyImages[4]);
            drawRightSoftKey(graphics, softKeyImages[7]);
            return;
         case 100:
            // dialogs drawn over the screen they belong to
            if (underlayScreen == 11) {
               drawGame(graphics);
            } else if (underlayScreen == 31) {
               drawStageSelect(graphics);
            } else if (underlayScreen == 5) {
               drawStage(graphics);
            } else if (underlayScreen == 9) {
               drawPlayerInfo(graphics);
            } else if (underlayScreen == 22) {
               drawIntro(graphics);
            } else {
               graphics.setClip(0, 0, 240, 320);
               graphics.drawImage(tableBackgrounds[0], 0, 0, 0);
               buttonSprites[0].drawFrame(graphics, buttonSprites[0].animations[6].frames[0], buttonCoords[0][0], buttonCoords[0][1]);
               buttonSprites[1].drawFrame(graphics, buttonSprites[1].animations[0].frames[0], buttonCoords[1][0], buttonCoords[1][1]);
               buttonSprites[2].drawFrame(graphics, buttonSprites[2].animations[0].frames[0], buttonCoords[2][0], buttonCoords[2][1]);
               graphics.drawImage(tableBackgrounds[1], 0, 320 - tableBackgrounds[1].getHeight(), 0);
            }
            if (specialPrompt == 1) {
               drawBox(graphics, 30, 130, 180, 60, -536870913, 0);
               graphics.setColor(0);
               drawCentered(graphics, "是否使用特殊牌", 150);
            }
            if (dialogType == 1) {
               graphics.setColor(0);
               drawSpeech(graphics, dialogText, dialogSpeaker, speakerSprite);
               break;
            }
            if (dialogType == 2) {
               // A non-null second script entry also shows the speaker's line behind the message
               // box.
               if (script[scriptIndex][1] != null) {
                  graphics.setColor(0);
                  drawSpeech(graphics, dialogText, dialogSpeaker, speakerSprite);
               }
               // The box moves up 20 px for every two lines and grows 24 px per line. For example,
               // 4 lines give top 70 and height 146, and the text starts 20 px below the top.
               drawBox(graphics, 10, 110 - messageLines.length / 2 * 20, 220, 50 + messageLines.length * 24, -268435457, -1);
               graphics.setColor(0);
               for (int line = 0; line < messageLines.length; line++) {
                  drawCentered(graphics, messageLines[line], 130 + line * 24);
               }
               break;
            }
            if (dialogType == 11) {
               graphics.setColor(0);
               drawSpeech(graphics, dialogText, dialogSpeaker, null);
               break;
            }
            if (dialogType == 21) {
               int top = 110 - messageLines.length / 2 * 20;
               drawBox(graphics, 10, top, 220, 50 + messageLines.length * 24, -268435457, -1);
               graphics.setColor(0);
               for (int line = 0; line < messageLines.length; line++) {
                  drawCentered(graphics, messageLines[line], top + 25 + line * 24);
               }
               return;
            }
            return;
         case 110:
            if (moreImages[1] == null) {
               try {
                  moreImages[1] = Image.createImage("/logo/moreStr.png");
               } catch (IOException ignored) {}
            }
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setClip(80, 160, 80, 12);
            graphics.drawImage(moreImages[1], 26, 142, 0);
            graphics.setClip(0, 306, 12, 12);
            graphics.drawImage(moreImages[1], -72, 216, 0);
            graphics.setClip(228, 306, 12, 12);
            graphics.drawImage(moreImages[1], 144, 216, 0);
            return;
         case 111:
            if (moreImages[0] == null || moreImages[1] == null) {
               try {
                  moreImages[0] = Image.createImage("/logo/moreBack.png");
                  moreImages[1] = Image.createImage("/logo/moreStr.png");
               } catch (IOException ignored) {}
            }
            graphics.drawImage(moreImages[0], 0, 0, 0);
            graphics.setClip(20, 160, 200, 12);
            graphics.drawImage(moreImages[1], 20, 160, 0);
            graphics.setClip(0, 306, 24, 12);
            graphics.drawImage(moreImages[1], 0, 216, 0);
            graphics.setClip(216, 306, 24, 12);
            graphics.drawImage(moreImages[1], 192, 216, 0);
            return;
         default:
            break;
      }
   }
}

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

  /**
   * 随机数生成器
   */
  private static Random random = new Random();

  /**
   * Indexes the seatScores rows and the win and lose message tables.
   */
  private byte seat = 0;

  private byte mode = 1;

  /**
   * 字体
   */
  private static final Font font = FontHolder.font;

  /**
   * 字体宽度
   */
  private int charWidth = font.stringWidth("字");

  /**
   * 字体高度
   */
  private int fontHeight = font.getHeight();

  /**
   * 对话框状态 0 显示 1 不显示
   */
  private int dialogState = 1;

  private int[][] buttonAreas = new int[][]{
      {20, 260}, {95, 245}, {210, 260}};

  byte[] byteFlags;

  private boolean won;

  private byte[] flagB;

  /**
   * 加分
   */
  private byte bonus;

  private byte[] leftHand;

  private byte[] bets;

  private Sprite fapaiSprite;

  private Sprite[] buttonPanels;

  int gameType;

  private Image dealerMark;

  private Image[] flowerImages;

  private Image arrowImg;

  private Image background2;

  private String[] menuLabels;

  private String[] helpLabels;

  private Sprite liujvSprite;

  /**
   * Per-seat score change for the current hand; negative values are losses.
   */
  private int[] chiBonus;

  private Image[] bannerImages;

  private int frameCounter;

  public boolean flag;

  private static byte currentScreen = 0;

  private byte state;

  private MahjongMidlet midlet;

  private GameSettings tableLayout;

  Item[] discards;

  private boolean falseRealy;

  private int marketIndex;

  private Image[] numberImages;

  private Image[] leftCrowImages;

  private Image[] faceImages;

  private Image[] backCrowImages;
  private int dealIndex;

  private int[] opponentIds;

  Sprite[] spriteGroup;

  boolean dirty2;

  private Image[] flowerFrames;

  private Image[] backgrounds;
  private Sprite[] sprites;

  private Image cornerImage;
  private Image bottomImage;
  private Image boardImage;
  private int[][] anchors;
  private int[][] cornerPositions;
  private int[][] buttonPositions;

  private byte messageState;

  int dealCount;

  private static final int[][] centralZone = new int[4][2];

  private int cursor;

  private String dialogText;

  boolean messageShown;

  private int credits;

  private int marketLimit;

  private int cursorPos;

  /**
   * Deal progress per seat, read by paintTable to decide how many tiles to show.
   */
  private int[] blinkCounters;

  private int priceIndex;

  private int[] effectTypes;

  private int[][] handAnchor;

  private int beltX;

  private int beltY;

  private int[][] handRects;

  private int[][] meldRects;

  int counter;

  boolean active;

  private Sprite effectSprite;

  private int effectCount;
  private int[] effectX;
  private int[] effectY;
  private int[] effectState;
  private int[] effectFrame2;





  /**
   * Draws the item list for the catalogue selected by credits.
   */
  private void paintScoreBoard(Graphics graphics) {
    graphics.setClip(0, 0, 240, 320);
    graphics.drawImage(background2, 0, 0, 0);
    graphics.setColor(0);
    graphics.drawImage(flowerImages[0],
        (240 - flowerImages[0].getWidth()) / 2, 2,
        0);
    graphics.drawImage(flowerImages[3], 5, 5, 0);
    if (gameType == 1) {
      graphics.drawString(midlet.scores[0] + "", 25, 5,
          0);
    } else {
      graphics.drawString(midlet.seatScores[seat][0] + "", 25, 5,
          0);
    }
    graphics.drawImage(arrowImg, 240 - arrowImg.getWidth(), 2,
        0);
    int n = 0;
    int n2 = 0;
    // credits picks the catalogue; 0 shows the wider nine-row layout, any other value the
    // seven-row one.
    if (credits == 0) {
      n = 30;
    }
    else {
      n2 = 10;
    }
    int n3 = flowerImages[1].getWidth() / 3;
    int height2 = flowerImages[1].getHeight();
    for (int i = 0; i < 3; ++i) {
      // The header image is cut into three equal columns, each centred in an 80-pixel column. In
      // the first catalogue the third one is pulled 15 pixels left.
      GraphicsUtil.drawTransformed(graphics, flowerImages[1], n3 * i, 0, n3, height2, 0, (80 - n3) / 2 + i * 80 + ((i == 2) ? (n - 15) : n) + n2, 30);
    }
    int width2 = flowerImages[2].getWidth();
    int height3 = flowerImages[2].getHeight() / 9;
    int n4 = (credits == 0) ? 9 : 7;
    // Rows run from the scroll offset cursorPos up to 9 (or 7 when credits is nonzero), and are
    // further capped at marketLimit rows.
    if (cursorPos + marketLimit < n4) {
      n4 = cursorPos + marketLimit;
    }
    for (int j = cursorPos; j < n4; ++j) {
      int n5 = 54 + 30 * (j - cursorPos);
      if (cursor == j) {
        graphics.setColor(16773120);
        // The highlight band starts 4 pixels above the row's text y, so the 30-pixel band covers
        // the whole row.
        graphics.fillRect(0, 50 + 30 * (cursor - cursorPos), 240, 30);
      }
      graphics.setColor(0);
      if (credits == 0) {
        graphics.drawRegion(dealerMark, dealerMark.getWidth() / 9 * j, 0, dealerMark.getWidth() / 9, dealerMark.getHeight(), 0, 2, n5 - 4, 0);
        GraphicsUtil.drawTransformed(graphics, flowerImages[2],
            0, height3 * j, width2, height3, 0,
            (240 - width2) / 2 - 80 + n, n5);
      } else {
        GraphicsUtil.drawTransformed(graphics, flowerImages[5], 0, j *
            (flowerImages[5].getHeight() / 7),
            flowerImages[5].getWidth(), flowerImages[5].getHeight() / 7, 0, 20, n5);
      }
      // prices and counts hold 9 slots per catalogue, so the second catalogue starts at index 9
      // even though it shows only 7 rows.
      drawNumber(graphics, Inventory.prices[credits * 9 + j], n + 125 + n2,
          n5 + 10, flowerImages[4]);
      graphics.drawString("/个", n + 125 + 2 + n2, n5,
          0);
      drawNumber(graphics, Inventory.counts[credits * 9 + j], n + 190 + n2,
          n5 + 10, flowerImages[4]);
    }
    graphics.setColor(0);
    // Each item has two description lines, and each catalogue has 18 entries after the first 16.
    // With credits 1 and cursor 2, entries 38 and 39 are read.
    drawCenteredText(graphics, Inventory.descriptions[16 + (cursor << 1) + credits * 18], 240 + 24);
    drawCenteredText(graphics, Inventory.descriptions[17 + (cursor << 1) + credits * 18], 240 + 24 + this.fontHeight + 2);
    if (dialogState == 0) {
      drawFrame(graphics, 30, 130, 180, 60, -268435457, 0);
      graphics.drawImage(flowerFrames[0], (240 - flowerFrames[0].getWidth()) / 2, 150, 0);
    } else if (dialogState == 2) {
      drawFrame(graphics, 30, 130, 180, 60, -268435457, -1);
      graphics.drawImage(flowerFrames[1], (240 - flowerFrames[1].getWidth()) / 2, 150, 0);
    }
    if (messageShown) {
      graphics.drawImage(bannerImages[6], 2, 320 - bannerImages[6].getHeight() - 2, 0);
      graphics.drawImage(bannerImages[7], 240 - bannerImages[7].getWidth() - 2, 320 - bannerImages[7].getHeight() - 2, 0);
    }
  }

  private void handleAction(int keyCode) {
    switch (keyCode) {
      case 6:
        switchScreen((byte) 71);
        return;
      case 7:
        this.midlet.reset();
        // Clearing the deal-step counters makes paintTable redraw the deal from its first step.
        for (int i = 0; i < this.blinkCounters.length; ++i) {
          this.blinkCounters[i] = 0;
        }
        this.state = 11;
        switchScreen((byte) 4);
        return;
      default:
        return;
    }
  }

  private void paintTable(Graphics g) {
    g.setClip(0, 0, 240, 320);
    g.drawImage(this.backgrounds[0], 0, 0, 0);
    this.sprites[0].paint(g, this.sprites[0].animations[6].frames[0], this.buttonAreas[0][0], this.buttonAreas[0][1]);
    this.sprites[1].paint(g, this.sprites[1].animations[0].frames[0], this.buttonAreas[1][0], this.buttonAreas[1][1]);
    this.sprites[2].paint(g, this.sprites[2].animations[0].frames[0], this.buttonAreas[2][0], this.buttonAreas[2][1]);
    g.drawImage(this.backgrounds[1], 0, 320 - this.backgrounds[1].getHeight(), 0);
    MahjongMidlet midlet = this.midlet;
    Hand[] hands = midlet.game.hands;
    for (int i = 1; i < 4; ++i) {
      int size = this.tableLayout.melds[i].size();
      switch (i) {
        case 1: {
          // Side seats show counter + 1 stacked images, or none at step 0, less one per exposed
          // meld. Images are taken from index 4 downward, so at most five fit.
          int n2 = this.blinkCounters[1] + 1 - size;
          if (this.blinkCounters[1] == 0) {
            --n2;
          }
          for (int j = 0; j < n2; ++j) {
            g.drawImage(this.leftCrowImages[4 - j], this.handRects[j][0], this.handRects[j][1], 0x10 | 0x4);
          }
          break;
        }
        case 2: {
          // Seat 2's backs are revealed four per step from the right end, and step 4 adds only one
          // more. With 13 tiles, step 3 starts at index 1 (12 backs) and step 4 starts at 0 (all
          // 13).
          int n3 = hands[2].size() - (this.blinkCounters[2] << 2);
          if (this.blinkCounters[2] == 4) {
            n3 += 3;
          }
          for (int k = hands[2].size() - 1; k >= n3; --k) {
            g.drawImage(this.backCrowImages[0], 54 + this.backCrowImages[0].getWidth() * k, 188, 0);
          }
          break;
        }
        case 3: {
          int n4 = this.blinkCounters[3] + 1 - size;
          if (this.blinkCounters[3] == 0) {
            --n4;
          }
          for (int l = 0; l < n4; ++l) {
            g.drawImage(this.faceImages[4 - l], this.meldRects[l][0], this.meldRects[l][1], 0x10 | 0x4);
          }
          break;
        }
      }
    }
    int index;
    int n5;
    int size2;
    // A hand size of 2 mod 3 (for example 14) includes the freshly drawn tile, which is left out
    // of the dealt row here.
    if ((index = this.tableLayout.hand.size()) % 3 != 2) {
      n5 = index;
    }
    else {
      n5 = index - 1;
    }
    size2 = this.handAnchor[0][0];
    int n6 = this.handAnchor[0][1];
    // The player's tiles use the same four-per-step reveal as seat 2, drawn right to left from the
    // anchor x in 15-pixel steps.
    int n7 = n5 - (this.blinkCounters[0] << 2);
    if (this.blinkCounters[0] == 4) {
      n7 += 3;
    }
    for (int l2 = n5 - 1; l2 >= n7; --l2) {
      Item cd;
      if ((cd = (Item) this.tableLayout.hand.elementAt(l2)) != null) {
        drawTile(g, cd, size2, n6, false, true, 0x4 | 0x1);
      }
      size2 -= 15;
    }
    // The animation advances one frame every two ticks.
    this.fapaiSprite.paint(g, this.fapaiSprite.animations[0].frames[this.frameCounter / 2 % this.fapaiSprite.animations[0].frameCount], 120, 240);
  }

  /**
   * Ties count as not ahead: seat 0 must be strictly above every other score. bets needs at least
   * leftHand.length entries.
   */
  private boolean isWinner() {
    boolean b = true;
    for (int i = 1; i < 4; ++i) {
      if (this.midlet.scores[0] <= this.midlet.scores[i]) {
        return false;
      }
    }
    for (int j = 0; j < this.leftHand.length; ++j) {
      if (this.bets[j] == 0) {
        b = false;
        break;
      }
    }
    return b;
  }

  private void decideResult() {
    int n = 0;
    for (int i = 1; i < 4; ++i) {
      if (this.midlet.seatScores[this.seat][0] > this.midlet.seatScores[this.seat][i]) {
        ++n;
      }
    }
    // Mode 7 requires beating all three opponents; other modes need only two.
    if (this.mode == 7) {
      if (n >= 3) {
        this.won = true;
        this.dialogText = Texts.winMessages[this.seat];
      } else {
        this.won = false;
        this.dialogText = Texts.loseMessages[this.seat];
      }
    }
    else if (n >= 2) {
      this.won = true;
      this.dialogText = Texts.winMessages[this.seat];
    } else {
      this.won = false;
      this.dialogText = Texts.loseMessages[this.seat];
    }
    this.dialogState = 0;
    switchScreen((byte) 79);
  }

  private void handleScoreStep(int keyCode) {
    switch (keyCode) {
      case 5:
      case 53:
        // The first confirm switches the result panel to the score-change page. Only the second
        // confirm applies chiBonus.
        if (this.priceIndex == 1) {
          for (int i = 0; i < 4; ++i) {
            if (this.gameType == 1) {
              this.midlet.scores[i] += this.chiBonus[i];
              // Scores are clamped at zero, so the later "<= 0" tests match exactly zero.
              if (this.midlet.scores[i] < 0) {
                this.midlet.scores[i] = 0;
              }
            } else {
              this.midlet.seatScores[this.seat][i] += this.chiBonus[i];
              if (this.midlet.seatScores[this.seat][i] < 0) {
                this.midlet.seatScores[this.seat][i] = 0;
              }
            }
          }
          if (this.gameType == 2) {
            unloadScreen((byte) 15);
            currentScreen = 100;
            ++this.dealCount;
            runScript();
          } else if (this.gameType == 0) {
            // The first seat found at zero ends the match. Seat 0 at zero is an outright loss; any
            // other seat goes to the normal ranking.
            for (int j = 0; j < 4; ++j) {
              if (this.midlet.seatScores[this.seat][j] <= 0) {
                if (j == 0) {
                  this.won = false;
                  this.dialogText = Texts.loseMessages[this.seat];
                  this.dialogState = 0;
                  switchScreen((byte) 79);
                } else {
                  this.decideResult();
                }
                return;
              }
            }
            // dealIndex 5 is the last deal of this match type.
            if (this.dealIndex == 5) {
              this.decideResult();
            } else {
              ++this.dealIndex;
              switchScreen((byte) 8);
            }
          } else if (this.gameType == 1) {
            for (int k = 0; k < 4; ++k) {
              if (this.midlet.scores[k] <= 0) {
                // An opponent reaching zero grants the bonus only if isWinner also holds. Seat 0
                // at zero can never pass isWinner.
                if (k != 0) {
                  if (this.isWinner()) {
                    for (int i2 = 0; i2 < this.leftHand.length; ++i2) {
                      this.flagB[this.leftHand[i2]] = 1;
                    }
                    this.bonus += 3;
                    this.won = true;
                  }
                }
                this.messageState = 1;
                switchScreen((byte) 81);
                return;
              }
            }
            // Round 16 ends the match the same way an opponent reaching zero does.
            if (this.midlet.round == 16) {
              if (this.isWinner()) {
                for (int l = 0; l < this.leftHand.length; ++l) {
                  this.flagB[this.leftHand[l]] = 1;
                }
                this.bonus += 3;
                this.won = true;
              }
              this.messageState = 1;
              switchScreen((byte) 81);
            } else {
              switchScreen((byte) 8);
            }
          }
        } else {
          this.priceIndex = 1;
        }
        return;
      default:
        return;
    }
  }

  private void paintResult(Graphics g) {
    this.paintTable2(g);
    if (this.falseRealy) {
      drawFrame(g, 20, 60, 200, 210, -805306369, -1);
      drawFramedImage(g, 93, 250, bannerImages[4]);
      int[] array = {40, (240 - this.numberImages[0].getWidth() / 3) / 2, 200 - this.numberImages[0].getWidth() / 3};
      if (this.priceIndex == 0) {
        g.setColor(8109031);
        for (int i = 0; i < 6; ++i) {
          g.drawLine(40, 105 + i * (this.fontHeight + 2), 200, 105 + i * (this.fontHeight + 2));
        }
        g.setColor(0);
        for (int j = 0; j < 2; ++j) {
          GraphicsUtil.drawTransformed(g, this.flowerFrames[0], this.flowerFrames[0].getWidth() / 2 * j, 0, this.flowerFrames[0].getWidth() / 2, this.flowerFrames[0].getHeight(), 0, 60 + j * 80, 85);
        }
        for (int k = 0; k < this.menuLabels.length; ++k) {
          g.drawString(this.menuLabels[k], 90 - (this.charWidth << 1), 110 + (this.fontHeight + 2) * k, 0);
          g.drawString(this.helpLabels[k], 90 + 55, 110 + (this.fontHeight + 2) * k, 0);
        }
      } else if (this.priceIndex == 1) {
        g.setColor(8109031);
        for (int l = 0; l < 5; ++l) {
          g.drawLine(40 - 10, 105 + l * 26, 200 + 10, 105 + l * 26);
        }
        for (int n = 0; n < 3; ++n) {
          GraphicsUtil.drawTransformed(g, this.numberImages[0], this.numberImages[0].getWidth() / 3 * n, 0, this.numberImages[0].getWidth() / 3, this.numberImages[0].getHeight(), 0, array[n], 85);
        }
        g.setColor(0);
        int[] array2 = new int[4];
        array2[0] = 0;
        // Row 0 is the player (strip frame 0). Opponents use frame id + 1 of the 14-frame strip.
        for (int n2 = 0; n2 < 3; ++n2) {
          array2[n2 + 1] = this.opponentIds[n2] + 1;
        }
        for (int n3 = 0; n3 < 4; ++n3) {
          GraphicsUtil.drawTransformed(g, this.flowerFrames[1], 0, this.flowerFrames[1].getHeight() / 14 * array2[n3], this.flowerFrames[1].getWidth(), this.flowerFrames[1].getHeight() / 14, 0, array[0] - 10, 110 + n3 * 26);
        }
        for (int n4 = 0; n4 < 4; ++n4) {
          // The left half of numberImages[4] marks a gain, and the right half a zero or a loss.
          // The magnitude is drawn with a different digit set for each case.
          if (this.chiBonus[n4] > 0) {
            GraphicsUtil.drawTransformed(g, this.numberImages[4], 0, 0, this.numberImages[4].getWidth() / 2, this.numberImages[4].getHeight(), 0, array[1] - 5, 115 + n4 * 26);
            drawNumber(g, this.chiBonus[n4], array[1] + 35, 120 + n4 * 26, this.numberImages[3]);
          } else {
            GraphicsUtil.drawTransformed(g, this.numberImages[4], this.numberImages[4].getWidth() / 2, 0, this.numberImages[4].getWidth() / 2, this.numberImages[4].getHeight(), 0, array[1] - 5, 115 + n4 * 26);
            drawNumber(g, Math.abs(this.chiBonus[n4]), array[1] + 35, 120 + n4 * 26, this.numberImages[2]);
          }
        }
        for (int n5 = 0; n5 < 4; ++n5) {
          int n6 = 0;
          int n7;
          if (this.gameType == 1) {
            n7 = this.midlet.scores[n5];
          }
          else {
            n7 = this.midlet.seatScores[this.seat][n5];
          }
          // Previews the total that handleScoreStep will store, including the clamp at zero.
          if ((n6 = n7 + this.chiBonus[n5]) < 0) {
            n6 = 0;
          }
          drawNumber(g, n6, 200, 120 + n5 * 26, this.numberImages[1]);
        }
      }
      final Graphics g2 = g;
      for (int n9 = 0; n9 < this.effectCount; ++n9) {
        // State 0 slots are idle and not drawn.
        if (this.effectState[n9] == 1 || this.effectState[n9] == 2) {
          this.effectSprite.paint(g2, this.effectSprite.animations[0].frames[this.effectFrame2[n9] % this.effectSprite.animations[0].frameCount], this.effectX[n9], this.effectY[n9]);
        }
      }
      return;
    }
    int n10;
    // Without the result panel, the sprite plays once and then holds on its last frame.
    if (this.frameCounter >= this.liujvSprite.animations[0].frameCount) {
      n10 = this.liujvSprite.animations[0].frameCount - 1;
    }
    else {
      n10 = this.frameCounter;
    }
    this.liujvSprite.paint(g, this.liujvSprite.animations[0].frames[n10], 120, 210);
  }

  private void paintBoard(Graphics g) {
    g.setClip(0, 0, 240, 320);
    g.setColor(16115672);
    g.fillRect(0, 0, 240, 320);
    g.drawImage(this.boardImage, 0, 320 - this.boardImage.getHeight(), 0);
    // Transform 2 is Sprite.TRANS_MIRROR, so a mirrored copy is placed flush to the top right.
    g.drawRegion(this.boardImage, 0, 0, this.boardImage.getWidth(), this.boardImage.getHeight(), 2, 240 - this.boardImage.getWidth(), 0, 0);
    g.setColor(0);
    // The discard area is 6 rows of 17 cells, each 13 by 16 pixels. Discard 20 sits in column 3,
    // row 1, at x = 48. More than 102 discards would draw below the grid.
    for (int i = 0; i < 102; ++i) {
      drawSlotBox(g, 9 + i % 17 * 13, this.fontHeight + 3 + (i / 17 << 4));
    }
    for (int n = 0; n < this.tableLayout.discardedTiles.size(); ++n) {
      drawTile(g, (Item) this.tableLayout.discardedTiles.elementAt(n), 9 + n % 17 * 13, this.fontHeight + 3 + (n / 17 << 4), true, false, 0x4 | 0x1);
    }
    for (int n2 = 0; n2 < 16; ++n2) {
      final int n3 = 10 + n2 % 4 * 13;
      final int n4 = 180 + (n2 / 4 << 4);
      g.setColor(13303548);
      g.fillRect(n3, n4, 13, 16);
      g.setColor(0);
      drawSlotBox(g, n3, n4);
    }
    for (int n5 = 0; n5 < 16; ++n5) {
      final int n6 = 94 + n5 % 4 * 13;
      final int n7 = 145 + (n5 / 4 << 4);
      g.setColor(16439786);
      g.fillRect(n6, n7, 13, 16);
      g.setColor(0);
      drawSlotBox(g, n6, n7);
    }
    for (int n8 = 0; n8 < 16; ++n8) {
      final int n9 = 178 + n8 % 4 * 13;
      final int n10 = 180 + (n8 / 4 << 4);
      g.setColor(16579519);
      g.fillRect(n9, n10, 13, 16);
      g.setColor(0);
      drawSlotBox(g, n9, n10);
    }
    for (int n11 = 0; n11 < 16; ++n11) {
      final int n12 = 94 + n11 % 4 * 13;
      final int n13 = 239 + (n11 / 4 << 4);
      g.setColor(15138773);
      g.fillRect(n12, n13, 13, 16);
      g.setColor(0);
      drawSlotBox(g, n12, n13);
    }
    // Each seat's meld grid is 4 by 4, matching the grids drawn above (0 bottom, 1 left, 2 top, 3
    // right). Meld n15 is a row and its tiles are the columns.
    for (int n14 = 0; n14 < 4; ++n14) {
      for (int n15 = 0; n15 < this.tableLayout.melds[n14].size(); ++n15) {
        Vector vector = (Vector) this.tableLayout.melds[n14].elementAt(n15);
        for (int n16 = 0; n16 < vector.size(); ++n16) {
          Item cd = (Item) vector.elementAt(n16);
          int n17 = 0;
          int n18 = 0;
          switch (n14) {
            case 0: {
              n17 = 94 + n16 * 13;
              n18 = 239 + (n15 << 4);
              break;
            }
            case 1: {
              n17 = 10 + n16 * 13;
              n18 = 180 + (n15 << 4);
              break;
            }
            case 2: {
              n17 = 94 + n16 * 13;
              n18 = 145 + (n15 << 4);
              break;
            }
            case 3: {
              n17 = 178 + n16 * 13;
              n18 = 180 + (n15 << 4);
              break;
            }
          }
          drawTile(g, cd, n17, n18, true, false, 0x4 | 0x1);
        }
      }
    }
    g.setColor(0);
    g.drawString("桌面已出牌", 9, 5, 0);
    // Side names are centred over the 52-pixel-wide (4 × 13) meld grid.
    g.drawString(this.characterNames[this.opponentIds[0]], 10 + (52 - font.stringWidth(this.characterNames[this.opponentIds[0]])) / 2, 179 - this.fontHeight, 0);
    drawCenteredText(g, this.characterNames[this.opponentIds[1]], 144 - this.fontHeight);
    g.drawString(this.characterNames[this.opponentIds[2]], 178 + (52 - font.stringWidth(this.characterNames[this.opponentIds[2]])) / 2, 179 - this.fontHeight, 0);
    drawCenteredText(g, "玩家", 238 - this.fontHeight);
    drawBottomRight(g, this.bannerImages[7]);
  }

  /**
   * The outline is one pixel wider and taller than the 13 by 16 cell, so neighbouring boxes share
   * edges.
   */
  private static void drawSlotBox(Graphics g, final int n, final int n2) {
    g.drawLine(n, n2, n + 13, n2);
    g.drawLine(n, n2, n, n2 + 16);
    g.drawLine(n, n2 + 16, n + 13, n2 + 16);
    g.drawLine(n + 13, n2, n + 13, n2 + 16);
  }


  private void initEffects() {
    this.effectCount = 5;
    this.effectX = new int[this.effectCount];
    this.effectY = new int[this.effectCount];
    this.effectState = new int[this.effectCount];
    this.effectFrame2 = new int[this.effectCount];
    this.effectTypes = new int[this.effectCount];
    for (int i = 0; i < this.effectCount; ++i) {
      this.effectState[i] = 0;
    }
    for (int j = 0; j < 1; ++j) {
      // Slot 0 starts in state 2, which updateEffects neither spawns nor advances. paintResult
      // still draws it, always at frame 0.
      this.effectState[0] = 2;
      this.effectX[0] = randomBelow(240);
      this.effectY[0] = randomBelow(200);
      this.effectFrame2[0] = 0;
      this.effectTypes[0] = randomBelow(3);
    }
  }

  private byte updateEffects() {
    int n;
    // One more slot becomes active every two frames, so all five are active from frame 8.
    if ((n = 1 + this.frameCounter / 2) > this.effectCount) {
      n = this.effectCount;
    }
    for (int i = 0; i < n; ++i) {
      if (this.effectState[i] == 0) {
        this.effectState[i] = 1;
        this.effectX[i] = randomBelow(240);
        this.effectY[i] = randomBelow(200);
        this.effectTypes[i] = randomBelow(3);
        this.effectFrame2[i] = 0;
      } else if (this.effectState[i] == 1) {
        ++this.effectFrame2[i];
        // An effect lives for the frame count of the buttonPanels animation chosen by its type, so
        // types must stay below buttonPanels.length.
        if (this.effectFrame2[i] >= this.buttonPanels[this.effectTypes[i]].animations[0].frameCount) {
          this.effectState[i] = 0;
          this.effectFrame2[i] = 0;
        }
      }
    }
    return 0;
  }

  /**
   * Fills pre-allocated 4-by-2 tables; the arrays and images it measures must already exist.
   */
  private void initLayout() {
    this.messageShown = true;
    this.handAnchor[0][0] = 195;
    this.handAnchor[0][1] = 274;
    this.handAnchor[1][0] = 10;
    this.handAnchor[1][1] = 6 + 120 - 1;
    this.handAnchor[2][0] = 143;
    this.handAnchor[2][1] = 10;
    this.handAnchor[3][0] = 230 - (this.leftCrowImages[0].getWidth() << 1) - 6;
    this.handAnchor[3][1] = 120 - 5;
    centralZone[0][0] = 110;
    // Derived from the seat anchors, so handAnchor must be filled first; seat 0 gives 274 - 30 =
    // 244. centralZone is static and shared by every canvas.
    centralZone[0][1] = this.handAnchor[0][1] - 20 - 10;
    centralZone[1][0] = this.handAnchor[1][0] + 5 + 50;
    centralZone[1][1] = this.handAnchor[1][1] + 60 + 35;
    centralZone[2][0] = 110;
    centralZone[2][1] = 3 + 200;
    centralZone[3][0] = this.handAnchor[3][0] - 35;
    centralZone[3][1] = this.handAnchor[1][1] + 60 + 35;
    // 195 - 187 = 8, which puts seat 0's anchor at the left edge.
    this.anchors[0][0] = this.handAnchor[0][0] - 180 - 7;
    this.anchors[0][1] = this.handAnchor[0][1];
    this.anchors[1][0] = 55 - 1;
    this.anchors[1][1] = 205;
    this.anchors[2][0] = 55 - 1 + this.backCrowImages[0].getWidth() * 12;
    this.anchors[2][1] = 190;
    this.anchors[3][0] = 170;
    this.anchors[3][1] = 95 + 150 - 41;
    // Gives the right edge of the corner image when it is centred on the 240-pixel screen.
    this.cornerPositions[0][0] = (240 + this.cornerImage.getWidth()) / 2;
    this.cornerPositions[0][1] = 320 - this.bottomImage.getHeight();
    this.cornerPositions[1][0] = (80 - this.bottomImage.getWidth()) / 2;
    this.cornerPositions[1][1] = this.cornerImage.getHeight();
    this.cornerPositions[2][0] = (240 - this.bottomImage.getWidth()) / 2;
    this.cornerPositions[2][1] = this.cornerImage.getHeight();
    // Bottom images in slots 1 to 3 are centred on x 40, 120 and 200, the middles of three
    // 80-pixel columns.
    this.cornerPositions[3][0] = (400 - this.bottomImage.getWidth()) / 2;
    this.cornerPositions[3][1] = this.cornerImage.getHeight();
    // The buttons form a diamond: 0 bottom (107,255), 1 left (35,215), 2 top (107,175), 3 right
    // (180,215).
    this.buttonPositions[0][0] = 107;
    this.buttonPositions[0][1] = 255;
    this.buttonPositions[1][0] = 35;
    this.buttonPositions[1][1] = this.buttonPositions[0][1] - 40;
    this.buttonPositions[2][0] = this.buttonPositions[0][0];
    this.buttonPositions[2][1] = this.buttonPositions[0][1] - 80;
    this.buttonPositions[3][0] = this.buttonPositions[1][0] + 145;
    this.buttonPositions[3][1] = this.buttonPositions[1][1];
    this.beltX = 63;
    this.beltY = 239;
    this.marketIndex = 0;
  }
}

/*
 * Menu and selection screens of a mahjong game on a fixed 176x208 canvas: a two-option start menu
 * in two styles, paged help text, a pick-three character screen with an unlock dialog, a score
 * board, and the key handling after a round that unlocks characters, advances the level and writes
 * save records. Each screen is a draw method paired with a key handler, and both switch on
 * menuLevel, so 0 is the base screen and 1 or 2 selects a popup. Screen changes go either through
 * setState with a numeric code or by assigning screenState directly. Saves follow one order: a
 * pack method fills saveData, then saveRecord2 writes it under a record name with segment 1.
 */
package unnamed;

import com.solmevo.client.MahjongMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds every piece of menu, selection and progress state as package-visible fields, so the draw
 * and key methods below read and change the same values with no parameters passed between them.
 */
public class MahjongCanvas extends Canvas implements Runnable, Drawable {

    byte inGame = 0;
    /**
     * One entry per character (indices 0 to 11). A value of 0 means locked: the role card draws a
     * lock overlay and confirming opens the locked popup. handleGameKey2 sets an entry to 1 when a
     * character is unlocked.
     */
    byte[] counters = new byte[12];
    /**
     * Reset to 0 before packGameState is called when leaving a gameMode 1 result.
     */
    byte phase = 0;
    /**
     * Row of midlet.totalScores that handleGameKey2 scans for the highest of columns 1 to 3.
     */
    byte seat = 0; //主角位置
    /**
     * Only raised, and only when a level-7 pass pushes level above it.
     */
    byte stage = 1; //解锁的幕数
    /**
     * Values above 7 mean the story is finished, so the main menu shows its completion popup
     * instead of starting play. levelNames is indexed with level - 1.
     */
    byte level = 1; //当前关（1开始）
    /**
     * Set to 4 + cursorIndex (4 or 5) or to 10 right before setState(21).
     */
    int frame = 0;
    int frameCounter = 0;
    final byte TOP_MARGIN;
    final byte cardWidth;
    final byte cardHeight;
    final byte keyBack;
    final byte ITEM_COUNT;
    final byte cmdTake;
    final byte cmdConfirm;
    int charWidth, lineHeight;
    /**
     * Draw methods and key handlers must agree on this value, because it picks both the popup that
     * is drawn and the branch that reads the key.
     */
    int menuLevel; //菜单层级（0-主界面，1/2-弹窗）
    private String[] levelNames;
    private String[] maleNames;
    String[] handNames;
    int[][] handScores;
    Image background; //菜单选项文字图片
    Image[] cardImages2;
    Image[] countImages;
    Image chipImage;
    boolean challengeWon;
    Image moshiImage;
    /**
     * A character flagged 1 cannot be picked while bonus is below 12, and only flagged characters
     * show their charm and wisdom icons on the role card.
     */
    byte[] freeOnlyFlags;
    /**
     * Compared against 12 to decide whether flagged characters may be selected.
     */
    byte bonus;
    /**
     * Filled in pick order at index selectedCount - 1. On confirm it is reordered so that
     * character 9, if picked, sits in the middle slot. The score board also reads it to name the
     * three hands.
     */
    byte[] dealtTiles; //已选角色
    /**
     * A value of 1 at index i puts the chip image beside row i on the score board.
     */
    byte[] dealtFlags;
    /**
     * handleGameKey2 branches on 1 (save and leave) and 0 (win/lose flow). A full reset sets it to
     * 2.
     */
    int gameMode;
    Image arrowLRImage;
    Image backImage;
    Image[] buttonImages2;
    /**
     * Static and assigned directly (73, 22, 80) in several places, so those transitions skip
     * setState.
     */
    protected static byte screenState = 0;
    /**
     * Set just before setState(56) to pick where that transition leads (1 or 2 here).
     */
    byte nextScene;
    static byte dialogState;
    private MahjongMidlet midlet;
    /**
     * resetGame fills it with 0..11. Only the first historyCount entries are live, and each
     * non-final level pass folds the last three entries into one.
     */
    int[] scoreHistory; //角色顺序表
    int historyCount;
    int drawCount;
    Image[] arrowImages;
    int menuIndex;
    String[] freeModeIntro; //多页文字
    int scrollOffset; //当前页首行
    int pageSize; //每页行数
    byte selectedCount; //已选角色数量
    byte cursorIndex2; //当前角色索引（0~11）
    /**
     * Per-character flag, 1 once picked. It blocks picking the same character twice, and cancel
     * clears it again.
     */
    byte[] scoreFlags; //角色是否已选
    int mainMenuIndex;
    /**
     * Chooses what confirming does in handleConfirmKey2 (0, 1 or 2).
     */
    byte menuSlot;
    /**
     * Number of characters newly unlocked by the last pass. Only the first passCount entries of
     * passedSeats are filled.
     */
    int passCount;
    byte[] passedSeats;
    int lastSeat;
    boolean resultShown;
    /**
     * Set to one unlock message per newly unlocked character after a won round.
     */
    String[] dialogLines;
    /**
     * At least two lines are written before the message screen opens.
     */
    String[] messageLines;
    /**
     * When true, the role card draws the two soft-key buttons.
     */
    public boolean showDialog;
    int cursorIndex;
    /**
     * Shared buffer: packSettings, packProfile and packGameState fill it just before saveRecord2
     * writes it.
     */
    public byte[] saveData;
    public String saveName;
    String replayFileName;
    String optionFileName;


    /**
     * Lays out two options 40 px apart, starting 40 px above the vertical centre: y = 104 - 40 =
     * 64, so option 0 sits in the band at 64 and option 1 at 104. Each label is one half of the
     * background image, the top half for option 0 and the bottom half for option 1, placed (40 -
     * 25) / 2 = 7 px into its band.
     */
    void drawLevelMenu(Graphics graphics) {
        graphics.setColor(12314864);
        graphics.fillRect(0, 0, 176, 208);
        int spacing = 40;
        int y = 208 / 2 - spacing;

        // 绘制菜单选项
        for (int i = 0; i < 2; i++) {

            // 高亮当前选择的菜单项
            if (i == menuIndex) {
                // 背景和文字高亮
                int rectW = 140, rectH = spacing;
                // The 140 px highlight is centred at x = (176 - 140) / 2 = 18 and placed on the
                // selected band.
                drawHighlight(graphics, (176 - rectW) / 2, y + spacing * menuIndex, rectW, rectH, 1068414);
                graphics.setColor(16563982);
            } else {
                // 只文字变色
                graphics.setColor(0);
            }

            // 绘制菜单项文字
            ImageUtil.drawRegion(graphics, background, 0,
                    background.getHeight() / 2 * i, background.getWidth(), background.getHeight() / 2, 0,
                    (176 - background.getWidth()) / 2,
                    y + spacing * i + (spacing - 25) / 2);
        }
        // 绘制文字
        graphics.setColor(0);
        // Popup 1 is a single-line question; its top is (176 - 40) / 2 - 20 = 48.
        if (menuLevel == 1) {
            int halfW = 166, halfH = 60;
            int offsetY = (176 - spacing) / 2 - 20;
            drawPanel(graphics, (176 - halfW) / 2, offsetY, halfW, halfH,
                    0, 0);
            drawCenteredText(graphics, "是否继续游戏", offsetY + 20);
        } else if (menuLevel == 2) {
            int halfW = 166, rectH = 80;
            int offsetY = (176 - rectH) / 2 - 20;
            drawPanel(graphics, (176 - halfW) / 2, offsetY, halfW, rectH,
                    0, 0);
            drawCenteredText(graphics, "记录将被清空", offsetY + 20);
            drawCenteredText(graphics, "是否继续", offsetY + 20 + 24);
        } else {// 操作
            // Soft-key buttons are drawn only when no popup is open.
            drawBottomLeft(graphics, buttonImages2[4]);
            drawBottomRight(graphics, buttonImages2[7]);
        }
    }

    /**
     * Key 6 turns a page and wraps to the start; key 7 leaves with state 99. With 10 lines and
     * pageSize 4, the offset goes 0, 4, 8, and then back to 0 because 8 + 4 is not below 10.
     */
    private void handleHelpKey(int keyCode) {
        switch (keyCode) {
            case 6:
                // 翻页，到末尾回到开头
                if (scrollOffset + pageSize < freeModeIntro.length) {
                    scrollOffset += pageSize;
                } else {
                    scrollOffset = 0;
                }
                break;
            case 7:
                setState((byte) 99);
                break;

        }
    }

    void drawHelpText(Graphics graphics) {
        graphics.setColor(12314864);
        graphics.fillRect(0, 0, 176, 208);
        int offsetY = lineHeight + 10;
        graphics.drawImage(moshiImage, (176 - moshiImage.getWidth()) / 2, 0, 0);
        int rectH = 130, rectW = 176;
        drawPanel(graphics, (176 - rectW) / 2, offsetY, rectW, rectH,
                0, 1);
        graphics.setColor(0);
        int end = (scrollOffset + pageSize) > (freeModeIntro.length) ?
                (freeModeIntro.length) : (scrollOffset + pageSize);
        for (int j = scrollOffset; j < end; j++) {
            // Each line sits 10 px into the panel and lineHeight + 4 below the previous one,
            // counted from the first line of the page.
            drawCenteredText(graphics, freeModeIntro[j],
                    offsetY + 5 * 2 + (lineHeight + 4) * (j - scrollOffset));
        }
    }

    /**
     * Picks up to three characters. Left and right keys wrap the cursor over 0..11. Confirm either
     * opens the locked popup, shows a refusal message, or records the pick. The third pick opens
     * confirm popup 1, where key 6 starts play and key 7 clears all picks.
     */
    void handleRoleKey(int keyCode) {
        switch (menuLevel) {
            case 0:
                switch (keyCode) {
                    case 3:
                    case '4':
                        // 向左移动光标（循环）
                        cursorIndex2--;
                        if (cursorIndex2 < 0)
                            cursorIndex2 = 11;
                        break;
                    case 4:
                    case '6':
                        // 向右移动光标（循环）
                        cursorIndex2++;
                        if (cursorIndex2 > 11)
                            cursorIndex2 = 0;
                        break;
                    case 5:
                    case 6:
                    case '5':
                        // A locked character opens popup 2 instead of being picked.
                        if (counters[cursorIndex2] == 0) {
                            menuLevel = 2;
                        } else {
                            if (freeOnlyFlags[cursorIndex2] == 1
                                    && bonus < 12) {
                                showDialog = false;
                                messageLines[0] = "自由模式未完成";
                                messageLines[1] = "请选择其他角色";
                                // dialogState is set and refreshScreen is called before
                                // screenState switches to 73, the message screen that shows
                                // messageLines.
                                dialogState = 80;
                                refreshScreen();
                                screenState = 73;
                            } else {
                                // A first pick is recorded. This break leaves the switch, so the
                                // "already chosen" message below runs only for a character that
                                // was picked before.
                                if (scoreFlags[cursorIndex2] == 0) {
                                    selectedCount++;
                                    scoreFlags[cursorIndex2] = 1;
                                    dealtTiles[selectedCount - 1] = cursorIndex2;
                                    if (selectedCount == 3) {
                                        menuLevel = 1;
                                    }
                                    break;
                                }

                                showDialog = false;
                                messageLines[0] = "您已选择该人物";
                                messageLines[1] = "请继续选择其他人物";
                                dialogState = 80;
                                refreshScreen();
                                screenState = 73;
                            }
                        }
                        break;

                    case 7:
                        setState((byte) 99);
                        break;
                }
                break;
            case 1: //选择弹窗
                switch (keyCode) {
                    case 6:
                        // Moves character 9 into slot 1: it is swapped there from slot 0, or from
                        // slot 2 if it is not in slot 0. With picks 9,3,5 the order becomes 3,9,5.
                        if (dealtTiles[0] == 9) {
                            byte temp = 0;
                            temp = dealtTiles[0];
                            dealtTiles[0] = dealtTiles[1];
                            dealtTiles[1] = temp;
                        } else if (dealtTiles[2] == 9) {
                            byte temp = 0;
                            temp = dealtTiles[2];
                            dealtTiles[2] = dealtTiles[1];
                            dealtTiles[1] = temp;
                        }
                        nextScene = 2;
                        setState((byte) 56);
                        break;

                    case 7:
                        menuLevel = 0;
                        // Each flag must be cleared through dealtTiles[i] before that slot is
                        // zeroed, or the wrong character's flag would be cleared.
                        for (int i = 0; i < 3; i++) {
                            selectedCount = 0;
                            scoreFlags[dealtTiles[i]] = 0;
                            dealtTiles[i] = 0;
                        }
                        break;
                }
                break;
            case 2: //锁定提示
                switch (keyCode) {
                    case 5:
                    case 6:
                    case '5':
                        // 确认解锁
                        showDialog = false;
                        cursorIndex = 0;
                        screenState = 22;
                        break;
                    case 7:
                        menuLevel = 0;
                        break;
                }
                break;
        }

    }

    /**
     * Draws the current character from cardImages2[1], a strip of 13 equal frames: a 390 px strip
     * gives 30 px frames, and frame cursorIndex2 starts at 30 * cursorIndex2. The portrait is
     * drawn ending 5 px left of x = 88, with the name 5 px right of it, followed by the stat
     * labels and the hand name.
     */
    void drawRoleCard(Graphics graphics) {
        graphics.setColor(12314864);
        graphics.fillRect(0, 0, 176, 208);
        graphics.setColor(0);
        int offsetX = 176, halfW = 176, rectH = 130;

        graphics.drawImage(cardImages2[3], (offsetX - cardImages2[3].getWidth()) / 2, 2, 0);
        int offsetY = 30;
        graphics.drawImage(arrowLRImage, offsetX - arrowLRImage.getWidth() - 2, 2, 0);
        ImageUtil.drawAt(graphics, arrowLRImage, 2, 2, 2);
        drawPanel(graphics, (176 - halfW) / 2, offsetY, halfW, rectH,
                0, -1);
        int width = cardImages2[1].getWidth() / 13;
        int height = cardImages2[1].getHeight();
        ImageUtil.drawRegion(graphics, cardImages2[1],
                width * cursorIndex2, 0, width, cardImages2[1].getHeight(),
                0, 88 - width - 5, offsetY + 10);
        graphics.drawString(maleNames[cursorIndex2], 88 + 5, offsetY + 10 * 2, 0);
        graphics.drawString("魅力", (176 - halfW) / 2 + 15, offsetY + 15 + height, 0);
        graphics.drawString("智慧", 88 + 5, offsetY + 15 + height, 0);
        graphics.drawString("取胜牌式", (176 - halfW) / 2 + 15, offsetY + 13 * 3 + height, 0);
        graphics.drawString(": " + handNames[cursorIndex2],
                (176 - halfW) / 2 + 15 + charWidth * 4, offsetY + 13 * 3 + height, 0);

        // A locked character gets the lock overlay. Stat icons are drawn only for unlocked
        // characters whose freeOnlyFlags entry is 1: one icon per point of handScores[i][0] and
        // [i][1].
        if (counters[cursorIndex2] == 0) {
            graphics.drawImage(cardImages2[2], (offsetX - cardImages2[2].getWidth() - 10), offsetY + 20 * 2 + 10, 0);
        } else {
            if (freeOnlyFlags[cursorIndex2] == 1) {
                for (int k = 0; k < handScores[cursorIndex2][0]; k++) {
                    graphics.drawImage(countImages[0],
                            (176 - halfW) / 2 + 15 + charWidth * 2 + countImages[0].getWidth() * k, offsetY + 20 + height, 0);
                }
                for (int k = 0; k < handScores[cursorIndex2][1]; k++) {
                    graphics.drawImage(countImages[1],
                            88 + 5 + charWidth * 2 + countImages[1].getWidth() * k, offsetY + 20 + height, 0);
                }
            }
        }
        // Centres three slot frames 1 px apart. With 40 px frames, (176 - 120 + 2) / 2 = 29, so
        // the slots start at x = 29, 70 and 111. Picked portraits are drawn 3 px inside them in
        // pick order.
        int offsetLeft = (offsetX - cardImages2[0].getWidth() * 3 + 2) / 2;
        for (int j = 0; j < 3; j++) {
            graphics.drawImage(cardImages2[0], offsetLeft + (cardImages2[0].getWidth() + 1) * j, offsetY + rectH, 0);
        }
        for (int i = 0; i < selectedCount; i++) {
            ImageUtil.drawRegion(graphics, cardImages2[1], width * dealtTiles[i], 0, width, height,
                    0, offsetLeft + 3 + (cardImages2[0].getWidth() + 1) * i, offsetY + rectH + 3);
        }

        // Popup 1 is drawn over the card. In the other branch, popup 2 draws its own fixed text
        // and the soft keys appear only while showDialog is true.
        if (menuLevel == 1) {
            int rectW = halfW - 10 * 2;
            rectH = 100;
            offsetY = 30;
            drawPanel(graphics, (176 - rectW) / 2, offsetY, rectW, rectH,
                    0, 0);
            drawCenteredText(graphics, "是否确认人物", offsetY + (rectH - lineHeight) / 2);
        } else {
            if (menuLevel == 2) { // 弹窗
                int dialogWidth = 166;
                offsetY = 54;
                int dialogHeight = 90;
                drawPanel(graphics, (176 - dialogWidth) / 2, offsetY, dialogWidth, dialogHeight,
                        0, -1);
                for (int i = 0; i < messageLines.length; i++) {
                    drawCenteredText(graphics, "您还没有解锁人物", offsetY + 15 * 2);
                    drawCenteredText(graphics, "不能进行自由模式", offsetY + 15 * 2 + 24);
                }
            }

            if (showDialog) {
                // 软键位操作
                drawBottomLeft(graphics, buttonImages2[4]);
                drawBottomRight(graphics, buttonImages2[7]);
            }

        }
    }

    /**
     * Up and down wrap cursorIndex over 0 and 1. Confirm sets frame to 4 or 5 and goes to state
     * 21. Back resets menuLevel and switches screenState to 80 directly.
     */
    void handleFreeModeKey(int keyCode) {
        switch (keyCode) {
            case 1:
                // 向上移动光标（循环）
                cursorIndex--;
                if (cursorIndex < 0)
                    cursorIndex = 1;
                break;
            case 2:
                // 向下移动光标（循环）
                cursorIndex++;
                if (cursorIndex > 1)
                    cursorIndex = 0;
                break;

            case 5:
            case 6:
                // 确认选择
                showDialog = true;
                frame = 4 + cursorIndex;
                setState((byte) 21);
                break;
            case 7:
                // 返回
                showDialog = true;
                menuLevel = 0;
                screenState = 80;
                break;
        }
    }

    /**
     * Draws the role card first so the dialog overlays it. The 156x100 panel sits at x = 10, y =
     * (208 - 100) / 2 = 54. With lineHeight 12, lineH is 14 and startY = 54 + (100 - 28) / 2 = 90.
     * The yellow bar covers y 88 to 104 for option 0, or 104 to 120 for option 1, and the two
     * options are drawn 16 px apart.
     */
    void drawUnlockDialog(Graphics graphics) {
        drawRoleCard(graphics);//绘制角色卡
        int offsetX = 176;
        int halfW = 156, rectH = 100;
        int offsetY = (208 - rectH) / 2;

        int dialogX = (offsetX - halfW) / 2;
        drawPanel(graphics, dialogX, offsetY, halfW, rectH,
                0xEFFFFFFF, -1);
        int lineH = lineHeight + 2;//间隔2
        int lines = 2;
        int startY = offsetY + (rectH - lineH * lines) / 2;
        graphics.setColor(0xFFF000);
        graphics.fillRect(dialogX + 10, startY - 2 + (cursorIndex == 0 ? 0 : (lineHeight + 4)), halfW - 20, lineHeight + 4);
        graphics.setColor(0);
        drawCenteredText(graphics, "全部解锁", startY);
        drawCenteredText(graphics, "解锁此人", startY + lineHeight + 4);

        drawBottomLeft(graphics, buttonImages2[4]);
        drawBottomRight(graphics, buttonImages2[7]);
    }

    /**
     * Handles the start menu. Option 0 asks to clear the record. Option 1 starts play unless level
     * is past 7, in which case the completion popup opens. Key 7 goes to state 1.
     */
    private void handleMainKey(int keyCode) {
        switch (menuLevel) {
            case 0:
                switch (keyCode) {
                    // Keys 1 and '8' move up and keys 2 and '2' move down; both directions wrap
                    // over the two options.
                    case 1:
                    case '8':
                        mainMenuIndex--;
                        if (mainMenuIndex < 0) {
                            mainMenuIndex = 1;
                        }
                        break;
                    case 2:
                    case '2':
                        mainMenuIndex++;
                        if (mainMenuIndex > 1) {
                            mainMenuIndex = 0;
                        }
                        break;


                    case 5:
                    case 6:
                    case '5':
                        if (mainMenuIndex == 0) {
                            menuLevel = 1;
                        } else {
                            if (level > 7) {
                                menuLevel = 2;
                            } else {
                                nextScene = 2;
                                setState((byte) 56);
                            }
                        }
                        break;

                    case 7:
                        setState((byte) 1);
                        break;
                }
                break;
            case 1:
                // 确认清空记录并重新开始
                switch (keyCode) {
                    case 5:
                    case 6:
                    case '5':
                        // Runs a full reset: scores and character order, then inventory and
                        // profile. Level, inGame and gameMode are assigned before the save calls,
                        // and any exception during saving is only printed, so play still starts.
                        resetGame();
                        clearSaveData();
                        level = 1;
                        inGame = 0;
                        gameMode = 2;
                        try {
                            packSettings();
                            saveRecord2(replayFileName, 1, saveData); // 记录名、分段序号、保存数据
                            saveScores();
                        } catch (Exception e) {
                            System.out.println("replay err");
                        }
                        nextScene = 2;
                        setState((byte) 56);
                        break;
                    case 7:
                        menuLevel = 0;
                        break;
                }
                break;
            // Popup 2 only informs, so confirm simply closes it.
            case 2:
                switch (keyCode) {
                    case 5:
                    case 6:
                    case '5':
                        menuLevel = 0;
                        break;
                }
                break;

        }
    }

    /**
     * Same two-option layout as drawLevelMenu, but on backImage and with white highlighted text.
     * Popup 1 here is the clear-record warning (top (176 - 80) / 2 - 20 = 28) and popup 2 the
     * story-complete notice (top (176 - 40) / 2 - 10 = 58), matching what handleMainKey does.
     */
    void drawTitleMenu(Graphics graphics) {
        graphics.drawImage(backImage, 0, 0, 0);
        int spacing = 40;
        int y = 208 / 2 - spacing;

        // 绘制菜单选项
        for (int i = 0; i < 2; i++) {

            // 高亮当前选择的菜单项
            if (i == mainMenuIndex) {
                // 背景和文字高亮
                int rectW = 140, rectH = spacing;
                drawHighlight(graphics, (176 - rectW) / 2, y + spacing * mainMenuIndex, rectW, rectH, 1068414);
                graphics.setColor(16777215);
            } else {
                // 只文字变色
                graphics.setColor(0);
            }

            // 绘制菜单项文字
            ImageUtil.drawRegion(graphics, background, 0,
                    background.getHeight() / 2 * i, background.getWidth(), background.getHeight() / 2, 0,
                    (176 - background.getWidth()) / 2,
                    y + spacing * i + (spacing - 25) / 2);
        }
        // 绘制文字
        graphics.setColor(0);
        if (menuLevel == 1) {
            int halfW = 166, halfH = 80;
            int offsetY = (176 - halfH) / 2 - 20;
            drawPanel(graphics, (176 - halfW) / 2, offsetY, halfW, halfH,
                    0, 0);
            drawCenteredText(graphics, "记录将被清空", offsetY + 20);
            drawCenteredText(graphics, "是否继续", offsetY + 20 + 24);
        } else if (menuLevel == 2) {
            int halfW = 166, rectH = 60;
            int offsetY = (176 - spacing) / 2 - 10;
            drawPanel(graphics, (176 - halfW) / 2, offsetY, halfW, rectH,
                    0, -1);
            drawCenteredText(graphics, "剧情模式已完成", offsetY + 20);
        } else {// 操作
            drawBottomLeft(graphics, buttonImages2[4]);
            drawBottomRight(graphics, buttonImages2[7]);
        }
    }

    /**
     * Only keys 5 and '5' act. Slot 0 goes to state 11. Slot 1 splits the win or lose text into
     * lines, resets the slot to 0 and goes to state 79. Slot 2 goes to state 11 and then ends
     * midlet.server.
     */
    void handleConfirmKey2(int keyCode) {
        switch (keyCode) {
            case 5:
            case '5':
                if (menuSlot == 0) {
                    setState((byte) 11);
                } else if (menuSlot == 1) {
                    if (challengeWon) {
                        splitMenuLines(Strings.challengeWonText);
                    } else {
                        splitMenuLines(Strings.challengeLostText);
                    }
                    menuSlot = 0;
                    setState((byte) 79);

                } else if (menuSlot == 2) {
                    setState((byte) 11);
                    midlet.server.end();
                }
                break;
        }
    }

    /**
     * The 166x150 panel sits at x = 5, y = (208 - 150) / 2 - 10 = 19, with the button at y = 149.
     * Below the title image, the hand names of the three picked characters are listed lineHeight +
     * 2 apart, then one more line. A chip is drawn at x = 78 on each row whose dealtFlags entry is
     * 1.
     */
    void drawScoreBoard(Graphics graphics) {
        // 背景遮罩
        drawDialogBackground(graphics);

        int dialogW = 166;
        int dialogH = 150;
        int dialogY = (208 - dialogH) / 2 - 10;
        int dialogX = (176 - dialogW) / 2;

        drawPanel(graphics, dialogX, dialogY, dialogW, dialogH,
                0xEFFFFFFF, -1);
        drawButtonAt(graphics, 61, dialogY + dialogH - 20, buttonImages2[4]);

        graphics.drawImage(arrowImages[0], (176 - arrowImages[0].getWidth()) / 2, dialogY + 15, 0);

        int startY = dialogY + arrowImages[0].getHeight() + 5 * 4;
        for (int i = 0; i < 3; i++) {
            drawCenteredText(graphics, handNames[dealtTiles[i]], startY + i * (lineHeight + 2));
        }

        graphics.setColor(0);
        drawCenteredText(graphics, "金钱最多", startY + 3 * (lineHeight + 2));
        for (int i = 0; i < 3; i++) {
            if (dealtFlags[i] == 1) {
                graphics.drawImage(chipImage, 78, startY + i * (lineHeight + 2), 0);
            }
        }
    }

    /**
     * Copies the first four columns of every midlet.initScores row into midlet.totalScores. It
     * then restores the character order to 0..11 with all 12 entries live.
     */
    void resetGame() {
        for (int i = 0; i < midlet.initScores.length; i++) {
            for (int k = 0; k < 4; k++) {
                midlet.totalScores[i][k] = midlet.initScores[i][k];
            }
        }
        historyCount = 12;

        scoreHistory = new int[historyCount];
        for (int i = 0; i < historyCount; i++) {
            scoreHistory[i] = i;
        }

        drawCount = 0;
    }

    /**
     * Empties every inventory slot, packs the profile into saveData and writes it under saveName.
     * A failed write is ignored.
     */
    void clearSaveData() {
        for (int j = 0; j < Inventory.slots.length; j++) {
            Inventory.slots[j] = 0;
        }
        Inventory.count = 0;
        packProfile();
        try {
            saveRecord2(saveName, 1, saveData); //   记录名、分段序号、保存数据
        } catch (Exception e) {
        }
    }

    /**
     * In gameMode 1, key 6 or 7 saves the game state under optionFileName and leaves: to state 80,
     * or to state 56 with nextScene 1. In gameMode 0, the first key 5 press applies the round's
     * result (menuLevel 0 to 1) and the second press shows it and leaves.
     */
    void handleGameKey2(int keyCode) {
        if (gameMode == 1) {
            switch (keyCode) {
                case 6:
                    phase = 0;
                    packGameState();

                    try {
                        saveRecord2(optionFileName, 1, saveData); //   记录名、分段序号、保存数据
                    } catch (Exception e) {
                    }
                    setState((byte) 80);
                    break;
                case 7:
                    phase = 0;
                    packGameState();

                    try {
                        saveRecord2(optionFileName, 1, saveData); //   记录名、分段序号、保存数据
                    } catch (Exception e) {
                    }
                    nextScene = 1;
                    setState((byte) 56);
                    break;
            }

        } else if (gameMode == 0) {
            if (challengeWon) {
                if (menuLevel < 1) {
                    switch (keyCode) {
                        case 5:
                        case '5':
                            menuLevel++;
                            // On level 7, unlocking comes from the head of the order list (entries
                            // 0 and 1), and stage is raised.
                            if (level == 7) {
                                // 第7关：解锁顺序表前两个角色
                                passCount = 0;
                                passedSeats = new byte[2];
                                for (int k = 0; k < passedSeats.length; k++) {
                                    if (counters[scoreHistory[k]] == 0) {
                                        counters[scoreHistory[k]] = 1;
                                        passCount++;
                                        passedSeats[passCount - 1] = (byte) scoreHistory[k];
                                    }
                                }
                                historyCount -= 2;
                                level++;
                                if (level > stage) {
                                    stage = level;
                                }
                                drawCount = 0;
                            } else {
                                // Finds the highest of columns 1 to 3 for the player's seat; a tie
                                // keeps the lower column. Column k maps to entry historyCount - k
                                // of the order list.
                                int maxScoreHistory = midlet.totalScores[seat][1];
                                int maxIndexY = 1;
                                for (int k = 2; k < 4; k++) {
                                    if (midlet.totalScores[seat][k] > maxScoreHistory) {
                                        maxScoreHistory = midlet.totalScores[seat][k];
                                        maxIndexY = k;
                                    }
                                }
                                // Example with historyCount 12 and columns 1..3 holding 5, 9, 7:
                                // maxIndexY is 2, so lastSeat = scoreHistory[10]. Entries 11, 10
                                // and 9 are unlocked if locked, and entry 9 takes entry 10's
                                // value. historyCount becomes 10, which leaves only the winner of
                                // the three tail entries live.
                                lastSeat = scoreHistory[historyCount - maxIndexY];
                                passCount = 0;
                                // Only characters that were still locked are counted, so passCount
                                // can be less than 3, and unused slots stay 0.
                                passedSeats = new byte[3];
                                for (int k = 0; k < 3; k++) {
                                    if (counters[scoreHistory[historyCount - (k + 1)]] == 0) {
                                        counters[scoreHistory[historyCount - (k + 1)]] = 1;
                                        passCount++;
                                        passedSeats[passCount - 1] = (byte) scoreHistory[historyCount - (k + 1)];
                                    }
                                }
                                System.out.println("passRoleNums11111=" + passCount);
                                scoreHistory[historyCount - 3] = scoreHistory[historyCount - maxIndexY];
                                historyCount -= 2;
                                level++;
                                drawCount = 0;
                            }
                            break;
                    }
                } else {
                    switch (keyCode) {
                        case 5:
                        case '5':
                            // Because level was already incremented, levelNames[level - 1] names
                            // the newly opened level: passing level 3 shows levelNames[3]. When
                            // characters were unlocked, their messages are shown instead and
                            // menuLevel returns to 0.
                            resultShown = true;
                            if (passCount > 0) {
                                String[] names = new String[passCount];
                                for (int k = 0; k < passCount; k++) {
                                    names[k] = maleNames[passedSeats[k]] + "自由模式已开启";
                                }
                                dialogLines = names;
                                menuLevel = 0;

                            } else {
                                menuLevel = 1;
                                splitMenuLines(levelNames[level - 1] + "已解锁");
                            }
                            // Scores are saved before leaving through state 56 with nextScene 2.
                            saveScores();
                            nextScene = 2;
                            setState((byte) 56);
                            break;
                    }
                }
            } else {
                // On a loss, the first press shows the game-over text and the second sets frame 10
                // and goes to state 21.
                if (menuLevel < 1) {
                    switch (keyCode) {
                        case 5:
                        case '5':
                            menuLevel++;
                            splitMenuLines("游戏结束，请重新挑战");
                            break;
                    }
                } else {
                    switch (keyCode) {
                        case 5:
                        case '5':
                            frame = 10;
                            setState((byte) 21);
                            break;
                    }
                }

            }
        }
    }
}

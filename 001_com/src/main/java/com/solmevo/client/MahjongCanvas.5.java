package com.solmevo.client;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MahjongCanvas extends Canvas implements GameListener, Runnable {
    private byte progressFlag = 0;
    private byte slotIndex = 0;
    private byte slotNumber = 1;
    private int lineHeight = font.getHeight();
    private int menuLevel = 1;
    byte[] usedItems;
    private unnamed.Sprite portrait;
    private boolean storyActive;
    int gameMode;
    private Image[] itemImages;
    private Image background;
    private Image[] softKeyImages;
    private int eventTimer;
    private int textTimer;
    public boolean running;
    private static byte gameState = 0;
    private byte nextScreen;
    private static byte shopReturnState;
    private static byte messageReturnState;
    private MahjongMidlet midlet;
    private GameTable table;
    Tile[] tiles;
    private int roundStep;
    unnamed.Sprite effect;
    unnamed.Sprite[] sprites;
    boolean showEffect;
    private boolean specialRound;
    private int scriptDelay;
    private byte eventId;
    private byte scriptFlag;
    private byte keyState;
    int scriptLine;
    private int commandType;
    private int textLayout;
    private String dialogText;
    private int speakerId;
    private String[][] script;
    private String[] textLines;
    private boolean swapRequired;
    private byte lastScreen;
    private int textOffset;
    private int swapTarget;
    private String[] messageLines;
    boolean softKeysVisible;
    private int cursor;
    private int shopPage;
    private int visibleRows;
    private int scrollTop;
    private int[] roundScores;
    int tick;
    private byte[] saveData;
    private String recordName;

    /** Executes the script command at the current script line. */
    final void runScript() {
        commandType = Integer.parseInt(script[scriptLine][0]);
        switch (commandType) {
            case 1:
                textTimer = 0;
                speakerId = Integer.parseInt(script[scriptLine][2]);
                // The portrait is loaded only on the first page of a text line, and later pages of
                // the same line keep it. Speaker 0 or less shows none, 1 uses the npc sprite, and
                // any n above 1 reads NpcData entry n-1.
                if (textOffset == 0) {
                    if (speakerId <= 0) {
                        portrait = null;
                    } else if (speakerId == 1) {
                        portrait = loadSprite("npc", new String[]{"npc"});
                    } else {
                        portrait = loadSprite(NpcData.fileNames[speakerId - 1], NpcData.partNames[speakerId - 1]);
                    }
                }
                // Layout 0, used when there is no portrait, gives prepareText a 24-character box.
                // Any other value, here -1, gives a 16-character box.
                if (portrait == null) {
                    textLayout = 0;
                } else {
                    textLayout = -1;
                }
                prepareText(script[scriptLine][1], script[scriptLine][3], textLayout);
                // After prepareText, textOffset points past the page just shown. The line finishes
                // only when textOffset reaches the end of the text: the offset resets for the next
                // text line and the script advances. Otherwise break leaves scriptLine unchanged,
                // so the next call shows the following page.
                if (textOffset >= script[scriptLine][3].length()) {
                    textOffset = 0;
                    scriptLine++;
                    return;
                }
                break;
            case 2:
                prepareText("", script[scriptLine][1], 0);
                splitLines(script[scriptLine][2]);
                keyState = (byte) Integer.parseInt(script[scriptLine][3]);
                System.out.println(new StringBuffer("keyState=").append(keyState).toString());
                return;
            case 3:
                return;
            case 6:
                gameMode = 0;
                slotIndex = 0;
                slotNumber = 1;
                nextScreen = 2;
                setState((byte) 56);
                return;
            case 9:
                // While swapRequired is set, leaving the item menu in game mode 2 is refused with
                // a message.
                swapRequired = true;
                scriptLine++;
                // Commands that only change state advance and call runScript again at once. A
                // chain of them therefore runs in one call until a command that waits is reached,
                // and each link adds a stack frame.
                runScript();
                return;
            case 10:
                return;
            case 11:
                textTimer = 0;
                textLayout = Integer.parseInt(script[scriptLine][2]);
                prepareText(script[scriptLine][1], script[scriptLine][3], textLayout);
                if (textOffset >= script[scriptLine][3].length()) {
                    textOffset = 0;
                    scriptLine++;
                    return;
                }
                break;
            case 12:
                eventId = Byte.parseByte(script[scriptLine][1]);
                eventTimer = 0;
                // Event 31 clears the round scores and switches state without advancing
                // scriptLine.
                if (eventId == 31) {
                    for (int i1 = 0; i1 < roundScores.length; i1++) {
                        roundScores[i1] = 0;
                    }
                    setState((byte) 4);
                    return;
                }
                if (eventId == 5) {
                    enterState((byte) 6);
                    // Events 5 and 9 remember their screen in lastScreen, and any other event
                    // restores that screen before continuing.
                    lastScreen = 6;
                    scriptLine++;
                    runScript();
                    return;
                }
                if (eventId == 9) {
                    enterState((byte) 57);
                    lastScreen = 57;
                    scriptLine++;
                    runScript();
                    return;
                }
                if (eventId == 22) {
                    specialRound = true;
                    nextScreen = 2;
                    setState((byte) 56);
                    scriptLine++;
                    runScript();
                    return;
                }
                if (lastScreen > 0) {
                    restoreState(lastScreen);
                }
                scriptLine++;
                runScript();
                return;
            case 13:
                keyState = Byte.parseByte(script[scriptLine][1]);
                // Key state 0 means no input is awaited and the script moves on, while any other
                // value holds this line. Value 5 limits the shop in game mode 2 to item 0.
                if (keyState == 0) {
                    scriptLine++;
                    runScript();
                    return;
                }
                break;
            case 14:
                midlet.itemUsed = true;
                midlet.characterIndex = 3;
                scriptLine++;
                runScript();
                return;
            case 15:
                midlet.startGame();
                scriptLine++;
                runScript();
                return;
            case 16:
                for (int i1 = 1; i1 < script[scriptLine].length; i1++) {
                    // Every column after the command is an item index, and a repeated index adds
                    // one per occurrence.
                    ItemData.counts[Integer.parseInt(script[scriptLine][i1])]++;
                }
                scriptLine++;
                runScript();
                return;
            case 17:
                scriptFlag = Byte.parseByte(script[scriptLine][1]);
                scriptLine++;
                runScript();
                return;
            case 21:
                softKeysVisible = false;
                splitLines(script[scriptLine][1]);
                // This command advances without recursing, so the next command waits for a later
                // call.
                scriptLine++;
                return;
            case 22:
                softKeysVisible = false;
                scriptDelay = Integer.parseInt(script[scriptLine][1]);
                scriptLine++;
                return;
            case 26:
                progressFlag = 1;
                gameMode = 0;
                resetRound();
                // slotIndex is zero-based, while slotNumber is one-based.
                slotIndex = (byte) (slotNumber - 1);
                try {
                    // Record layout: byte 0 holds the progress flag, byte 1 the slot number, and
                    // byte 2 stays 0. A failure to save is only logged, and the state change below
                    // still happens.
                    saveData = new byte[3];
                    saveData[0] = progressFlag;
                    saveData[1] = slotNumber;
                    saveRecord(recordName, 1, saveData);
                    storeRecords();
                } catch (Exception e1) {
                    System.out.println("saveRecord( recordOther, 1, datas ) err");
                }
                portrait = null;
                setState((byte) 2);
                return;
            case 27:
                storyActive = false;
                nextScreen = 8;
                setState((byte) 56);
                return;
            case 29:
                setState((byte) 1);
                break;
            default:
                break;
        }
    }

    /** Takes the next piece of dialogue text that fits in one box, prefixed by the speaker's name. */
    private void prepareText(String s, String s1, int i1) {
        dialogText = "";
        if (s1 == null) {
            return;
        }
        int i2 = 8;
        if (i1 == 0) {
            i2 = 12;
        }
        // With an empty name no separator is added, and the whole box goes to the text.
        if (!s.equals("") && s != null) {
            s = new StringBuffer(String.valueOf(s)).append("\uff1a").toString();
        }
        // The box holds i2 << 1 characters, including the name and separator, and the name is
        // repeated on every page. Example: a 24-character box with a two-character name (3 with
        // separator) and 50 characters of text gives pages of 21, 21 and 8 characters.
        if (s1.length() - textOffset + s.length() > i2 << 1) {
            dialogText = s1.substring(textOffset, textOffset + (i2 << 1) - s.length());
            textOffset = textOffset + (i2 << 1) - s.length();
        } else {
            dialogText = s1.substring(textOffset, s1.length());
            textOffset = s1.length();
        }
        dialogText = new StringBuffer(String.valueOf(s)).append(dialogText).toString();
    }

    /** Splits the text into lines of at most ten characters. */
    private void splitLines(String s) {
        int length;
        // Ceiling division: 25 characters give 3 lines of 10, 10 and 5, and an empty string gives
        // an empty array.
        int i1 = (length = s.length()) / 10;
        if (length % 10 > 0) {
            i1++;
        }
        textLines = new String[i1];
        for (int i2 = 0; i2 < i1; i2++) {
            textLines[i2] = s.substring(i2 * 10, length > i2 * 10 + 10 ? i2 * 10 + 10 : length);
        }
    }

    /**
     * Key handler for the item menu: menuLevel 1 browses the nine items, and 0 asks for
     * confirmation. Codes 50, 56 and 53 are the MIDP number keys 2, 8 and 5 and act like codes 1,
     * 2 and 5/6.
     */
    private void handleItemKey(int i1) {
        switch (i1) {
            case 1:
            case 50:
                if (menuLevel == 1) {
                    cursor--;
                    if (cursor < 0) {
                        cursor = 8;
                        return;
                    }
                }
                break;
            case 2:
            case 56:
                if (menuLevel == 1) {
                    cursor++;
                    if (cursor > 8) {
                        cursor = 0;
                        return;
                    }
                }
                break;
            case 5:
            case 6:
            case 53:
                if (menuLevel == 1) {
                    // Item 2 can never be used from this menu. Checks run in this order: item 2,
                    // already used this round, none left. Each shows a message that returns to
                    // state 100 in game mode 2 and to 57 otherwise.
                    if (cursor == 2) {
                        softKeysVisible = false;
                        messageLines[0] = "\u8be5\u9053\u5177\u53ea\u80fd\u5728\u5f00\u5c40\u65f6";
                        messageLines[1] = "\u4f7f\u7528";
                        if (gameMode == 2) {
                            messageReturnState = 100;
                        } else {
                            messageReturnState = 57;
                        }
                        prepareMessage();
                        gameState = 73;
                        return;
                    }
                    if (usedItems[cursor] == 1) {
                        softKeysVisible = false;
                        messageLines[0] = "\u6bcf\u5c40\u4e2d\u540c\u4e00\u4e2a\u9053\u5177\u53ea\u80fd";
                        messageLines[1] = "\u4f7f\u7528\u4e00\u6b21";
                        if (gameMode == 2) {
                            messageReturnState = 100;
                        } else {
                            messageReturnState = 57;
                        }
                        prepareMessage();
                        gameState = 73;
                        return;
                    }
                    if (ItemData.counts[cursor] <= 0) {
                        softKeysVisible = false;
                        messageLines[0] = "\u8be5\u9053\u5177\u5df2\u7528\u5b8c";
                        messageLines[1] = "\u8bf7\u53bb\u5546\u5e97\u8d2d\u4e70";
                        if (gameMode == 2) {
                            messageReturnState = 100;
                        } else {
                            messageReturnState = 57;
                        }
                        prepareMessage();
                        gameState = 73;
                        return;
                    }
                    // All checks passed, so the menu drops to the confirmation level.
                    menuLevel--;
                    return;
                }
                if (menuLevel == 0) {
                    switch (cursor) {
                        case 0:
                            // Items 0, 1, 3, 4 and 5 open their own screens and are not consumed
                            // here.
                            setState((byte) 60);
                            return;
                        case 1:
                            setState((byte) 61);
                            return;
                        case 2:
                            return;
                        case 3:
                            setState((byte) 62);
                            return;
                        case 4:
                            setState((byte) 63);
                            return;
                        case 5:
                            setState((byte) 64);
                            return;
                        case 6:
                            // Items 6 to 8 are consumed on confirmation: each is marked used for
                            // this round, its count is reduced, and its effect sprite is shown.
                            usedItems[6] = 1;
                            ItemData.counts[6]--;
                            effect = loadSprite("dj_cdqc", new String[]{"dj_cdqc"});
                            showEffect = true;
                            if (gameMode == 2) {
                                gameState = 100;
                                return;
                            }
                            setState((byte) 11);
                            return;
                        case 7:
                            usedItems[7] = 1;
                            ItemData.counts[7]--;
                            effect = loadSprite("dj_ymbb01", new String[]{"dj_ymbb"});
                            showEffect = true;
                            if (gameMode == 2) {
                                gameState = 100;
                                return;
                            }
                            setState((byte) 11);
                            return;
                        case 8:
                            usedItems[8] = 1;
                            ItemData.counts[8]--;
                            effect = loadSprite("dj_zqxs", new String[]{"bj_zqxs"});
                            showEffect = true;
                            if (gameMode == 2) {
                                restoreState((byte) 57);
                                gameState = 100;
                                return;
                            }
                            setState((byte) 11);
                            break;
                        default:
                            break;
                    }
                    return;
                }
                break;
            case 7:
                // Going back from confirmation returns to browsing without consuming anything.
                if (menuLevel == 0) {
                    menuLevel++;
                    return;
                }
                if (gameMode == 2) {
                    if (swapRequired) {
                        softKeysVisible = false;
                        messageLines[0] = "\u8bf7\u4f7f\u7528\u9053\u5177\u201c\u5077\u5929\u6362\u65e5\u201d";
                        messageReturnState = 100;
                        prepareMessage();
                        gameState = 73;
                        return;
                    }
                    restoreState((byte) 57);
                    gameState = 100;
                    return;
                }
                setState((byte) 11);
                break;
            default:
                break;
        }
    }

    /**
     * The layout assumes a fixed 240x320 screen. Rows are 25 pixels apart from y 29, and the
     * highlight starts 2 pixels higher so it frames the row.
     */
    private void drawItemMenu(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(background, 0, 0, 0);
        graphics.setColor(0);
        for (int i1 = 0; i1 < 3; i1++) {
            // The header image holds three equal frames, each centred in an 80-pixel third of the
            // width.
            unnamed.ImageUtil.drawRegion(graphics, itemImages[0], itemImages[0].getWidth() / 3 * i1, 0, itemImages[0].getWidth() / 3, itemImages[0].getHeight(), 0,
                    (80 - itemImages[0].getWidth() / 3) / 2 + i1 * 80, 5);
        }
        for (int i1 = 0; i1 < 9; i1++) {
            if (cursor == i1) {
                graphics.setColor(16773120);
                graphics.fillRect(0, 27 + 25 * cursor, 240, lineHeight + 4);
            }
            unnamed.ImageUtil.drawRegion(graphics, itemImages[1], 0, 0, itemImages[1].getWidth() / 2, itemImages[1].getHeight(), 0, 20, 29 + i1 * 25);
            // Image 3 stacks nine item labels vertically, and row i uses the i-th ninth of its
            // height.
            unnamed.ImageUtil.drawRegion(graphics, itemImages[3], 0, itemImages[3].getHeight() / 9 * i1, itemImages[3].getWidth(), itemImages[3].getHeight() / 9, 0,
                    (240 - itemImages[3].getWidth()) / 2, 29 + i1 * 25);
            drawNumber(graphics, ItemData.counts[i1], 210, 37 + i1 * 25, itemImages[2]);
        }
        graphics.setColor(0);
        // two description lines for the selected item
        drawCentered(graphics, ItemData.texts[16 + (cursor << 1)], 255);
        // For example, cursor 3 reads texts 22 and 23.
        drawCentered(graphics, ItemData.texts[16 + (cursor << 1) + 1], 255 + lineHeight + 2);
        // At level 0 the confirmation panel is drawn over the list, and the soft keys are skipped.
        if (menuLevel == 0) {
            drawPanel(graphics, 30, 110, 180, 60, -268435457, 0);
            drawCentered(graphics, "\u662f\u5426\u4f7f\u7528\u9053\u5177", 130);
            return;
        }
        if (softKeysVisible) {
            drawLeftSoftKey(graphics, softKeyImages[4]);
            drawRightSoftKey(graphics, softKeyImages[5]);
        }
    }

    /** Exchanges the values of two tiles. */
    private static void swapTiles(Tile e1, Tile e2) {
        // Field values are exchanged, not references, so every holder of either Tile sees the new
        // contents. A field added to Tile must also be added here, or it stays with its old
        // object.
        int kind = e1.kind;
        int x = e1.x;
        int y = e1.y;
        int state = e1.state;
        int mark = e1.mark;
        e1.kind = e2.kind;
        e1.x = e2.x;
        e1.y = e2.y;
        e1.state = e2.state;
        e1.mark = e2.mark;
        e2.kind = kind;
        e2.x = x;
        e2.y = y;
        e2.state = state;
        e2.mark = mark;
    }

    /** Chooses an opponent and swaps hands and melds with them, keeping the last drawn tile. */
    private void handleSwapKey(int i1) {
        // swapTarget cycles from 1 to 3, and index 0 of table.melds is the local player.
        switch (i1) {
            case 3:
            case 52:
                swapTarget--;
                if (swapTarget < 1) {
                    swapTarget = 3;
                    return;
                }
                break;
            case 4:
            case 54:
                swapTarget++;
                if (swapTarget > 3) {
                    swapTarget = 1;
                    return;
                }
                break;
            case 5:
            case 6:
            case 53:
                {
                    // The last tile is taken off first and added back after the opponent's tiles.
                    // It stays with the player, and the opponent receives the hand without it.
                    // table.hand must not be empty, or lastElement throws.
                    Tile e1 = (Tile) table.hand.lastElement();
                    table.hand.removeElementAt(table.hand.size() - 1);
                    // Contents are copied to a new list before clearing, because both vectors are
                    // emptied and refilled.
                    Vector vector = new TileList();
                    for (int i2 = 0; i2 < table.hand.size(); i2++) {
                        vector.addElement(table.hand.elementAt(i2));
                    }
                    table.hand.removeAllElements();
                    for (int i2 = 0; i2 < midlet.engine.hands[swapTarget].size(); i2++) {
                        table.hand.addElement(midlet.engine.hands[swapTarget].elementAt(i2));
                    }
                    table.hand.addElement(e1);
                    midlet.engine.hands[swapTarget].removeAllElements();
                    for (int i2 = 0; i2 < vector.size(); i2++) {
                        midlet.engine.hands[swapTarget].addElement(vector.elementAt(i2));
                    }
                    Vector vector1 = new TileList();
                    for (int i2 = 0; i2 < table.melds[0].size(); i2++) {
                        vector1.addElement(table.melds[0].elementAt(i2));
                    }
                    table.melds[0].removeAllElements();
                    for (int i2 = 0; i2 < table.melds[swapTarget].size(); i2++) {
                        table.melds[0].addElement(table.melds[swapTarget].elementAt(i2));
                    }
                    table.melds[swapTarget].removeAllElements();
                    for (int i2 = 0; i2 < vector1.size(); i2++) {
                        table.melds[swapTarget].addElement(vector1.elementAt(i2));
                    }
                    // Item 5 is consumed only on confirmation. Cancelling below also sets
                    // roundStep to 4 but keeps the item.
                    usedItems[5] = 1;
                    ItemData.counts[5]--;
                    roundStep = 4;
                    effect = loadSprite("dj_hjmh", new String[]{"dj_hymh"});
                    showEffect = true;
                    if (gameMode == 2) {
                        restoreState((byte) 64);
                        gameState = 100;
                        return;
                    }
                    setState((byte) 11);
                    return;
                }
            case 7:
                roundStep = 4;
                if (gameMode == 2) {
                    restoreState((byte) 64);
                    gameState = 100;
                    return;
                }
                setState((byte) 11);
                break;
            default:
                break;
        }
    }

    /**
     * The cursor cycles over eight characters, 0 to 7.
     */
    private void handleCharacterKey(int i1) {
        switch (i1) {
            case 1:
            case 50:
                cursor--;
                if (cursor < 0) {
                    cursor = 7;
                    return;
                }
                break;
            case 2:
            case 56:
                cursor++;
                if (cursor > 7) {
                    cursor = 0;
                    return;
                }
                break;
            case 5:
            case 53:
                // The shop returns to this screen (71) when it is left.
                shopReturnState = 71;
                setState((byte) 6);
                return;
            case 6:
                if (cursor == 0 && ItemData.counts[2] > 0) {
                    ItemData.counts[2]--;
                    midlet.itemUsed = true;
                    midlet.characterIndex = cursor;
                    midlet.startGame();
                    for (int i2 = 0; i2 < roundScores.length; i2++) {
                        roundScores[i2] = 0;
                    }
                    nextScreen = 11;
                    setState((byte) 4);
                    return;
                }
                // Character 0 consumes item 2, and character k from 1 up consumes item 8 + k, so 1
                // uses item 9 and 7 uses item 15.
                if (cursor > 0 && ItemData.counts[9 + cursor - 1] > 0) {
                    ItemData.counts[9 + cursor - 1]--;
                    midlet.itemUsed = true;
                    midlet.characterIndex = cursor;
                    midlet.startGame();
                    for (int i2 = 0; i2 < roundScores.length; i2++) {
                        roundScores[i2] = 0;
                    }
                    nextScreen = 11;
                    setState((byte) 4);
                    return;
                }
                softKeysVisible = false;
                messageLines[0] = "\u8be5\u7269\u54c1\u5df2\u7528\u5b8c";
                messageLines[1] = "\u8bf7\u53bb\u5546\u5e97\u8d2d\u4e70";
                messageReturnState = 71;
                prepareMessage();
                gameState = 73;
                return;
            case 7:
                // Starting with key 7 consumes nothing and leaves midlet.itemUsed unchanged.
                midlet.startGame();
                for (int i2 = 0; i2 < roundScores.length; i2++) {
                    roundScores[i2] = 0;
                }
                nextScreen = 11;
                setState((byte) 4);
                break;
            default:
                break;
        }
    }

    /**
     * menuLevel 1 browses, 0 confirms a purchase, and 2 acknowledges it. The item index is
     * shopPage * 9 + cursor: page 0 lists items 0 to 8, and page 1 lists items 9 to 15.
     */
    private void handleShopKey(int i1) {
        switch (menuLevel) {
            case 0:
                switch (i1) {
                    case 6:
                        if (gameMode == 1) {
                            // Funds are checked only when level 0 is entered from level 1. Game
                            // mode 1 spends midlet.money, and other modes spend the current slot's
                            // money.
                            midlet.money[0] = midlet.money[0] - ItemData.prices[shopPage * 9 + cursor];
                        } else {
                            midlet.slotMoney[slotIndex][0] = midlet.slotMoney[slotIndex][0] - ItemData.prices[shopPage * 9 + cursor];
                        }
                        ItemData.counts[shopPage * 9 + cursor]++;
                        menuLevel = 2;
                        return;
                    case 7:
                        menuLevel = 1;
                        softKeysVisible = true;
                        return;
                    default:
                        return;
                }
            case 1:
                switch (i1) {
                    case 1:
                    case 50:
                        cursor--;
                        if (shopPage == 0) {
                            if (cursor < 0) {
                                cursor = 8;
                                // Wrapping to the last item moves the window so that it ends at
                                // item 8.
                                scrollTop = 9 - visibleRows;
                                return;
                            }
                            if (scrollTop > cursor) {
                                scrollTop--;
                                return;
                            }
                        } else if (cursor < 0) {
                            // Page 1 has seven items and no scrolling.
                            cursor = 6;
                        }
                        return;
                    case 2:
                    case 56:
                        cursor++;
                        if (shopPage == 0) {
                            if (cursor > 8) {
                                cursor = 0;
                                scrollTop = 0;
                                return;
                            }
                            // The window scrolls by one once the cursor passes the seventh row
                            // shown.
                            if (cursor > 6 + scrollTop) {
                                scrollTop++;
                                return;
                            }
                        } else if (cursor > 6) {
                            cursor = 0;
                        }
                        return;
                    case 3:
                    case 52:
                        // Changing page resets cursor and scroll, and pages wrap between 0 and 1.
                        cursor = 0;
                        scrollTop = 0;
                        shopPage--;
                        if (shopPage < 0) {
                            shopPage = 1;
                        }
                        return;
                    case 4:
                    case 54:
                        cursor = 0;
                        scrollTop = 0;
                        shopPage++;
                        if (shopPage > 1) {
                            shopPage = 0;
                        }
                        return;
                    case 5:
                    case 6:
                    case 53:
                        softKeysVisible = false;
                        if (gameMode == 1) {
                            if (midlet.money[0] >= ItemData.prices[shopPage * 9 + cursor]) {
                                menuLevel = 0;
                                return;
                            }
                            messageLines[0] = "\u91d1\u989d\u4e0d\u8db3\uff0c\u4e0d\u80fd\u8d2d\u4e70";
                            messageReturnState = 6;
                            prepareMessage();
                            gameState = 73;
                            return;
                        }
                        if (gameMode == 0) {
                            if (midlet.slotMoney[slotIndex][0] >= ItemData.prices[shopPage * 9 + cursor]) {
                                menuLevel = 0;
                                return;
                            }
                            messageLines[0] = "\u91d1\u989d\u4e0d\u8db3\uff0c\u4e0d\u80fd\u8d2d\u4e70";
                            messageReturnState = 6;
                            prepareMessage();
                            gameState = 73;
                            return;
                        }
                        // In game mode 2 with key state 5, only item 0 may be bought, regardless
                        // of funds, and leaving the shop is refused.
                        if (keyState == 5) {
                            if (shopPage * 9 + cursor == 0) {
                                menuLevel = 0;
                                return;
                            }
                            messageLines[0] = "\u8bf7\u8d2d\u4e70\u9053\u5177\u201c\u5077\u5929\u6362\u65e5\u201d";
                            messageReturnState = 100;
                            prepareMessage();
                            gameState = 73;
                            return;
                        }
                        if (midlet.slotMoney[slotIndex][0] >= ItemData.prices[shopPage * 9 + cursor]) {
                            menuLevel = 0;
                            return;
                        }
                        messageLines[0] = "\u91d1\u989d\u4e0d\u8db3\uff0c\u4e0d\u80fd\u8d2d\u4e70";
                        messageReturnState = 6;
                        prepareMessage();
                        gameState = 73;
                        return;
                    case 7:
                        if (gameMode == 2) {
                            if (keyState == 5) {
                                softKeysVisible = false;
                                messageLines[0] = "\u8bf7\u8d2d\u4e70\u9053\u5177\u201c\u5077\u5929\u6362\u65e5\u201d";
                                messageReturnState = 100;
                                prepareMessage();
                                gameState = 73;
                                return;
                            }
                            restoreState((byte) 6);
                            gameState = 100;
                            return;
                        }
                        setState(shopReturnState);
                        return;
                    default:
                        return;
                }
            case 2:
                switch (i1) {
                    case 5:
                    case 53:
                        menuLevel = 1;
                        softKeysVisible = true;
                        // Acknowledging that purchase lets the waiting script continue.
                        if (gameMode == 2 && keyState == 5) {
                            scriptLine++;
                            runScript();
                        }
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }
}

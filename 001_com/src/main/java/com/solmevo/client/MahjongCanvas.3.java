package com.solmevo.client;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import unnamed.FontHolder;
import unnamed.MidiPlayer;
import unnamed.Sprite;

// 主游戏画布
public final class MahjongCanvas extends Canvas implements GameListener, Runnable {

    private byte savedFlag = 0;
    private byte[] cardSeq = new byte[12];
    private byte seat = 0;
    private byte mode = 1;
    private SceneManager engine;
    private static final Font font = FontHolder.defaultFont;
    private int dialogState = 1;
    byte[] buffer;
    private MidiPlayer menuMusic;
    private boolean initialized;
    private Image[] buttonImages;
    private Image[] frameImages;
    private static byte menuPos = 0;
    private boolean midiPending;
    private Image[] loadingImages;
    private Sprite menuPanel;
    private boolean won;
    private byte[] flagB;
    private byte bonus;
    private byte[] leftHand;
    private boolean closed;
    int gameMode;
    private Image pageImage;
    private byte lastDiscard;
    private int frameCounter;
    private int animFrame2;
    public boolean active;
    private static byte currentScreen = 0;
    private byte nextState;
    private static byte menuCommand;
    private static byte messageState;
    private MahjongMidlet midlet;
    private Deck deck;
    Tile[] discards;
    private int handState;
    Sprite effect;
    Sprite[] sprites;
    boolean dirty2;
    private long lastTime;
    boolean loading;
    private boolean bonusActive;
    private boolean exitConfirmed;
    private boolean soundEnabled;
    private int splashCountdown;
    private String[] lines;
    private int scrollStart;
    private int scrollCount;
    private byte menuState2;
    private byte roleIndex;
    private byte[] handCodes;
    private byte actionCode;
    private boolean resultShowing;
    private int pointsEast;
    private int cloudX;
    private int centerX;
    private int centerY;
    private byte cmdParam;
    private byte keyState;
    int roundCount;
    private int dialogType;
    private int selectedCol;
    private int cursorIndex;
    private int cursorSlot2;
    private PieceList pieceList;
    private String[] messageLines;
    boolean messageShown;
    private int[] blinkCounters;
    private int pageIndex;
    int lastAction;
    private int keyCode;
    private boolean keyPending;
    boolean gameOver;
    private byte previousState;
    private boolean forceRedraw;

    /**
     * Game loop for the canvas thread. Each pass handles at most one pending key, advances the
     * current screen by one frame, repaints, then sleeps out the rest of a 100 ms frame. Frame
     * counters therefore count tenths of a second when passes are fast.
     */
    public final void run() {
        // 每帧目标时长（毫秒）
        long frameDelay = 100L;
        // The outer loop catches any exception from a pass, prints it and starts the inner loop
        // again, so this thread never ends by itself.
        while (true) {
            try {
                while (true) {
                    lastTime = System.currentTimeMillis();
                    if (forceRedraw) {
                        forceRedraw = false;
                    }
                    // 处理按键
                    if (keyPending) {
                        // Each action is accepted both as an internal code and as a keypad code.
                        // 50, 52, 53, 54 and 56 are the Canvas KEY_NUM2, KEY_NUM4, KEY_NUM5,
                        // KEY_NUM6 and KEY_NUM8 values.
                        int key = keyCode;
                        MahjongCanvas canvas = this;
                        // This label lets a nested branch leave the whole screen switch. It is
                        // used where a message box or the exit confirmation must skip the rest of
                        // the handling.
                        screen: switch (currentScreen) {
                            case 1:
                                switch (canvas.dialogState) {
                                    case 0:
                                        switch (key) {
                                            case 3:
                                            case 52:
                                                // The main menu cursor wraps over seven entries, 0
                                                // to 6; moving left from 0 gives 6.
                                                if (--menuPos < 0) {
                                                    menuPos = 6;
                                                }
                                                break;
                                            case 4:
                                            case 54:
                                                if (++menuPos > 6) {
                                                    menuPos = 0;
                                                }
                                                break;
                                            case 5:
                                            case 6:
                                            case 53:
                                                // menuCommand records screen 1 as the return target.
                                                // The option, sound and exit screens go back to it
                                                // with switchScreen(menuCommand).
                                                menuCommand = 1;
                                                switch (menuPos) {
                                                    case 0:
                                                        // With savedFlag 0, entry 0 starts gameMode 2.
                                                        // Otherwise it resumes in gameMode 0, except that a
                                                        // mode above 7 only reopens dialog state 1 and stays
                                                        // on this screen.
                                                        if (canvas.savedFlag == 0) {
                                                            canvas.gameMode = 2;
                                                        } else {
                                                            canvas.gameMode = 0;
                                                            if (canvas.mode > 7) {
                                                                canvas.dialogState = 1;
                                                                break;
                                                            }
                                                        }
                                                        // Set nextState before switching to screen 56. That
                                                        // screen builds a SceneManager for nextState and
                                                        // moves there once loading ends.
                                                        canvas.nextState = 2;
                                                        canvas.switchScreen((byte) 56);
                                                        break;
                                                    case 1:
                                                        canvas.gameMode = 1;
                                                        canvas.switchScreen((byte) 99);
                                                        break;
                                                    case 2:
                                                        canvas.switchScreen((byte) 111);
                                                        break;
                                                    case 3:
                                                        canvas.switchScreen((byte) 14);
                                                        break;
                                                    case 4:
                                                        canvas.switchScreen((byte) 12);
                                                        break;
                                                    case 5:
                                                        canvas.switchScreen((byte) 13);
                                                        break;
                                                    case 6:
                                                        canvas.switchScreen((byte) 18);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    // Dialog state 1 is dismissed only by select (5 or KEY_NUM5).
                                    case 1:
                                        switch (key) {
                                            case 5:
                                            case 53:
                                                canvas.dialogState = 0;
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 2:
                                // While a result is showing, select steps through it. With mode
                                // above 7 it leaves to screen 29. Otherwise the first press fills
                                // the lines with mode - 1 and a fixed text, and the second press
                                // hides the result.
                                if (canvas.resultShowing) {
                                    switch (key) {
                                        case 5:
                                        case 53:
                                            if (canvas.mode > 7) {
                                                canvas.resultShowing = false;
                                                canvas.switchScreen((byte) 29);
                                                break;
                                            }
                                            canvas.dialogState++;
                                            if (canvas.dialogState == 1) {
                                                canvas.splitLines(new StringBuffer(String.valueOf(canvas.mode - 1))
                                                        .append("\u5DF2\u89E3\u9501").toString());
                                            }
                                            if (canvas.dialogState > 1) {
                                                canvas.resultShowing = false;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                }
                                switch (key) {
                                    case 3:
                                    case 52:
                                        // Seat choice moves only in gameMode 1 and wraps over 0 to
                                        // mode - 1. With mode 3, moving left from seat 0 gives
                                        // seat 2.
                                        if (canvas.gameMode == 1) {
                                            canvas.seat--;
                                            if (canvas.seat < 0) {
                                                canvas.seat = (byte) (canvas.mode - 1);
                                            }
                                        }
                                        break;
                                    case 4:
                                    case 54:
                                        if (canvas.gameMode == 1) {
                                            canvas.seat++;
                                            if (canvas.seat > (byte) (canvas.mode - 1)) {
                                                canvas.seat = 0;
                                            }
                                        }
                                        break;
                                    case 5:
                                    case 53:
                                        // In gameMode 2, select advances the script unless
                                        // dialogType is 10. In that case keys 6 and 7 decide
                                        // instead.
                                        if (canvas.gameMode == 2) {
                                            if (canvas.dialogType != 10) {
                                                canvas.runScript();
                                            }
                                            break;
                                        }
                                        if (canvas.gameMode == 0) {
                                            // The first select at mode 7 loads finalStory and sets
                                            // closed. From then on, every select here only runs
                                            // the script.
                                            if (canvas.mode == 7 && !canvas.closed) {
                                                canvas.closed = true;
                                                canvas.loadImage(GameConstants.finalStory);
                                            }
                                            if (canvas.closed) {
                                                canvas.runScript();
                                                break;
                                            }
                                            // With mode 0, select never leaves this screen.
                                            if (canvas.mode > 0) {
                                                canvas.nextState = 8;
                                                canvas.switchScreen((byte) 56);
                                            }
                                            break;
                                        }
                                        if (canvas.mode > 0) {
                                            canvas.nextState = 8;
                                            canvas.switchScreen((byte) 56);
                                        }
                                        break;
                                    case 6:
                                        if (canvas.gameMode == 2) {
                                            // With dialogType 10, key 6 loads screen 100 from seat
                                            // 6, and key 7 counts a round and continues the
                                            // script.
                                            if (canvas.dialogType == 10) {
                                                canvas.seat = 6;
                                                canvas.nextState = 100;
                                                canvas.switchScreen((byte) 56);
                                            } else {
                                                canvas.runScript();
                                            }
                                        }
                                        break;
                                    case 7:
                                        // Outside gameMode 2, key 7 returns to the main menu,
                                        // screen 1.
                                        if (canvas.gameMode != 2) {
                                            canvas.switchScreen((byte) 1);
                                            break;
                                        }
                                        if (canvas.dialogType == 10) {
                                            canvas.roundCount++;
                                            canvas.runScript();
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 3:
                                switch (key) {
                                    case 6:
                                        // Key 6 starts screen 100 from seat 0. Key 7 restarts from
                                        // mode 1 in gameMode 0 through the loading screen.
                                        canvas.seat = 0;
                                        canvas.nextState = 100;
                                        canvas.switchScreen((byte) 56);
                                        break;
                                    case 7:
                                        canvas.gameMode = 0;
                                        canvas.mode = 1;
                                        canvas.nextState = 2;
                                        canvas.switchScreen((byte) 56);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 6:
                                canvas.handleShopKey(key);
                                break;
                            case 8:
                                canvas.handleAction(key);
                                break;
                            case 10:
                                switch (key) {
                                    case 7:
                                        // Returns to the screen saved in previousState. Menu music
                                        // resumes only when midiPending is set, the player exists
                                        // and initialized is set.
                                        currentScreen = canvas.previousState;
                                        if (canvas.midiPending && canvas.menuMusic != null && canvas.initialized) {
                                            canvas.menuMusic.play();
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 11:
                                canvas.handleKey(key);
                                break;
                            case 12:
                                switch (key) {
                                    case 6:
                                        // Four pages, 0 to 3, cycling.
                                        canvas.pageIndex++;
                                        if (canvas.pageIndex > 3) {
                                            canvas.pageIndex = 0;
                                        }
                                        break;
                                    case 7:
                                        // The page image is released on leaving.
                                        canvas.pageImage = null;
                                        canvas.switchScreen(menuCommand);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 13:
                                switch (key) {
                                    case 7:
                                        canvas.switchScreen(menuCommand);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 14:
                                switch (key) {
                                    case 3:
                                    case 4:
                                    case 52:
                                    case 54:
                                        // Every key except back only flips midiPending. The panel
                                        // is redrawn only when this screen was opened from the
                                        // main menu.
                                        canvas.midiPending = !canvas.midiPending;
                                        if (menuCommand == 1) {
                                            canvas.refreshPanel();
                                        }
                                        break;
                                    case 5:
                                    case 6:
                                    case 53:
                                        canvas.midiPending = !canvas.midiPending;
                                        if (menuCommand == 1) {
                                            canvas.refreshPanel();
                                        }
                                        break;
                                    case 7:
                                        canvas.switchScreen(menuCommand);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 15:
                                canvas.handleRoundKey(key);
                                break;
                            case 17:
                                if (canvas.gameMode == 2) {
                                    // Any key leaves this screen. In gameMode 2 the screen is
                                    // unloaded and screen 100 is set directly.
                                    canvas.unloadScreen((byte) 17);
                                    currentScreen = 100;
                                    break;
                                }
                                canvas.switchScreen((byte) 11);
                                break;
                            case 18:
                                // 第一次确认只做标记，第二次确认退出
                                switch (key) {
                                    case 6:
                                        if (!canvas.exitConfirmed) {
                                            canvas.exitConfirmed = true;
                                            // After the first confirmation, the two button images
                                            // are dropped and the screen stays. A second key 6
                                            // calls shutdown and then falls through to exitApp
                                            // below.
                                            canvas.buttonImages[0] = null;
                                            canvas.buttonImages[1] = null;
                                            break screen;
                                        }
                                        MahjongMidlet.shutdown();
                                        break;
                                    case 7:
                                        // Before confirmation, key 7 goes back to menuCommand.
                                        // After confirmation it leaves only the key switch and
                                        // reaches exitApp, so both keys then exit.
                                        if (!canvas.exitConfirmed) {
                                            canvas.switchScreen(menuCommand);
                                            canvas.buttonImages[0] = null;
                                            canvas.buttonImages[1] = null;
                                            break screen;
                                        }
                                        break;
                                    default:
                                        // Any other key leaves the screen switch and never reaches
                                        // exitApp.
                                        break screen;
                                }
                                MahjongMidlet.exitApp();
                                break;
                            case 19:
                                switch (key) {
                                    case 1:
                                    case 50:
                                        // lastDiscard serves as the cursor of a four-entry list, 0
                                        // to 3. It moves on codes 1 and 2 and on KEY_NUM2 and
                                        // KEY_NUM8.
                                        canvas.lastDiscard--;
                                        if (canvas.lastDiscard < 0) {
                                            canvas.lastDiscard = 3;
                                        }
                                        break;
                                    case 2:
                                    case 56:
                                        canvas.lastDiscard++;
                                        if (canvas.lastDiscard > 3) {
                                            canvas.lastDiscard = 0;
                                        }
                                        break;
                                    case 5:
                                    case 6:
                                    case 53:
                                        // menuCommand is set first so that screens 14, 12 and 110
                                        // opened from here return to screen 100 in gameMode 2, and
                                        // to screen 11 otherwise.
                                        if (canvas.gameMode == 2) {
                                            menuCommand = 100;
                                        } else {
                                            menuCommand = 11;
                                        }
                                        switch (canvas.lastDiscard) {
                                            case 0:
                                                if (canvas.gameMode == 2) {
                                                    // In gameMode 2 the screen is unloaded and
                                                    // currentScreen is set to 100 directly. Otherwise
                                                    // the game returns to screen 11 through
                                                    // switchScreen.
                                                    canvas.unloadScreen((byte) 19);
                                                    currentScreen = 100;
                                                    break;
                                                }
                                                canvas.switchScreen((byte) 11);
                                                break;
                                            case 1:
                                                canvas.switchScreen((byte) 14);
                                                break;
                                            case 2:
                                                canvas.switchScreen((byte) 12);
                                                break;
                                            case 3:
                                                canvas.switchScreen((byte) 110);
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    case 7:
                                        if (canvas.gameMode == 2) {
                                            canvas.unloadScreen((byte) 19);
                                            currentScreen = 100;
                                            break;
                                        }
                                        canvas.switchScreen((byte) 11);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 29:
                                switch (key) {
                                    case 5:
                                    case 53:
                                        canvas.runScript();
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 55:
                                switch (key) {
                                    case 6:
                                        canvas.soundEnabled = true;
                                        // Both branches set initialized, which screen 10 checks
                                        // before resuming music. Only key 6 creates the menu
                                        // MidiPlayer. Both branches drop frameImages 0 and 1.
                                        canvas.midiPending = true;
                                        canvas.initialized = true;
                                        canvas.switchScreen((byte) 44);
                                        canvas.menuMusic = new MidiPlayer("/logo/sound1.mid", 1, 0);
                                        canvas.refreshPanel();
                                        canvas.frameImages[0] = null;
                                        canvas.frameImages[1] = null;
                                        break;
                                    case 7:
                                        canvas.soundEnabled = false;
                                        canvas.midiPending = false;
                                        canvas.initialized = true;
                                        canvas.frameImages[0] = null;
                                        canvas.frameImages[1] = null;
                                        canvas.switchScreen((byte) 44);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 57:
                                canvas.handleItemKey(key);
                                break;
                            case 60:
                                switch (key) {
                                    case 1:
                                    case 50:
                                        if (canvas.dialogState == 1) {
                                            // The kind grid holds 34 entries, 12 per row. Up and
                                            // down move by 12 and wrap through 36: from 5, up
                                            // gives -7 + 36 = 29; from 30, down gives 42 - 36 = 6.
                                            canvas.cursorIndex -= 12;
                                            if (canvas.cursorIndex < 0) {
                                                canvas.cursorIndex += 36;
                                            }
                                        }
                                        break;
                                    case 2:
                                    case 56:
                                        if (canvas.dialogState == 1) {
                                            canvas.cursorIndex += 12;
                                            if (canvas.cursorIndex > 33) {
                                                canvas.cursorIndex -= 36;
                                            }
                                        }
                                        break;
                                    case 3:
                                    case 52:
                                        if (canvas.dialogState == 1) {
                                            // Left and right in dialog state 1 walk the 34 kinds,
                                            // 0 to 33. In state 0 they walk the hand, 0 to
                                            // deck.tiles.size() - 1.
                                            canvas.cursorIndex--;
                                            if (canvas.cursorIndex < 0) {
                                                canvas.cursorIndex = 33;
                                            }
                                            break;
                                        }
                                        canvas.cursorIndex--;
                                        if (canvas.cursorIndex < 0) {
                                            canvas.cursorIndex = canvas.deck.tiles.size() - 1;
                                        }
                                        break;
                                    case 4:
                                    case 54:
                                        if (canvas.dialogState == 1) {
                                            canvas.cursorIndex++;
                                            if (canvas.cursorIndex > 33) {
                                                canvas.cursorIndex = 0;
                                            }
                                            break;
                                        }
                                        canvas.cursorIndex++;
                                        if (canvas.cursorIndex > canvas.deck.tiles.size() - 1) {
                                            canvas.cursorIndex = 0;
                                        }
                                        break;
                                    case 5:
                                    case 6:
                                    case 53:
                                        // State 1 picks a kind and drops to state 0 to pick the
                                        // hand tile. Back in state 0 returns to state 1 with both
                                        // cursors reset. Back in state 1 leaves the screen.
                                        if (canvas.dialogState == 0) {
                                            Tile handTile = (Tile) canvas.deck.tiles.elementAt(canvas.cursorIndex);
                                            // The new tile code is kind * 4 + 1; kind 9 gives 37.
                                            // The chosen hand tile is swapped with it.
                                            swapTiles(new Tile((canvas.selectedCol << 2) + 1), handTile);
                                            // buffer[0] marks the item as used, and
                                            // Inventory.counts[0] drops by one. The other item
                                            // screens use slots 1, 3 and 4 the same way.
                                            canvas.buffer[0] = 1;
                                            Inventory.counts[0]--;
                                            // handState 4, an effect sprite and dirty2 together
                                            // start the use effect. Every item screen sets all
                                            // three before leaving.
                                            canvas.handState = 4;
                                            canvas.effect = loadSprite("dj_tthr", new String[] { "dj_tthr" });
                                            canvas.dirty2 = true;
                                            // In gameMode 2, the round is counted and the script
                                            // advanced before this screen is unloaded. Screen 100
                                            // is then set directly, without switchScreen.
                                            if (canvas.gameMode == 2) {
                                                canvas.roundCount++;
                                                canvas.runScript();
                                                canvas.unloadScreen((byte) 60);
                                                currentScreen = 100;
                                                break;
                                            }
                                            canvas.switchScreen((byte) 11);
                                            break;
                                        }
                                        canvas.selectedCol = canvas.cursorIndex;
                                        canvas.cursorIndex = 0;
                                        canvas.dialogState--;
                                        break;
                                    case 7:
                                        if (canvas.dialogState == 1) {
                                            if (canvas.gameMode == 2) {
                                                canvas.unloadScreen((byte) 60);
                                                currentScreen = 100;
                                                break;
                                            }
                                            canvas.switchScreen((byte) 11);
                                            break;
                                        }
                                        canvas.cursorIndex = 0;
                                        canvas.selectedCol = 0;
                                        canvas.dialogState++;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 61:
                                switch (key) {
                                    case 3:
                                    case 52:
                                        canvas.cursorIndex--;
                                        if (canvas.cursorIndex < 0) {
                                            canvas.cursorIndex = canvas.deck.tiles.size() - 1;
                                        }
                                        break;
                                    case 4:
                                    case 54:
                                        canvas.cursorIndex++;
                                        if (canvas.cursorIndex > canvas.deck.tiles.size() - 1) {
                                            canvas.cursorIndex = 0;
                                        }
                                        break;
                                    case 5:
                                    case 6:
                                    case 53: {
                                        // The new kind comes from randomBelow(34) and is packed
                                        // the same way, kind * 4 + 1.
                                        int randomKind = randomBelow(34);
                                        Tile handTile = (Tile) canvas.deck.tiles.elementAt(canvas.cursorIndex);
                                        swapTiles(new Tile((randomKind << 2) + 1), handTile);
                                        canvas.buffer[1] = 1;
                                        Inventory.counts[1]--;
                                        canvas.handState = 4;
                                        canvas.effect = loadSprite("dj_yhjm", new String[] { "dj_yhjm" });
                                        canvas.dirty2 = true;
                                        if (canvas.gameMode == 2) {
                                            canvas.unloadScreen((byte) 61);
                                            currentScreen = 100;
                                            break;
                                        }
                                        canvas.switchScreen((byte) 11);
                                        break;
                                    }
                                    case 7:
                                        if (canvas.gameMode == 2) {
                                            canvas.unloadScreen((byte) 61);
                                            currentScreen = 100;
                                            break;
                                        }
                                        canvas.switchScreen((byte) 11);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 62:
                                switch (key) {
                                    case 3:
                                    case 52:
                                        // The slot cursor moves only before the item is used, and
                                        // it wraps over 1 to 3.
                                        if (canvas.buffer[3] == 0) {
                                            canvas.cursorSlot2--;
                                            if (canvas.cursorSlot2 < 1) {
                                                canvas.cursorSlot2 = 3;
                                            }
                                        }
                                        break;
                                    case 4:
                                    case 54:
                                        if (canvas.buffer[3] == 0) {
                                            canvas.cursorSlot2++;
                                            if (canvas.cursorSlot2 > 3) {
                                                canvas.cursorSlot2 = 1;
                                            }
                                        }
                                        break;
                                    case 5:
                                    case 6:
                                    case 53:
                                        // The first select uses the item (buffer[3],
                                        // Inventory.counts[3]). A second select plays the effect
                                        // and leaves. Back after use also plays the effect; back
                                        // before use leaves without it.
                                        if (canvas.buffer[3] == 0) {
                                            canvas.buffer[3] = 1;
                                            Inventory.counts[3]--;
                                            break;
                                        }
                                        canvas.handState = 4;
                                        canvas.effect = loadSprite("dj_hyjj", new String[] { "dj_hyjj" });
                                        canvas.dirty2 = true;
                                        if (canvas.gameMode == 2) {
                                            canvas.unloadScreen((byte) 62);
                                            currentScreen = 100;
                                            break;
                                        }
                                        canvas.switchScreen((byte) 11);
                                        break;
                                    case 7:
                                        if (canvas.buffer[3] == 1) {
                                            canvas.handState = 4;
                                            canvas.effect = loadSprite("dj_hyjj", new String[] { "dj_hyjj" });
                                            canvas.dirty2 = true;
                                        }
                                        if (canvas.gameMode == 2) {
                                            canvas.unloadScreen((byte) 62);
                                            currentScreen = 100;
                                            break;
                                        }
                                        canvas.switchScreen((byte) 11);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 63:
                                switch (key) {
                                    case 3:
                                    case 52:
                                        // This screen has three stages. State 2 picks a piece list
                                        // (slot 1 to 3), state 1 a hand tile, and state 0 a piece
                                        // from the chosen list. Select moves down one stage; back
                                        // moves up one, and from state 2 leaves.
                                        if (canvas.dialogState == 2) {
                                            canvas.cursorSlot2--;
                                            if (canvas.cursorSlot2 < 1) {
                                                canvas.cursorSlot2 = 3;
                                            }
                                            break;
                                        }
                                        if (canvas.dialogState == 1) {
                                            canvas.cursorIndex--;
                                            if (canvas.cursorIndex < 0) {
                                                canvas.cursorIndex = canvas.deck.tiles.size() - 1;
                                            }
                                            break;
                                        }
                                        if (canvas.dialogState == 0) {
                                            canvas.cursorIndex--;
                                            if (canvas.cursorIndex < 0) {
                                                canvas.cursorIndex = canvas.pieceList.size() - 1;
                                            }
                                        }
                                        break;
                                    case 4:
                                    case 54:
                                        if (canvas.dialogState == 2) {
                                            canvas.cursorSlot2++;
                                            if (canvas.cursorSlot2 > 3) {
                                                canvas.cursorSlot2 = 1;
                                            }
                                            break;
                                        }
                                        if (canvas.dialogState == 1) {
                                            canvas.cursorIndex++;
                                            if (canvas.cursorIndex > canvas.deck.tiles.size() - 1) {
                                                canvas.cursorIndex = 0;
                                            }
                                            break;
                                        }
                                        if (canvas.dialogState == 0) {
                                            canvas.cursorIndex++;
                                            if (canvas.cursorIndex > canvas.pieceList.size() - 1) {
                                                canvas.cursorIndex = 0;
                                            }
                                        }
                                        break;
                                    case 5:
                                    case 6:
                                    case 53:
                                        if (canvas.dialogState == 0) {
                                            // In state 0, selectedCol holds the hand index chosen
                                            // in state 1, and cursorIndex indexes pieceList.
                                            Tile handTile = (Tile) canvas.deck.tiles.elementAt(canvas.selectedCol);
                                            swapTiles((Tile) canvas.pieceList.elementAt(canvas.cursorIndex), handTile);
                                            canvas.buffer[4] = 1;
                                            Inventory.counts[4]--;
                                            canvas.handState = 4;
                                            canvas.effect = loadSprite("dj_ssqy", new String[] { "dj_ssqy" });
                                            canvas.dirty2 = true;
                                            if (canvas.gameMode == 2) {
                                                canvas.unloadScreen((byte) 63);
                                                currentScreen = 100;
                                                break;
                                            }
                                            canvas.switchScreen((byte) 11);
                                            break;
                                        }
                                        if (canvas.dialogState == 1) {
                                            canvas.selectedCol = canvas.cursorIndex;
                                            canvas.cursorIndex = 0;
                                            canvas.dialogState--;
                                            break;
                                        }
                                        if (canvas.dialogState == 2) {
                                            // The chosen list becomes pieceList for state 0.
                                            canvas.pieceList = canvas.midlet.gameData.pieceLists[canvas.cursorSlot2];
                                            canvas.dialogState--;
                                        }
                                        break;
                                    case 7:
                                        if (canvas.dialogState == 2) {
                                            if (canvas.gameMode == 2) {
                                                canvas.unloadScreen((byte) 63);
                                                currentScreen = 100;
                                                break;
                                            }
                                            canvas.switchScreen((byte) 11);
                                            break;
                                        }
                                        canvas.dialogState++;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 64:
                                canvas.handlePileKey(key);
                                break;
                            case 71:
                                canvas.handleSelectKey(key);
                                break;
                            case 73:
                                switch (key) {
                                    case 5:
                                    case 53:
                                        // Acknowledging a message clears both lines, sets
                                        // messageShown and returns to the screen stored in
                                        // messageState.
                                        canvas.messageLines[0] = "";
                                        canvas.messageLines[1] = "";
                                        canvas.messageShown = true;
                                        currentScreen = messageState;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 79:
                                canvas.handleGameKey(key);
                                break;
                            case 80:
                                // Only dialog states 0 and 1 reach the key switch below. Any other
                                // state leaves the screen switch.
                                switch (canvas.dialogState) {
                                    case 0:
                                        switch (key) {
                                            case 3:
                                            case 52:
                                                // There are twelve roles, 0 to 11, matching the 12
                                                // entries of cardSeq. The panel sprite is reloaded
                                                // on every move.
                                                canvas.roleIndex--;
                                                if (canvas.roleIndex < 0) {
                                                    canvas.roleIndex = 11;
                                                }
                                                canvas.menuPanel = loadSprite(GameConstants.roleSpriteNames[canvas.roleIndex],
                                                        GameConstants.roleFrameNames[canvas.roleIndex]);
                                                break;
                                            case 4:
                                            case 54:
                                                canvas.roleIndex++;
                                                if (canvas.roleIndex > 11) {
                                                    canvas.roleIndex = 0;
                                                }
                                                canvas.menuPanel = loadSprite(GameConstants.roleSpriteNames[canvas.roleIndex],
                                                        GameConstants.roleFrameNames[canvas.roleIndex]);
                                                break;
                                            case 5:
                                            case 6:
                                            case 53:
                                                // Checks run in this order: role not unlocked in
                                                // cardSeq, role marked in flagB while bonus is below
                                                // 12, role already picked. Each failure shows a
                                                // two-line message on screen 73, which returns here
                                                // through messageState 80.
                                                if (canvas.cardSeq[canvas.roleIndex] == 0) {
                                                    canvas.messageShown = false;
                                                    canvas.messageLines[0] = "\u60A8\u8FD8\u6CA1\u6709\u89E3\u9501\u4EBA\u7269";
                                                    canvas.messageLines[1] = "\u4E0D\u80FD\u8FDB\u884C\u81EA\u7531\u6A21\u5F0F";
                                                    messageState = 80;
                                                    canvas.repaintNow();
                                                    currentScreen = 73;
                                                    break screen;
                                                }
                                                if (canvas.flagB[canvas.roleIndex] == 1 && canvas.bonus < 12) {
                                                    canvas.messageShown = false;
                                                    canvas.messageLines[0] = "\u81EA\u7531\u6A21\u5F0F\u672A\u5B8C\u6210";
                                                    canvas.messageLines[1] = "\u8BF7\u9009\u62E9\u5176\u4ED6\u89D2\u8272";
                                                    messageState = 80;
                                                    canvas.repaintNow();
                                                    currentScreen = 73;
                                                    break screen;
                                                }
                                                // handCodes marks picked roles, and leftHand keeps
                                                // them in pick order. The third pick moves to dialog
                                                // state 1.
                                                if (canvas.handCodes[canvas.roleIndex] == 0) {
                                                    canvas.menuState2++;
                                                    canvas.handCodes[canvas.roleIndex] = 1;
                                                    canvas.leftHand[canvas.menuState2 - 1] = canvas.roleIndex;
                                                    if (canvas.menuState2 == 3) {
                                                        canvas.dialogState = 1;
                                                    }
                                                    break;
                                                }
                                                canvas.messageShown = false;
                                                canvas.messageLines[0] = "\u60A8\u5DF2\u9009\u62E9\u8BE5\u4EBA\u7269";
                                                canvas.messageLines[1] = "\u8BF7\u7EE7\u7EED\u9009\u62E9\u5176\u4ED6\u4EBA\u7269";
                                                messageState = 80;
                                                canvas.repaintNow();
                                                currentScreen = 73;
                                                break screen;
                                            case 7:
                                                canvas.switchScreen((byte) 99);
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    case 1:
                                        break;
                                    default:
                                        break screen;
                                }
                                // This switch runs after the state 0 handling as well as in state
                                // 1. Keys 6 and 7 pressed in state 0 also act here.
                                switch (key) {
                                    case 6:
                                        // If role 9 sits in slot 0 or 2, it is swapped into slot
                                        // 1, so when picked it always ends in the middle slot.
                                        if (canvas.leftHand[0] == 9) {
                                            byte swap = canvas.leftHand[0];
                                            canvas.leftHand[0] = canvas.leftHand[1];
                                            canvas.leftHand[1] = swap;
                                        } else if (canvas.leftHand[2] == 9) {
                                            byte swap = canvas.leftHand[2];
                                            canvas.leftHand[2] = canvas.leftHand[1];
                                            canvas.leftHand[1] = swap;
                                        }
                                        canvas.nextState = 2;
                                        canvas.switchScreen((byte) 56);
                                        break;
                                    case 7:
                                        canvas.dialogState = 0;
                                        // Back clears all three picks and their handCodes marks.
                                        for (int slot = 0; slot < 3; slot++) {
                                            canvas.menuState2 = 0;
                                            canvas.handCodes[canvas.leftHand[slot]] = 0;
                                            canvas.leftHand[slot] = 0;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 81:
                                switch (key) {
                                    case 5:
                                    case 53:
                                        // actionCode 0 goes to screen 11. Code 1 shows the win or
                                        // lose text, resets actionCode to 0 and goes to screen 79.
                                        // Code 2 goes to screen 11 and then saves game data.
                                        if (canvas.actionCode == 0) {
                                            canvas.switchScreen((byte) 11);
                                            break;
                                        }
                                        if (canvas.actionCode == 1) {
                                            if (canvas.won) {
                                                canvas.splitLines(GameConstants.winMessage);
                                            } else {
                                                canvas.splitLines(GameConstants.loseMessage);
                                            }
                                            canvas.actionCode = 0;
                                            canvas.switchScreen((byte) 79);
                                            break;
                                        }
                                        if (canvas.actionCode == 2) {
                                            canvas.switchScreen((byte) 11);
                                            canvas.midlet.gameData.save();
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 97:
                                switch (key) {
                                    case 6:
                                        // Pages through lines by scrollCount and restarts at 0
                                        // once the next page would start at or past the end. With
                                        // 10 lines and 4 per page, the starts are 0, 4, 8, then 0.
                                        if (canvas.scrollStart + canvas.scrollCount >= canvas.lines.length) {
                                            canvas.scrollStart = 0;
                                            break;
                                        }
                                        canvas.scrollStart += canvas.scrollCount;
                                        break;
                                    case 7:
                                        canvas.switchScreen((byte) 99);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 99:
                                canvas.handleMenuKey(key);
                                break;
                            case 100:
                                // On the script screen, keyState picks the key handler. States 11,
                                // 5 and 9 pass keys to the game, shop and item handlers. State 7
                                // advances only on '#' (35, KEY_POUND), and state 8 on key 7. Any
                                // other state advances on select.
                                if (canvas.keyState == 11) {
                                    canvas.handleKey(key);
                                    break;
                                }
                                if (canvas.keyState == 5) {
                                    canvas.handleShopKey(key);
                                    break;
                                }
                                if (canvas.keyState == 7) {
                                    switch (key) {
                                        case 35:
                                            canvas.roundCount++;
                                            canvas.runScript();
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                }
                                if (canvas.keyState == 8) {
                                    switch (key) {
                                        case 7:
                                            canvas.roundCount++;
                                            canvas.runScript();
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                }
                                if (canvas.keyState == 9) {
                                    canvas.handleItemKey(key);
                                    break;
                                }
                                switch (key) {
                                    case 5:
                                    case 53:
                                        canvas.messageShown = true;
                                        canvas.runScript();
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 110:
                                canvas.openMenu(key);
                                break;
                            case 111:
                                switch (key) {
                                    case 6:
                                        // Key 6 exits at once, without the two-step confirmation
                                        // of screen 18.
                                        MahjongMidlet.shutdown();
                                        MahjongMidlet.exitApp();
                                        break;
                                    case 7:
                                        canvas.switchScreen(menuCommand);
                                        // Button images 0 and 1 are dropped on going back.
                                        canvas.buttonImages[0] = null;
                                        canvas.buttonImages[1] = null;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                        // keyPending is cleared only after the handler returns. If a handler
                        // throws, the same key code is handled again on the next pass.
                        keyPending = false;
                    }

                    // 每帧逻辑更新
                    frameCounter++;
                    MahjongCanvas canvas = this;
                    switch (currentScreen) {
                        case 2:
                            // pointsEast climbs by 2 and wraps once past 270, with a new cloudX
                            // from randomBits(50, 270). centerX and centerY climb by 1, and both
                            // restart at random values once either passes its limit (240 or 320).
                            canvas.pointsEast += 2;
                            canvas.centerX++;
                            canvas.centerY++;
                            canvas.animFrame2++;
                            if (canvas.pointsEast > 270) {
                                canvas.pointsEast = 0;
                                canvas.cloudX = randomBits(50, 270);
                            }
                            if (canvas.centerX > 240 || canvas.centerY > 320) {
                                canvas.centerX = randomBits(0, 50);
                                canvas.centerY = randomBits(0, 30);
                            }
                            break;
                        case 4:
                            // The blink phase lasts while frameCounter is below 57. Counters step
                            // when frameCounter mod 14 is 4, 8, 10 and 12. Over frames 0 to 56
                            // each counter steps 4 times; index 3 steps at 4, 18, 32 and 46. At
                            // 100 ms per frame this is about 5.7 s.
                            if (canvas.frameCounter < 57) {
                                if (canvas.frameCounter % 14 == 4) {
                                    canvas.blinkCounters[3]++;
                                } else if (canvas.frameCounter % 14 == 8) {
                                    canvas.blinkCounters[0]++;
                                } else if (canvas.frameCounter % 14 == 10) {
                                    canvas.blinkCounters[1]++;
                                } else if (canvas.frameCounter % 14 == 12) {
                                    canvas.blinkCounters[2]++;
                                }
                                break;
                            }
                            // When the phase ends: gameMode 1 shows screen 81 with actionCode 2,
                            // gameMode 2 counts a round and continues the script, and other modes
                            // go to screen 11. Game data is saved here in the last two cases. In
                            // gameMode 1 the save happens on select at screen 81.
                            if (canvas.gameMode == 1) {
                                canvas.actionCode = 2;
                                canvas.switchScreen((byte) 81);
                                break;
                            }
                            if (canvas.gameMode == 2) {
                                canvas.roundCount++;
                                canvas.runScript();
                                canvas.unloadScreen((byte) 4);
                                currentScreen = 100;
                                canvas.midlet.gameData.save();
                                break;
                            }
                            canvas.switchScreen((byte) 11);
                            canvas.midlet.gameData.save();
                            break;
                        case 11:
                            canvas.updateTimers();
                            break;
                        case 15:
                            canvas.updateRound();
                            break;
                        case 29:
                            canvas.updateEffects();
                            break;
                        case 31:
                            // Waits for splashCountdown to reach 0; this loop does not change it.
                            if (canvas.splashCountdown == 0) {
                                canvas.switchScreen((byte) 1);
                            }
                            break;
                        case 56:
                            // The SceneManager is created once, while loading is set and no engine
                            // exists yet.
                            if (canvas.loading && canvas.engine == null) {
                                canvas.engine = new SceneManager(canvas.midlet, canvas.nextState);
                            }
                            // The loading screen is left only after loading is clear and
                            // frameCounter is above 5. Then the engine and loading images are
                            // released, and the script is advanced in gameMode 2. If bonusActive
                            // is set, it is cleared and the game goes to screen 100 instead of
                            // nextState.
                            if (!canvas.loading && canvas.frameCounter > 5) {
                                canvas.engine = null;
                                canvas.loadingImages = null;
                                if (canvas.gameMode == 2) {
                                    canvas.runScript();
                                }
                                if (canvas.bonusActive) {
                                    currentScreen = 100;
                                    canvas.bonusActive = false;
                                    break;
                                }
                                currentScreen = canvas.nextState;
                            }
                            break;
                        case 100:
                            // In keyState 11, the script screen keeps the game timers running as
                            // screen 11 does.
                            if (canvas.keyState == 11) {
                                canvas.updateTimers();
                            }
                            // cmdParam 31 runs the same blink phase on the script screen. After
                            // the phase, each frame counts a round and runs the script for as long
                            // as cmdParam stays 31.
                            if (canvas.cmdParam == 31) {
                                if (canvas.frameCounter < 57) {
                                    if (canvas.frameCounter % 14 == 4) {
                                        canvas.blinkCounters[3]++;
                                    } else if (canvas.frameCounter % 14 == 8) {
                                        canvas.blinkCounters[0]++;
                                    } else if (canvas.frameCounter % 14 == 10) {
                                        canvas.blinkCounters[1]++;
                                    } else if (canvas.frameCounter % 14 == 12) {
                                        canvas.blinkCounters[2]++;
                                    }
                                    break;
                                }
                                canvas.roundCount++;
                                canvas.runScript();
                            }
                            break;
                        default:
                            break;
                    }
                    repaintNow();
                    // lastTime is reused here to hold how long this pass took. A 30 ms pass sleeps
                    // 70 ms; a pass of 100 ms or more does not sleep.
                    lastTime = System.currentTimeMillis() - lastTime;
                    if (lastTime < frameDelay) {
                        Thread.sleep(frameDelay - lastTime);
                    }
                }
            } catch (Exception e) {
                System.out.println("run Exception");
                e.printStackTrace();
            }
        }
    }
}

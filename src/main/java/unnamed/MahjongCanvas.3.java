/*
 * Key handlers such as onMainMenuKey, onModeKey, onPromptKey and onSoundOption change menu fields
 * and choose the next state. They usually set nextScene and enter loading state 56, which releases
 * its assets and moves on once menuActive drops. State 21 waits on the NetRequest in loader and
 * counts successes into doneCount. When the count reaches frameCounter, it grants the item
 * numbered by frame and writes records. During play, updateTips schedules notices, idle lines and
 * effect animations, while shuffleTiles and nextSeat pick seats from scoreHistory and actionReady.
 */
package unnamed;

import com.solmevo.client.MahjongMidlet;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One Canvas runs every screen as a state machine on screenState. updateState advances the current
 * state once per tick, and the draw methods paint it on a fixed 176 x 208 layout.
 */
public class MahjongCanvas extends Canvas implements Runnable, Drawable {
    /**
     * Static, so one generator serves every instance; updateTips draws messageSeat from it as
     * Math.abs(nextInt()) % 3, a value from 0 to 2.
     */
    static Random random = new Random();
    byte inGame = 0;
    /**
     * Twelve 0 or 1 entries written by state 21 and stored with saveScores; cursorIndex2 must stay
     * within 0 to 11 for item 5 to write a valid entry.
     */
    byte[] counters = new byte[12];
    byte phase = 0;
    byte seat = 0;
    byte stage = 1;
    byte level = 1;
    /**
     * Four 0 or 1 entries, each set by one purchased item in state 21: index 0 by item 1, index 1
     * by item 2, index 2 by item 3 and index 3 by item 6. onMainMenuKey opens free mode only when
     * index 2 is 1.
     */
    public byte[] flags = new byte[4];
    /**
     * In state 21 this holds the item number, 1 to 10, that the grant switch selects on. It is
     * also the record id of the SMSNum record and, minus one, the argument to applyResult.
     * onMainMenuKey sets it from savedSlot or to 3.
     */
    int frame = 0;
    int pendingAction = 0;
    boolean active = true;
    boolean roundOver = false;
    /**
     * Kind of reward just granted by state 21: 2 for items 1 to 6, 1 for item 7, 0 for coin items
     * 8 and 9, and 10 for item 10.
     */
    int purchaseResult = 0;
    /**
     * Successful requests counted toward frameCounter in state 21. It returns to 0 once the item
     * is granted, so with frameCounter 2 the grant happens on the second success.
     */
    int doneCount = 0;
    /**
     * When 1, a successful request in state 21 stores accountName and accountToken into NetRequest
     * instead of counting toward doneCount. Any success sets it back to 0.
     */
    int listStyle = 0;
    String accountName = null;
    String accountToken = null;
    int frameCounter = 0;
    Dialog dialog;
    final byte cardWidth;
    final byte cardHeight;
    final byte keyOkCode;
    final byte LEFT_MARGIN;
    final byte ITEM_COUNT;
    final byte exitCode;
    final byte cardHeight2;
    final byte cardGap;
    private final Font font;
    int lineHeight;
    int menuLevel;
    Image logoImage;
    public byte[] bonusFlags;
    Image[] backgrounds;
    Image[] buttonImages;
    Image digitSheet;
    public byte menuCursor;
    Animation logoSprite;
    boolean musicOn;
    Image[] loadImages;
    Animation loadLogoSprite;
    int gameMode;
    Image backImage;
    /**
     * Compared with thresholds by states 0, 4, 10, 15, 56 and 100, and taken modulo a sequence
     * length to pick sprite frames. States 0 and 10 reset it to 0 before they move on.
     */
    private int animFrame;
    private int subIndex;
    public boolean gameEnded;
    int lineStep;
    /**
     * Static and shared. Most moves go through setState, but some paths assign it directly, such
     * as the jumps to 100, 73 and 111 and the move to nextScene in state 56.
     */
    protected static byte screenState = 0;
    /**
     * Scene that state 56 moves to once loading finishes, unless pendingExit sends it to 100
     * instead.
     */
    byte nextScene;
    static byte afterState;
    static byte dialogState;
    private MahjongMidlet midlet;
    private boolean inMenu;
    private boolean[] actionReady;
    private int cursorIndex3;
    /**
     * 0 means no line is showing. 5 and 6 mark idle lines started by updateTips, and values below
     * 5 mark lines whose length depends on lineStep.
     */
    private int animStep;
    /**
     * Ticks the current line has been shown; updateTips resets it to 0 whenever the line ends.
     */
    private int actionChoice;
    /**
     * Raised by one per updateTips call and never lowered there; crossing 50 and then 150 switches
     * which idle line pool is used.
     */
    int idleCount;
    /**
     * Holds historyCount values that shuffleTiles permutes in place before copying three of them
     * into seatOrder.
     */
    int[] scoreHistory;
    int historyCount;
    int drawCount;
    private int[] seatOrder;
    String lastMessage;
    int messageSeat;
    Animation animation;
    /**
     * Ticks since the current effect animation started; compared with the frame count of its first
     * sequence and reset to 0 when the effect ends.
     */
    int effectTimer;
    boolean animating;
    Image actImage;
    boolean menuActive;
    /**
     * True while a scrolling notice is on screen; it blocks new notices and idle lines in
     * updateTips.
     */
    boolean confirmed;
    String noticeText;
    /**
     * Left x of the notice text, starting at 176 and moving 3 px left per tick.
     */
    int noticeX;
    /**
     * Makes the next exit from state 56 go to state 100 instead of nextScene; it is cleared when
     * used.
     */
    boolean pendingExit;
    /**
     * Vertical position where drawLogo paints the logo sprite.
     */
    int logoY;
    /**
     * Bounce step in drawLogo; state 31 leaves only once it is 0.
     */
    int logoSpeed;
    /**
     * Wrapped by onModeKey to stay at 0 or 1.
     */
    int menuIndex;
    /**
     * Index into counters used by item 5 in state 21.
     */
    byte cursorIndex2;
    byte menuSlot;
    /**
     * Avatar position moved by state 2: x grows 2 px a tick, and past 206 it wraps to 0 with a new
     * y.
     */
    int avatarX;
    int avatarY;
    /**
     * Dealer position moved diagonally by state 2, 1 px a tick on both axes.
     */
    int dealerX;
    int dealerY;
    private byte sceneId;
    private byte inputType;
    int gameCount;
    boolean bonusPending;
    String[] messageLines;
    NetRequest loader;
    int helpScroll;
    boolean claimed;
    /**
     * Item number read from byte 0 of record 2 in replayFileName. While it is above 0, the main
     * menu sends the player to state 21 for it, and state 21 writes it back as 0 once the item is
     * granted.
     */
    byte savedSlot;
    boolean hasUnlock;
    /**
     * Four counters raised by the count-up in states 4 and 100.
     */
    int[] animCounters;
    String confirmText;
    int confirmAction;
    /**
     * While set, no notice or idle line starts in updateTips, idle lines end at once, and a
     * finished line below 5 moves to state 15.
     */
    boolean busy;
    /**
     * Shared buffer. Callers read it after loadRecord and check it for null first, and packProfile
     * and packSmsData refill it just before saveRecord2 writes it.
     */
    public byte[] saveData;
    public String saveName;
    String replayFileName;
    String optionFileName;

    /**
     * Called once per tick. Each case reads only the fields of its screen and either waits,
     * animates or leaves through setState; states without a case do nothing here.
     */
    private void updateState() {
        switch (screenState) {
            // States 0 and 10 are timed screens: each leaves once animFrame passes 20, giving the
            // chain 0, 10, 55.
            case 0:
                if (animFrame > 20) {
                    animFrame = 0;
                    setState((byte) 10);
                }
                break;
            case 2:
                // The avatar moves 2 px per tick and wraps to the left edge once past x 206, at a
                // new height from randomBetween(50, 158).
                avatarX += 2;
                if (avatarX > 206) {
                    avatarX = 0;
                    avatarY = randomBetween(50, 158);
                }
                subIndex++;
                dealerX++;
                dealerY++;
                // The dealer drifts down and right 1 px per tick and restarts near the top-left
                // once past 176 or 208.
                if (dealerX <= 176 && dealerY <= 208) {
                    break;
                }
                dealerX = randomBetween(0, 50);
                dealerY = randomBetween(0, 30);
                break;
            case 4:
                // Over frames 0 to 56, each 14-frame cycle bumps counter 3 at offset 4, then
                // counters 0, 1 and 2 at offsets 8, 10 and 12. Each of the four counters therefore
                // rises by exactly 4, for example counter 3 at frames 4, 18, 32 and 46, before the
                // branch below runs.
                if (animFrame < 57) {
                    if (animFrame % 14 == 4) {
                        animCounters[3]++;
                    } else if (animFrame % 14 == 8) {
                        animCounters[0]++;
                    } else if (animFrame % 14 == 10) {
                        animCounters[1]++;
                    } else if (animFrame % 14 == 12) {
                        animCounters[2]++;
                    }
                } else if (gameMode == 1) {
                    menuSlot = 2;
                    setState((byte) 81);
                } else if (gameMode == 2) {
                    gameCount++;
                    runScript();
                    // State 4 is released with unloadState before the direct assignment to 100,
                    // which skips setState.
                    unloadState((byte) 4);
                    screenState = 100;
                    midlet.server.startRound();
                } else {
                    setState((byte) 11);
                    midlet.server.startRound();
                }
                break;
            case 10:
                if (animFrame > 20) {
                    animFrame = 0;
                    setState((byte) 55);
                }
                break;
            case 11:
                updateTips();
                break;
            // When not in a menu, state 15 waits until animFrame passes 30 and then calls
            // advanceState; with inMenu set, readInput handles the screen instead.
            case 15:
                if (!inMenu) {
                    if (animFrame > 30) {
                        advanceState();
                    }
                } else {
                    readInput();
                }
                break;
            case 21:
                // wait for the pending request, then apply the purchased item
                if (loader != null && !loader.pending) {
                    // loader is cleared here so the next tick does not apply the same request
                    // again. A failed request leaves active false and grants nothing.
                    active = loader.succeeded;
                    loader = null;
                    if (active) {
                        if (listStyle == 1) {
                            NetRequest.accountName = accountName;
                            NetRequest.accountToken = accountToken;
                        } else {
                            claimed = true;
                            doneCount++;
                        }
                        listStyle = 0;
                        helpScroll = 0;
                        // applyResult takes a zero-based index, so item 3 passes 2.
                        applyResult(frame - 1);
                        // The item is granted only when doneCount reaches frameCounter. Each
                        // successful request outside listStyle 1 adds one, and doneCount is reset
                        // below so the next purchase counts from zero. A listStyle 1 request
                        // stores the account fields instead and does not count.
                        if (doneCount == frameCounter) {
                            roundOver = true;
                            // roundOver is set and then frame picks what is granted. A frame
                            // outside 1 to 10 grants nothing, but doneCount is still cleared and
                            // the profile still saved below.
                            switch (frame) {
                                case 1:
                                    // hasUnlock records whether savedSlot was nonzero before it is
                                    // cleared. savedSlot is then set to 0 and written back, so the
                                    // main menu stops sending the player to this state for it. A
                                    // failed write is only logged.
                                    if (savedSlot > 0) {
                                        hasUnlock = true;
                                    } else {
                                        hasUnlock = false;
                                    }
                                    try {
                                        savedSlot = 0;
                                        byte[] data = new byte[1];
                                        data[0] = savedSlot;
                                        saveRecord2(replayFileName, 2, data);
                                    } catch (Exception e) {
                                        System.out.println("isSNSPass err");
                                    }
                                    purchaseResult = 2;
                                    flags[0] = 1;
                                    // Item 1 also counts a draw and saves scores, while item 2
                                    // only sets its flag and clears savedSlot.
                                    drawCount++;
                                    saveScores();
                                    break;
                                case 2:
                                    try {
                                        savedSlot = 0;
                                        byte[] data = new byte[1];
                                        data[0] = savedSlot;
                                        saveRecord2(replayFileName, 2, data);
                                    } catch (Exception e) {
                                        System.out.println("isSNSPass err");
                                    }
                                    purchaseResult = 2;
                                    flags[1] = 1;
                                    break;
                                case 3:
                                    purchaseResult = 2;
                                    flags[2] = 1;
                                    break;
                                case 4:
                                    purchaseResult = 2;
                                    // Item 4 sets all twelve counters entries, while item 5 sets
                                    // only the one at cursorIndex2.
                                    for (int index = 0; index < 12; index++) {
                                        counters[index] = 1;
                                    }
                                    saveScores();
                                    break;
                                case 5:
                                    purchaseResult = 2;
                                    counters[cursorIndex2] = 1;
                                    saveScores();
                                    break;
                                case 6:
                                    purchaseResult = 2;
                                    flags[3] = 1;
                                    break;
                                case 7:
                                    purchaseResult = 1;
                                    // Adds one to every inventory item count.
                                    for (int index = 0; index < Inventory.itemCounts.length; index++) {
                                        Inventory.itemCounts[index]++;
                                    }
                                    break;
                                case 8:
                                    purchaseResult = 0;
                                    // Item 8 adds 2000 coins and item 9 adds 5000, both with
                                    // purchaseResult 0.
                                    Inventory.coins += 2000;
                                    break;
                                case 9:
                                    purchaseResult = 0;
                                    Inventory.coins += 5000;
                                    break;
                                case 10:
                                    purchaseResult = 10;
                                    // Resets the current seat's four totals to its initial scores
                                    // and clears drawCount.
                                    for (int index = 0; index < 4; index++) {
                                        // Copies the ints one by one, so later changes to
                                        // totalScores leave initScores as it was.
                                        midlet.totalScores[seat][index] = midlet.initScores[seat][index];
                                    }
                                    drawCount = 0;
                                    saveScores();
                                    break;
                            }
                            doneCount = 0;
                            // packProfile refills saveData before it is written as record 1 of
                            // saveName; a failed write is ignored.
                            packProfile();
                            try {
                                saveRecord2(saveName, 1, saveData);
                            } catch (Exception e) {
                            }
                        }
                        // This record is rewritten after every successful request, under record id
                        // frame, even before frameCounter requests are done.
                        try {
                            packSmsData();
                            saveRecord2("SMSNum", frame, saveData);
                        } catch (Exception e) {
                        }
                    }
                    // Returning here ends the tick after any finished request, successful or not.
                    // The break below is reached only while the request is still pending or loader
                    // is null.
                    return;
                }
                break;
            case 31:
                // Waits for the bounce in drawLogo to bring logoSpeed to 0.
                if (logoSpeed == 0) {
                    setState((byte) 1);
                }
                break;
            case 56:
                // The dialog is built once per entry. When menuActive drops and more than 5 frames
                // have passed, the loading assets are released and the screen moves to nextScene,
                // or to 100 when pendingExit is set. pendingExit is cleared so it applies only
                // once.
                if (menuActive && dialog == null) {
                    // The dialog is given nextScene, the same scene this state moves to when it
                    // leaves.
                    dialog = new Dialog(midlet, nextScene);
                }
                if (!menuActive && animFrame > 5) {
                    dialog = null;
                    loadLogoSprite = null;
                    loadImages = null;
                    if (gameMode == 2) {
                        runScript();
                    }
                    if (pendingExit) {
                        screenState = 100;
                        pendingExit = false;
                    } else {
                        screenState = nextScene;
                    }
                }
                break;
            // State 100 runs updateTips only when inputType is 11, and runs the state 4 count-up
            // only when sceneId is 31. Once animFrame reaches 57, it counts a game and runs the
            // script rather than changing state.
            case 100:
                if (inputType == 11) {
                    updateTips();
                }
                if (sceneId == 31) {
                    // Same four-counter count-up as case 4 of this switch.
                    if (animFrame < 57) {
                        if (animFrame % 14 == 4) {
                            animCounters[3]++;
                        } else if (animFrame % 14 == 8) {
                            animCounters[0]++;
                        } else if (animFrame % 14 == 10) {
                            animCounters[1]++;
                        } else if (animFrame % 14 == 12) {
                            animCounters[2]++;
                        }
                    } else {
                        gameCount++;
                        runScript();
                    }
                }
                break;
        }
    }

    /**
     * Runs once per tick from states 11 and 100. In order, it handles the scrolling notice, the
     * idle lines and the effect animation, and then times the current line through animStep and
     * actionChoice.
     */
    void updateTips() {
        // A notice starts only on every 200th frame while nothing else is showing. It enters at x
        // 176 and moves 3 px per tick until its right edge passes x 0, so a 60 px notice takes 79
        // ticks.
        if (animFrame % 200 == 0 && !confirmed && !busy && animStep == 0) {
            confirmed = true;
            noticeX = 176;
            // randomIndex is given the array length, so the pick stays within Strings.notices.
            noticeText = Strings.notices[randomIndex(Strings.notices.length)];
        }
        if (confirmed) {
            // The notice ends only when its whole width has scrolled past x 0.
            if (noticeX <= -font.stringWidth(noticeText)) {
                confirmed = false;
                noticeText = null;
            } else {
                noticeX -= 3;
            }
        }
        // idleCount is not reset in this method. Between 50 and 150 the idle line comes from
        // waitLines with animStep 5, and above 150 from longWaitLines with animStep 6. Both fire
        // only on frames that are multiples of 100, and only when no other line or notice is
        // active.
        ++idleCount;
        if (idleCount > 150 && animStep == 0 && animFrame % 100 == 0 && !busy && !confirmed) {
            messageSeat = Math.abs(random.nextInt()) % 3;
            animStep = 6;
            lastMessage = Strings.longWaitLines[randomIndex(Strings.longWaitLines.length)];
        }
        if (idleCount >= 50 && idleCount <= 150 && animFrame % 100 == 0 && animStep == 0 && !busy && !confirmed) {
            messageSeat = Math.abs(random.nextInt()) % 3;
            animStep = 5;
            lastMessage = Strings.waitLines[randomIndex(Strings.waitLines.length)];
        }
        // The effect lasts until its first sequence has run once; clearing animation and actImage
        // then drops both references.
        if (animating) {
            ++effectTimer;
            // The effect ends after one pass over the frames of its first sequence.
            if (effectTimer >= animation.sequences[0].frameCount) {
                effectTimer = 0;
                animating = false;
                animation = null;
                actImage = null;
                // A pending bonus counts one more game and runs the script when the effect ends,
                // and is cleared so it runs once.
                if (bonusPending) {
                    bonusPending = false;
                    ++gameCount;
                    runScript();
                }
                // With bonusFlags[8] at 1, the end of the effect also ends the game. One fixed
                // tile goes into a TileList, which is passed to serverHuMJGame with the values
                // array, 1 and false.
                if (bonusFlags[8] == 1) {
                    // The four values sum to zero: 15 for the first entry and -5 for each of the
                    // other three.
                    int[] values = new int[4];
                    for (int index = 0; index < 4; ++index) {
                        if (index == 0) {
                            values[index] = 15;
                        } else {
                            values[index] = -5;
                        }
                    }
                    TileList tiles = new TileList();
                    tiles.addElement(SmsConfig.create("\u96c0\u795e\u964d\u4e16", 5));
                    gameEnded = true;
                    midlet.serverHuMJGame(1, false, tiles, values);
                }
            }
        }
        // Lines with animStep below 5 last lineStep * 3 ticks, then hand over to state 15 if busy.
        // Idle lines (5 and 6) last 20 ticks and are cut short as soon as busy is set.
        if (animStep > 0) {
            ++actionChoice;
            if (animStep < 5) {
                // For example, lineStep 10 keeps such a line for 31 ticks, since actionChoice must
                // exceed 30.
                if (actionChoice > lineStep * 3) {
                    actionChoice = 0;
                    animStep = 0;
                    if (busy) {
                        setState((byte) 15);
                    }
                }
            } else if (actionChoice > 20 || busy) {
                actionChoice = 0;
                animStep = 0;
            }
        }
    }

    /**
     * Precondition: at least one actionReady entry is true, or this loop never ends. Wrapping
     * resets to 0 or 3 instead of taking a modulo, so it suits steps of +1 and -1. A step of 2
     * from 3 lands on 0, not 1.
     */
    private void nextSeat(int step) {
        // The loop steps before it tests, so a lone ready seat is found again only after a full
        // lap. From seat 2 with step 1 and only seat 2 ready, it visits 3, 0 and 1 and then
        // returns to 2.
        do {
            cursorIndex3 += step;
            if (cursorIndex3 >= 4) {
                cursorIndex3 = 0;
            }
            if (cursorIndex3 < 0) {
                cursorIndex3 = 3;
            }
        } while (!actionReady[cursorIndex3]);
    }

    /**
     * Fills seatOrder[0..2] from the last three scoreHistory entries in reverse order, so
     * historyCount must be at least 3. A 9 at the third-last or last slot is swapped into the
     * second-last slot, so it ends up in seatOrder[1]. If both slots hold 9, only the third-last
     * one moves. For historyCount 5, seatOrder is {h[4], h[3], h[2]}.
     */
    void shuffleTiles() {
        // Level 2 shuffles the whole history, swapping each position with one drawn from all
        // historyCount positions.
        if (level == 2) {
            for (int index = 0; index < historyCount; ++index) {
                int swapIndex = randomIndex(historyCount);
                int temp = scoreHistory[index];
                scoreHistory[index] = scoreHistory[swapIndex];
                scoreHistory[swapIndex] = temp;
            }
            if (scoreHistory[historyCount - 3] == 9) {
                int index = 0;
                int temp = scoreHistory[historyCount - 3];
                scoreHistory[historyCount - 3] = scoreHistory[historyCount - 2];
                scoreHistory[historyCount - 2] = temp;
            } else if (scoreHistory[historyCount - 1] == 9) {
                int index = 0;
                int temp = scoreHistory[historyCount - 1];
                scoreHistory[historyCount - 1] = scoreHistory[historyCount - 2];
                scoreHistory[historyCount - 2] = temp;
            }
            for (int index = 0; index < 3; ++index) {
                seatOrder[index] = scoreHistory[historyCount - (index + 1)];
            }
        } else if (level == 7) {
            // Level 7 does not shuffle. It places 12 between the first two history entries, and a
            // 9 at either end is swapped into the middle.
            seatOrder[0] = scoreHistory[0];
            seatOrder[1] = 12;
            seatOrder[2] = scoreHistory[1];
            if (seatOrder[0] == 9) {
                int index = 0;
                int temp = seatOrder[0];
                seatOrder[0] = seatOrder[1];
                seatOrder[1] = temp;
            } else if (seatOrder[2] == 9) {
                int index = 0;
                int temp = seatOrder[2];
                seatOrder[2] = seatOrder[1];
                seatOrder[1] = temp;
            }
        } else {
            // Other levels shuffle only the first historyCount - 1 entries and draw the swap
            // target from the same range. The last entry therefore keeps its place before the
            // selection below.
            for (int index = 0; index < historyCount - 1; ++index) {
                int swapIndex = randomIndex(historyCount - 1);
                int temp = scoreHistory[index];
                scoreHistory[index] = scoreHistory[swapIndex];
                scoreHistory[swapIndex] = temp;
            }
            if (scoreHistory[historyCount - 3] == 9) {
                int index = 0;
                int temp = scoreHistory[historyCount - 3];
                scoreHistory[historyCount - 3] = scoreHistory[historyCount - 2];
                scoreHistory[historyCount - 2] = temp;
            } else if (scoreHistory[historyCount - 1] == 9) {
                int index = 0;
                int temp = scoreHistory[historyCount - 1];
                scoreHistory[historyCount - 1] = scoreHistory[historyCount - 2];
                scoreHistory[historyCount - 2] = temp;
            }
            for (int index = 0; index < 3; ++index) {
                seatOrder[index] = scoreHistory[historyCount - (index + 1)];
            }
        }
    }

    /**
     * The x is (176 - width) / 2 with integer division, so a 61 px string starts at x 57.
     */
    void drawCenteredText(Graphics graphics, String text, int y) {
        // Anchor 20 is Graphics.TOP | LEFT, and the text is centred on the fixed 176 px width.
        // Anchor 0 in drawImage is treated as TOP | LEFT.
        graphics.drawString(text, (176 - font.stringWidth(text)) / 2, y, 20);
    }

    /**
     * Keeps a 2 px margin from the left and bottom edges; a 20 px tall image is drawn at y 186.
     */
    void drawBottomLeft(Graphics graphics, Image image) {
        graphics.drawImage(image, 2, 208 - image.getHeight() - 2, 0);
    }

    /**
     * Same 2 px margin from the right and bottom; a 30 x 20 image goes to x 144, y 186.
     */
    void drawBottomRight(Graphics graphics, Image image) {
        graphics.drawImage(image, 176 - image.getWidth() - 2, 208 - image.getHeight() - 2, 0);
    }

    /**
     * Paints from loadLogoSprite and loadImages, so both must be set. State 56 sets them to null
     * when it leaves.
     */
    void drawWinScene(Graphics graphics) {
        graphics.setColor(6084845);
        graphics.fillRect(0, 0, 176, 208);
        // The sprite is centred on the screen at 88, 104, and animFrame modulo the frame count
        // loops its first sequence.
        loadLogoSprite.paint(graphics, loadLogoSprite.sequences[0].frames[animFrame % loadLogoSprite.sequences[0].frameCount], 88, 104);
        // Starting at 98 minus its width puts this image's right edge at x 98, where the first dot
        // begins; a 40 px wide image starts at x 58.
        graphics.drawImage(loadImages[0], 88 - loadImages[0].getWidth() + 10, 128, 0);
        // Draws 0 to 6 dots, cycling every 7 frames.
        for (int index = 0; index < animFrame % 7; ++index) {
            graphics.drawImage(loadImages[1], 98 + loadImages[1].getWidth() * index, 138, 0);
        }
    }

    /**
     * Centres logoImage on the 176 x 208 area; a 100 x 50 logo goes to (38, 79).
     */
    void drawTitleScreen(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 176, 208);
        graphics.drawImage(logoImage, (176 - logoImage.getWidth()) / 2, (208 - logoImage.getHeight()) / 2, 0);
    }

    /**
     * Paints exactly what drawTitleScreen paints: the same fill and the same centred logo.
     */
    void drawLoadingScreen(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 176, 208);
        graphics.drawImage(logoImage, (176 - logoImage.getWidth()) / 2, (208 - logoImage.getHeight()) / 2, 0);
    }

    /**
     * Both choices go through the loading scene 56 to scene 31; only musicOn differs.
     */
    private void onSoundOption(int key) {
        switch (key) {
            case 6:
                musicOn = true;
                backImage = null;
                nextScene = 31;
                setState((byte) 56);
                break;
            case 7:
                musicOn = false;
                backImage = null;
                nextScene = 31;
                setState((byte) 56);
                break;
        }
    }

    /**
     * The question is centred vertically using lineHeight, and both labels sit 2 px above the
     * bottom edge. The second label is right-aligned by its own string width.
     */
    private void drawSoundMenu(Graphics graphics) {
        graphics.drawImage(backgrounds[0], 0, 0, 0);
        graphics.setColor(0);
        drawCenteredText(graphics, "\u662f\u5426\u5f00\u542f\u97f3\u4e50", (208 - lineHeight) / 2);
        ImageUtil.drawText(graphics, "\u5f00\u542f", 2, 208 - lineHeight - 2, 16777215, 0);
        ImageUtil.drawText(graphics, "\u5173\u95ed", 176 - font.stringWidth("\u5173\u95ed") - 2, 208 - lineHeight - 2, 16777215, 0);
    }

    void onEmpty(int value) {
    }

    void drawLogo(Graphics graphics) {
        // The clip is reset to the whole screen first, so a clip left by an earlier draw cannot
        // cut off the background.
        graphics.setClip(0, 0, 176, 208);
        graphics.drawImage(backImage, 0, 0, 0);
        graphics.drawImage(buttonImages[2], (176 - buttonImages[2].getWidth()) / 2, 0, 0);
        // drop the logo in, then let it bounce until the speed runs out
        if (logoY <= 84) {
            logoY += 10;
        } else {
            // The bounce settles only if logoSpeed starts even. From 6 the steps are +6, -4, +4,
            // -2, +2, then 0, and it stays at 0, which case 31 of updateState waits for. An odd
            // start such as 5 ends flipping between +1 and -1 and never reaches 0.
            logoY += logoSpeed;
            logoSpeed = -logoSpeed;
            if (logoSpeed < 0) {
                logoSpeed += 2;
            }
        }
        logoSprite.paint(graphics, logoSprite.sequences[0].frames[animFrame % logoSprite.sequences[0].frameCount], 88, logoY);
    }

    /**
     * Keys 52, 54 and 53 are the Canvas KEY_NUM4, KEY_NUM6 and KEY_NUM5 codes, accepted alongside
     * 3, 4 and 5.
     */
    private void onMainMenuKey(int key) {
        switch (menuLevel) {
            case 0:
                switch (key) {
                    case 3:
                    case 52:
                        --menuCursor;
                        // menuCursor runs from 0 to 6, matching the seven cells of digitSheet
                        // drawn in drawMainMenu. Entry 5 has no action here.
                        if (menuCursor < 0) {
                            menuCursor = 6;
                        }
                        break;
                    case 4:
                    case 54:
                        ++menuCursor;
                        if (menuCursor > 6) {
                            menuCursor = 0;
                        }
                        break;
                    case 5:
                    case 6:
                    case 53:
                        // afterState is set to 1 on every confirm, before the entry is checked,
                        // including entry 5, which does nothing else.
                        afterState = 1;
                        switch (menuCursor) {
                            case 0:
                                // A nonzero slot in the replay record sends the player to state 21
                                // with frame set to that slot, ahead of starting a game. A failed
                                // load leaves savedSlot as it was.
                                try {
                                    loadRecord(replayFileName, 2);
                                    if (saveData != null) {
                                        savedSlot = saveData[0];
                                    }
                                } catch (Exception e) {
                                }
                                if (savedSlot > 0) {
                                    frame = savedSlot;
                                    setState((byte) 21);
                                } else if (inGame == 0) {
                                    gameMode = 2;
                                    nextScene = 2;
                                    setState((byte) 56);
                                } else {
                                    gameMode = 0;
                                    setState((byte) 32);
                                }
                                break;
                            case 1:
                                // Free mode opens only after flags[2] is set, which state 21 does
                                // for item 3. The notice path sets frame to 3 for that item.
                                if (flags[2] == 1) {
                                    gameMode = 1;
                                    setState((byte) 99);
                                } else {
                                    // The notice text goes into messageLines[0], and state 73 is
                                    // entered directly with dialogState and pendingAction both 1.
                                    messageLines[0] = "\u81ea\u7531\u6a21\u5f0f\u672a\u5f00\u542f";
                                    dialogState = 1;
                                    pendingAction = 1;
                                    frame = 3;
                                    screenState = 73;
                                }
                                break;
                            case 2:
                                setState((byte) 14);
                                break;
                            case 3:
                                setState((byte) 12);
                                break;
                            case 4:
                                setState((byte) 13);
                                break;
                            case 6:
                                // Entry 6 opens confirm screen 111 with confirmAction 0 and its
                                // question in confirmText, again by direct assignment.
                                screenState = 111;
                                confirmText = "\u662f\u5426\u7ed3\u675f\u6e38\u620f";
                                confirmAction = 0;
                                break;
                        }
                        break;
                }
                break;
            // At menuLevel 1 only keys 5 and 53 act, returning to menuLevel 0. drawMainMenu shows
            // a box while menuLevel is above 0.
            case 1:
                switch (key) {
                    case 5:
                    case 53:
                        menuLevel = 0;
                        break;
                }
                break;
        }
    }

    void drawMainMenu(Graphics graphics) {
        graphics.setClip(0, 0, 176, 208);
        graphics.drawImage(backImage, 0, 0, 0);
        graphics.drawImage(buttonImages[2], (176 - buttonImages[2].getWidth()) / 2, 0, 0);
        logoSprite.paint(graphics, logoSprite.sequences[0].frames[animFrame % logoSprite.sequences[0].frameCount], 88, 119);
        // menuY puts the button bar 5 px above the bottom edge; the cell is drawn 8 px and the
        // arrows 10 px below the bar's top.
        int menuY = 208 - buttonImages[0].getHeight() - 5;
        // The bar is centred and then moved 3 px right.
        graphics.drawImage(buttonImages[0], (176 - buttonImages[0].getWidth()) / 2 + 3, menuY, 0);
        int titleX = (176 - digitSheet.getWidth()) / 2;
        // Each of the seven cells is one seventh of digitSheet's height, chosen by menuCursor.
        ImageUtil.drawCell(graphics, digitSheet, menuCursor, digitSheet.getWidth(), digitSheet.getHeight() / 7, 0, titleX, menuY + 8);
        // The side arrows shift 2 px outward except on every fourth frame.
        int shift = animFrame % 4 == 0 ? 0 : 2;
        graphics.drawImage(buttonImages[1], 28 - buttonImages[1].getWidth() - shift, menuY + 10, 0);
        // The left arrow's right edge sits at x 28 and the right arrow starts at x 148, each 60 px
        // from the 88 px centre.
        ImageUtil.drawTransformed(graphics, buttonImages[1], 148 + shift, menuY + 10, 2);
        if (menuLevel > 0) {
            int boxWidth = 166;
            int boxHeight = 60;
            // boxY is (208 - 60) / 2 - 10 = 64, and the box starts at x (176 - 166) / 2 = 5.
            int boxY = (208 - boxHeight) / 2 - 10;
            drawFrame(graphics, (176 - boxWidth) / 2, boxY, boxWidth, boxHeight, 0, -1);
            drawCenteredText(graphics, "\u5267\u60c5\u6a21\u5f0f\u5df2\u5b8c\u6210", boxY + 20);
        }
    }

    /**
     * Key 6 sets seat 0 and loads state 100. Key 7 resets gameMode to 0 and level to 1 and loads
     * scene 2.
     */
    private void onPromptKey(int key) {
        switch (key) {
            case 6:
                seat = 0;
                nextScene = 100;
                setState((byte) 56);
                break;
            case 7:
                gameMode = 0;
                level = 1;
                nextScene = 2;
                setState((byte) 56);
                break;
        }
    }

    void drawTutorialPrompt(Graphics graphics) {
        int boxWidth = 166;
        int boxHeight = 60;
        // boxY is 54 and the text is centred inside the box, so with lineHeight 16 it is drawn at
        // y 76.
        int boxY = (208 - boxHeight) / 2 - 20;
        drawFrame(graphics, (176 - boxWidth) / 2, boxY, boxWidth, boxHeight, 0, 0);
        drawCenteredText(graphics, "\u662f\u5426\u8fdb\u884c\u6559\u7a0b", boxY + (boxHeight - lineHeight) / 2);
    }

    /**
     * Level 0 moves menuIndex and acts on it. Levels 1 and 2 are reached only after a loaded phase
     * of 1.
     */
    private void onModeKey(int key) {
        switch (menuLevel) {
            case 0:
                switch (key) {
                    case 1:
                    // Key 56 (KEY_NUM8) moves back and 50 (KEY_NUM2) moves forward; menuIndex
                    // wraps between 0 and 1.
                    case 56:
                        --menuIndex;
                        if (menuIndex < 0) {
                            menuIndex = 1;
                        }
                        return;
                    case 2:
                    case 50:
                        ++menuIndex;
                        if (menuIndex > 1) {
                            menuIndex = 0;
                        }
                        return;
                    case 5:
                    case 6:
                    case 53:
                        // menuIndex 0 goes to state 97. Index 1 loads the saved scores and game
                        // state, and a saved phase of 1 opens the confirm at menuLevel 1 instead
                        // of going straight to scene 80. Load errors are ignored, so phase keeps
                        // its previous value.
                        if (menuIndex == 0) {
                            setState((byte) 97);
                        } else {
                            try {
                                loadScores();
                                loadRecord(optionFileName, 1);
                                if (saveData != null) {
                                    unpackGameState();
                                }
                            } catch (Exception e) {
                            }
                            if (phase == 1) {
                                menuLevel = 1;
                            } else {
                                nextScene = 80;
                                setState((byte) 56);
                            }
                        }
                        return;
                    // Key 7 at level 0 leaves through the loading scene to scene 1.
                    case 7:
                        nextScene = 1;
                        setState((byte) 56);
                        return;
                }
                break;
            // Confirm goes to scene 8. Key 7 moves to menuLevel 2, where confirm clears phase and
            // starts scene 80.
            case 1:
                switch (key) {
                    case 5:
                    case 6:
                    case 53:
                        nextScene = 8;
                        setState((byte) 56);
                        return;
                    case 7:
                        menuLevel = 2;
                        return;
                }
                break;
            case 2:
                switch (key) {
                    case 5:
                    case 6:
                    case 53:
                        phase = 0;
                        nextScene = 80;
                        setState((byte) 56);
                        return;
                    // Key 7 at level 2 returns to the top level rather than to level 1.
                    case 7:
                        menuLevel = 0;
                        return;
                }
        }
    }
}

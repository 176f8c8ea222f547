/*
 * Draws and handles keys for the canvas's map, script, sound and item screens on a fixed 176 by
 * 208 layout. Script rows in scriptLines are executed by runScript, which reads the row at
 * scriptLine, stores its type in dialogType, pages text through pageDialogText and textOffset,
 * splits panel text into textLines with splitMenuLines, and chains rows that need no key press by
 * recursing. The paint methods then draw whatever dialogType, dialogText and textLines were left
 * behind, chosen by sceneId, gameMode and the static screenState. Key handlers change shared
 * cursor fields such as seat, menuLevel, cursorIndex and scrollTop, and change screens through
 * setState, usually state 56 after nextScene is stored. setScript must supply rows before
 * runScript is called, and splitMenuLines must run before any panel reads textLines.
 */
package unnamed;

import com.solmevo.client.MahjongMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that draws and handles keys for the map, script, sound and item screens. All layout
 * assumes a fixed 176 by 208 screen.
 */
public class MahjongCanvas extends Canvas implements Runnable, Drawable {
    byte inGame = 0;
    byte phase = 0;
    byte seat = 0;   // active opponent index on the map
    byte stage = 1;
    byte level = 1;
    /**
     * flags[1] is read by script command 23: a zero there sends the script into state 21.
     */
    public byte[] flags = new byte[4];
    int entryMode = 0;
    boolean active = true;
    int frame = 0;
    final byte cmdAbort;
    final byte cmdMahjong;
    final byte cmdQueue;
    final byte cmdTake;
    final byte cmdMeld;
    final byte cmdSkip;
    final byte btnPrev;
    final byte btnCancel;
    final byte keyOkCode;
    final byte keyLeftCode;
    final byte cardWidth;
    final byte cardHeight;
    final byte topMargin;
    /**
     * Used both to space the multi-opponent text rows and to centre single lines vertically inside
     * a panel.
     */
    int lineHeight;
    /**
     * Step counter shared by several screens: the result panel counts confirms with it, and the
     * item list uses 1 for the list and 0 for the confirm step.
     */
    int menuLevel;
    private String[] levelNames;
    private String[] maleNames;
    // per-game flags: 1 once the item with that index has been used
    public byte[] bonusFlags;
    /**
     * Incremented each time item 6 is used from the item list.
     */
    int cdqcCount;
    /**
     * Incremented each time item 7 is used from the item list.
     */
    int ymbbCount;
    boolean soundOn;
    Image logoImage;
    Image mapPackImage;
    Image portraitImage;
    boolean challengeWon;
    /**
     * One x,y pair per map slot; its length sets how many slots paintMap draws, and slots are
     * counted from the end for seats.
     */
    int[][] mapPositions;
    /**
     * Indexed like mapPositions, by length - 1 - seat, to place the selector image.
     */
    int[][] markerPositions;
    Image[] lockImages;
    Image[] selectorImages;
    /**
     * Sprite 0 is drawn at a fixed spot and sprite 1 at avatarX, avatarY, both cycling sequence 0
     * by animTick.
     */
    Animation[] birdSprites;
    boolean tutorialDone;
    int gameMode;  // 0 = tutorial; 1 = multi-opponent; 2 = scripted
    Image dealerImage;
    Image[] buttonImages;
    private int animTick;
    private int textTick;
    /**
     * paintMapScript draws script panels only while this is 2; the item handler sets it to 73 for
     * messages and 100 for scripted play.
     */
    protected static byte screenState = 0;
    byte nextScene;
    /**
     * State that handleSoundKey returns to on key 7.
     */
    static byte afterState;
    /**
     * Written just before openMessage: 100 in scripted mode, otherwise 57.
     */
    static byte dialogState;
    private MahjongMidlet midlet;
    private int textScrollX;
    private int textScrollY;
    Animation itemAnimation;
    int itemAnimFrame;
    boolean itemAnimPlaying;
    Image[] bgImages;
    boolean textScrolling;
    boolean scriptedMap;
    /**
     * Index into maleNames for the name shown in the level-win message.
     */
    int partnerIndex;
    /**
     * While true, handleMapKey acts only on confirm keys and paintMap draws the result panel with
     * no selector or soft keys.
     */
    boolean resultShown;
    int avatarX;
    int avatarY;
    int dealerX;
    int dealerY;
    /**
     * Set from column 1 of script command 22.
     */
    int selectedLevel;
    private byte sceneId;
    /**
     * Set by script commands 2 and 13; handleScriptKey uses it to decide which handler receives
     * keys.
     */
    private byte inputType;
    int scriptLine;   // index of the current script command
    int dialogType;   // type of the current script command
    int dialogX;
    String dialogText;
    int roleType;
    /**
     * Script rows of string columns; column 0 is the command type. Command 26 clears the
     * reference.
     */
    String[][] scriptLines;
    /**
     * Filled by splitMenuLines and read by every panel that draws rows of text.
     */
    String[] textLines;
    /**
     * Set by script command 9; while it is true, the back key in the scripted item list shows a
     * message instead of leaving.
     */
    boolean itemRequired;
    /**
     * Remembers the state entered by scene commands 5 and 9, so later scene commands can restore
     * it.
     */
    byte scriptScene;
    /**
     * Character index in the current script text where the next page begins; 0 means a new text
     * command starts from its first character.
     */
    int textOffset;
    /**
     * Rows 0 and 1 are written before openMessage, so the array needs at least two entries.
     */
    String[] messageLines;
    public boolean showDialog;
    /**
     * Selected row in the item list, kept in 0..8.
     */
    int cursorIndex;
    /**
     * Number of item rows visible at once.
     */
    int menuCount;
    /**
     * Index of the first visible item row; it moves so that cursorIndex stays inside
     * scrollTop..scrollTop + menuCount - 1.
     */
    int scrollTop;
    /**
     * Zeroed when script scene 31 starts.
     */
    int[] animCounters;
    /**
     * Written to the record named by recordName through saveRecord after updateSaveData runs.
     */
    public byte[] saveData;
    String recordName;

    /**
     * Draws the map background and then one overlay chosen by gameMode. Multi-opponent mode lists
     * textLines in a tall panel. Mode 0 shows dialogText at menuLevel 0 and the challenge result
     * at menuLevel 1. Scripted mode adds nothing here.
     */
    void paintMapDialog(Graphics graphics) {
        paintMapBackground(graphics);
        int width = 176;
        if (gameMode == 1) {
            int height = 150;
            // With height 150 this gives top 14. Width 176 gives x 0, so the panel spans the full
            // screen width.
            int top = (208 - height) / 2 - 15;
            drawPanel(graphics, (176 - width) / 2, top, width, height, 0, 1);
            graphics.setColor(0);
            for (int i = 0; i < textLines.length; i++) {
                // Rows are spaced lineHeight + 2 apart, starting 25 below the panel top.
                drawCenteredText(graphics, textLines[i], top + 25 + i * (lineHeight + 2));
            }
        } else if (gameMode == 0) {
            if (menuLevel == 0) {
                drawDialogText(graphics, dialogText, 0, null);
            } else if (menuLevel == 1) {
                int height = 70;
                // With height 70 this gives top 59, so the short panel sits a little above the
                // screen centre.
                int top = (208 - height) / 2 - 10;
                drawPanel(graphics, (176 - width) / 2, top, width, height, 0, -1);
                graphics.setColor(0);
                if (challengeWon) {
                    // Levels above 7 count as winning the whole contest, so the partner name is
                    // not used there.
                    if (level > 7) {
                        drawCenteredText(graphics, "\u60a8\u83b7\u5f97\u4e86\u9ebb\u5c06\u5927\u8d5b\u51a0\u519b", top + 25);
                    } else {
                        drawCenteredText(graphics,
                                new StringBuffer().append("\u60a8\u548c").append(maleNames[partnerIndex])
                                .append("\u6210\u529f\u664b\u7ea7").toString(), top + 25);
                    }
                } else {
                    drawCenteredText(graphics, "\u6311\u6218\u5931\u8d25", top + 25);
                }
            }
        }
    }

    /**
     * While the result panel is shown, confirm keys step through it and every other key is
     * ignored. Otherwise, left and right move the seat, confirm starts or advances play depending
     * on gameMode, and keys 6 and 7 take extra meanings in scripted mode.
     */
    private void handleMapKey(int keyCode) {
        if (resultShown) {
            switch (keyCode) {
                case 5:
                case 53:
                    // After the final level, the result panel leads straight to state 29 instead
                    // of the unlock message.
                    if (level > 7) {
                        resultShown = false;
                        setState((byte) 29);
                        return;
                    }
                    // The first confirm replaces the result text with the unlock message. The
                    // second confirm closes the panel. menuLevel counts these steps.
                    menuLevel++;
                    if (menuLevel == 1) {
                        splitMenuLines(new StringBuffer().append(levelNames[level - 1]).append("\u5df2\u89e3\u9501").toString());
                    }
                    if (menuLevel > 1) {
                        resultShown = false;
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        switch (keyCode) {
            case 3:
            case 52:
                if (gameMode == 1) {
                    // Seat wraps within 0..stage - 1 in multi-opponent mode only. Key codes 52 and
                    // 54 are the number keys 4 and 6, used as a second binding for 3 and 4.
                    seat--;
                    if (seat < 0) {
                        // Example: with stage 3, moving left from seat 0 gives seat 2, and moving
                        // right from seat 2 gives seat 0.
                        seat = (byte) (stage - 1);
                    }
                }
                break;
            case 4:
            case 54:
                if (gameMode == 1) {
                    seat++;
                    if (seat > (byte) (stage - 1)) {
                        seat = 0;
                    }
                }
                break;
            case 6:
                if (gameMode == 2) {
                    // In scripted mode, key 6 on the tutorial prompt accepts it: the seat is reset
                    // and the game moves on to scene 100.
                    if (dialogType == 10) {
                        seat = 0;
                        nextScene = 100;
                        setState((byte) 56);
                    } else {
                        runScript();
                    }
                    return;
                }
                // otherwise handled like the confirm key
            case 5:
            case 53:
                if (gameMode == 2) {
                    if (dialogType != 10) {
                        runScript();
                    }
                } else if (gameMode == 0) {
                    // The tutorial script is loaded only once, when level 7 is reached.
                    // tutorialDone then routes every later confirm into runScript.
                    if (level == 7 && !tutorialDone) {
                        tutorialDone = true;
                        DialogText tutorialText = new DialogText();
                        setScript(tutorialText.script);
                        tutorialText = null;
                    }
                    if (tutorialDone) {
                        runScript();
                    } else if (level > 0) {
                        // With no tutorial pending, confirm at any open level enters scene 8
                        // through the transition state.
                        nextScene = 8;
                        setState((byte) 56);
                    }
                } else if (stage > 0) {
                    nextScene = 8;
                    setState((byte) 56);
                }
                break;
            case 7:
                if (gameMode != 2) {
                    // Outside scripted mode key 7 leaves the map for scene 1 through the
                    // transition state.
                    nextScene = 1;
                    setState((byte) 56);
                    break;
                }
                if (dialogType == 10) {
                    // Key 7 on the tutorial prompt skips the prompt line and runs the command
                    // after it.
                    scriptLine++;
                    runScript();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws the map picture, the locked and open slots, the two sprites and the dealer. On top of
     * these it draws either the script overlay or the seat selector, then the result panel and the
     * soft keys when they apply. shownLevel is level, or stage in multi-opponent mode, and it sets
     * how many slots from the end count as open.
     */
    private void paintMap(Graphics graphics) {
        graphics.drawImage(mapPackImage, 0, 0, 0);
        int length = mapPositions.length;
        // Seat s matches slot length - 1 - s. For example, with 8 slots and shownLevel 3, slots
        // 0..4 are locked and 5..7 are open, and seat 0 is slot 7.
        byte shownLevel = this.level;
        if (gameMode == 1) {
            shownLevel = stage;
        }
        // locked entries
        for (int i = 0; i < length - shownLevel; i++) {
            graphics.drawImage(lockImages[0], mapPositions[i][0], mapPositions[i][1], 0);
            // The right half of lockImages[1] marks a locked slot. The loop below uses the left
            // half for an open one.
            ImageUtil.drawRegion(graphics, lockImages[1], lockImages[1].getWidth() / 2, 0, lockImages[1].getWidth() / 2,
                    lockImages[1].getHeight(), 0, mapPositions[i][0] + 4, mapPositions[i][1]);
        }
        // unlocked entries, the selected one is left out
        for (int i = length - shownLevel; i < length; i++) {
            // The selected seat is not drawn here; the selector image is drawn over its marker
            // further down.
            if (length - 1 - i != seat) {
                graphics.drawImage(lockImages[0], mapPositions[i][0], mapPositions[i][1], 0);
                ImageUtil.drawRegion(graphics, lockImages[1], 0, 0, lockImages[1].getWidth() / 2, lockImages[1].getHeight(), 0,
                        mapPositions[i][0] + 4, mapPositions[i][1]);
            }
        }
        // animTick modulo the frame count loops the frame index, so the sprite repeats its
        // sequence without bounds errors.
        birdSprites[0].drawFrame(graphics,
                birdSprites[0].sequences[0].frames[animTick % birdSprites[0].sequences[0].frameCount], 161, 133);
        birdSprites[1].drawFrame(graphics,
                birdSprites[1].sequences[0].frames[animTick % birdSprites[1].sequences[0].frameCount], avatarX, avatarY);
        graphics.drawImage(dealerImage, dealerX, dealerY, 0);
        if (gameMode == 2) {
            paintMapScript(graphics);
        } else if (gameMode == 0 && tutorialDone) {
            paintMapScript(graphics);
        } else if (shownLevel > 0 && shownLevel <= 7 && !resultShown) {
            graphics.drawImage(selectorImages[seat], markerPositions[length - 1 - seat][0] + 10,
                    markerPositions[length - 1 - seat][1], 0);
        }
        if (resultShown) {
            // Integer division means 3 lines give top 54 - 25 = 29 and height 45 + 75 = 120.
            int top = 54 - textLines.length / 2 * 25;
            int height = 45 + textLines.length * 25;
            int width = 166;
            drawPanel(graphics, (176 - width) / 2, top, width, height, 0, -1);
            for (int i = 0; i < textLines.length; i++) {
                drawCenteredText(graphics, textLines[i], top + 25 + i * 24);
            }
        }
        // Soft keys are hidden while a script, the tutorial or the result panel owns the keys.
        if (gameMode != 2 && !tutorialDone && !resultShown) {
            drawLeftSoftKey(graphics, buttonImages[4]);
            drawRightSoftKey(graphics, buttonImages[7]);
        }
    }

    /**
     * Draws the overlay for the current map script command: a text box for type 1, the tutorial
     * prompt for type 10, and a multi-line panel for type 21.
     */
    void paintMapScript(Graphics graphics) {
        graphics.setColor(0);
        // Script panels on the map are drawn only while screenState is 2.
        if (dialogType == 1 && screenState == 2) {
            drawDialogText(graphics, dialogText, dialogX, portraitImage);
        } else if (dialogType == 10 && screenState == 2) {
            int width = 166;
            int height = 60;
            // (208 - 60) / 2 - 15 gives top 59, and the prompt is centred vertically inside the
            // 60-pixel panel.
            int top = (208 - height) / 2 - 15;
            drawPanel(graphics, (176 - width) / 2, top, width, height, 0, 0);
            drawCenteredText(graphics, "\u662f\u5426\u8fdb\u5165\u6559\u7a0b", top + (height - lineHeight) / 2);
        } else if (dialogType == 21 && screenState == 2) {
            int width = 166;
            int top = 66;
            // The height grows 30 per extra row while rows are 24 apart, so 2 rows give height 80
            // with text at 86 and 110.
            drawPanel(graphics, (176 - width) / 2, top, width, 50 + (textLines.length - 1) * 30, 0, -1);
            graphics.setColor(0);
            for (int i = 0; i < textLines.length; i++) {
                drawCenteredText(graphics, textLines[i], top + 20 + i * 24);
            }
        }
    }

    /**
     * Runs the script command at scriptLine and sets dialogType for the paint methods. Text
     * commands 1 and 11 page through their text over repeated calls. Commands that need no input
     * advance and recurse. Commands 21 and 22 advance without recursing. Scene and end commands
     * switch state. An unknown type does nothing and leaves scriptLine unchanged.
     */
    void runScript() {
        // Column 0 of each script line is the command type. The meaning of the other columns
        // depends on that type.
        dialogType = Integer.parseInt(scriptLines[scriptLine][0]);
        switch (dialogType) {
            case 1:
                textTick = 0;
                roleType = Integer.parseInt(scriptLines[scriptLine][2]);
                // The portrait is chosen only on the first page of a text. Later pages keep the
                // image already loaded.
                if (textOffset == 0) {
                    if (roleType <= 0) {
                        portraitImage = null;
                    } else if (roleType == 1) {
                        portraitImage = loadImage("npcRole");
                    } else {
                        portraitImage = loadImage("roleSign");
                    }
                }
                if (portraitImage == null) {
                    dialogX = 0;
                } else {
                    // -1 is not 0, so pageDialogText fits 9 characters per line beside the
                    // portrait instead of 12.
                    dialogX = -1;
                }
                pageDialogText(scriptLines[scriptLine][1], scriptLines[scriptLine][3], dialogX);
                // The script line only advances once the last page has been shown, so repeated
                // calls page through the same command. Resetting textOffset to 0 here is what lets
                // the next text command start from its beginning.
                if (textOffset >= scriptLines[scriptLine][3].length()) {
                    textOffset = 0;
                    scriptLine++;
                }
                textScrollY = 0;
                textScrollX = 0;
                textScrolling = false;
                break;
            case 2:
                // An empty speaker means the whole page budget goes to the prompt text.
                pageDialogText("", scriptLines[scriptLine][1], 0);
                // The menu text is not paged, so the next text command must start at offset 0.
                textOffset = 0;
                splitMenuLines(scriptLines[scriptLine][2]);
                inputType = (byte) Integer.parseInt(scriptLines[scriptLine][3]);
                // Prints the chosen input type to standard output each time a menu command runs.
                System.out.println(new StringBuffer().append("keyState=").append(inputType).toString());
                break;
            case 9:
                // The flag is only raised here; the next command runs straight away.
                itemRequired = true;
                scriptLine++;
                // Commands that need no key press advance scriptLine and recurse at once, so a run
                // of them is executed in one call. The recursion stops at the first command that
                // waits for input.
                runScript();
                break;
            case 11:
                textTick = 0;
                // Column 2 is the layout code: 0 gives 12 characters per line in pageDialogText,
                // and any other value gives 9.
                dialogX = Integer.parseInt(scriptLines[scriptLine][2]);
                pageDialogText(scriptLines[scriptLine][1], scriptLines[scriptLine][3], dialogX);
                if (textOffset >= scriptLines[scriptLine][3].length()) {
                    textOffset = 0;
                    scriptLine++;
                }
                break;
            case 12:
                // sceneId also selects the background branch in paintScript.
                sceneId = Byte.parseByte(scriptLines[scriptLine][1]);
                animTick = 0;
                if (sceneId == 31) {
                    for (int i = 0; i < animCounters.length; i++) {
                        animCounters[i] = 0;
                    }
                    // Scene 31 enters state 4 without advancing scriptLine or recursing.
                    setState((byte) 4);
                    break;
                }
                if (sceneId == 5) {
                    initState((byte) 6);
                    scriptScene = 6;
                    scriptLine++;
                    runScript();
                    break;
                }
                if (sceneId == 9) {
                    initState((byte) 57);
                    scriptScene = 57;
                    scriptLine++;
                    runScript();
                    break;
                }
                if (sceneId == 22) {
                    scriptedMap = true;
                    nextScene = 2;
                    setState((byte) 56);
                    scriptLine++;
                    runScript();
                    // The recursive call above may have left a partial textOffset from paging.
                    // Clearing it makes the next text command on the map start at its first
                    // character.
                    textOffset = 0;
                    break;
                }
                // Any other scene id returns to the state saved by scene 5 or 9. scriptScene keeps
                // its value, so a later scene command restores the same state again.
                if (scriptScene > 0) {
                    restoreState(scriptScene);
                }
                scriptLine++;
                runScript();
                break;
            case 13:
                inputType = Byte.parseByte(scriptLines[scriptLine][1]);
                // Input type 0 continues straight away. Any other type stops here and is later
                // routed by handleScriptKey.
                if (inputType == 5) {
                    // Type 5 also routes later keys to handleSettingKey, and each run of this
                    // command adds 200 gold.
                    Inventory.gold += 200;
                }
                if (inputType == 0) {
                    scriptLine++;
                    runScript();
                    // Cleared after the recursive chain returns, for the same reason as in the
                    // scene 22 branch.
                    textOffset = 0;
                }
                break;
            case 14:
                // Sets two fields on the midlet before the next command runs.
                midlet.isUsePai = true;
                midlet.whichCardsUse = 3;
                scriptLine++;
                runScript();
                break;
            case 15:
                // The midlet's newGame runs before the next command.
                midlet.newGame();
                scriptLine++;
                runScript();
                break;
            case 16:
                // every following column names an item that is granted once
                for (int i = 1; i < scriptLines[scriptLine].length; i++) {
                    // Each column after the first is an item index, and each one adds a single
                    // unit to that item's count.
                    Inventory.itemCounts[Integer.parseInt(scriptLines[scriptLine][i])]++;
                }
                scriptLine++;
                runScript();
                break;
            case 21:
                showDialog = false;
                splitMenuLines(scriptLines[scriptLine][1]);
                // This command advances without recursing, so the panel stays on screen until the
                // next confirm key runs the following command.
                scriptLine++;
                break;
            case 22:
                showDialog = false;
                // Column 1 must parse as an int, or parseInt throws.
                selectedLevel = Integer.parseInt(scriptLines[scriptLine][1]);
                scriptLine++;
                break;
            case 23:
                // If flags[1] is unset, the script pauses here and moves to state 21. Otherwise it
                // continues with the next command.
                if (flags[1] == 0) {
                    // entryMode 2 is stored before the state change so that state 21 can read it.
                    entryMode = 2;
                    setState((byte) 21);
                    break;
                }
                scriptLine++;
                runScript();
                break;
            case 26:
                // Drops back to mode 0 at level 2, marks a game in progress and saves before
                // showing the map.
                gameMode = 0;
                initMap();
                level = 2;
                inGame = 1;
                // Seat is level - 1, so here it is 1. The save result is not checked beyond the
                // catch: a failed save is only printed, and the switch to the map still happens.
                seat = (byte) (level - 1);
                try {
                    updateSaveData();
                    saveRecord(recordName, 1, saveData);
                    refreshData();
                } catch (Exception e) {
                    System.out.println("saveRecord( recordOther, 1, datas ) err");
                }
                portraitImage = null;
                // This script is finished. Nothing may call runScript again until setScript
                // supplies new lines.
                scriptLines = (String[][]) null;
                nextScene = 2;
                setState((byte) 56);
                break;
            case 27:
                // Clears tutorialDone, so later confirms on the map go back to entering scene 8
                // instead of running a script.
                tutorialDone = false;
                nextScene = 8;
                setState((byte) 56);
                break;
            case 29:
                // Command 29 leaves through the transition state to scene 1 without advancing
                // scriptLine.
                nextScene = 1;
                setState((byte) 56);
                break;
            default:
                break;
        }
    }

    /**
     * Builds one page of at most two lines into dialogText from text, starting at textOffset, and
     * moves textOffset to the start of the next page. The speaker label with its separator counts
     * against the page budget. Example at layout 0 (24 characters per page) with a 2-character
     * speaker (3 with separator) and 40 characters of text: the first call takes 21 characters and
     * sets textOffset 21; the second call takes the last 19 and sets textOffset 40, after which
     * runScript advances.
     */
    void pageDialogText(String speaker, String text, int layout) {
        dialogText = "";
        if (text == null) {
            // A null text leaves an empty page and does not move textOffset.
            return;
        }
        int lineChars = 9;
        if (layout == 0) {
            lineChars = 12;
        }
        // A non-empty speaker gets a separator character appended before the page is measured.
        if (!speaker.equals("") && speaker != null) {
            speaker = new StringBuffer().append(speaker).append("\uff1a").toString();
        }
        // one page holds two lines; textOffset marks where the next page starts
        if (text.length() - textOffset + speaker.length() > lineChars * 2) {
            dialogText = text.substring(textOffset, textOffset + lineChars * 2 - speaker.length());
            textOffset = textOffset + lineChars * 2 - speaker.length();
        } else {
            dialogText = text.substring(textOffset, text.length());
            textOffset = text.length();
        }
        dialogText = new StringBuffer().append(speaker).append(dialogText).toString();
    }

    /**
     * Cuts text into fixed 8-character rows in textLines, whatever the panel width or lineHeight.
     */
    void splitMenuLines(String text) {
        int charsPerLine = 8;
        int length = text.length();
        // Line count is the ceiling of length / 8. For example, 19 characters give 3 lines of 8, 8
        // and 3. Empty text gives a zero-length array, so the panels draw no lines.
        int count = length / charsPerLine;
        if (length % charsPerLine > 0) {
            count++;
        }
        textLines = new String[count];
        for (int i = 0; i < count; i++) {
            // The end index is clamped to length, so only the last row can be shorter than 8.
            textLines[i] = text.substring(i * charsPerLine,
                    length > i * charsPerLine + charsPerLine ? i * charsPerLine + charsPerLine : length);
        }
    }

    /**
     * Sends keys to the handler named by the current inputType, or treats only confirm as "next
     * command" for all other types.
     */
    void handleScriptKey(int keyCode) {
        // inputType comes from the current script command and picks which handler gets keys. Type
        // 7 waits for key 35 (the # key), and type 8 waits for key 7.
        if (inputType == 11) {
            handleTalkKey(keyCode);
        } else if (inputType == 5) {
            handleSettingKey(keyCode);
        } else if (inputType == 7) {
            switch (keyCode) {
                case 35:
                    scriptLine++;
                    runScript();
                    break;
                default:
                    break;
            }
        } else if (inputType == 8) {
            switch (keyCode) {
                case 7:
                    scriptLine++;
                    runScript();
                    break;
                default:
                    break;
            }
        } else if (inputType == 9) {
            handleItemKey(keyCode);
        } else {
            // For text commands 1 and 11, scriptLine stays put until the last page is shown, so
            // each confirm here shows the next page of the same row.
            switch (keyCode) {
                case 5:
                case 53:
                    // Confirm sets showDialog back on before running the next command; commands 21
                    // and 22 switch it off.
                    showDialog = true;
                    runScript();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Paints the background chosen by sceneId, then the overlay for dialogType. Type 10 has no
     * overlay here; it is drawn only on the map by paintMapScript.
     */
    void paintScript(Graphics graphics) {
        if (sceneId == 11) {
            paintTalkScene(graphics);
        } else if (sceneId == 31) {
            paintGameScene(graphics);
        } else if (sceneId == 5) {
            paintSettingScene(graphics);
        } else if (sceneId == 9) {
            paintItemScene(graphics);
        } else if (sceneId == 22) {
            paintMap(graphics);
        } else {
            // Unknown scenes get a full-screen fill with bgImages[1] centred on it.
            graphics.setClip(0, 0, 176, 208);
            graphics.setColor(12769647);
            graphics.fillRect(0, 0, 176, 208);
            graphics.drawImage(bgImages[1], (176 - bgImages[1].getWidth()) / 2, (208 - bgImages[1].getHeight()) / 2, 0);
        }
        if (dialogType == 1) {
            graphics.setColor(0);
            drawDialogText(graphics, dialogText, dialogX, portraitImage);
        } else if (dialogType == 2) {
            // The speaker text is only drawn when column 1 of the command is present. The menu
            // panel is drawn either way.
            if (scriptLines[scriptLine][1] != null) {
                graphics.setColor(0);
                drawDialogText(graphics, dialogText, dialogX, portraitImage);
            }
            // With 2 lines, top is 64 - 20 = 44 and the height is 60 + 24 = 84.
            int top = 64 - textLines.length / 2 * 20;
            int width = 166;
            drawPanel(graphics, (176 - width) / 2, top, width, 60 + (textLines.length - 1) * 24, 0, -1);
            graphics.setColor(0);
            for (int i = 0; i < textLines.length; i++) {
                drawCenteredText(graphics, textLines[i], top + 20 + i * 24);
            }
        } else if (dialogType == 11) {
            graphics.setColor(0);
            drawDialogText(graphics, dialogText, dialogX, null);
        } else if (dialogType == 21) {
            // Same layout as the type 2 panel, without the speaker text above it.
            int top = 64 - textLines.length / 2 * 20;
            int width = 166;
            drawPanel(graphics, (176 - width) / 2, top, width, 60 + (textLines.length - 1) * 24, 0, -1);
            graphics.setColor(0);
            for (int i = 0; i < textLines.length; i++) {
                drawCenteredText(graphics, textLines[i], top + 20 + i * 24);
            }
        }
    }

    /**
     * Toggles sound on any directional or confirm key and leaves the screen on key 7.
     */
    private void handleSoundKey(int keyCode) {
        switch (keyCode) {
            case 3:
            case 4:
            case 5:
            case 52:
            case 53:
            case 54:
                // Every directional or confirm key toggles the setting; there is no separate on or
                // off key.
                soundOn = !soundOn;
                // applySound runs right after every toggle, so the change takes effect before the
                // next paint.
                applySound();
                break;
            case 7:
                // Returning to state 1 goes through the scene transition (state 56). Any other
                // saved state is entered directly.
                if (afterState == 1) {
                    nextScene = 1;
                    setState((byte) 56);
                    break;
                }
                setState(afterState);
                break;
            default:
                break;
        }
    }

    /**
     * Paints the sound screen: logo at the top, a 150 by 120 panel centred at top 44, and the
     * current on or off label centred vertically in it.
     */
    private void paintSound(Graphics graphics) {
        graphics.setClip(0, 0, 176, 208);
        graphics.setColor(12314864);
        graphics.fillRect(0, 0, 176, 208);
        graphics.drawImage(logoImage, (176 - logoImage.getWidth()) / 2, 5, 0);
        int width = 150;
        int height = 120;
        int top = (208 - height) / 2;
        drawPanel(graphics, (176 - width) / 2, top, width, height, 0, -1);
        graphics.setColor(0);
        int textY = top + (height - lineHeight) / 2;
        if (soundOn) {
            drawCenteredText(graphics, "\u58f0\u97f3 \u5f00", textY);
        } else {
            drawCenteredText(graphics, "\u58f0\u97f3 \u5173", textY);
        }
        drawRightSoftKey(graphics, buttonImages[7]);
    }

    /**
     * Runs the item list in two steps. At menuLevel 1 the cursor moves over items 0..8, and
     * confirm either shows a refusal message or moves to menuLevel 0. At menuLevel 0, confirm uses
     * the selected item, and key 7 goes back a step or leaves the list.
     */
    private void handleItemKey(int keyCode) {
        switch (keyCode) {
            case 1:
            case 50:
                if (menuLevel == 1) {
                    cursorIndex--;
                    if (cursorIndex < 0) {
                        // The cursor wraps over the 9 items (0..8). Wrapping upward shows the last
                        // window: with menuCount 4, scrollTop becomes 5, so rows 5..8 are visible.
                        cursorIndex = 8;
                        scrollTop = 9 - menuCount;
                        break;
                    }
                    // Scrolls up when the cursor moves above the window. For example, scrollTop 3
                    // and a cursor moving from 3 to 2 give scrollTop 2.
                    if (scrollTop > cursorIndex) {
                        scrollTop--;
                    }
                }
                break;
            case 2:
            case 56:
                if (menuLevel == 1) {
                    cursorIndex++;
                    if (cursorIndex > 8) {
                        cursorIndex = 0;
                        scrollTop = 0;
                        break;
                    }
                    // This scrolls down one row when the cursor passes the bottom of the visible
                    // window of menuCount rows.
                    if (cursorIndex > menuCount - 1 + scrollTop) {
                        scrollTop++;
                    }
                }
                break;
            // Keys 5, 6 and 53 all act as confirm here.
            case 5:
            case 6:
            case 53:
                if (menuLevel == 1) {
                    // Item 2 is always refused from this list, whatever its count.
                    if (cursorIndex == 2) {
                        showDialog = false;
                        messageLines[0] = "\u8be5\u9053\u5177\u53ea\u80fd\u5728\u5f00\u5c40\u65f6";
                        messageLines[1] = "\u4f7f\u7528";
                        if (gameMode == 2) {
                            dialogState = 100;
                        } else {
                            dialogState = 57;
                        }
                        openMessage();
                        // screenState is set after openMessage, so 73 is the value left in place.
                        // dialogState says where the message returns to: 100 in scripted mode,
                        // otherwise 57.
                        screenState = 73;
                        break;
                    }
                    // bonusFlags limits each item to one use per game. It is checked before the
                    // count, so a used item shows this message even if more copies are left.
                    if (bonusFlags[cursorIndex] == 1) {
                        showDialog = false;
                        messageLines[0] = "\u6bcf\u5c40\u4e2d\u540c\u4e00\u4e2a\u9053\u5177\u53ea\u80fd";
                        messageLines[1] = "\u4f7f\u7528\u4e00\u6b21";
                        if (gameMode == 2) {
                            dialogState = 100;
                        } else {
                            dialogState = 57;
                        }
                        openMessage();
                        screenState = 73;
                        break;
                    }
                    if (Inventory.itemCounts[cursorIndex] <= 0) {
                        showDialog = false;
                        messageLines[0] = "\u8be5\u9053\u5177\u5df2\u7528\u5b8c";
                        messageLines[1] = "\u8bf7\u53bb\u5546\u5e97\u8d2d\u4e70";
                        if (gameMode == 2) {
                            dialogState = 100;
                        } else {
                            dialogState = 57;
                        }
                        openMessage();
                        screenState = 73;
                        break;
                    }
                    // Passing all checks moves to the confirm step (menuLevel 0). The item is only
                    // consumed when confirm is pressed there.
                    menuLevel--;
                    break;
                }
                // The list branch above always breaks, so one key press never passes both the
                // checks and the use step.
                if (menuLevel == 0) {
                    textScrollY = 0;
                    textScrollX = 0;
                    textScrolling = false;
                    // Items 0, 1, 3, 4 and 5 each go to their own state (60 to 64), and this
                    // method does not change their counts or flags. Item 2 never gets here because
                    // the list step refuses it.
                    switch (cursorIndex) {
                        case 0:
                            setState((byte) 60);
                            break;
                        case 1:
                            setState((byte) 61);
                            break;
                        case 3:
                            setState((byte) 62);
                            break;
                        case 4:
                            setState((byte) 63);
                            break;
                        case 5:
                            setState((byte) 64);
                            break;
                        case 6:
                            // Using an item marks it used, takes one from the count, and starts
                            // its animation. Scripted mode stays in screenState 100 instead of
                            // entering state 11.
                            bonusFlags[6] = 1;
                            cdqcCount++;
                            Inventory.itemCounts[6]--;
                            itemAnimFrame = 0;
                            // The animation loaded here is played from frame 0 while
                            // itemAnimPlaying is true.
                            itemAnimation = loadAnimation("dj_cdqc", new String[]{"dj_cdqc"});
                            itemAnimPlaying = true;
                            if (gameMode == 2) {
                                screenState = 100;
                                break;
                            }
                            setState((byte) 11);
                            break;
                        case 7:
                            bonusFlags[7] = 1;
                            ymbbCount++;
                            Inventory.itemCounts[7]--;
                            itemAnimFrame = 0;
                            itemAnimation = loadAnimation("dj_ymbb01", new String[]{"dj_ymbb"});
                            itemAnimPlaying = true;
                            if (gameMode == 2) {
                                screenState = 100;
                                break;
                            }
                            setState((byte) 11);
                            break;
                        case 8:
                            bonusFlags[8] = 1;
                            Inventory.itemCounts[8]--;
                            itemAnimFrame = 0;
                            itemAnimation = loadAnimation("dj_zqxs", new String[]{"bj_zqxs"});
                            itemAnimPlaying = true;
                            if (gameMode == 2) {
                                // Only this item also restores state 57 before returning to
                                // scripted play.
                                restoreState((byte) 57);
                                screenState = 100;
                                break;
                            }
                            setState((byte) 11);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 7:
                if (menuLevel == 0) {
                    // Back from the confirm step returns to the item list without using anything.
                    menuLevel++;
                    break;
                }
                // Leaving the list outside a required-item script returns to state 57 and
                // screenState 100 in scripted mode. In other modes it goes to state 11.
                if (gameMode == 2) {
                    // While the script requires an item, back is refused and the message is shown
                    // instead of returning to play.
                    if (itemRequired) {
                        showDialog = false;
                        messageLines[0] = "\u8bf7\u4f7f\u7528\u9053\u5177\u5077\u5929\u6362\u65e5";
                        // Only row 0 of the message is written here; row 1 keeps whatever text it
                        // last held.
                        dialogState = 100;
                        openMessage();
                        screenState = 73;
                        break;
                    }
                    restoreState((byte) 57);
                    screenState = 100;
                    break;
                }
                setState((byte) 11);
                break;
            default:
                break;
        }
    }
}

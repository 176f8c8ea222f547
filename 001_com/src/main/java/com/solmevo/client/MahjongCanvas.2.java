package com.solmevo.client;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.MidiPlayer;
import unnamed.Sprite;

public final class MahjongCanvas extends Canvas implements GameListener, Runnable {

    private static Random random = new Random();

    private byte firstGame = 0;

    private byte menuState = 0;

    private byte seat = 0;

    private byte mode = 1;

    private GameLogic engine;

    private int dialogState = 1;

    byte buffer[];

    private MidiPlayer menuMusic;

    private boolean initialized;

    private Image background;

    private Image helpTitleImgs[];

    private Image footerImages[];

    private Image backdrop;

    private Sprite dongxiSprite;

    private Sprite logoSprites[];

    private boolean midiPending;

    private Image setImg;

    private Image loadFrames[];

    private Image mapPackImg;

    private Image arrowImage;

    private Sprite menuPanel;

    private Image csRoleImgs[];

    private Image dotImages[];

    private Image chipImage;

    private boolean won;

    private Image coverImage;

    private byte bonus;

    private byte[] leftHand;

    private byte[] bets;

    private int cloudPosA[][];

    private int cloudPosB[][];

    private Image lockImgs[];

    private Image markerImages[];

    private Sprite birdSprites[];

    private Sprite fapaiSprite;

    private Sprite[] buttonPanels;

    int gameMode;

    private Image menuImages[];

    private Image dealerMark;

    private Image flowerImages[];

    private Image arrowImg;

    private Image background2;

    private Image aboutImage;

    private String[] menuLabels;

    private String[] helpLabels;

    private int taiLength;

    private Sprite liujvSprite;

    private Image[] buttonImages2;

    private int frameCounter;

    public boolean active;

    private static byte currentScreen = 0;

    private static byte menuCommand;

    private MahjongMidlet midlet;

    private Vector eventQueue;

    private boolean initDone;

    private int pixelBuffer[];

    private Image numberImages[];

    private int deck2[];

    private int deckSize;

    private int dealIndex;

    private int[] chosenTiles;

    private int[] bubbleCooldowns;

    Sprite sprites2[];

    boolean dirty2;

    private Image flowerFrames[];

    private Image cardDownImages[];

    private Image boardImage;

    boolean gameOver;

    private boolean bonusActive;

    private byte menuState2;

    private byte roleIndex;

    private byte[] handCodes;

    private int cloudX;

    private String dialogText;

    private int selectedCol;

    private int cursorIndex;

    private int cursorSlot2;

    private Image cachedImage;

    boolean messageShown;

    private int cursor2;

    private int helpCursor;

    private int cursorPos;

    private int priceIndex;

    private int animFrame3;

    private static int fanThresholds[];

    private static int iconBaseY;

    private static int frameCounter2;

    private static Image bgImage2;

    private static Image bgImage22;

    private static boolean animating;

    private static Image cachedImg;

    private static Image cachedCards[];

    private Sprite effectSprite;

    private int effectX[];

    private int effectY[];

    private int effectSpeed[];

    private int effectState[];

    private int effectFrame2[];

    // Loads the resources and resets the state of the given screen.
    final void enterScreen(byte newScreenId) {

        switch (newScreenId) {
            case 1:
                releaseImages();

                dongxiSprite = loadSprite("dongxi",
                        new String[] { "dongxi" });

                // logoSprites is non-null only if the previous screen kept it, such as screen 31
                // or a switch while bonusActive. In that case the logo set is reused and readState
                // is not called.
                if (logoSprites == null) {
                    logoSprites = new Sprite[2];
                    logoSprites[0] = loadSprite("logo_hlmNEW",
                            new String[] { "logonew" });

                    logoSprites[1] = loadSprite("start_12jc", new String[] { "start_12jc" });
                    background2 = loadImage("musicImg0");
                    backdrop = loadImage("menuMain");
                    footerImages = new Image[1];
                    footerImages[0] = loadImage("menuBack");
                    dialogState = 0;
                    frameCounter = 0;
                    // Case 31 loads the same set as this branch, but without the null check.
                    readState();
                    return;
                }
                break;

            case 2:
                releaseImages();

                // Close any player left running before making a new one, so only one menu player
                // is ever held.
                if (menuMusic != null) {
                    menuMusic.close();
                    menuMusic = null;
                }

                initialized = true;
                menuMusic = new MidiPlayer("/menu.mid", -1, 0);
                // The music always gets loaded, but it only starts when midiPending is set.
                if (midiPending) {
                    menuMusic.play();
                }

                mapPackImg = loadImage("mapPack");
                lockImgs = new Image[2];
                for (int i = 0; i < lockImgs.length; i++) {
                    lockImgs[i] = loadImage("lock" + i);
                }

                birdSprites = new Sprite[2];
                birdSprites[0] = loadSprite("niao1",
                        new String[] { "niao1" });

                birdSprites[1] = loadSprite("niao2",
                        new String[] { "niao2" });

                cloudX = randomBits(50, 270);

                background2 = loadImage("cloud");

                // Seven cloud anchors as [x, y] pairs, with a second layout in cloudPosB;
                // unloadScreen(2) clears both.
                cloudPosA = new int[7][2];
                cloudPosA[6][0] = 30;
                cloudPosA[6][1] = 270;

                cloudPosA[5][0] = 85;
                cloudPosA[5][1] = 235;
                cloudPosA[4][0] = 165;
                cloudPosA[4][1] = 265;
                cloudPosA[3][0] = 180 + 5;
                cloudPosA[3][1] = 190;
                cloudPosA[2][0] = 210;
                cloudPosA[2][1] = 140;
                cloudPosA[1][0] = 10;
                cloudPosA[1][1] = 180;
                cloudPosA[0][0] = 130;
                cloudPosA[0][1] = 120 - 5;

                cloudPosB = new int[7][2];
                cloudPosB[6][0] = 10;
                cloudPosB[6][1] = 220;
                cloudPosB[5][0] = 85 + 5;
                cloudPosB[5][1] = 195 - 5;
                cloudPosB[4][0] = 65 - 5;
                cloudPosB[4][1] = 225;
                cloudPosB[3][0] = 65 - 5;
                cloudPosB[3][1] = 145 + 5;
                cloudPosB[2][0] = 110 - 10;
                cloudPosB[2][1] = 80;
                cloudPosB[1][0] = 20;
                cloudPosB[1][1] = 110 + 5;
                cloudPosB[0][0] = 90;
                cloudPosB[0][1] = 60;

                if (gameMode == 2) {
                    flowerFrames = new Image[3];
                    flowerFrames[0] = loadImage("strJC");
                    flowerFrames[1] = loadImage("openKey");

                    flowerFrames[2] = loadImage("houseName");
                    // currentScreen is still the screen being left, so coming from screen 100
                    // keeps the option table it set.
                    if (currentScreen != 100 && !bonusActive) {
                        setOptionTable(GameTables.mapScreenOptions);
                    }

                } else {
                    flowerFrames = new Image[5];
                    flowerFrames[0] = loadImage("lastPai");
                    flowerFrames[1] = loadImage("openFree");
                    flowerFrames[2] = loadImage("rolename");
                    flowerFrames[3] = loadImage("openKey");

                    flowerFrames[4] = loadImage("houseName");
                }

                markerImages = new Image[7];
                for (int i = 0; i < markerImages.length; i++) {
                    markerImages[i] = loadImage("smallMap" + i);
                }

                if (gameMode == 0) {
                    readState();
                    // Mode 2 starts with the identity deck 0..11, all 12 entries available.
                    if (mode == 2) {
                        deck2 = new int[12];

                        deckSize = 12;
                        for (int i = 0; i < 12; i++) {
                            deck2[i] = i;
                        }
                    }
                    // The seat is one below the mode; for example, mode 1 gives seat 0 and mode 3
                    // gives seat 2.
                    seat = (byte) (mode - 1);
                    return;
                }
                if (gameMode == 1) {
                    seat = 0;
                    // In game mode 1 the mode is capped at 7. When the cap applies, the method
                    // returns before break.
                    if (mode > 7) {
                        mode = 7;
                        return;
                    }
                }
                break;

            case 4:
                fapaiSprite = loadSprite("fapai",
                        new String[] { "fapai" });

                frameCounter = 0;
                return;

            case 6:
                background2 = loadImage("helpBack");
                dealerMark = loadImage("itemImg");
                arrowImg = loadImage("arrowLR");
                flowerImages = new Image[6];
                for (int i = 0; i < flowerImages.length; i++) {
                    flowerImages[i] = loadImage("shopImg" + i);
                }

                flowerFrames = new Image[2];
                for (int i = 0; i < flowerFrames.length; i++) {
                    flowerFrames[i] = loadImage("shopYS" + i);
                }
                messageShown = true;
                cursor2 = 0;
                helpCursor = 0;

                dialogState = 1;
                cursorPos = 0;
                return;

            case 8:
                // Leaving the menu music screens: the player is released and initialized is
                // cleared before play starts.
                if (menuMusic != null) {
                    menuMusic.close();
                    menuMusic = null;
                }

                initialized = false;
                if (gameMode == 0) {
                    // dealIndex 0 marks a fresh deal sequence, which resets the round and picks a
                    // dealer. Math.abs(Integer.MIN_VALUE) stays negative, but that value is
                    // divisible by 4, so the seat is always 1..4; for example, -2147483648 gives 0
                    // + 1 = 1.
                    if (dealIndex == 0) {
                        midlet.roundIndex = 0;
                        midlet.dealerSeat = Math.abs(random.nextInt()) %
                                           4 + 1;
                        shuffleDeck();
                    }
                } else if (gameMode == 1) {
                    // Both leftHand and chosenTiles need at least three entries.
                    for (int i = 0; i < 3; i++) {
                        chosenTiles[i] = leftHand[i];
                    }
                }

                // loadImages and initLayout run once for the canvas lifetime, whichever of screens
                // 8, 11 or 100 is entered first; initDone is never cleared here.
                if (!initDone) {
                    loadImages();
                    initLayout();
                    initDone = true;
                    return;
                }
                break;

            case 9:
                return;

            case 11:
                if (!initDone) {
                    loadImages();
                    initLayout();
                    initDone = true;
                }
                for (int i = 0; i < 3; i++) {
                    bubbleCooldowns[i] = 0;
                }
                return;

            case 12:
                // The cut tiles are kept across visits; unloadScreen(12) does not release
                // cardDownImages.
                if (cardDownImages == null) {
                    cardDownImages = new Image[34];

                    // Cut the strip of face-down tiles into 15x20 images
                    Image mahjongImages = loadImage("down");
                    for (int i = 0; i < 34; i++) {

                        cardDownImages[i] = Image.createImage(15, 20);

                        Graphics graphics = cardDownImages[i].getGraphics();

                        // The strip is shifted left by i * 15 so tile i lands at the origin of its
                        // 15x20 image. Anchor 20 is TOP | LEFT. The strip must be at least 34 * 15
                        // = 510 pixels wide.
                        graphics.drawImage(mahjongImages, i * -15, 0, 20);
                    }
                }

                helpTitleImgs = new Image[2];
                for (int i = 0; i < helpTitleImgs.length; i++) {
                    helpTitleImgs[i] = loadImage("helpTitle" + i);
                }

                background2 = loadImage("helpBack");
                animFrame3 = 0;

                return;

            case 13:
                background2 = loadImage("helpBack");
                aboutImage = loadImage("imgAbout");
                return;

            case 14:
                background2 = loadImage("helpBack");
                setImg = loadImage("imgSet");
                return;

            case 15:
                messageShown = false;
                initEffects2();

                numberImages = new Image[5];

                for (int i = 0; i < numberImages.length; i++) {
                    numberImages[i] = loadImage("totle" + i);
                }

                flowerFrames = new Image[2];
                flowerFrames[0] = loadImage("taiShow");

                flowerFrames[1] = loadImage("rolename");
                liujvSprite = loadSprite("liujv",
                        new String[] { "liujv" });

                frameCounter = 0;

                taiLength = 0;
                // Each queue entry must be a Hashtable with an Integer "score" and a String
                // "name", or the casts throw. eventQueue must be refilled before every entry,
                // because it is set to null below.
                String[] mmm = new String[eventQueue.size()];
                String[] ios = new String[eventQueue.size()];
                for (int i = 0; i < mmm.length; i++) {
                    Hashtable ta = (Hashtable) eventQueue.elementAt(i);
                    int nu = ((Integer) ta.get("score")).intValue();
                    // taiLength is the total of all scores; for example, entries of 2 and 6 give
                    // 8.
                    taiLength += nu;
                    mmm[i] = (String) ta.get("name");
                    ios[i] = String.valueOf(nu) + "番";
                }
                eventQueue = null;
                new StringBuffer("总计").append(taiLength).append("番").toString();
                menuLabels = mmm;
                helpLabels = ios;
                priceIndex = 0;

                // Only in game mode 1, with bonus below 12 and active set, are hand entries whose
                // id appears in GameData.unlockedIds flagged in bets. A non-numeric id throws
                // NumberFormatException.
                if (gameMode == 1 && bonus < 12 && active) {
                    for (int i = 0; i < leftHand.length; i++) {
                        for (int k = 0; k < GameData.unlockedIds.size(); k++) {
                            // The ids are stored as Strings and compared as ints.
                            int item = Integer.parseInt((String) GameData.unlockedIds.elementAt(
                                    k));
                            if (leftHand[i] == item) {
                                bets[i] = 1;
                            }
                        }
                    }
                    return;
                }
                break;

            case 17:
                boardImage = loadImage("taoflow");
                return;

            case 19:
                buttonImages2 = new Image[4];
                for (int i = 0; i < buttonImages2.length; i++) {
                    buttonImages2[i] = loadImage("frame" + (i + 1));
                }
                return;

            case 29:
                // releaseImages runs before any of this screen's assets are loaded.
                releaseImages();

                background2 = loadImage("winBack");
                initEffects();

                buttonPanels = new Sprite[3];
                for (int i = 0; i < buttonPanels.length; i++) {
                    buttonPanels[i] = loadSprite("texiao" + (i + 7),
                            new String[] { "texiao" + (i + 7) });

                }
                setOptionTable(GameTables.winScreenOptions);

                // runScript runs after the effects, panels and option table are in place.
                runScript();
                break;

            case 31:

                background2 = loadImage("musicImg0");

                logoSprites = new Sprite[2];
                logoSprites[0] = loadSprite("logo_hlmNEW",
                        new String[] { "logonew" });

                logoSprites[1] = loadSprite("start_12jc", new String[] { "start_12jc" });
                background2 = loadImage("musicImg0");
                backdrop = loadImage("menuMain");
                footerImages = new Image[1];
                footerImages[0] = loadImage("menuBack");
                dialogState = 0;
                frameCounter = 0;
                readState();
                return;

            case 44:
                // The logo images are static and loaded only while null, so repeat visits reuse
                // them. cachedCards must already be allocated, since its length sets how many
                // files are read.
                if (cachedImg == null) {
                    cachedImg = loadImage2(
                            "/logo/bg.png");
                }
                frameCounter2 = 0;

                for (int i = 0; i < cachedCards.length; i++) {
                    if (cachedCards[i] == null) {
                        cachedCards[i] = loadImage2(
                                "/logo/logo" + i + ".png");
                    }
                }
                if (bgImage2 == null) {
                    bgImage2 = loadImage2(
                            "/logo/logo51.png");
                }

                if (bgImage22 == null) {
                    bgImage22 = loadImage2(
                            "/logo/logo52.png");
                }

                // These positions are doubled from a base layout: 48, 120 and 190, and iconBaseY
                // becomes 80. fanThresholds must already hold at least three slots.
                fanThresholds[0] = 24 * 2;
                fanThresholds[1] = 60 * 2;
                fanThresholds[2] = 95 * 2;
                iconBaseY = 40 * 2;

                animating = true;

                return;

            case 55:
                // Loaded once. If loading fails, background stays null and the load is retried on
                // the next entry.
                if (background == null) {
                    try {
                        background = Image.createImage(
                                "/logo/soundAsk.png");
                        return;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return;
                    }
                }
                break;

            case 56:
                gameOver = true;
                // The returned sprite is not stored.
                loadSprite("logo_hlmNEW",
                        new String[] { "logonew" });

                loadFrames = new Image[2];
                for (int i = 0; i < loadFrames.length; i++) {
                    loadFrames[i] = loadImage("load" + (i + 1));
                }
                frameCounter = 0;
                return;

            case 57:
                background2 = loadImage("helpBack");
                menuImages = new Image[4];
                menuImages[0] = loadImage("userItem0");
                menuImages[1] = loadImage("userItem1");

                menuImages[2] = loadImage("shopImg4");
                menuImages[3] = loadImage("shopImg2");
                dialogState = 1;
                cursor2 = 0;
                return;

            case 60:
                // This is one ARGB int per pixel of a 240x320 screen, 76800 in all. Alpha 0x50 is
                // 80 of 255, about 31% opaque black.
                pixelBuffer = new int[240 * 320];

                // Semi-transparent black overlay
                for (int i = 0; i < pixelBuffer.length; i++) {
                    pixelBuffer[i] = 0x50000000;
                }

                dialogState = 1;
                selectedCol = 0;
                cursorIndex = 0;
                return;

            case 61:
                cursorIndex = 0;
                return;

            case 62:
                pixelBuffer = new int[240 * 320];

                for (int i = 0; i < pixelBuffer.length; i++) {
                    pixelBuffer[i] = 0x50000000;
                }

                cachedImage = loadImage("point");
                cursorSlot2 = 1;
                return;

            case 63:
                cachedImage = loadImage("point");

                pixelBuffer = new int[240 * 320];
                for (int i = 0; i < pixelBuffer.length; i++) {
                    pixelBuffer[i] = 0x50000000;
                }

                cursorSlot2 = 1;
                dialogState = 2;
                selectedCol = 0;
                cursorIndex = 0;
                return;

            case 64:
                cachedImage = loadImage("point");
                cursorSlot2 = 1;
                return;

            case 71:
                background2 = loadImage("helpBack");
                menuImages = new Image[5];
                menuImages[0] = loadImage("userItem0");
                menuImages[1] = loadImage("userItem1");

                menuImages[2] = loadImage("shopImg4");
                menuImages[3] = loadImage("shopImg2");

                menuImages[4] = loadImage("shopImg5");
                dialogState = 1;
                cursor2 = 0;
                messageShown = true;
                return;

            case 79:
                flowerFrames = new Image[3];
                flowerFrames[0] = loadImage("paiEnd");
                flowerFrames[1] = loadImage("rolename");

                flowerFrames[2] = loadImage("mathLose");
                return;

            case 80:
                releaseImages();
                csRoleImgs = new Image[11];
                for (int i = 0; i < csRoleImgs.length; i++) {
                    csRoleImgs[i] = loadImage("csRole" + i);
                }

                dotImages = new Image[2];
                for (int i = 0; i < dotImages.length; i++) {
                    dotImages[i] = loadImage("mold" + i);
                }

                flowerFrames = new Image[1];
                flowerFrames[0] = loadImage("chooseQD");
                background2 = loadImage("helpBack");
                arrowImg = loadImage("arrowLR");
                menuState2 = 0;
                roleIndex = 0;
                midlet.matchCount = 0;
                midlet.roundIndex = 0;
                // A new run: rounds and matches restart, a dealer seat 1..4 is drawn, and each of
                // the four players gets 5000 chips.
                midlet.dealerSeat = Math.abs(random.nextInt()) %
                                   4 + 1;
                for (int i = 0; i < 4; i++) {
                    midlet.playerChips[i] = 5000;
                }

                // roleIndex is reset to 0 just above, so the first role's sprite is shown.
                menuPanel = loadSprite(GameTables.roleSpriteNames[roleIndex],
                                       GameTables.roleSpriteFrames[roleIndex]);

                for (int i = 0; i < handCodes.length; i++) {
                    handCodes[i] = 0;
                }
                for (int i = 0; i < 3; i++) {
                    leftHand[i] = 0;
                    bets[i] = 0;
                }
                dialogState = 0;
                won = false;
                messageShown = true;
                return;

            case 81:
                chipImage = loadImage("passImg");
                flowerFrames = new Image[2];
                flowerFrames[0] = loadImage("winItem");
                flowerFrames[1] = loadImage("csRole" + 10);
                return;

            case 97:
                background2 = loadImage("helpBack");
                coverImage = loadImage("imgMoshi");
                return;

            case 99:
                if (menuMusic != null) {
                    menuMusic.close();
                    menuMusic = null;
                }
                initialized = true;
                menuMusic = new MidiPlayer("/menu.mid", -1, 0);
                if (midiPending) {
                    menuMusic.play();
                }
                background2 = loadImage("helpBack");
                arrowImage = loadImage("freeStr");
                dialogState = 0;
                messageShown = true;
                return;

            case 100:
                if (menuMusic != null) {
                    menuMusic.close();
                    menuMusic = null;
                }
                initialized = false;
                // The demo uses a fixed hand and always makes seat 1 the dealer.
                chosenTiles[0] = 11;
                chosenTiles[1] = 2;
                chosenTiles[2] = 3;
                if (!initDone) {
                    loadImages();
                    initLayout();
                    initDone = true;
                }

                fapaiSprite = loadSprite("fapai",
                        new String[] { "fapai" });

                setOptionTable(GameTables.demoScreenOptions);
                midlet.dealerSeat = 1;
                return;

            default:
                break;
        }
    }

    /**
     * Switches screens in a fixed order: unload the old screen, then enter the new one, then
     * record it. enterScreen reads currentScreen as the screen being left, so it must be updated
     * afterwards.
     */
    private void switchScreen(byte newScreen) {
        // While bonusActive is set, the old screen's resources are kept and no collection is
        // requested.
        if (!bonusActive) {

            unloadScreen(currentScreen);

            // Requests a collection after the references are dropped, before the next screen
            // allocates its images.
            System.gc();

        }

        // menuCommand keeps the screen being left.
        menuCommand = currentScreen;
        enterScreen(newScreen);

        currentScreen = newScreen;

        // frameCounter is reset after enterScreen, so any value a case sets for it is overwritten
        // with 0.
        frameCounter = 0;

    }

    // Releases the resources loaded for the given screen.
    private void unloadScreen(byte screenId) {
        // Screens with no case here, such as 8, 9, 11, 31, 44 and 100, release nothing when left.
        switch (screenId) {
            case 1:
                dongxiSprite = null;
                logoSprites = null;
                background2 = null;
                backdrop = null;
                footerImages = null;
                return;

            case 2:
                flowerFrames = null;
                dialogText = null;
                markerImages = null;
                // Both cloud layouts are dropped together.
                cloudPosA = cloudPosB = null;
                mapPackImg = null;
                background2 = null;
                birdSprites = null;
                lockImgs = null;
                return;

            case 4:
                fapaiSprite = null;
                return;

            case 6:
                background2 = null;
                dealerMark = null;
                arrowImg = null;
                flowerImages = null;
                flowerFrames = null;
                return;

            case 12:
                helpTitleImgs = null;
                background2 = null;
                return;

            case 13:
                background2 = null;
                aboutImage = null;
                return;

            case 14:
                background2 = null;
                setImg = null;

                return;

            case 15:
                numberImages = null;
                flowerFrames = null;
                liujvSprite = null;
                effectX = effectY = effectSpeed = effectState = effectFrame2 = null;
                effectSprite = null;
                return;

            case 17:
                boardImage = null;
                return;

            case 19:
                buttonImages2 = null;
                return;

            case 29:

                background2 = null;
                buttonPanels = null;
                break;

            case 55:
                return;

            case 56:
                unloadScreen(currentScreen);
                return;

            case 57:
                menuImages = null;
                background2 = null;
                return;

            case 60:
                pixelBuffer = null;
                return;

            case 61:
                return;

            case 62:
                pixelBuffer = null;
                cachedImage = null;
                return;

            case 63:
                pixelBuffer = null;
                cachedImage = null;
                return;

            case 64:
                cachedImage = null;
                return;

            case 71:
                background2 = null;
                menuImages = null;
                return;

            case 79:
                flowerFrames = null;
                return;

            case 80:
                csRoleImgs = null;
                dotImages = null;
                background2 = null;
                flowerFrames = null;
                arrowImg = null;

                menuPanel = null;

                return;

            case 81:
                chipImage = null;
                flowerFrames = null;
                return;

            case 97:
                background2 = null;
                coverImage = null;
                return;

            case 99:
                background2 = null;
                arrowImage = null;
                return;

            default:
                break;
        }

    }

    /**
     * Reads "/img/<name>.png". On any failure this logs and returns null, and callers store that
     * null as is.
     */
    private static Image loadImage(String name) {
        Image image = null;
        try {
            image = Image.createImage("/img/" + name + ".png");
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("loadImage error name =  " + name +

                               "  /n" + ex.toString());
        }
        return image;

    }

    /**
     * Reads "/action/<name>.a" with the given frame names.
     */
    private static Sprite loadSprite(String name, String[] frames) {

        return Sprite.load("/action/" + name + ".a", frames);

    }

}

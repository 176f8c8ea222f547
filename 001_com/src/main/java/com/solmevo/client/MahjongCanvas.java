package com.solmevo.client;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import unnamed.ErrorLog;
import unnamed.FontHolder;
import unnamed.Overlay;
import unnamed.Sprite;

public final class MahjongCanvas extends Canvas implements GameListener, Runnable {

    private static Random random = new Random();
    private byte firstGame;
    private byte[] cardSeq;
    private byte phase;
    private byte seat;
    private byte mode;
    private SceneManager engine;
    private static final Font font = FontHolder.font;
    private int charWidth;
    private int fontHeight;
    private int dialogState;
    private int[][] buttonCoords;
    private String[] characterNames;
    private int[][] fanValues;
    byte[] buffer;
    private Sprite cursorSprite;
    private Overlay overlay;
    private boolean fullRedraw;
    private Image[] buttonImages;
    private Image[] buttonImages2;
    private Image background;
    private Image[] helpTitleImgs;
    private Image[] backgrounds;
    private Image bottomImage;
    private static byte animFrame = 0;
    private Sprite menuPanel;
    private Sprite[] buttonPanels;
    private boolean menuVisible;
    private Image backdrop;
    private Image[] bottomImages;
    private Image boardImage;
    private Sprite messageBox;
    private Image cornerImage;
    private Sprite dongxiSprite;
    private Image[] cornerButtonsRight;
    private Image[] menuImages;
    private Image setImg;
    private boolean dialogOpen;
    private Image buttonImage;
    private byte[] characterFlags;
    private byte menuIndex;
    private byte[] selectedSlots;
    private byte[] slotStates;
    private int[][] tilePositions;
    private int[][] tileOffsets;
    private Image[] tileImages;
    private Image[] smallTileImages;
    private Sprite[] logoSprites;
    private Sprite liujvSprite;
    private boolean roundOver;
    private Sprite[] birdSprites;
    int selectedItem;
    private Image[] lockImgs;
    private Image coverImage;
    private Image[] cardDownImages;
    private Image cardDownHighlight;
    private String hintText;
    private Image bgImage;
    private Image arrowImage;
    private String[] talkLines;
    private String[] infoLines;
    private int lineIndex;
    private Sprite fapaiSprite;
    private int[] scoreValues;
    private Image[] faceImages;
    private Image[] blueFrames;
    private Image[] bsFrames;
    private Image[] bannerImages;
    private Image[] panelImages;
    private Image[] bannerImages2;
    private int[] panelPixels;
    private byte pendingAction;
    private boolean waiting;
    private int timer;
    private int timerLimit;
    public boolean active;
    private static byte currentScreen = 0;
    private byte lastDiscard;
    private static byte previousScreen;
    private static byte nextScreen;
    private MahjongMidlet midlet;
    private GameSettings deck;
    private int dealIndex;
    private Vector eventQueue;
    private Tile selectedTile;
    private boolean tileSelected;
    Tile[] discards;
    private int cursor;
    private int idleTicks;
    private boolean autoMode;
    private boolean[] autoPlay;
    private int turnPlayer;
    private int dealerIndex;
    private int roundNumber;
    int handState;
    private Tile[][] meldGroups;
    private int meldCount;
    private int meldIndex;
    private Vector candidates;
    private boolean dirty;
    private boolean inputLocked;
    private TileList handList;
    private int[] handTileCounts;
    private Image[] cardUpImages;
    private Image[] leftCrowImages;
    private Image[] backCrowImages;
    private Image[] flowerImages;
    private int[] chosenTiles;
    private int effectFrame;
    private int effectCount;
    private int[] bubbleCooldowns;
    private Sprite[] effectSprites;
    private int[] bubbleTimers;
    private String bubbleText;
    private int bubbleSpeaker;
    private Thread gameThread;
    Sprite dialogSprite;
    private int frameCount;
    Sprite[] playerSprites;
    boolean paused;
    private Image[] flowerFrames;
    private Image[] sideImages;
    private Image[] numberImages;
    private Image[] footerImages;
    private Image chipImage;
    private Image mapPackImg;
    private Image cursorImage;
    private Image[] dotImages;
    private Image dealerMark;
    private Image background2;
    private Image[] markerImages;
    private Image[] menuImages2;
    private Image pointerImage;
    private Image msgMarkImg;
    private int[][] discardOrigins;
    private int[][] meldOrigins;
    private static final int[][] handOrigins = new int[4][2];
    private int[][] flowerOrigins;
    private static final int[][] raisedOffsets;
    private long lastTime;
    boolean gameOver;
    private int delay;
    private boolean showHint;
    private boolean hintShown;
    private String statusText;
    private int scrollX;
    private int scrollY;
    private int scrollStep;
    private boolean blinkOn;
    private boolean shaking;
    private boolean flashing;
    private int popupX;
    private int popupY;
    private int popupTimer;
    private String[] freeModeHelp;
    private int helpScroll;
    private int helpVisibleLines;
    private byte shopCategory;
    private byte shopTab;
    private byte[] ownedItems;
    private byte itemCursor;
    private int itemScroll;
    private byte[] itemCounts;
    private int priceIndex;
    private boolean canBuy;
    private int menuCursor;
    private int detailCursor;
    private int selectedCol;
    private int selectedRow;
    private int pageCount;
    private byte roleIndex;
    private byte sceneIndex;
    private byte itemIndex;
    int optionIndex;
    private int optionX;
    private int optionY;
    private String dialogText;
    private int optionScroll;
    private String[][] optionTable;
    private String[] optionLines;
    private boolean confirmed;
    private byte pendingChoice;
    private int talkIndex;
    private int talkX;
    private int talkY;
    private int talkPage;
    private Image tutorialImg;
    private TileList discardList;
    private int[][] portraitPositions;
    private String[] nameLabels;
    boolean firstShow;
    private int shopCursor;
    private int shopScroll;
    private int shopVisibleRows;
    private int shopTotal;
    private int[] playerMoney;
    private int bet;
    private int[] winnings;
    private int winner;
    private int[][] moneyPositions;
    private int messageX;
    private int messageY;
    private int[][] leftStackPositions;
    private int[][] anchors;
    int tick;
    private static int[] fanThresholds;
    private int[] fanPoints;
    private int[] fanBonus;
    private static int iconBaseY;
    private static int tileHeight;
    private int[][] fanRules;
    private static int frameCounter2;
    private static Image cachedImage;
    private static Image cachedImage2;
    private static boolean animating;
    private int flashTick;
    private static Image logoImage;
    private static Image[] digitImages;
    private int digitValue;
    private boolean showDigits;
    boolean soundEnabled;
    private Tile animTile;
    private boolean throwing;
    private int throwTick;
    private Sprite throwSprite;
    private int throwStep;
    private int[] positionA;
    private int[] positionB;
    private int[] deltaX;
    private int[] deltaY;
    private int[] throwPath;
    private int recordIndex;
    private byte[] recordData;
    private String recordName;
    private String saveKeyFree;
    private String recordName2;
    private byte recordState;
    private int recordX;
    private int recordY;
    private boolean recordLoaded;
    private int[] pointA;
    private int[] pointB;

    static {
        // Static tables are set once when the class loads and are shared by every canvas. The
        // constructor reads tileHeight, so it must already hold 40 before any instance is built.
        raisedOffsets = new int[][]{{0, -2}, {0, -2}, {0, -2}, {0, -2}};
        fanThresholds = new int[]{80, 80, 80};
        iconBaseY = 72;
        tileHeight = 40;
        frameCounter2 = 0;
        cachedImage = null;
        cachedImage2 = null;
        animating = true;
        logoImage = null;
        digitImages = new Image[6];
    }

    public MahjongCanvas(MahjongMidlet midlet) {
        firstGame = 0;
        cardSeq = new byte[12];
        phase = 0;
        seat = 0;
        mode = 1;
        // font is static, so this reads the shared class field and never dereferences the null.
        // charWidth is the width of one CJK glyph, used as the text unit.
        charWidth = ((MahjongCanvas) null).font.stringWidth("字");
        fontHeight = ((MahjongCanvas) null).font.getHeight();
        dialogState = 1;
        buttonCoords = new int[][]{{20, 260}, {95, 245}, {210, 260}};
        characterNames = new String[]{
                "碧彤","婉儿","元霜","千琴","凡柔","巧儿","冷慧","芷蕊","碧玲","琴雪","玉函","小晴","甄姨"
        };
        String[] fanPatternNames = {"十三幺", "大四喜", "混一色", "四暗刻", "七小对", "一条龙",
                "大三元", "自摸", "清一色", "小平胡", "坐庄连胜3局", "碰碰胡"};
        // Twelve rows of three values each, one row per entry in fanPatternNames.
        fanValues = new int[][]{
                {5,4,4},{4,4,3},{4,3,4},{5,3,4},{3,5,4},
                {3,4,3},{5,4,4},{4,4,3},{3,5,3},{3,4,3},
                {3,5,4},{4,3,3}
        };
        String[] personalityTexts = {"稳重端庄,性格豁达", "柔弱内敛,敏感抑郁", "不拘小节,热情活泼",
                "性格风流,行事温柔", "孤僻平淡,悟透空明", "天真活泼,小孩性情",
                "隐忍端庄,安静温柔", "温柔端庄,温文尔雅", "博学聪颖,孤傲清高",
                "清心寡欲,自甘寂寞", "热情奔放,心思缜密", "聪明乖巧,精明强干"};
        buffer = new byte[9];
        fullRedraw = true;
        buttonImages = new Image[2];
        buttonImages2 = new Image[2];
        background = null;
        dialogOpen = false;
        characterFlags = new byte[12];
        menuIndex = 0;
        selectedSlots = new byte[3];
        slotStates = new byte[3];
        roundOver = false;
        selectedItem = 0;
        hintText = "杠牌请按3";
        lastDiscard = 0;
        discards = new Tile[4];
        // Five flags; only index 4 starts true.
        autoPlay = new boolean[]{false, false, false, false, true};
        handState = 0;
        effectFrame = 0;
        effectCount = 0;
        bubbleCooldowns = new int[3];
        bubbleTimers = new int[3];
        frameCount = 0;
        paused = false;
        discardOrigins = new int[4][2];
        meldOrigins = new int[4][2];
        flowerOrigins = new int[4][2];
        gameOver = false;
        delay = 0;
        showHint = false;
        hintShown = false;
        statusText = null;
        scrollX = 0;
        scrollY = 0;
        scrollStep = 0;
        blinkOn = false;
        shaking = false;
        flashing = false;
        popupX = -20;
        popupY = -20;
        popupTimer = 0;
        // Twenty help lines, of which helpVisibleLines (7) fit at once, so helpScroll moves
        // through the rest.
        freeModeHelp = new String[]{
                "欢迎来到自由模式", "在这里你可以随意选择",
                "已经解锁的人物和场景", "进行麻将游戏，但需要",
                "注意的是，每个人物的", "说明中都带有一个牌式",
                "，这个就是要求你在自", "由模式状态下，和您选",
                "择的人物对战时，除了", "四圈内最后获得足够多",
                "的金钱外，还必须在牌", "局中胡各人物所要求的",
                "牌面样式，如中途赢光", "对手的钱但未完成牌式",
                "不算赢，完成了牌式但", "金钱在最后计算式不是",
                "最多也不算赢。左右键", "选择人物，场景，#键",
                "使用道具，*键查看获", "胜要求。"
        };
        helpScroll = 0;
        helpVisibleLines = 7;
        shopCategory = 0;
        shopTab = 0;
        ownedItems = new byte[12];
        itemCursor = 0;
        itemScroll = 0;
        priceIndex = 0;
        canBuy = false;
        menuCursor = 0;
        detailCursor = 0;
        selectedCol = 0;
        selectedRow = 0;
        pageCount = 0;
        roleIndex = 0;
        sceneIndex = 0;
        itemIndex = 0;
        optionX = 0;
        optionY = 0;
        confirmed = false;
        // -1 is outside any slot index and marks that no choice has been made yet.
        pendingChoice = -1;
        talkIndex = 0;
        String[] itemColumnHeaders = {"种类", "名称", "现有数量"};
        String[] itemTabs = {"道具", "特殊牌"};
        talkX = 0;
        talkY = 0;
        talkPage = 1;
        // Three x,y pairs, the same count as buttonCoords.
        portraitPositions = new int[][]{{20, 75}, {100, 55}, {210, 75}};
        nameLabels = new String[2];
        firstShow = true;
        String[] shopColumnHeaders = {"名称", "价格", "数量"};
        shopCursor = 0;
        shopScroll = 0;
        shopVisibleRows = 7;
        shopTotal = 0;
        playerMoney = new int[4];
        bet = 0;
        winner = 0;
        moneyPositions = new int[4][2];
        // Five x,y pairs; anchors below holds another five pairs of the same shape.
        leftStackPositions = new int[][]{{0, 265}, {6, 245}, {24, 229}, {40, 215}, {54, 203}};
        anchors = new int[][]{{223,261},{206,242},{192,226},{180,212},{170,201}};
        tick = 0;
        fanPoints = new int[]{16,14,5,1,-3,-2,2};
        fanBonus = new int[]{18, 15, -2, 0};
        // Each row copies the current fanPoints and fanBonus values, because ints are copied by
        // value. Both arrays must therefore be filled before this table, and later edits to them
        // do not reach it. Most rows have seven entries; rows 3 and 10 carry an eighth. The first
        // row ends in 500 and the last in 1000 instead of tileHeight.
        fanRules = new int[][]{
                {2, fanPoints[6], 0, fanPoints[6], 1, fanPoints[6], 500},
                {2, fanPoints[2], 0, fanPoints[2], 1, fanPoints[2], tileHeight},
                {2, fanPoints[1], 0, fanPoints[1], 1, fanPoints[1], tileHeight},
                {2, fanPoints[0], 0, fanPoints[0], 1, fanPoints[0], tileHeight, 2},
                {-1, fanBonus[0], -1, fanBonus[0], -1, fanBonus[0], tileHeight},
                {-1, fanBonus[0], 5, fanBonus[0], -1, fanBonus[0], tileHeight},
                {-1, fanBonus[0], 5, fanBonus[1], -1, fanBonus[0], tileHeight},
                {-1, fanBonus[0], 5, fanBonus[2], -1, fanBonus[0], tileHeight},
                {-1, fanBonus[0], 5, fanBonus[3], -1, fanBonus[0], tileHeight},
                {-1, fanBonus[0], 5, fanBonus[0], -1, fanBonus[0], tileHeight},
                {-1, fanBonus[0], 5, fanBonus[1], 5, fanBonus[0], tileHeight, 1},
                {-1, fanBonus[0], 5, fanBonus[2], 5, fanBonus[1], tileHeight},
                {5, fanBonus[0], 5, fanBonus[3], 5, fanBonus[2], tileHeight},
                {5, fanBonus[1], 5, fanBonus[0], 5, fanBonus[3], tileHeight},
                {5, fanBonus[2], 5, fanBonus[1], 5, fanBonus[0], tileHeight},
                {5, fanBonus[3], 5, fanBonus[2], 5, fanBonus[1], tileHeight},
                {5, fanBonus[0], 5, fanBonus[3], 5, fanBonus[2], tileHeight},
                {5, fanBonus[1], 5, fanBonus[0], 5, fanBonus[3], tileHeight},
                {5, fanBonus[2], 2, fanPoints[0], 5, fanBonus[0], tileHeight},
                {5, fanBonus[3], 2, fanPoints[1], 5, fanBonus[1], tileHeight},
                {5, fanBonus[0], 2, fanPoints[2], 5, fanBonus[2], tileHeight},
                {5, fanBonus[1], 2, fanPoints[3], 5, fanBonus[3], tileHeight},
                {5, fanBonus[2], 2, fanPoints[4], 5, fanBonus[0], tileHeight},
                {5, fanBonus[3], 2, fanPoints[5], 5, fanBonus[1], tileHeight},
                {3, fanPoints[0], 2, fanPoints[6], 5, fanBonus[2], tileHeight},
                {3, fanPoints[1], 2, fanPoints[6], 5, fanBonus[3], tileHeight},
                {3, fanPoints[2], 2, fanPoints[6], 5, fanBonus[0], tileHeight},
                {3, fanPoints[3], 2, fanPoints[6], 5, fanBonus[1], tileHeight},
                {3, fanPoints[4], 2, fanPoints[6], 5, fanBonus[2], tileHeight},
                {3, fanPoints[5], 2, fanPoints[6], 5, fanBonus[3], tileHeight},
                {4, fanPoints[0], 2, fanPoints[6], 3, fanPoints[6], tileHeight},
                {4, fanPoints[1], 2, fanPoints[6], 3, fanPoints[6], tileHeight},
                {4, fanPoints[2], 2, fanPoints[6], 3, fanPoints[6], tileHeight},
                {4, fanPoints[6], 2, fanPoints[6], 3, fanPoints[6], 1000}
        };
        flashTick = 0;
        soundEnabled = false;
        throwing = false;
        throwTick = 0;
        recordIndex = 0;
        recordName = "other";
        saveKeyFree = "free";
        recordName2 = "mahjong";
        recordState = 0;
        int[][] threePointsA = {new int[2], new int[2], new int[2]};
        int[][] threePointsB = {new int[2], new int[2], new int[2]};
        int[][] fivePoints = {new int[2], new int[2], new int[2], new int[2], new int[2]};
        int[][] twoPointsA = {new int[2], new int[2]};
        pointA = new int[2];
        int[][] twoPointsB = {new int[2], new int[2]};
        int[][] fourPoints = {new int[2], new int[2], new int[2], new int[2]};
        pointB = new int[2];
        ((Canvas) this).setFullScreenMode(true);
        this.midlet = midlet;
        // This must run after buffer is allocated above, because it writes every element of
        // buffer.
        loadFrameImages();
        try {
            meldGroups = new Tile[3][];
            candidates = new Vector();
            handList = new TileList();
        } catch (Exception ex) {
            System.out.print("MJTable Exception");
            ErrorLog.log(ex);
        }
        try {
            // A missing record leaves recordData null, so firstGame keeps 0 and mode keeps 1. Any
            // exception here is ignored. A record shorter than two bytes throws at recordData[1],
            // which can leave firstGame already read while mode keeps its default.
            loadRecord(recordName, 1);
            if (recordData != null) {
                firstGame = recordData[0];
                mode = recordData[1];
            }
            System.out.println("isFirstGame=" + firstGame);
        } catch (Exception ex) {
        }
        // The starting screen is set before the thread exists, so the first run loop already has a
        // screen to act on.
        switchScreen((byte) 0);
        // The thread starts last, so every field above is assigned before run begins.
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Frame image names are a prefix plus an index, so the number of files a prefix needs is set
     * by its array length. For example, framefont0 through framefont7 fill bannerImages.
     */
    private void loadFrameImages() {
        int i2;
        blueFrames = new Image[2];
        i2 = 0;
        while (i2 < blueFrames.length) {
            blueFrames[i2] = loadImage("blueframe" + i2);
            i2++;
        }
        bsFrames = new Image[2];
        i2 = 0;
        while (i2 < bsFrames.length) {
            bsFrames[i2] = loadImage("bsframe" + i2);
            i2++;
        }
        bannerImages = new Image[8];
        i2 = 0;
        while (i2 < bannerImages.length) {
            bannerImages[i2] = loadImage("framefont" + i2);
            i2++;
        }
        panelImages = new Image[3];
        i2 = 0;
        while (i2 < panelImages.length) {
            panelImages[i2] = loadImage("sayFrame" + i2);
            i2++;
        }
        // buffer is zeroed here, so it is all zero after this call whatever it held before.
        i2 = 0;
        while (i2 < buffer.length) {
            buffer[i2] = 0;
            i2++;
        }
        bannerImages2 = new Image[2];
        i2 = 0;
        while (i2 < 2) {
            // These names start at 1, so the files loaded are bigframe1 and bigframe2, not
            // bigframe0.
            bannerImages2[i2] = loadImage("bigframe" + (i2 + 1));
            i2++;
        }
        // translucent white ARGB pixels (0xDFFFFFFF)
        panelPixels = new int[200 * 240];
        i2 = 0;
        while (i2 < panelPixels.length) {
            panelPixels[i2] = -536870913;
            i2++;
        }
    }

    /**
     * The index and scroll are reset with the table, so a cursor left over from a longer table
     * never points past the end of a shorter one.
     */
    private void setOptionTable(String[][] table) {
        this.optionTable = table;
        optionIndex = 0;
        optionScroll = 0;
    }
}

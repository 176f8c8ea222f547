/*
 * Builds the game's full-screen drawing surface and keeps the session's state in plain fields:
 * round progress, seat layout, menus, shop and gift lists, message text and loaded images. The
 * constructor switches to full-screen mode, loads the dialog frame images, restores saved progress
 * from two records, sets the initial state and only then starts a thread on this same object, so
 * run executes alongside the event thread from then on. Menus are installed through setMenuItems,
 * which resets the shared cursor and scroll fields before pointing at the new rows.
 */
package unnamed;

import com.solmevo.client.MahjongMidlet;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Implementing Runnable lets the constructor hand this very object to gameThread, so the thread
 * and the canvas callbacks work on the same fields.
 */
public class MahjongCanvas extends Canvas implements Runnable, Drawable {

    /**
     * Static, so every instance of the canvas draws from one shared generator.
     */
    static Random random = new Random();
    byte inGame = 0;
    byte[] counters = new byte[12];
    byte phase = 0;
    byte seat = 0;
    byte stage = 1;
    byte level = 1;
    public byte[] ruleFlags = new byte[4];
    int frameStart = 0;
    int frame = 0;
    boolean showDialog = true;
    boolean challengeWon = false;
    int logoY = 0;
    int logoSpeed = 0;
    int previousState = 0;
    SmsPackInfo smsPack = null;
    String pendingText = null;
    String smsPackPrice = null;
    String accountName = null;
    String accountToken = null;
    int noticeX = 0;
    int noticeY = 0;
    String smsTitle = null;
    MMenu menu;
    /**
     * These final bytes have constant initializers, which makes them compile-time constants that
     * can serve as switch case labels.
     */
    final byte ZERO_CODE = 0;
    final byte TEN_CODE = 10;
    final byte TOP_MARGIN = 55;
    final byte cardWidth = 56,
            HUNDRED_CODE = 100,
            cardHeight = 99,
            keyBack = 97,
            cmdMeld = 80,
            EIGHTY_ONE_CODE = 81,
            keyOkCode = 79,
            FIFTY_SEVEN_CODE = 57,
            LEFT_MARGIN = 60,
            SIXTY_ONE_CODE = 61,
            ITEM_COUNT = 62,
            cmdTake = 63,
            SIXTY_FOUR_CODE = 64,
            SEVENTY_ONE_CODE = 71,
            keyLeftCode = 73,
            exitCode = 1,
            cardWidth2 = 31,
            cardHeight2 = 32,
            cmdAbort = 2,
            cmdBump = 3;
    final byte BTN_OK = 4,
            BTN_CANCEL = 5,
            BTN_BACK = 6,
            iconX = 8,
            iconY = 9,
            BTN_NEXT = 11,
            BTN_PREV = 16,
            BTN_SELECT = 12,
            keyF = 13,
            cmdLeave = 14,
            cmdMahjong = 15,
            cmdNext = 21,
            cmdOpen = 22,
            cmdPass = 17,
            cmdQueue = 19,
            TWENTY_NINE_CODE = 29,
            ONE_ELEVEN_CODE = 111;

    /**
     * Font.getFont(0, 0, SIZE_SMALL) asks for the system face in plain style. font aliases it, and
     * charWidth and lineHeight are measured from it once, so these declarations must stay above
     * any field initializer that uses the measurements.
     */
    final Font smallFont = Font.getFont(0, 0, Font.SIZE_SMALL);
    private final Font font = smallFont;
    int charWidth = font.stringWidth("\u5b57");
    int lineHeight = font.getHeight();
    int menuLevel = 1;
    int[][] labelPositions = {{20, 260}, {95, 245}, {210, 260}};
    private String[] sceneNames = {"\u6c81\u82b3\u4ead", "\u6696\u9999\u575e", "\u8605\u829c\u82d1", "\u79cb\u723d\u658b",
            "\u674f\u6797\u5728\u671b", "\u7f00\u9526\u697c", "\u6f47\u6e58\u9986"};
    private String[] roleNames = {"\u859b\u5b9d\u9497", "\u6797\u9edb\u7389", "\u53f2\u6e58\u4e91", "\u79e6\u53ef\u537f",
            "\u60dc\u6625", "\u5de7\u59d0", "\u5143\u6625", "\u8fce\u6625", "\u5999\u7389", "\u674e\u7ea8",
            "\u738b\u7199\u51e4", "\u63a2\u6625 ", "\u5218\u59e5\u59e5"};
    /**
     * Holds twelve entries, the same count as patternLayouts, so one index is in range for both
     * arrays.
     */
    String[] patternNames = {"\u5341\u4e09\u5e7a", "\u5927\u56db\u559c", "\u6df7\u4e00\u8272", "\u56db\u6697\u523b",
            "\u4e03\u5c0f\u5bf9", "\u4e00\u6761\u9f99", "\u5927\u4e09\u5143", "\u81ea\u6478", "\u6e05\u4e00\u8272",
            "\u5c0f\u5e73\u80e1", "\u5e84\u5bb6\u8fde3", "\u78b0\u78b0\u80e1"};
    /**
     * Twelve two-int pairs, matching patternNames entry for entry.
     */
    int[][] patternLayouts = {{5, 4}, {4, 4}, {4, 3}, {5, 3}, {3, 5}, {3, 4}, {5, 4}, {4, 4}, {3, 5}, {3, 4}, {3, 5},
            {4, 3}};
    Image bannerImage;
    public byte[] bonusFlags = new byte[9];
    int cdqcCount = 0;
    int ymbbCount = 0;
    Animation actorStrip;
    public Table table;
    Image[] backgrounds;
    Image[] helpTitleImages;
    Image[] cardImages;
    Image[] buttonImages;
    Image indicatorImage;
    public byte currentDialog = 0;
    Animation loadLogoSprite;
    boolean busy;
    Image digitSheet;
    Image[] loadingImages;
    Animation dialogActionSprite;
    Image characterImage;
    Image tileImage;
    Image poseImage;
    Image[] itemImages;
    Image[] bgImages;
    Image matchImage;
    boolean confirmed = false;
    Image dispatchImage;
    byte[] pendingTiles = new byte[12];
    byte bonus = 0;
    byte[] selectedTiles = new byte[3];
    byte[] claimTiles = new byte[3];
    int[][] effectPositions;
    int[][] effectOffsets;
    Image[] tileImages;
    Image[] invoiceImages;
    Animation[] effects;
    Animation pointerSprite;
    boolean claimPending = false;
    int noticeTimer = 0;
    Image[] buyImages;
    Image[] vipImages;
    Image lostImage;
    Image footImage;
    String gangPrompt = "\u6760\u724c\u8bf7\u63093";
    Image backgroundImage;
    Image logoImage;
    String[] textList;
    String[] dialogLines;
    int selectedLevel;
    String messageText;
    Image resultImage;
    private int[] scoreDeltas;
    Image[] relationImages;
    Image[] frameFontImages;
    Image[] sayImages;
    Image[] bigFrameImages;
    private byte actionType1;
    public boolean exitRequested;
    public int pendingEffect;
    public boolean menuActive;
    public boolean bonusPending;
    private int effectCount;
    int pendingAction = 0;
    private int animStep;
    public boolean paused;
    int stepCount = 10;
    protected static byte sharedMode = 0;
    byte sceneId = 0;
    static byte lastSeat;
    static byte pendingLevel;
    byte inputType;
    byte exitState;
    private MahjongMidlet midlet;
    private GameState gameState;
    private int cursorIndex3;
    private Vector actions;
    private Tile selectedTile;
    private boolean animating;
    Tile[] seatTiles = new Tile[4];
    int gungCount;
    public int purchaseResult;
    private boolean hasUnlock;
    /**
     * Five flags, and only the last one starts true.
     */
    private boolean[] actionReady = {false, false, false, false, true};
    private int subPhase;
    private int animFrame;
    private int animFrame2;
    int eatCursor = 0;
    private Tile[][] actionOptions;
    private int sy;
    private int scrollType;
    private Vector candidateTiles;
    private boolean imagesLoaded;
    private boolean roundOver;
    private TileList gungTiles;
    int[] mapData;
    private Image[] groupImages;
    int[] seatOrder;
    int cursorRow = 0;
    int listIndex = 0;
    private int[] animFrames = new int[3];
    String totalText;
    int tabIndex;
    Thread gameThread;
    Animation arrowSprite;
    int menuScroll = 0;
    Animation[] animations;
    int avatarY = 0;
    boolean canDiscard = false;
    Image[] cutImages;
    Image[] menuImages;
    Image smokeImage;
    Image[] smokeImages;
    Image[] buyButtonImages;
    Image moshiImage;
    Image[] altarImages;
    int dealerX = 0;
    Image[] endImages;
    Image arrowImage;
    Image pointImage;
    Image leftBorderImage;
    Image rightBorderImage;
    Image aboutImage;
    /**
     * Each of these four-by-two tables has one row per seat index 0 to 3, with two ints per row.
     */
    int[][] seatPositions = new int[4][2];
    int[][] seatOffsets = new int[4][2];
    int[][] seatAnchors = new int[4][2];
    int[][] seatTargets = new int[4][2];
    byte fadeStep = 15;
    /**
     * Four identical pairs with the same four-by-two shape as seatOffsets, one per seat.
     */
    private static final int[][] DEFAULT_OFFSETS = {
            {0, -2}, {0, -2}, {0, -2}, {0, -2}
    };
    long lastTick;
    boolean allAccepted = false;
    boolean inMenu = false;
    String noticeText = null;
    int dealerY = 0;
    int actionChoice = 0;
    int optionCount = 0;
    boolean claimed = false;
    int idleCounter = 0;
    int scrollX = -20;
    int scrollY = -20;
    int scrollStep = 0;
    String[] freeModeIntro = {"\u6b22\u8fce\u6765\u5230\u81ea\u7531\u6a21\u5f0f",
            "\u5728\u8fd9\u91cc\u4f60\u53ef\u4ee5\u968f\u610f\u9009\u62e9",
            "\u5df2\u7ecf\u89e3\u9501\u7684\u4eba\u7269\u548c\u573a\u666f",
            "\u8fdb\u884c\u9ebb\u5c06\u6e38\u620f\uff0c\u4f46\u9700\u8981",
            "\u6ce8\u610f\u7684\u662f\uff0c\u6bcf\u4e2a\u4eba\u7269\u7684",
            "\u8bf4\u660e\u4e2d\u90fd\u5e26\u6709\u4e00\u4e2a\u724c\u5f0f",
            "\uff0c\u8fd9\u4e2a\u5c31\u662f\u8981\u6c42\u4f60\u5728\u81ea",
            "\u7531\u6a21\u5f0f\u72b6\u6001\u4e0b\uff0c\u548c\u60a8\u9009",
            "\u62e9\u7684\u4eba\u7269\u5bf9\u6218\u65f6\uff0c\u9664\u4e86",
            "\u56db\u5708\u5185\u6700\u540e\u83b7\u5f97\u8db3\u591f\u591a",
            "\u7684\u91d1\u94b1\u5916\uff0c\u8fd8\u5fc5\u987b\u5728\u724c",
            "\u5c40\u4e2d\u80e1\u5404\u4eba\u7269\u6240\u8981\u6c42\u7684",
            "\u724c\u9762\u6837\u5f0f\uff0c\u5982\u4e2d\u9014\u8d62\u5149",
            "\u5bf9\u624b\u7684\u94b1\u4f46\u672a\u5b8c\u6210\u724c\u5f0f",
            "\u4e0d\u7b97\u8d62\uff0c\u5b8c\u6210\u4e86\u724c\u5f0f\u4f46",
            "\u91d1\u94b1\u5728\u6700\u540e\u8ba1\u7b97\u5f0f\u4e0d\u662f",
            "\u6700\u591a\u4e5f\u4e0d\u7b97\u8d62\u3002\u5de6\u53f3\u952e",
            "\u9009\u62e9\u4eba\u7269\uff0c\u573a\u666f\uff0c#\u952e",
            "\u4f7f\u7528\u9053\u5177\uff0c*\u952e\u67e5\u770b\u83b7", "\u80dc\u8981\u6c42\u3002"};
    int introLine = 0;
    int introVisibleLines = 5;
    byte roleIndex = 0;
    byte sceneIndex = 0;
    byte[] unlockFlags = new byte[12];
    int dialogStage = 0;
    byte dialogType = 0;
    int animTick = 0;
    byte[] itemCounts;
    int effectTimer = 0;
    boolean menuBusy = false;
    int flagIndex = 0;
    int mapId = 0;
    int scoreIndex = 0;
    int messageSeat = 0;
    int doneCount = 0;
    private byte menuSlot = 0;
    private byte menuCursor2 = 0;
    int menuItemCount;
    int gameCount;
    int listStyle = 0;
    int idleCount = 0;
    String titleText;
    int dialogX;
    String[][] menuItems;
    String[] messageLines;
    boolean pendingExit = false;
    byte pendingCommand = -1;
    int menuOffset = 0;
    String[] itemHeaders = {"\u79cd\u7c7b", "\u540d\u79f0", "\u73b0\u6709\u6570\u91cf"};
    String[] specialItemNames = {"\u9053\u5177", "\u7279\u6b8a\u724c"};
    boolean bonusShown = false;
    /**
     * Starts at -1, which is outside every array index, unlike cursors such as shopCursor that
     * start at 0.
     */
    int selectedIndex = -1;
    int selectedSource = 0;
    int actionType = 0;
    int quantity = 1;
    Image keyImage;
    TileList discardGroup;
    String[] promptLines = new String[2];
    public boolean ready = true;
    String[] shopHeaders = {"\u540d\u79f0", "\u4ef7\u683c", "\u6570\u91cf"};
    /**
     * Three x positions, one for each of the three shopHeaders columns.
     */
    int[] shopColumns = {15, 75, 140};
    int shopCursor = 0;
    int shopScroll = 0;
    int shopVisibleRows = 7;
    /**
     * Works only because lineHeight is declared and initialized earlier in textual order. For
     * example, a 14-pixel font gives rows 16 pixels tall.
     */
    int shopRowHeight = lineHeight + 2;
    int shopPageSize = 6;
    int giftCursor = 0;
    String[] giftNames = {"\u8d85\u7ea7\u793c\u53051", "\u8d85\u7ea7\u793c\u53052", "\u5143\u5b9d\u793c\u53051",
            "\u5143\u5b9d\u793c\u53052"};
    /**
     * Four entries, aligned index by index with the four giftNames.
     */
    String[] giftDescriptions = {"\u91d1\u94b1\u80dc\u5229\u52a0\u500d\u5931\u8d25\u51cf\u534a",
            "\u62e5\u6709\u5168\u5957\u7684\u5546\u5e97\u4ea7\u54c1\u3002", "\u5151\u63622000\u5143\u5b9d\u3002",
            "\u5151\u63625000\u5143\u5b9d\u3002"};
    String[] vipDescriptions = {"\u7f8e\u5973\u4eec\u5acc\u4f60\u6c34\u5e73\u592a\u6b21\uff0c\u60f3\u8bc1\u660e\u7ed9\u5979\u4eec\u770b\uff1f",
            "\u4eba\u6570\u4e0d\u591f\u4e86\uff0c\u53eb\u51fa\u9690\u85cf\u4eba\u7269\u6765\u8fdb\u884c\u6700\u540e\u4e00\u6218\uff01",
            "\u60f3\u63d0\u524d\u8fdb\u5165\u81ea\u7531\u6a21\u5f0f\uff1f",
            "\u60a8\u5728\u8fd9\u91cc\u89e3\u9501\uff0c\u53ef\u4ee5\u5f00\u542f\u5168\u90e8\u7684\u7f8e\u5973\u54e6\uff01",
            "\u60a8\u5728\u8fd9\u91cc\u89e3\u9501\uff0c\u53ef\u4ee5\u5f00\u542f\u9009\u4e2d\u7684\u7f8e\u5973\u54e6\uff01",
            "\u8d85\u7ea7\u793c\u53051\u53ef\u4ee5\u83b7\u5f97\u4e0d\u53ef\u60f3\u8c61\u7684\u5236\u80dc\u6761\u4ef6\uff01",
            "\u8d85\u7ea7\u793c\u53052\u53ef\u4ee5\u83b7\u5f97\u5168\u5957\u5546\u5e97\u4ea7\u54c1\uff01",
            "\u5143\u5b9d\u793c\u53051\u53ef\u4ee5\u83b7\u5f972000\u5143\u5b9d\uff0c\u8d2d\u4e70\u795e\u5947\u9053\u5177\uff0c\u4f53\u9a8c\u5bcc\u53ef\u654c\u56fd\u7684\u611f\u89c9\uff01",
            "\u5143\u5b9d\u793c\u53052\u53ef\u4ee5\u83b7\u5f975000\u5143\u5b9d\uff0c\u8d2d\u4e70\u795e\u5947\u9053\u5177\uff0c\u4f53\u9a8c\u5bcc\u53ef\u654c\u56fd\u7684\u611f\u89c9\uff01",
            "\u6311\u6218\u5931\u8d25\u4e86\u5417\uff1f\u60f3\u4e1c\u5c71\u518d\u8d77\u5417\uff1f"};
    /**
     * Ten entries, the same count as vipDescriptions.
     */
    final int[] priceTable = {4, 2, 2, 4, 2, 4, 4, 2, 4, 2};
    final int priceUnit = 2;
    String[] textList3;
    boolean isMobaiSMS = false;
    Dialog dialog = null;
    int smsExtra = 0;
    final int itemSlots = 8;
    String[] clearWarnings = {"\u5143\u5b9d\u5c06\u88ab\u6e05\u7a7a", "\u9053\u5177\u5c06\u88ab\u6e05\u7a7a",
            "\u6b64\u529f\u80fd\u4e0d\u518d\u4ed8\u8d39"};
    boolean smsSent = false;
    boolean smsFailed = false;
    byte smsState = 0;
    boolean awaitingReply = false;
    int[] seatScores = new int[4];
    int aboutScroll = 0;
    String[] aboutLines = {"示例工作室出品", "\u5ba2\u670d\u7535\u8bdd\uff1a",
            "010-55500000", "\u5ba2\u670d\u90ae\u7bb1\uff1a", "support@", "studio.example"};
    int aboutOffset = 0;
    String inputText = "";
    int inputCursor = 0;
    int[][] seatLabelPositions = new int[4][2];
    int[][] leftStackPositions = {{0, 265}, {6, 245}, {24, 229}, {40, 215}, {54, 203}};
    int[][] rightStackPositions = {{223, 261}, {206, 242}, {192, 226}, {180, 212}, {170, 201}};
    int stackCount = 0;
    int stackIndex;
    boolean effectActive;
    boolean effectDone = false;
    int effectSeat = -1;
    int effectFrame = 0;
    Tile effectTile;
    boolean tileHighlighted = false;
    int highlightTimer = 0;
    Animation highlightSprite;
    int scrollOffset = 0;
    int scrollLimit;
    int[] resultOrder;
    int[] resultScores;
    int[] resultMoney;
    int[] resultSeats;
    int[] resultDeltas;
    int resultCursor = 0;
    /**
     * The constructor reads this buffer after each loadRecord call and, when it is non-null, takes
     * bytes 0 to 2 as inGame, level and stage.
     */
    public byte[] saveData;
    /**
     * The record names below are passed to loadRecord. The constructor reads replayFileName first
     * and saveName second.
     */
    final String smsNumKey = "SMSNum";
    public String saveName = "SMS";
    String replayFileName = "other";
    String optionFileName = "free";
    String recordName = "mahjong";

    /**
     * The order matters here: images and collections come first, then saved progress, then the
     * initial state, and the game thread starts last, so run never sees a half-built canvas.
     */
    public MahjongCanvas(MahjongMidlet midlet) {
        setFullScreenMode(true);
        this.midlet = midlet;
        loadFrames();
        // If this block fails, the catch only prints a message, so the constructor goes on with
        // the tile collections possibly still null.
        try {
            actionOptions = new Tile[3][];
            candidateTiles = new Vector();
            gungTiles = new TileList();
        } catch (Exception e) {
            System.out.print("MJTable Exception");
        }
        // Any exception from either record load is swallowed. In that case inGame, level and stage
        // keep their field defaults of 0, 1 and 1.
        try {
            loadRecord(replayFileName, 1);
            // A null saveData after the first load leaves the progress fields as they are.
            // Otherwise the first three bytes become inGame, level and stage, in that order.
            if (saveData != null) {
                inGame = saveData[0];
                level = saveData[1];
                stage = saveData[2];
            }
            // The second load reuses the same saveData buffer, so unpackProfile works from the
            // saveName record and not from the replay record read above.
            loadRecord(saveName, 1);
            unpackProfile();
        } catch (Exception localException) {
        }

        effectCount = 0;

        // State 0 is set before gameThread starts, so the thread's first pass begins in a known
        // state.
        setState((byte) 0);
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Loads the three dialog frame families by building image names from a prefix and a counter.
     * It also clears bonusFlags. The constructor calls it before any record is read.
     */
    void loadFrames() {
        sayImages = new Image[3];
        // Names run from sayFrame0 to sayFrame2, taken from the array length.
        for (int i = 0; i < sayImages.length; i++) {
            sayImages[i] = loadImage("sayFrame" + i);
        }
        bigFrameImages = new Image[2];
        // These names are built 1-based, giving bigframe1 and bigframe2, while the other families
        // start at 0.
        for (int i = 0; i < 2; i++) {
            bigFrameImages[i] = loadImage("bigframe" + (i + 1));
        }
        // All nine bonus flags are reset to 0 here, even though a new byte array already starts
        // zeroed.
        for (int i = 0; i < bonusFlags.length; i++) {
            bonusFlags[i] = (byte) 0;
        }
        frameFontImages = new Image[8];
        // Eight names, from framefont0 to framefont7.
        for (int i = 0; i < frameFontImages.length; i++) {
            frameFontImages[i] = loadImage("framefont" + i);
        }
    }

    /**
     * Replaces the active menu rows and resets both cursor bytes, the offset, gameCount, dialogX
     * and the pending and claimed flags. A new menu therefore opens at its first row, whatever the
     * previous menu's position was. items must not be null, because its length is read right away.
     */
    void setMenuItems(String[][] items) {
        menuSlot = 0;
        menuCursor2 = 0;
        pendingExit = false;
        claimed = false;
        menuOffset = 0;
        this.menuItems = items;
        // Cached from the array length, so a menu with three rows gives menuItemCount 3 until the
        // next call to setMenuItems.
        menuItemCount = this.menuItems.length;
        gameCount = 0;
        dialogX = 0;
    }
}

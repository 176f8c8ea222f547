/*
 * Runs a canvas screen state machine in which setState drops the outgoing state's resources with
 * unloadState, requests a collection, loads the incoming state with loadState and only then
 * records it in the static screenState. The run method loops on its own thread about every 100 ms.
 * Each pass advances animFrame, counts idle frames and switches to pause state 5 after long
 * idleness, runs any queued action, calls updateState and then repaints synchronously. Besides
 * images and animations, loadState seeds shared game data such as the dealer, the four free
 * scores, the seat order, the score texts and the SMS pack fields that later states read. A
 * state's resources are valid only between its loadState and its unloadState, so drawing code for
 * a state must not use fields owned by another state.
 */
package unnamed;

import com.solmevo.client.MahjongMidlet;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Canvas that runs its own frame loop of about 10 frames per second and moves between numbered
 * screen states. Each state loads its resources in loadState and drops them in unloadState.
 */
public class MahjongCanvas extends Canvas implements Runnable, Drawable{
    /**
     * One generator shared by all instances. States 8 and 80 use it only to pick the dealer.
     */
    static Random random = new Random();
    byte phase = 0;
    byte seat = 0;
    byte stage = 1;
    /**
     * In gameMode 0, state 2 derives seat from level, and level 2 also pre-fills scoreHistory.
     */
    byte level = 1;
    /**
     * In state 21 this is a 1-based pack number, used as the record key for loadRecord and as
     * priceTable index frame - 1, so it must lie between 1 and priceTable.length there.
     */
    int frame = 0;
    /**
     * State 21 zeroes this before reading the stored record. A positive value afterwards means the
     * stored account name and token are reused instead of requesting pack info.
     */
    int doneCount = 0;
    int smsType = 0;
    SmsPackInfo smsPackInfo = null;
    String pendingText = null;
    String smsNumber = null;
    String accountName = null;
    String accountToken = null;
    int smsFee = 0;
    int smsExtra = 0;
    String smsTitle = null;
    Dialog dialog;
    /**
     * These finals have no initializer, so every constructor must assign them.
     */
    final byte TOP_MARGIN;
    final byte cardHeight;
    final byte cmdMeld;
    final byte keyOkCode;
    final byte cmdTake;
    final byte keyLeftCode;
    final byte cardWidth2;
    final byte cardHeight2;
    final byte cmdAbort;
    final byte BTN_OK;
    //菜单层
    int menuLevel;
    /**
     * Shared by states 0 and 10. Each loads its own image into it and clears it when left.
     */
    Image logoImage;

    public byte[] bonusFlags;
    /**
     * Only one player is held at a time. States 1, 2 and 99 stop the old player before replacing
     * it, while state 31 closes it. Leaving a state never touches it, so music carries over
     * between states.
     */
    public MidiPlayer bgMusic;
    Image[] backgrounds;
    Image[] helpTitleImages;
    Image[] cardImages;
    Image[] buttonImages;
    Image digitSheet;
    Animation logoSprite;
    /**
     * Gates starting music in states 2 and 99 and pausing it when the idle timeout fires.
     */
    boolean musicOn;
    /**
     * Shared by states 1, 2, 29, 31 and 32. Whichever of 1, 2, 29 or 32 is left clears it, even if
     * a later state loaded it.
     */
    Image backdropImage;
    Animation loadLogoSprite;
    Image[] loadingImages;
    Animation tileEffect;
    Image mapPackImage;
    Image background;
    Image[] cardImages2;
    Image[] countImages;
    Image chipImage;

    boolean challengeWon;
    Image moshiImage;

    byte bonus;
    /**
     * Only the first three entries are reset on a new challenge and copied into seatOrder.
     * dealtFlags marks with 1 the tiles that match a blocked code.
     */
    byte[] dealtTiles;
    byte[] dealtFlags;

    //描述职业地图的X,Y
    int[][] mapPositions;
    /**
     * Seven pairs, like mapPositions and the seven selectorImages built in state 2, so all three
     * share an index range of 0 to 6.
     */
    int[][] handPositions;

    Image[] lockImages;
    Image[] selectorImages;
    Animation[] birdSprites;
    Animation animator;

    boolean tutorialDone;

    int gameMode;
    Image[] itemImages;
    Image[] iconImages;
    Image arrowLRImage;
    Image arrowImage;
    Image backImage;
    Image aboutImage;
    String[] leftLabels;
    /**
     * Parallel to leftLabels, with both built in state 15 from the same resultList entry at each
     * index.
     */
    String[] playerScoreTexts;

    int totalScore;
    String totalText;
    Image liujuImage;
    Image[] frameImages;

    /**
     * Counts frames since a state reset it to 0. States that begin an animation, such as 1, 4, 15,
     * 31 and 56, restart it.
     */
    private int animFrame;
    /**
     * Grows by one every frame, even in state 5. In this code it drops back to 0 only when a
     * queued action runs.
     */
    int idleCounter;
    public boolean gameEnded;
    /**
     * Static, so every instance shares it, and the frame loop reads it on each tick.
     */
    protected static byte screenState = 0;
    // 切回游戏的记录
    byte defaultState;
    private MahjongMidlet midlet;
    private int flagIndex;
    /**
     * A Vector of Hashtables consumed once by state 15, which nulls it afterwards.
     */
    private Vector resultList;
    /**
     * resetFlags2 clears every entry but the last and restarts flagIndex.
     */
    private boolean[] actionReady;
    /**
     * Once set it stays true, so states 8, 11 and 100 run loadImages and initLayout at most once
     * between them.
     */
    private boolean imagesLoaded;
    /**
     * Allocated fresh by states 60, 62 and 63 and dropped when any of them is left.
     */
    int[] mapData;
    private Image[] scoreImages;
    int[] scoreHistory;
    int historyCount;
    /**
     * In gameMode 0, a value of 0 makes state 8 reset numDeals, pick a new dealer and shuffle. Any
     * other value keeps the running deal.
     */
    int drawCount;
    /**
     * Three entries, filled from dealtTiles by state 8 in gameMode 1 or set to fixed values by
     * state 100.
     */
    private int[] seatOrder;

    Image[] arrowImages;
    /**
     * Holds the frame's start time during a pass, then that pass's elapsed milliseconds.
     */
    long frameStart;
    boolean menuActive;
    /**
     * While set, entering state 21 keeps the current state's resources, and state 2 skips its map
     * dialog.
     */
    boolean pendingExit;
    byte selectedCount;
    byte cursorIndex2;
    byte[] scoreFlags;
    int mainMenuIndex;
    int avatarY;
    String dialogText;
    int selectedSource;
    int cursor;
    int seatIndex;
    Image pointImage;
    public boolean showDialog;

    int cursorIndex;
    int tabIndex;
    int scrollTop;

    // ========== 道具购买 ==========
    final int[] priceTable;

    int helpScroll;

    boolean claimed;
    int dialogStage;
    int blinkTimer;
    int pendingArg;
    /**
     * Set outside this code and consumed by run, which passes pendingArg to handleAction on the
     * loop thread.
     */
    boolean resetPending;

    // ========== 动画效果 ==========
    int[] effectX;
    int[] effectY;
    int[] effectDelay;
    int[] effectTypes;
    int[] effectFrames;

    /**
     * Dispatches on the target state. Numbers without a case, such as 3, 5, 7 and 9, load nothing.
     * setState calls this after unloading the previous state and before updating screenState, so
     * the cases can still test the state being left.
     */
    void loadState(byte state) {
        switch (state) {

            case 0:
                logoImage = loadImage("logoSP");
                break;

            case 1:
                // releaseImages runs on every entry to state 1, before the logoSprite test.
                releaseImages();
                // Menu resources are rebuilt only when logoSprite is null, but releaseImages runs
                // either way. The music is created here but not started.
                if (logoSprite == null) {
                    if (bgMusic != null) {
                        bgMusic.stop();
                        bgMusic = null;
                    }
                    bgMusic = new MidiPlayer("/midi/menu.mid", -1, 0);
                    updateTable();
                    logoSprite = loadAction("logo", new String[]{"logo"});
                    backdropImage = loadImage("musicImg0");
                    digitSheet = loadImage("menuMain");
                    // Slot order matters to the drawing code: 0 is the menu back image, 1 the menu
                    // pointer, 2 the logo back image.
                    buttonImages = new Image[3];
                    buttonImages[0] = loadImage("menuBack");
                    buttonImages[1] = loadImage("menuPoint");
                    buttonImages[2] = loadImage("logoBack");
                    menuLevel = 0;
                    animFrame = 0;
                    loadScores();
                }
                break;

            case 2:
                releaseImages();
                if (bgMusic != null) {
                    bgMusic.stop();
                    bgMusic = null;
                }
                bgMusic = new MidiPlayer("/midi/playing.mid", -1, 0);
                if (musicOn) {
                    bgMusic.play();
                }
                mapPackImage = loadImage("mapPack");
                lockImages = new Image[2];
                for (int i = 0; i < lockImages.length; i++) {
                    lockImages[i] = loadImage(new StringBuffer().append("lock").append(i).toString());
                }
                backdropImage = loadImage("cloud");
                birdSprites = new Animation[2];
                birdSprites[0] = loadAction("niao1", new String[]{"niao1"});
                birdSprites[1] = loadAction("niao2", new String[]{"niao2"});

                avatarY = computeAvatarY(50, 158);

                mapPositions =
                        new int[][]{{90, 50
                }, {30, 80}, {145, 70}, {130, 110}, {120, 170}, {60, 150}, {15, 170
                }};
                handPositions = new int[][]{{
                        60, 10
                }, {5, 60}, {65, 45}, {40, 80}, {55, 130}, {50, 95}, {5, 130}};
                selectorImages = new Image[7];
                for (int i = 0; i < selectorImages.length; i++) {
                    selectorImages[i] = loadImage(new StringBuffer().append("smallMap").append(i).toString());
                }
                // screenState is still the previous state here, so the map dialog is skipped when
                // coming from state 100 or while pendingExit is set.
                if (gameMode == 2 && screenState != 100 && !pendingExit) {
                    String[][] mapLines = new DialogText().mapLines;
                    setMenuItems(mapLines);
                    mapLines = null;
                }
                // gameMode 2 leaves seat and stage unchanged. Mode 1 forces seat 0 and caps stage,
                // and mode 0 reloads scores and derives seat from level.
                if (gameMode != 0) {
                    if (gameMode == 1) {
                        seat = 0;
                        // stage is capped at 7, the number of map positions and selector images
                        // set up above.
                        if (stage > 7) {
                            stage = 7;
                        }
                    }
                } else {
                    loadScores();
                    // Cleared on each entry to the map in gameMode 0, so the tutorial flag applies
                    // per visit.
                    tutorialDone = false;
                    // Level 2 starts with all 12 history slots filled with 0 to 11.
                    if (level == 2) {
                        scoreHistory = new int[12];
                        historyCount = 12;
                        for (int i = 0; i < 12; i++) {
                            scoreHistory[i] = i;
                        }
                    }
                    // seat is level minus one, so level 1 maps to seat 0.
                    seat = (byte) (level - 1);
                }
                break;

            case 4:
                animator = loadAction("fapai", new String[]{"fapai"});
                animFrame = 0;
                break;

            case 6:
                arrowLRImage = loadImage("arrowLR");
                iconImages = new Image[4];
                // The loop stops one short because slot 3 is loaded from a different image.
                for (int i = 0; i < iconImages.length - 1; i++) {
                    iconImages[i] = loadImage(new StringBuffer().append("shopImg").append(i).toString());
                }
                iconImages[3] = loadImage("totle2");
                arrowImage = loadImage("arrow");
                // State 6 opens with the dialog shown and the cursor, tab and scroll at their
                // first positions.
                showDialog = true;
                cursorIndex = 0;
                tabIndex = 0;
                menuLevel = 1;
                scrollTop = 0;
                break;

            case 8:
                // In gameMode 2 neither the deal setup nor the seat copy runs, and only the shared
                // images are ensured.
                if (gameMode == 0) {
                    // numDeals is reset and a dealer picked only when drawCount is 0; later draws
                    // keep both.
                    if (drawCount == 0) {
                        midlet.numDeals = 0;
                        // The dealer is always 1 to 4. Even Integer.MIN_VALUE, whose Math.abs
                        // stays negative, is a multiple of 4 and gives 1. For example, nextInt() =
                        // -7 gives 7 % 4 + 1 = 4.
                        midlet.dealer = Math.abs(random.nextInt()) % 4 + 1;
                        // The dealer is chosen before shuffleTiles runs, so the shuffle sees the
                        // new dealer.
                        shuffleTiles();
                    }
                } else if (gameMode == 1) {
                    // In gameMode 1 the first three dealt tiles become the seat order.
                    for (int i = 0; i < 3; i++) {
                        // The byte tile values widen to int, and dealtTiles must already hold at
                        // least three entries.
                        seatOrder[i] = dealtTiles[i];
                    }
                }
                // Images and layout are built once and shared by states 8, 11 and 100. unloadState
                // never resets imagesLoaded.
                if (!imagesLoaded) {
                    loadImages();
                    initLayout();
                    imagesLoaded = true;
                }
                break;

            case 10:
                logoImage = loadImage("logoCP");
                break;

            case 11:
                if (!imagesLoaded) {
                    loadImages();
                    initLayout();
                    imagesLoaded = true;
                }
                break;

            case 12:
                cardImages = new Image[2];
                cardImages[0] = loadImage("cardDown");
                cardImages[1] = loadImage("cards");
                helpTitleImages = new Image[2];
                for (int i = 0; i < helpTitleImages.length; i++) {
                    helpTitleImages[i] = loadImage(new StringBuffer().append("helpTitle").append(i).toString());
                }
                blinkTimer = 0;
                break;

            case 13:
                aboutImage = loadImage("imgAbout");
                break;

            case 14:
                backImage = loadImage("imgSet");
                break;

            case 15:
                showDialog = false;
                // Any open dialogs are cleared before the result screen builds its own content.
                clearDialogs();
                scoreImages = new Image[5];
                for (int i = 0; i < scoreImages.length; i++) {
                    scoreImages[i] = loadImage(new StringBuffer().append("totle").append(i).toString());
                }
                arrowImages = new Image[1];
                arrowImages[0] = loadImage("taiShow");
                liujuImage = loadImage("liuju");
                animFrame = 0;
                totalScore = 0;
                // resultList must hold one Hashtable per entry, with an Integer under "score" and
                // a String under "name". It is set to null below, so it has to be filled again
                // before this state loads again. Scores 3 and 5 give totalScore 8.
                String[] names = new String[resultList.size()];
                String[] scoreTexts = new String[resultList.size()];
                for (int i = 0; i < names.length; i++) {
                    Hashtable pattern = (Hashtable) resultList.elementAt(i);
                    // A missing "score" key gives null, and unboxing it throws
                    // NullPointerException, while a non-Integer value throws ClassCastException.
                    // Neither is caught in loadState.
                    int score = (Integer) pattern.get("score");
                    totalScore += score;
                    names[i] = (String) pattern.get("name");
                    // Each score text is the number followed by the same suffix that ends
                    // totalText.
                    scoreTexts[i] = new StringBuffer().append(score).append("\u756a").toString();
                }
                resultList = null;
                totalText = new StringBuffer().append("\u603b\u8ba1").append(totalScore).append("\u756a").toString();
                leftLabels = names;
                playerScoreTexts = scoreTexts;
                names = null;
                scoreTexts = null;
                dialogStage = 0;
                // Tiles are flagged only in gameMode 1 with bonus below 12, a finished game and
                // bonusFlags[8] not equal to 1.
                if (gameMode == 1 && bonus < 12 && gameEnded && bonusFlags[8] != 1) {
                    for (int i = 0; i < dealtTiles.length; i++) {
                        // The blocked codes are re-parsed for every tile, so n tiles and m codes
                        // cost n times m parses.
                        for (int j = 0; j < SmsConfig.blockedCodes.size(); j++) {
                            // Each blocked code must be a decimal string, or parseInt throws
                            // NumberFormatException, which is not caught here. A tile equal to any
                            // code gets flag 1, and flags are never cleared in this loop.
                            int parseInt = Integer.parseInt((String) SmsConfig.blockedCodes.elementAt(j));
                            if (dealtTiles[i] == parseInt) {
                                dealtFlags[i] = 1;
                            }
                        }
                    }
                }
                break;

            case 16:
                arrowImages = new Image[1];
                arrowImages[0] = loadImage("mold0");
                break;

            case 17:
                menuLevel = 0;
                break;

            case 19:
                frameImages = new Image[4];
                for (int i = 0; i < frameImages.length; i++) {
                    frameImages[i] = loadImage(new StringBuffer().append("frame").append(i + 1).toString());
                }
                break;

            case 21:
                helpScroll = 0;
                claimed = false;
                try {
                    // doneCount is zeroed before the read, so a failed read, which is only
                    // printed, leads to requesting new pack info.
                    doneCount = 0;
                    loadRecord("SMSNum", frame);
                    unpackSmsData();
                } catch (Exception e) {
                    System.out.println("loadSMSData(); err");
                }
                // With a positive doneCount, no getPackInfo call is made and NetRequest gets
                // whatever accountName and accountToken currently hold.
                if (doneCount > 0) {
                    NetRequest.packText = accountName;
                    NetRequest.packCode = accountToken;
                    smsType = 0;
                } else {
                    // frame is a 1-based pack number: frame 1 uses priceTable[0] and
                    // selectPack(0).
                    smsPackInfo = SmsService.getPackInfo("578", "003", "00", "000", "" + priceTable[frame - 1]);

                    pendingText = smsPackInfo.getPendingText();
                    smsNumber = smsPackInfo.getNumber();
                    accountName = smsPackInfo.getAccountName();
                    accountToken = smsPackInfo.getAccountToken();
                    smsTitle = smsPackInfo.getTitle();
                    smsFee = smsPackInfo.getFee();
                    smsExtra = smsPackInfo.getExtra();
                    // smsType is 0 for an existing record and 1 when both pending text and number
                    // are present. Otherwise it is 2, and the account name and token are sent
                    // instead.
                    if (pendingText != null && smsNumber != null) {
                        smsType = 1;

                        NetRequest.packText = pendingText;
                        NetRequest.packCode = smsNumber;
                    } else {
                        NetRequest.packText = accountName;
                        NetRequest.packCode = accountToken;
                        smsType = 2;
                    }
                    System.out.println(new StringBuffer().append("smsPackInfo smsType==").append(smsType).toString());
                }
                // Runs in both branches, with the same 0-based index used for priceTable.
                selectPack(frame - 1);
                break;

            case 29:
                releaseImages();
                backdropImage = loadImage("winBack");
                String[][] winLines = new DialogText().winLines;
                setMenuItems(winLines);
                winLines = null;
                // runScript runs after setMenuItems, so the script sees the win lines already
                // installed.
                runScript();
                break;

            case 31:
                // Unlike state 1, this rebuilds the menu resources every time, without
                // releaseImages and without testing logoSprite.
                if (bgMusic != null)
                    bgMusic.close();
                bgMusic = new MidiPlayer("/midi/menu.mid", -1, 0);
                logoSprite = loadAction("logo", new String[]{"logo"});
                updateTable();
                backdropImage = loadImage("musicImg0");
                digitSheet = loadImage("menuMain");
                buttonImages = new Image[3];
                buttonImages[0] = loadImage("menuBack");
                buttonImages[1] = loadImage("menuPoint");
                buttonImages[2] = loadImage("logoBack");
                menuLevel = 0;
                animFrame = 0;
                loadScores();
                break;

            case 32:
                backdropImage = loadImage("musicImg0");
                background = loadImage("restart");
                // Each entry to state 32 starts with the first menu item selected and the dialog
                // shown.
                mainMenuIndex = 0;
                menuLevel = 0;
                showDialog = true;
                break;

            case 55:
                backgrounds = new Image[1];
                for (int i = 0; i < backgrounds.length; i++) {
                    backgrounds[i] = loadImage(new StringBuffer().append("musicImg").append(i).toString());
                }
                break;

            case 56:
                // Set on entering the loading screen, and not cleared by any state shown here.
                menuActive = true;
                loadLogoSprite = loadAction("logo", new String[]{"logo"});
                loadingImages = new Image[2];
                for (int i = 0; i < loadingImages.length; i++) {
                    loadingImages[i] = loadImage(new StringBuffer().append("load").append(i + 1).toString());
                }
                animFrame = 0;
                break;

            case 57:
                itemImages = new Image[2];
                itemImages[0] = loadImage("userItem0");
                itemImages[1] = loadImage("totle2");
                arrowImage = loadImage("arrow");
                menuLevel = 1;
                cursorIndex = 0;
                scrollTop = 0;
                break;

            case 60:
                // All 36608 entries start with the same value, as in states 62 and 63.
                mapData = new int[36608];
                for (int i = 0; i < mapData.length; i++) {
                    mapData[i] = 1342177280;
                }
                menuLevel = 1;
                selectedSource = 0;
                cursor = 0;
                break;

            case 61:
                cursor = 0;
                break;

            case 62:
                mapData = new int[36608];
                for (int i = 0; i < mapData.length; i++) {
                    mapData[i] = 1342177280;
                }
                pointImage = loadImage("point");
                // States 62, 63 and 64 all begin with seatIndex 1 rather than 0.
                seatIndex = 1;
                break;

            case 63:
                pointImage = loadImage("point");
                mapData = new int[36608];
                for (int i = 0; i < mapData.length; i++) {
                    mapData[i] = 1342177280;
                }
                seatIndex = 1;
                menuLevel = 2;
                selectedSource = 0;
                cursor = 0;
                break;

            case 64:
                pointImage = loadImage("point");
                seatIndex = 1;
                break;

            case 71:
                itemImages = new Image[2];
                itemImages[0] = loadImage("userItem0");
                itemImages[1] = loadImage("totle2");
                arrowImage = loadImage("arrow");
                menuLevel = 1;
                cursorIndex = 0;
                scrollTop = 0;
                showDialog = true;
                break;

            case 80:
                releaseImages();
                // Slots 0 to 3 hold the role images and slot 4 the sign image, so the array must
                // keep five entries.
                countImages = new Image[5];
                // The loop stops one short because slot 4 is loaded from a different image.
                for (int i = 0; i < countImages.length - 1; i++) {
                    countImages[i] = loadImage(new StringBuffer().append("csRole").append(i).toString());
                }
                countImages[4] = loadImage("roleSign");
                cardImages2 = new Image[2];
                for (int i = 0; i < cardImages2.length; i++) {
                    cardImages2[i] = loadImage(new StringBuffer().append("mold").append(i).toString());
                }
                arrowLRImage = loadImage("arrowLR");
                selectedCount = 0;
                cursorIndex2 = 0;
                // A new challenge restarts both the game and deal counters before the dealer is
                // drawn.
                midlet.numGames = 0;
                midlet.numDeals = 0;
                // Same dealer rule as a fresh deal: always 1 to 4.
                midlet.dealer = Math.abs(random.nextInt()) % 4 + 1;
                // A new challenge gives each of the four players 5000 and clears the first three
                // dealt tiles and their flags.
                for (int i = 0; i < 4; i++) {
                    // Only the first four freeScores entries are set, one per player, so the array
                    // needs at least four.
                    midlet.freeScores[i] = 5000;
                }
                // Every scoreFlags entry is cleared, whatever its length. dealtTiles and
                // dealtFlags are cleared only in their first three entries.
                for (int i = 0; i < scoreFlags.length; i++) {
                    scoreFlags[i] = 0;
                }
                for (int i = 0; i < 3; i++) {
                    dealtTiles[i] = 0;
                    dealtFlags[i] = 0;
                }
                menuLevel = 0;
                // A new challenge starts as not won and with the dialog showing.
                challengeWon = false;
                showDialog = true;
                break;

            case 81:
                chipImage = loadImage("passImg");
                arrowImages = new Image[1];
                arrowImages[0] = loadImage("winItem");
                break;

            case 97:
                moshiImage = loadImage("imgMoshi");
                break;

            case 99:
                if (bgMusic != null) {
                    bgMusic.stop();
                    bgMusic = null;
                }
                bgMusic = new MidiPlayer("/midi/playing.mid", -1, 0);
                if (musicOn) {
                    bgMusic.play();
                }
                // background is shared with state 32, and leaving either of them clears it.
                background = loadImage("freeStr");
                menuLevel = 0;
                showDialog = true;
                break;

            case 100:
                // The tutorial uses a fixed seat order and always deals from dealer 1.
                seatOrder[0] = 11;
                seatOrder[1] = 2;
                seatOrder[2] = 3;
                if (!imagesLoaded) {
                    loadImages();
                    initLayout();
                    imagesLoaded = true;
                }
                // State 100 has no unloadState case, so this animator and the shared images stay
                // loaded after the tutorial.
                animator = loadAction("fapai", new String[]{"fapai"});
                String[][] menuTexts = new DialogText().tutorialLines;
                setMenuItems(menuTexts);
                menuTexts = null;
                midlet.dealer = 1;
                break;
        }
    }

    /**
     * The current state is unloaded before the new one is loaded, and the new state is recorded
     * only afterwards, so inside loadState screenState still holds the state being left.
     */
    void setState(byte state) {
        // When pendingExit is set and the target is state 21, the current state's resources are
        // kept and no collection is requested.
        if (!(pendingExit && state == 21)) {
            unloadState(screenState);
            // System.gc is only a request to the collector and may return before anything is
            // reclaimed.
            System.gc();
        }
        // If loadState throws, screenState keeps the old value even though that state's resources
        // were already released.
        loadState(state);
        screenState = state;
    }

    // 释放已使用但不再需要的资源
    void unloadState(byte state) {
        // This only drops references so the collector can reclaim them. States without a case
        // here, such as 8, 11, 21 and 100, keep what they loaded. Fields shared between states,
        // such as backdropImage and arrowImages, are cleared by whichever of those states is left.
        switch (state) {

            case 0:
                logoImage = null;
                break;

            // bgMusic is not touched, so the menu player created in state 1 outlives it.
            case 1:
                logoSprite = null;
                backdropImage = null;
                digitSheet = null;
                buttonImages = null;
                break;

            case 2:
                // dialogText is set outside loadState and is cleared when state 2 is left.
                dialogText = null;
                selectorImages = null;
                mapPositions = null;
                handPositions = null;
                mapPackImage = null;
                backdropImage = null;
                birdSprites = null;
                lockImages = null;
                break;

            case 4:
                animator = null;
                break;

            case 6:
                arrowLRImage = null;
                iconImages = null;
                arrowImage = null;
                break;

            case 10:
                logoImage = null;
                break;

            case 12:
                helpTitleImages = null;
                cardImages = null;
                break;

            case 13:
                aboutImage = null;
                break;

            case 14:
                backImage = null;
                break;

            // Besides its own images, leaving state 15 drops the effect arrays and tileEffect,
            // which are set outside loadState.
            case 15:
                scoreImages = null;
                arrowImages = null;
                liujuImage = null;
                effectX = null;
                effectY = null;
                effectDelay = null;
                effectTypes = null;
                effectFrames = null;
                tileEffect = null;
                break;

            case 16:
                arrowImages = null;
                break;

            case 19:
                frameImages = null;
                break;

            case 29:
                backdropImage = null;
                break;

            case 32:
                backdropImage = null;
                background = null;
                break;

            case 55:
                backgrounds = null;
                break;

            case 57:
                itemImages = null;
                arrowImage = null;
                break;

            case 60:
                mapData = null;
                break;

            case 62:
                mapData = null;
                pointImage = null;
                break;

            case 63:
                mapData = null;
                pointImage = null;
                break;

            case 64:
                pointImage = null;
                break;

            case 71:
                itemImages = null;
                arrowImage = null;
                break;

            case 80:
                countImages = null;
                cardImages2 = null;
                arrowLRImage = null;
                break;

            case 81:
                chipImage = null;
                arrowImages = null;
                break;

            case 97:
                moshiImage = null;
                break;

            case 99:
                background = null;
                break;
        }
    }

    /**
     * Returns null when the image cannot be created, after printing the error, so callers must
     * accept a null image. "arrow" loads /img/arrow.png.
     */
    public static Image loadImage(String name) {
        Image img = null;
        try {
            // A name such as "cloud" gives the resource path /img/cloud.png, and createImage
            // throws IOException when that resource is absent.
            img = Image.createImage(new StringBuffer().append("/img/").append(name).append(".png").toString());
        } catch (Exception e) {
            e.printStackTrace();
            // The failure is only logged, so the caller receives null and loading continues.
            System.out.println(new StringBuffer().append("loadImage error name =  ").append(name).append("  /n").append(e.toString()).toString());
        }
        return img;
    }

    /**
     * "logo" loads /action/logo.a.
     */
    Animation loadAction(String name, String[] sequenceNames) {
        // The path is built the same way as in loadImage, and sequenceNames is passed through
        // unchanged to Animation.load.
        return Animation.load(new StringBuffer().append("/action/").append(name).append(".a").toString(), sequenceNames);
    }

    public void run() {
        // Target frame length in milliseconds, giving about ten frames per second.
        final long frameTime = 100L;
        // An exception in one frame is printed and the loop goes on, so the thread never ends by
        // itself.
        while (true)
            try {
                frameStart = System.currentTimeMillis();
                // animFrame stops advancing while in state 5.
                if (MahjongCanvas.screenState != 5) {
                    animFrame++;
                }
                // Counted every frame, including while paused in state 5, but only the test below
                // acts on it.
                idleCounter++;
                // switch to the pause screen after a long idle period
                if (idleCounter > 5000 && MahjongCanvas.screenState != 5) {
                    // 5000 frames of at least 100 ms each is at least 500 seconds. The test
                    // against state 5 keeps defaultState from being overwritten with the pause
                    // state itself.
                    defaultState = MahjongCanvas.screenState;
                    // Setting the static field directly skips setState, so no resources are
                    // unloaded or loaded for the pause.
                    MahjongCanvas.screenState = 5;
                    if (musicOn == true && bgMusic != null) {
                        // Music is paused only if it is on and a player exists, so turning it off
                        // beforehand leaves nothing to pause.
                        bgMusic.pause();
                    }
                }
                // A queued action runs on this loop thread before the state update and counts as
                // activity by clearing the idle counter.
                if (resetPending) {
                    idleCounter = 0;
                    handleAction(pendingArg);
                    // The flag is cleared only after handleAction returns. If the action throws,
                    // the flag stays set and the same action runs again on the next frame.
                    resetPending = false;
                }
                // Logic updates before drawing, so each repaint shows the state as this frame left
                // it.
                updateState();
                refreshScreen();
                // frameStart now holds the frame's elapsed milliseconds. A frame with 30 ms of
                // work sleeps 70 ms, keeping about 100 ms per frame, and a frame taking 100 ms or
                // more does not sleep.
                frameStart = System.currentTimeMillis() - frameStart;
                if (frameStart < frameTime) {
                    // Thread.sleep can throw InterruptedException, which the catch below prints
                    // before the loop continues.
                    Thread.sleep(frameTime - frameStart);
                }
            } catch (Exception e) {
                System.out.println("run Exception");
                e.printStackTrace();
            }
    }


    void refreshScreen() {
        // serviceRepaints blocks until the pending paint has run, so the measured frame time
        // includes drawing.
        repaint();
        serviceRepaints();
    }

    /**
     * Clears every entry except the last, which keeps its value, and restarts flagIndex at 0.
     */
    private void resetFlags2() {
        // An empty array makes the bound -1, so nothing is cleared, and a one-entry array also
        // clears nothing.
        for (int i = 0; i < actionReady.length - 1; i++) {
            actionReady[i] = false;
        }
        // flagIndex restarts at 0 even though the last actionReady entry keeps its value.
        flagIndex = 0;
    }
}

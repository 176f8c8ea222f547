/*
 * A full-screen MIDP canvas that runs the whole game front end: splash and logo, main menu, a
 * stage map, role selection, shop and item screens, the mahjong table, scoring and a scripted
 * first run. The constructor starts a thread whose loop runs every 100 ms. Each pass takes the
 * last key stored by keyPressed, routes it through the static currentScreen to that screen's
 * handler, advances the screen's timers and repaints synchronously, while paint draws from the
 * same screen id. switchScreen pairs unloadScreen with enterScreen so images are held only for the
 * screen in use, and several handlers set currentScreen directly to return to a screen whose
 * resources are still loaded. Scripted steps run through runScript over a string table, the public
 * methods near the end are how table state and player options arrive, and progress lives in three
 * record stores.
 */
package com.solmevo.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.FontHolder;
import unnamed.Frame;
import unnamed.GraphicsUtil;
import unnamed.MidiPlayer;
import unnamed.Region;
import unnamed.Sprite;

// 主游戏画布
//客户端管理
public final class MahjongCanvas extends Canvas implements HintData, Runnable {

    /**
     * 随机数生成器
     */
    private static Random random = new Random();

    /**
     * Zero until script command 26 sets it to 1, and byte 0 of the record named by recordName.
     * Main-menu entry 0 starts the scripted run (gameMode 2) while it is 0 and the staged mode
     * once it is 1.
     */
    private byte firstGame;

    /**
     * One flag per role index 0 to 11, set to 1 by handleGameKey when a won stage unlocks that
     * role. saveState and readState carry it in the progress stream, screen 80 refuses a role
     * whose flag is 0, and it chooses between the locked image and the role details there.
     */
    private byte[] unlockedRoles = new byte[12];

    /**
     * Byte 0 of the free-mode record. openMenu writes 1 when a free game is left from the pause
     * menu, handleGameKey writes 0 when a free game ends, and handleMenuKey offers to continue
     * only when it reads back 1.
     */
    private byte phase;

    /**
     * In the staged mode this is the current stage, mode - 1. It selects the seatScores row, the
     * table background loaded by loadImages, the map marker and the win or lose lines. In free
     * mode it is only a map cursor, moved between 0 and mode - 1, and the scripted run sets it to
     * 0 or 6 before the table.
     */
    private byte seat = 0;

    /**
     * Stage counter of the staged mode: 1 at first, 2 after resetDeck, and one higher after each
     * won stage. Values above 7 mean every stage is done, which the main menu and map test. It is
     * byte 1 of the recordName record and the byte after the deal count in the progress stream.
     */
    private byte mode;
    /**
     * Created by run on the first frame of loading screen 56 while loading is true, from the
     * midlet and nextState, and set back to null when that screen ends.
     */
    private LoadTask engine;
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

    /**
     * Anchor points of the three opponent sprites, indexed 0 to 2 for seats 1 to 3. paintTable,
     * paintDeal and the screens drawn under dialogs all place sprites[i] here.
     */
    private int[][] buttonCoords = {{20, 260}, {95, 245}, {210, 260}};

    /**
     * Thirteen role names. Indices 0 to 11 are the selectable roles; index 12 is reached only
     * through opponentRoles[1], which shuffleDeck sets to 12 in mode 7.
     */
    private String[] characterNames;
    /**
     * Three star counts per role, drawn on screen 80 as rows of dot images once that role's
     * freeModeCleared flag is 1.
     */
    private int[][] charStats;
    /**
     * Per-item used-this-round flags for the nine item slots of screen 57, and handleItemKey
     * refuses an item whose slot is 1. Slot 3 also records that screen 62 has revealed a hand, and
     * slot 8 makes the end of the next effect post a fixed result. loadFrameImages clears all nine
     * to zero.
     */
    byte[] buffer;
    private Sprite cursorSprite;
    private boolean fullRedraw;
    private Image[] moreImages;
    private Image[] buttonImgsCombined;
    private Image background;
    private Image[] helpTitleImgs;
    private Image[] backgrounds;
    private Image bottomImage;
    /**
     * Static cursor of the seven-entry main menu, 0 to 6 with wrap-around. paint also passes it as
     * the row of the backdrop strip drawn on screen 1.
     */
    private static byte menuPos = 0;
    private Sprite menuPanel;
    private Sprite[] buttonPanels;
    private boolean menuVisible;
    private Image backdrop;
    private Image[] bottomImages;
    private Image boardImage;
    private Sprite portrait;
    private Image cornerImage;
    private Sprite dongxiSprite;
    private Image[] cornerButtonsRight;
    private Image[] menuImages;
    private Image setImg;
    private boolean dialogOpen;
    private Image buttonImage;
    /**
     * One flag per role, set to 1 for the three picked roles when a free game is won. Screen 80
     * then draws that role's stars and, while bonus is below 12, refuses to pick it again. It
     * occupies bytes 13 to 24 of the free record.
     */
    private byte[] freeModeCleared;

    /**
     * 加分
     */
    private byte bonus;

    /**
     * The three roles chosen on screen 80, in pick order after role 9 is moved to the middle.
     * enterScreen(8) copies them into opponentRoles in free mode, and they are bytes 25 to 27 of
     * the free record.
     */
    private byte[] pickedRoles;
    /**
     * One flag per picked role, set on screen 15 when the hand's fan codes include that role's
     * number. isWinner needs all three, screen 81 marks each set one with chipImage, and they are
     * bytes 28 to 30 of the free record.
     */
    private byte[] patternsDone;
    private int[][] tilePositions;
    private int[][] tileOffsets;
    private Image[] smallTileImages;
    private Sprite[] logoSprites;
    private Sprite liujvSprite;
    private boolean roundOver;
    private Sprite[] birdSprites;
    /**
     * 0 for the staged mode, 1 for free mode entered through screen 99, 2 for the scripted run.
     * Most handlers branch on it to choose which score array, which save and which return screen
     * applies.
     */
    int gameMode;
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
    private Image[] bigFrames;
    private int[] panelPixels;
    private byte pendingAction;
    private boolean waiting;
    private int timer;
    private int timerLimit;
    public boolean active;
    /**
     * Id of the screen that both run and paint switch on. switchScreen changes it together with
     * loading and unloading; some handlers assign it directly where the target's resources are
     * still in memory, which skips enterScreen, resets nothing and leaves menuCommand unchanged.
     */
    private static byte currentScreen = 0;
    private byte pauseCursor;
    /**
     * switchScreen stores the outgoing screen here, so the back keys of help, about, settings and
     * the shop return with switchScreen(menuCommand). The pause menu overwrites it with the table
     * screen just before switching, so those back keys then land on the table.
     */
    private static byte menuCommand;
    /**
     * Screen that message screen 73 returns to on confirm. It is set together with messageLines,
     * and the return is a plain assignment, so that screen must still be loaded.
     */
    private static byte messageReturnState;
    private MahjongMidlet midlet;
    /**
     * Seat view given to beginTable: handTiles is the player's hand, hands[seat] holds the
     * declared melds of each seat and discards is the log shown on screen 17.
     */
    private GameSeat meldView;
    /**
     * Deals played in the current stage. At 0, enterScreen(8) resets the round index, picks a
     * dealer and calls shuffleDeck; handleScoreStep raises it after each deal and decides the
     * stage once it is 5.
     */
    private int dealIndex;
    /**
     * Fan entries from startRound, each a Hashtable with a "name" String and a "score" Integer.
     * enterScreen(15) turns them into fanNames, fanTexts and taiLength and then drops the vector.
     */
    private Vector eventQueue;
    private Tile selectedTile;
    private boolean tileSelected;
    /**
     * Last discarded tile of each seat, indexed by seat - 1 through setDiscard and drawn at
     * centralZone. An action that claims the tile nulls the slot in cursorSlot.
     */
    Tile[] discards;
    /**
     * Shared cursor whose meaning depends on menuState: an action slot 0 to 3 in state 1, a chow
     * group 0 to 2 in state 2, a kong candidate index in state 3. movePlayer treats -1 as nothing
     * highlighted yet.
     */
    private int selection;

    //暂无提示时间
    int idleTicks;

    private boolean autoMode;
    /**
     * Five flags. Slots 0 to 3 mark which of win, kong, pong and chow the action panel offers, the
     * same codes performAction takes. clearSelection and beginTable clear slots 0 to 3 and leave
     * slot 4 as it is.
     */
    private boolean[] autoPlay;
    private int turnPlayer;
    private int dealerIndex;
    private int roundNumber;
    /**
     * Chat state of the opponents: 0 quiet, 1, 2 and 4 a reaction round in which each opponent
     * speaks in turn, 5 and 6 a single idle bubble. updateTimers returns it to 0 after its time,
     * and paintTable chooses the lines from it.
     */
    int handState;
    /**
     * Up to three chow choices from setMelds; a null slot is not offered. The chow dialog draws
     * indices 1 and 2 together and index 0 apart, and movePlayer highlights indices 1 and 2.
     */
    private Tile[][] meldGroups;
    private int meldCount;
    private int meldIndex;
    /**
     * Kong candidates from setHand. In menuState 3 selection moves over them, and declareKong
     * receives selection + 1.
     */
    private Vector candidates;
    /**
     * Set by setHand when every kong candidate is already in handList. While set, paintTable draws
     * hintText and KEY_NUM3 opens the action panel with kong selected; choosing a discard clears
     * it.
     */
    private boolean dirty;
    /**
     * Copied from startRound for a finished deal; while true the select key on the table does not
     * discard.
     */
    private boolean inputLocked;
    /**
     * Kong tiles already announced in this deal. setHand looks each candidate up here and adds the
     * new ones, and beginTable empties it.
     */
    private TileList handList;

    /**
     * Score change of each seat for the finished deal, from startRound. paintResult previews it
     * and handleScoreStep adds it to the scores.
     */
    private int[] chiBonus;

    private Image[] cardUpImages;
    private Image[] leftCrowImages;
    private Image[] backCrowImages;
    private Image[] flowerImages;
    /**
     * Role index of each opponent for seats 1 to 3. It selects their sprites, names, taunts and
     * result rows, and is the tail of the progress stream.
     */
    private int[] opponentRoles;
    /**
     * Current frame of effect. updateTimers raises it each frame and stops the effect when it
     * reaches the frame count of the first animation.
     */
    private int effectFrame;
    /**
     * Number of live slots in the effect arrays: 5 for the ending confetti and 50 for the falling
     * effect of screen 15.
     */
    private int effectCount;

    //气泡提示
    private int[] bubbleCooldowns;

    private Sprite[] effectSprites;
    private String bubbleText;
    private int bubbleSpeaker;
    private Thread gameThread;

    //播放中的动画
    Sprite effect;

    private int frameCount;
    /**
     * Table effects loaded by loadImages: chow, pong and kong bursts, the win animation and its
     * loop.
     */
    Sprite actionSprites[];
    /**
     * While true, updateTimers advances effect and paintTable draws it, so effect must be non-null
     * whenever this is set.
     */
    boolean effectPlaying;
    private Image[] flowerFrames;
    private Image[] sideImages;
    private Image[] numberImages;
    private Image[] footerImages;
    private Image chipImage;
    private Image mapPackImg;
    private Image cursorImage;
    private Image[] dotImages;
    private Image dealerMark;
    private Image screenBackground;
    private Image[] markerImages;
    private Image[] menuImages2;
    private Image pointerImage;
    private Image msgMarkImg;
    private int[][] buttonPositions;
    /**
     * Start of each seat's meld row, set by initLayout. paintTable reads anchors[0] for the
     * player's melds and anchors[1] to [3] for the opponents' meld backs.
     */
    private int[][] anchors;
    /**
     * Where each seat's last discard is drawn, filled by initLayout. It is static, so every
     * instance shares the latest layout.
     */
    private static final int[][] centralZone = new int[4][2];
    /**
     * Dealer marker position per seat, read by paintTable at dealerSeat - 1.
     */
    private int[][] cornerPositions;
    /**
     * Offset of the extra tile of a four-tile meld in the player's row: x unchanged, 2 pixels up.
     */
    private static final int[][] raisedOffsets;
    /**
     * Holds the frame start time and, after the repaint, the frame's duration within one pass of
     * run.
     */
    private long lastTime;
    /**
     * Set on entering loading screen 56. run keeps that screen until it turns false and more than
     * five frames have passed.
     */
    boolean loading;
    /**
     * Frame counter for the opponents' chat animations; paintTable takes it modulo each
     * animation's length.
     */
    private int bubbleElapsed;
    /**
     * An idle animation of opponent bonusReel is playing; bonusTicks counts its frames and chat
     * cancels it.
     */
    private boolean bonusRoll;
    /**
     * Set every 80 frames on the table to start a scrolling tip line, and cleared when the text
     * has left the screen.
     */
    private boolean canHu;
    private String statusText;
    /**
     * X of the scrolling tip: starts at 240 and falls by 3 per frame.
     */
    private int menuX;
    private int bonusTicks;
    private int bonusReel;
    /**
     * Set by script event 22. While set, switchScreen keeps the old screen's resources,
     * enterScreen(2) keeps the current script, and loading screen 56 returns to screen 100 and
     * clears the flag.
     */
    private boolean bonusActive;
    /**
     * The first confirm on exit screen 18 only sets this flag; the next confirm quits.
     */
    private boolean exitConfirmed;
    /**
     * Answer to the sound prompt on screen 55; when the logo ends, midiPending is set from it.
     */
    private boolean soundEnabled;
    /**
     * Y of the falling logo on screen 31. Once it passes 150 it moves by bounce, and run leaves
     * the screen when bounce reaches 0.
     */
    private int dropY;
    private int bounce;
    private int popupTimer;
    /**
     * Free-mode rules text of screen 97, twenty lines shown scrollCount at a time from
     * scrollStart.
     */
    private String[] lines;
    private int scrollStart;
    private int scrollCount;
    private byte shopCategory;
    private byte shopTab;
    private byte[] rolePicked;
    private byte itemCursor;
    private int itemScroll;
    private byte[] itemCounts;
    /**
     * Page of the result screen: 0 lists the fans and 1 shows score changes. The next confirm on
     * page 1 applies them.
     */
    private int resultPage;
    private boolean canBuy;
    /**
     * Cursor of the two-entry free menu on screen 99: 0 rules and new game, 1 continue.
     */
    private int menuCursor;
    private int detailCursor;
    /**
     * Tile kind chosen on screen 60, or hand position chosen in step 1 of screen 63.
     */
    private int selectedCol;
    private int selectedRow;
    private int pageCount;
    /**
     * Role under the cursor on screen 80, 0 to 11, wrapping at both ends.
     */
    private byte roleIndex;
    private byte sceneIndex;
    private byte itemIndex;
    /**
     * Row of script that runScript executes next; most commands advance it.
     */
    int scriptLine;
    /**
     * Column 0 of the last executed script row, kept so paint and the key handlers know which kind
     * of dialog is showing.
     */
    private int dialogType;
    /**
     * Layout code passed to drawMessage: 0 or -1 for the bottom panel, 1 to 3 for a bubble near an
     * opponent.
     */
    private int textLayout;
    /**
     * Text in the dialog box, built by prepareText with the speaker name in front; decideResult
     * also stores the win or lose line here.
     */
    private String dialogText;
    private int optionScroll;
    /**
     * Script table set by setOptionTable. Each row is a command code in column 0 followed by its
     * arguments, all as strings parsed on use.
     */
    private String[][] script;
    /**
     * Lines of a short message from splitLines, or the unlock lines from handleGameKey.
     */
    private String[] optionLines;
    /**
     * Set by script command 9. When the current effect ends, updateTimers clears it and runs the
     * next script row.
     */
    private boolean confirmed;
    /**
     * Screen loaded by script event 5 or 9 without switching to it; the next plain event unloads
     * it.
     */
    private byte lastScreen;
    /**
     * Characters of the current speech text already shown; non-zero means the same row is
     * continuing on a later page.
     */
    private int textOffset;
    private int talkX;
    private int talkY;
    /**
     * Opponent seat, 1 to 3, chosen on item screens 62 to 64, marked with the pointer at
     * claimPositions[targetSeat - 1].
     */
    private int targetSeat;
    private Image cachedImage;
    /**
     * Hand of the opponent browsed on screen 63, the live vector from midlet.game.hands.
     */
    private TileList pieceList;
    /**
     * Pointer image positions over each opponent on the item screens, indexed by seat - 1.
     */
    private int[][] claimPositions;
    /**
     * Two centred lines shown by message screen 73; paint skips a null line.
     */
    private String[] messageLines;
    /**
     * Whether the soft-key labels are drawn; handlers set it false while a message or prompt
     * covers the screen.
     */
    boolean messageShown;
    /**
     * Row cursor of the shop, item and special-tile lists.
     */
    private int cursor;
    private int shopScroll;
    /**
     * Rows the shop shows at once; page 0 has nine items and scrolls within this window.
     */
    private int marketLimit;
    private int shopTotal;

    /**
     * Deal progress per seat, read by paintDeal to decide how many tiles to show.
     */
    private int[] blinkCounters;

    private int bet;
    private int[] winnings;
    private int winner;
    /**
     * Right end of each seat's hand row. Row 0 is the player's hand, drawn leftwards at 15 pixels
     * per tile.
     */
    private int[][] handAnchor;
    private int beltX;
    private int beltY;
    /**
     * Five stack positions of the left opponent's concealed tiles; meldRects is the same for the
     * right opponent. Stack j is drawn with image 4 - j.
     */
    private int[][] handRects;
    private int[][] meldRects;
    /**
     * Frame of the win animation, advanced every second frame while handOver is set.
     */
    int lastAction;
    /**
     * Three logo column x values, rewritten to 48, 120 and 190 on every visit of screen 44.
     */
    private static int[] logoColumnX;
    /**
     * Vertical offsets used as keyframe values for the plain piece types 2, 3 and 4.
     */
    private int[] logoOffsetY;
    /**
     * Codes that type-5 keyframe entries are matched against to choose logoPiece51, a piece image
     * or logoPiece52.
     */
    private int[] logoVariantCodes;
    private static int iconBaseY;
    private static int tileHeight;
    private int[][] logoKeyframes;
    /**
     * Row of logoKeyframes drawn now; paint raises it once per frame on screen 44.
     */
    private static int logoStep;
    private static Image logoPiece51;
    private static Image logoPiece52;
    /**
     * True while logoStep is still advancing; cleared once it reaches the last row of
     * logoKeyframes.
     */
    private static boolean animating;
    /**
     * Frames drawn after the logo animation stopped; above 1 the logo hands over to the main menu.
     */
    private int fadeCounter;
    private static Image logoBackground;
    /**
     * Six logo piece images, loaded on entering screen 44 and set to null when it ends.
     */
    private static Image logoPieces[];
    private int digitValue;
    private boolean showDigits;
    /**
     * Set by startRound when the deal ended with a positive change. It stops new tips and bubbles,
     * plays the win animation, and after the reaction round updateTimers switches to screen 15.
     */
    boolean handOver;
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
    /**
     * Bytes of the last record read by loadRecord or built by buildSaveData.
     */
    private byte[] recordData;
    private String recordName;
    private String saveKeyFree;
    private String progressStoreName;
    /**
     * Screen to restore when pause screen 10 is left with key 7.
     */
    private byte previousState;
    private int pointerX;
    private int pointerY;
    /**
     * Set by pointerPressed; run clears it again and nothing else reads it.
     */
    private boolean forceRedraw;
    /**
     * Receives the x and y at which the hint text was last drawn.
     */
    private int[] bestTimes;
    /**
     * Top-left corner of the pause menu, stored by paint on screen 19.
     */
    private int[] pauseMenuOrigin;
    /**
     * Current music player. Menu and logo screens replace it, and table screens 8 and 100 close
     * it.
     */
    MidiPlayer menuMusic;
    /**
     * True while menu music is the current player; leaving pause screen 10 resumes music only when
     * this and midiPending are both set.
     */
    private boolean initialized;
    /**
     * Sound setting: refreshPanel plays the current music when true and stops it when false.
     */
    private boolean midiPending;
    private Image[] loadingImages;
    private Image[] selectImages;
    /**
     * Outcome of the last stage or free game, read by the result screens and handleGameKey.
     */
    private boolean won;
    /**
     * Seven lock positions on the map; cloudPosB holds the matching marker positions. Index i
     * belongs to stage 6 - i.
     */
    private int cloudPosA[][];
    private int cloudPosB[][];
    private Image arrowImg;
    private Image aboutImage;
    /**
     * Fan names of the last hand for the result list, with fanTexts holding the scores as text.
     */
    private String[] fanNames;
    private String[] fanTexts;
    /**
     * Sum of the fan scores of the last hand.
     */
    private int taiLength;
    private Image[] pauseMenuImages;
    private int frameCounter;
    private boolean initDone;
    /**
     * A 240 by 320 layer of translucent black drawn over the table on item screens 60, 62 and 63.
     */
    private int pixelBuffer[];
    /**
     * Remaining role indices of the staged mode; its last three entries are the opponents of the
     * coming stage.
     */
    private int roleDeck[];
    /**
     * Entries of roleDeck in use: 12 after resetDeck and two fewer after each won stage.
     */
    private int deckSize;
    /**
     * Roles picked so far on screen 80, from 0 to 3.
     */
    private byte pickCount;
    /**
     * Height at which the second bird crosses the map.
     */
    private int cloudX;
    /**
     * Cursor of the item screens: a tile kind 0 to 33, or an index into the player's or an
     * opponent's hand.
     */
    private int cursorIndex;
    /**
     * Shop page: 0 for items 0 to 8, 1 for items 9 to 15, the special tiles that screen 71 spends.
     */
    private int shopPage;
    /**
     * First visible shop row on page 0.
     */
    private int scrollTop;
    /**
     * Help page, 0 to 3.
     */
    private int helpPage;
    /**
     * Sprite of the falling effect on the result screen.
     */
    private Sprite effectSprite;
    /**
     * Per-slot x of the particle effects of screens 15 and 29; the arrays below hold y, fall
     * speed, life state and frame of the same slots.
     */
    private int effectX[];
    private int effectY[];
    private int effectSpeed[];
    private int effectState[];
    private int effectFrames[];
    /**
     * Set once stage 7 loads its final-round script; while set, select on the map steps that
     * script.
     */
    private boolean closed;
    private Image pageImage;
    /**
     * Raised every frame on the map; drawMessage uses it to play a portrait animation once.
     */
    private int portraitTick;
    /**
     * Screen that loading screen 56 goes to when loading ends.
     */
    private byte nextState;
    /**
     * What select does on goal screen 81: 0 back to the table, 1 show the free result, 2 start the
     * table thread.
     */
    private byte actionCode;
    /**
     * The map shows a result box instead of its stage marker.
     */
    private boolean resultShowing;
    /**
     * X of the flying bird on the map; centerX and centerY give the drift of the centre image.
     */
    private int pointsEast;
    private int centerX;
    private int centerY;
    /**
     * Last script event. On screen 100 it selects which screen is drawn under the dialog.
     */
    private byte eventId;
    /**
     * Key mode set by the script for screen 100: 11 table keys, 5 shop, 9 items, 7 wait for #, 8
     * wait for key 7; other values make select continue the script.
     */
    private byte keyState;
    /**
     * Last key pressed and whether run still has to handle it. Only the latest press between two
     * frames is kept.
     */
    private int keyCode;
    private boolean keyPending;
    /**
     * Table input mode: 0 normal play, 1 action panel, 2 chow choice, 3 kong choice.
     */
    private int menuState;
    /**
     * Ticks in the current chat state; in reaction states each opponent speaks for 15 of them.
     */
    private int actionCount;
    /**
     * Animated sprites of the three opponents, loaded by loadImages from opponentRoles.
     */
    private Sprite[] sprites;
    /**
     * Opponent, 0 to 2, who speaks the idle bubble.
     */
    private int bubbleSeat;
    /**
     * How many roles the last won stage unlocked; newUnlocks holds them in its first
     * newUnlockCount slots.
     */
    private int newUnlockCount;
    private byte[] newUnlocks;
    /**
     * Role of the highest-scoring opponent of the won stage, shown by screen 79 as the next role.
     */
    private int topOpponentRole;
    /**
     * Row of the seven-row name strip shown by dialog type 22.
     */
    private int delay;
    private int eventTimer;
    private int textTimer;
    /**
     * Value from script command 17; 1 shows the special-tile prompt over screen 100.
     */
    private byte scriptFlag;
    /**
     * Speaker of the current speech row: 0 or less none, 1 the npc sprite, n above 1 role n - 1.
     */
    private int speakerId;
    private byte[] saveData;
    private boolean hasPending;
    private int marketIndex;
    private int[] effectTypes;
    private boolean menuOpen;
    /**
     * Discard slot, seat - 1, last set by setDiscard; claims clear this slot.
     */
    private int cursorSlot;
    /**
     * Seat index stored as seat - 1 by startRound and setSeat; paintTable compares it per opponent
     * to choose each line and animation.
     */
    private int actingSeat;
    private int lastMeldAction;
    /**
     * Action panel images: background, disabled labels, enabled labels and a two-state button
     * strip.
     */
    private Image[] actionPanelImages;
    /**
     * Tile shown in the preview frame of the action panel.
     */
    private Tile activePlayer;
    /**
     * Set when a kong is announced through setHand or key 3. declaredFan counts new kong tiles,
     * and above 1 the preview is hidden.
     */
    private boolean declared;
    private int declaredFan;
    /**
     * Last change code given to setSeat; code 0 also restarts frameCounter.
     */
    private int lastEvent;

    static {
        // Logo defaults. Screen 44 rewrites logoColumnX and iconBaseY on every visit, and paint
        // sets the static images back to null when the logo ends.
        raisedOffsets = new int[][]{{0, -2}, {0, -2}, {0, -2}, {0, -2}};
        logoColumnX = new int[]{80, 80, 80};
        iconBaseY = 72;
        tileHeight = 40;
        logoStep = 0;
        logoPiece51 = null;
        logoPiece52 = null;
        animating = true;
        logoBackground = null;
        logoPieces = new Image[6];
    }

    /**
     * Repeats the field initialisers, builds fixed tables, loads the frame images every dialog
     * needs, reads the small record, enters splash screen 0 and only then starts the loop thread,
     * so run never sees a half-built canvas.
     */
    public MahjongCanvas(MahjongMidlet midlet) {
        firstGame = 0;
        unlockedRoles = new byte[12];
        phase = 0;
        seat = 0;
        // Stage 1 until the record read below supplies another value.
        mode = 1;
        // charWidth is the width of one CJK glyph, used as the text unit.
        charWidth = font.stringWidth("字");
        fontHeight = font.getHeight();
        dialogState = 1;
        buttonCoords = new int[][]{{20, 260}, {95, 245}, {210, 260}};
        characterNames = new String[]{
                "碧彤","婉儿","元霜","千琴","凡柔","巧儿","冷慧","芷蕊","碧玲","琴雪","玉函","小晴","甄姨"
        };
        String[] fanPatternNames = {"十三幺", "大四喜", "混一色", "四暗刻", "七小对", "一条龙",
                "大三元", "自摸", "清一色", "小平胡", "坐庄连胜3局", "碰碰胡"};
        charStats = new int[][]{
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
        moreImages = new Image[2];
        buttonImgsCombined = new Image[2];
        background = null;
        dialogOpen = false;
        freeModeCleared = new byte[12];
        bonus = 0;
        pickedRoles = new byte[3];
        patternsDone = new byte[3];
        roundOver = false;
        gameMode = 0;
        hintText = "杠牌请按3";
        pauseCursor = 0;
        discards = new Tile[4];
        autoPlay = new boolean[]{false, false, false, false, true};
        handState = 0;
        effectFrame = 0;
        effectCount = 0;
        bubbleCooldowns = new int[3];
        opponentRoles = new int[3];
        frameCount = 0;
        effectPlaying = false;
        buttonPositions = new int[4][2];
        anchors = new int[4][2];
        cornerPositions = new int[4][2];
        loading = false;
        bubbleElapsed = 0;
        bonusRoll = false;
        canHu = false;
        statusText = null;
        menuX = 0;
        bonusTicks = 0;
        bonusReel = 0;
        bonusActive = false;
        exitConfirmed = false;
        soundEnabled = false;
        // Both start at -20: the logo on screen 31 begins above the screen, and its first bounce
        // step is 20 pixels.
        dropY = -20;
        bounce = -20;
        popupTimer = 0;
        lines = new String[]{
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
        scrollStart = 0;
        scrollCount = 7;
        shopCategory = 0;
        shopTab = 0;
        rolePicked = new byte[12];
        itemCursor = 0;
        itemScroll = 0;
        resultPage = 0;
        canBuy = false;
        menuCursor = 0;
        detailCursor = 0;
        selectedCol = 0;
        selectedRow = 0;
        pageCount = 0;
        roleIndex = 0;
        sceneIndex = 0;
        itemIndex = 0;
        dialogType = 0;
        textLayout = 0;
        confirmed = false;
        lastScreen = -1;
        textOffset = 0;
        String[] itemColumnHeaders = {"种类", "名称", "现有数量"};
        String[] itemTabs = {"道具", "特殊牌"};
        talkX = 0;
        talkY = 0;
        targetSeat = 1;
        claimPositions = new int[][]{{20, 75}, {100, 55}, {210, 75}};
        messageLines = new String[2];
        messageShown = true;
        String[] shopColumnHeaders = {"名称", "价格", "数量"};
        cursor = 0;
        shopScroll = 0;
        marketLimit = 7;
        shopTotal = 0;
        blinkCounters = new int[4];
        bet = 0;
        winner = 0;
        handAnchor = new int[4][2];
        handRects = new int[][]{{0, 265}, {6, 245}, {24, 229}, {40, 215}, {54, 203}};
        meldRects = new int[][]{{223,261},{206,242},{192,226},{180,212},{170,201}};
        lastAction = 0;
        logoOffsetY = new int[]{16,14,5,1,-3,-2,2};
        logoVariantCodes = new int[]{18, 15, -2, 0};
        // Each row copies the current logoOffsetY and logoVariantCodes values, because ints are copied by
        // value. Both arrays must therefore be filled before this table, and later edits to them
        // do not reach it. Most rows have seven entries; rows 3 and 10 carry an eighth. The first
        // row ends in 500 and the last in 1000 instead of tileHeight.
        logoKeyframes = new int[][]{
                {2, logoOffsetY[6], 0, logoOffsetY[6], 1, logoOffsetY[6], 500},
                {2, logoOffsetY[2], 0, logoOffsetY[2], 1, logoOffsetY[2], tileHeight},
                {2, logoOffsetY[1], 0, logoOffsetY[1], 1, logoOffsetY[1], tileHeight},
                {2, logoOffsetY[0], 0, logoOffsetY[0], 1, logoOffsetY[0], tileHeight, 2},
                {-1, logoVariantCodes[0], -1, logoVariantCodes[0], -1, logoVariantCodes[0], tileHeight},
                {-1, logoVariantCodes[0], 5, logoVariantCodes[0], -1, logoVariantCodes[0], tileHeight},
                {-1, logoVariantCodes[0], 5, logoVariantCodes[1], -1, logoVariantCodes[0], tileHeight},
                {-1, logoVariantCodes[0], 5, logoVariantCodes[2], -1, logoVariantCodes[0], tileHeight},
                {-1, logoVariantCodes[0], 5, logoVariantCodes[3], -1, logoVariantCodes[0], tileHeight},
                {-1, logoVariantCodes[0], 5, logoVariantCodes[0], -1, logoVariantCodes[0], tileHeight},
                {-1, logoVariantCodes[0], 5, logoVariantCodes[1], 5, logoVariantCodes[0], tileHeight, 1},
                {-1, logoVariantCodes[0], 5, logoVariantCodes[2], 5, logoVariantCodes[1], tileHeight},
                {5, logoVariantCodes[0], 5, logoVariantCodes[3], 5, logoVariantCodes[2], tileHeight},
                {5, logoVariantCodes[1], 5, logoVariantCodes[0], 5, logoVariantCodes[3], tileHeight},
                {5, logoVariantCodes[2], 5, logoVariantCodes[1], 5, logoVariantCodes[0], tileHeight},
                {5, logoVariantCodes[3], 5, logoVariantCodes[2], 5, logoVariantCodes[1], tileHeight},
                {5, logoVariantCodes[0], 5, logoVariantCodes[3], 5, logoVariantCodes[2], tileHeight},
                {5, logoVariantCodes[1], 5, logoVariantCodes[0], 5, logoVariantCodes[3], tileHeight},
                {5, logoVariantCodes[2], 2, logoOffsetY[0], 5, logoVariantCodes[0], tileHeight},
                {5, logoVariantCodes[3], 2, logoOffsetY[1], 5, logoVariantCodes[1], tileHeight},
                {5, logoVariantCodes[0], 2, logoOffsetY[2], 5, logoVariantCodes[2], tileHeight},
                {5, logoVariantCodes[1], 2, logoOffsetY[3], 5, logoVariantCodes[3], tileHeight},
                {5, logoVariantCodes[2], 2, logoOffsetY[4], 5, logoVariantCodes[0], tileHeight},
                {5, logoVariantCodes[3], 2, logoOffsetY[5], 5, logoVariantCodes[1], tileHeight},
                {3, logoOffsetY[0], 2, logoOffsetY[6], 5, logoVariantCodes[2], tileHeight},
                {3, logoOffsetY[1], 2, logoOffsetY[6], 5, logoVariantCodes[3], tileHeight},
                {3, logoOffsetY[2], 2, logoOffsetY[6], 5, logoVariantCodes[0], tileHeight},
                {3, logoOffsetY[3], 2, logoOffsetY[6], 5, logoVariantCodes[1], tileHeight},
                {3, logoOffsetY[4], 2, logoOffsetY[6], 5, logoVariantCodes[2], tileHeight},
                {3, logoOffsetY[5], 2, logoOffsetY[6], 5, logoVariantCodes[3], tileHeight},
                {4, logoOffsetY[0], 2, logoOffsetY[6], 3, logoOffsetY[6], tileHeight},
                {4, logoOffsetY[1], 2, logoOffsetY[6], 3, logoOffsetY[6], tileHeight},
                {4, logoOffsetY[2], 2, logoOffsetY[6], 3, logoOffsetY[6], tileHeight},
                {4, logoOffsetY[6], 2, logoOffsetY[6], 3, logoOffsetY[6], 1000}
        };
        fadeCounter = 0;
        handOver = false;
        throwing = false;
        throwTick = 0;
        recordIndex = 0;
        // Record store names: "other" keeps firstGame and mode, "free" the 36-byte free-mode save,
        // "mahjong" the staged progress stream.
        recordName = "other";
        saveKeyFree = "free";
        progressStoreName = "mahjong";
        previousState = 0;
        int[][] threePointsA = {new int[2], new int[2], new int[2]};
        int[][] threePointsB = {new int[2], new int[2], new int[2]};
        int[][] fivePoints = {new int[2], new int[2], new int[2], new int[2], new int[2]};
        int[][] twoPointsA = {new int[2], new int[2]};
        bestTimes = new int[2];
        int[][] twoPointsB = {new int[2], new int[2]};
        int[][] fourPoints = {new int[2], new int[2], new int[2], new int[2]};
        pauseMenuOrigin = new int[2];
        // Full-screen mode is set before anything is drawn; every layout in this class assumes a
        // 240 by 320 area.
        setFullScreenMode(true);
        this.midlet = midlet;
        // drawFrame, drawFramedImage and drawPanel read these images, and the splash and menus
        // draw frames from the first screens on.
        loadFrameImages();
        try {
            // The table containers exist from the start because beginTable empties handList and
            // setHand replaces candidates.
            meldGroups = new Tile[3][];
            candidates = new Vector();
            handList = new TileList();
        } catch (Exception ex) {
            System.out.print("MJTable Exception");
            GraphicsUtil.logException(ex);
        }
        try {
            // Reads record 1 of the small store. recordData stays null when the store is empty,
            // and the defaults of firstGame and mode remain.
            loadRecord(recordName, 1);
            if (recordData != null) {
                firstGame = recordData[0];
                mode = recordData[1];
            }
            System.out.println("isFirstGame=" + firstGame);
        } catch (Exception ex) {
        }
        // Screen 0 has no resources of its own; paint draws the splash there and moves to sound
        // prompt 55 after 20 frames.
        switchScreen((byte) 0);
        // The thread is started last, once every field read by run and paint is set.
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Loads the frame pieces drawn around dialogs and buttons, clears the item flags in buffer,
     * and fills panelPixels, the 240-wide pixel source that drawPanel and screen 80 read for panel
     * backgrounds.
     */
    private void loadFrameImages() {
        int i;
        blueFrames = new Image[2];
        i = 0;
        while (i < blueFrames.length) {
            blueFrames[i] = loadImage("blueframe" + i);
            i++;
        }
        bsFrames = new Image[2];
        i = 0;
        while (i < bsFrames.length) {
            bsFrames[i] = loadImage("bsframe" + i);
            i++;
        }
        bannerImages = new Image[8];
        i = 0;
        while (i < bannerImages.length) {
            bannerImages[i] = loadImage("framefont" + i);
            i++;
        }
        panelImages = new Image[3];
        i = 0;
        while (i < panelImages.length) {
            panelImages[i] = loadImage("sayFrame" + i);
            i++;
        }
        i = 0;
        while (i < buffer.length) {
            buffer[i] = 0;
            i++;
        }
        bigFrames = new Image[2];
        i = 0;
        while (i < 2) {
            bigFrames[i] = loadImage("bigframe" + (i + 1));
            i++;
        }
        // translucent white ARGB pixels (0xDFFFFFFF)
        panelPixels = new int[200 * 240];
        i = 0;
        while (i < panelPixels.length) {
            panelPixels[i] = -536870913;
            i++;
        }
    }

    /**
     * Installs a script and restarts it at row 0. Nothing runs until a caller invokes runScript.
     */
    private void setOptionTable(String[][] table) {
        this.script = table;
        scriptLine = 0;
        optionScroll = 0;
    }

    // Loads the resources and resets the state of the given screen.
    final void enterScreen(byte newScreenId) {

        switch (newScreenId) {
            case 1:
                // Entering the main menu releases the table images, so initDone is false and the
                // next game reloads them.
                releaseImages();

                dongxiSprite = loadSprite("dongxi",
                        new String[] { "dongxi" });

                // logoSprites is null whenever screen 1 was unloaded, so the full set loads. Only
                // a return that skipped unloading keeps the old sprites, and then only
                // dongxiSprite is reloaded.
                if (logoSprites == null) {
                    logoSprites = new Sprite[2];
                    logoSprites[0] = loadSprite("logo_hlmNEW",
                            new String[] { "logonew" });

                    logoSprites[1] = loadSprite("start_12jc", new String[] { "start_12jc" });
                    screenBackground = loadImage("musicImg0");
                    backdrop = loadImage("menuMain");
                    footerImages = new Image[1];
                    footerImages[0] = loadImage("menuBack");
                    dialogState = 0;
                    frameCounter = 0;
                    // Staged progress is read here, so main-menu entry 0 sees the stored mode.
                    readState();
                    return;
                }
                break;

            case 2:
                releaseImages();

                // Any previous player is closed before the menu music is created, and it plays
                // only when sound is on.
                if (menuMusic != null) {
                    menuMusic.close();
                    menuMusic = null;
                }

                initialized = true;
                menuMusic = new MidiPlayer("/menu.mid", -1, 0);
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

                // randomBits(50, 270): Java takes an int shift distance modulo 32, so the shift of
                // 51 acts as 19. nextInt >>> 19 lies in 0 to 8191, and modulo 270 gives a height
                // from 0 to 269.
                cloudX = randomBits(50, 270);

                screenBackground = loadImage("cloud");

                // Index i of cloudPosA and cloudPosB belongs to stage 6 - i, so stage 1 (seat 0)
                // uses index 6 at 30, 270.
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

                // The scripted run loads its own map overlays and restarts dialogScript, except
                // when coming back from screen 100 or during event 22. switchScreen sets
                // currentScreen after this call, so the test still sees the screen being left.
                if (gameMode == 2) {
                    flowerFrames = new Image[3];
                    flowerFrames[0] = loadImage("strJC");
                    flowerFrames[1] = loadImage("openKey");

                    flowerFrames[2] = loadImage("houseName");
                    if (currentScreen != 100 && !bonusActive) {
                        setOptionTable(MahjongDialogs.dialogScript);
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

                // Staged mode: the progress store is reloaded, mode 2 rebuilds the twelve-role
                // deck, and the map cursor follows the stage.
                if (gameMode == 0) {
                    readState();
                    if (mode == 2) {
                        roleDeck = new int[12];

                        deckSize = 12;
                        for (int i = 0; i < 12; i++) {
                            roleDeck[i] = i;
                        }
                    }
                    seat = (byte) (mode - 1);
                    return;
                }
                if (gameMode == 1) {
                    seat = 0;
                    // Free mode offers at most seven stages on the map.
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
                screenBackground = loadImage("helpBack");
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
                cursor = 0;
                shopPage = 0;

                dialogState = 1;
                scrollTop = 0;
                return;

            case 8:
                if (menuMusic != null) {
                    menuMusic.close();
                    menuMusic = null;
                }

                initialized = false;
                if (gameMode == 0) {
                    // A new stage: round index 0, a random dealer seat from the absolute value of
                    // nextInt modulo 4 plus 1, and new opponents from shuffleDeck.
                    if (dealIndex == 0) {
                        midlet.roundIndex = 0;
                        midlet.dealerSeat = Math.abs(random.nextInt()) %
                                           4 + 1;
                        shuffleDeck();
                    }
                } else if (gameMode == 1) {
                    // Both pickedRoles and opponentRoles need at least three entries.
                    for (int i = 0; i < 3; i++) {
                        opponentRoles[i] = pickedRoles[i];
                    }
                }

                // Table images load and lay out once; releaseImages clears initDone so a later
                // visit loads them again.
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
                // Every opponent starts on its base animation, offset 0.
                for (int i = 0; i < 3; i++) {
                    bubbleCooldowns[i] = 0;
                }
                return;

            case 12:
                if (cardDownImages == null) {
                    // The strip of flat tiles is cut by drawing it into a 15 by 20 image shifted
                    // left by 15 * i, top-left anchored (20). Example: kind 3 is drawn at x -45,
                    // so the image holds strip columns 45 to 59.
                    cardDownImages = new Image[34];

                    // Cut the strip of face-down tiles into 15x20 images
                    Image downStrip = loadImage("down");
                    for (int i = 0; i < 34; i++) {

                        cardDownImages[i] = Image.createImage(15, 20);

                        Graphics graphics = cardDownImages[i].getGraphics();

                        graphics.drawImage(downStrip, i * -15, 0, 20);
                    }
                }

                helpTitleImgs = new Image[2];
                for (int i = 0; i < helpTitleImgs.length; i++) {
                    helpTitleImgs[i] = loadImage("helpTitle" + i);
                }

                screenBackground = loadImage("helpBack");
                helpPage = 0;

                return;

            case 13:
                screenBackground = loadImage("helpBack");
                aboutImage = loadImage("imgAbout");
                return;

            case 14:
                screenBackground = loadImage("helpBack");
                setImg = loadImage("imgSet");
                return;

            case 15:
                messageShown = false;
                initFallingEffects();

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
                // Each fan entry adds its score to taiLength and yields one name and one text
                // line, such as 8番 for a score of 8.
                String[] names = new String[eventQueue.size()];
                String[] texts = new String[eventQueue.size()];
                for (int i = 0; i < names.length; i++) {
                    Hashtable entry = (Hashtable) eventQueue.elementAt(i);
                    int score = ((Integer) entry.get("score")).intValue();
                    taiLength += score;
                    names[i] = (String) entry.get("name");
                    texts[i] = String.valueOf(score) + "番";
                }
                eventQueue = null;
                new StringBuffer("总计").append(taiLength).append("番").toString();
                fanNames = names;
                fanTexts = texts;
                resultPage = 0;

                // Only in game mode 1, with bonus below 12 and active set, are hand entries whose
                // id appears in GameData.unlockedIds flagged in patternsDone. A non-numeric id throws
                // NumberFormatException.
                if (gameMode == 1 && bonus < 12 && active) {
                    for (int i = 0; i < pickedRoles.length; i++) {
                        for (int k = 0; k < MahjongScorer.fanCodes.size(); k++) {
                            int item = Integer.parseInt((String) MahjongScorer.fanCodes.elementAt(
                                    k));
                            if (pickedRoles[i] == item) {
                                patternsDone[i] = 1;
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
                pauseMenuImages = new Image[4];
                for (int i = 0; i < pauseMenuImages.length; i++) {
                    pauseMenuImages[i] = loadImage("frame" + (i + 1));
                }
                return;

            case 29:
                releaseImages();

                screenBackground = loadImage("winBack");
                initEffects();

                buttonPanels = new Sprite[3];
                for (int i = 0; i < buttonPanels.length; i++) {
                    buttonPanels[i] = loadSprite("texiao" + (i + 7),
                            new String[] { "texiao" + (i + 7) });

                }
                setOptionTable(MahjongDialogs.endingScript);

                runScript();
                break;

            case 31:

                screenBackground = loadImage("musicImg0");

                logoSprites = new Sprite[2];
                logoSprites[0] = loadSprite("logo_hlmNEW",
                        new String[] { "logonew" });

                logoSprites[1] = loadSprite("start_12jc", new String[] { "start_12jc" });
                screenBackground = loadImage("musicImg0");
                backdrop = loadImage("menuMain");
                footerImages = new Image[1];
                footerImages[0] = loadImage("menuBack");
                dialogState = 0;
                frameCounter = 0;
                readState();
                return;

            case 44:
                // The logo images are static and loaded only while null, so repeat visits reuse
                // them. logoPieces must already be allocated, since its length sets how many
                // files are read.
                if (logoBackground == null) {
                    logoBackground = loadImageFromPath(
                            "/logo/bg.png");
                }
                logoStep = 0;

                for (int i = 0; i < logoPieces.length; i++) {
                    if (logoPieces[i] == null) {
                        logoPieces[i] = loadImageFromPath(
                                "/logo/logo" + i + ".png");
                    }
                }
                if (logoPiece51 == null) {
                    logoPiece51 = loadImageFromPath(
                            "/logo/logo51.png");
                }

                if (logoPiece52 == null) {
                    logoPiece52 = loadImageFromPath(
                            "/logo/logo52.png");
                }

                // These positions are doubled from a base layout: 48, 120 and 190, and iconBaseY
                // becomes 80. logoColumnX must already hold at least three slots.
                logoColumnX[0] = 24 * 2;
                logoColumnX[1] = 60 * 2;
                logoColumnX[2] = 95 * 2;
                iconBaseY = 40 * 2;

                animating = true;

                return;

            case 55:
                if (background == null) {
                    try {
                        // The sound prompt image loads once and is kept across visits.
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
                // Loading starts here; run creates the LoadTask on the next frame and waits for
                // loading to turn false.
                loading = true;
                loadSprite("logo_hlmNEW",
                        new String[] { "logonew" });

                loadingImages = new Image[2];
                for (int i = 0; i < loadingImages.length; i++) {
                    loadingImages[i] = loadImage("load" + (i + 1));
                }
                frameCounter = 0;
                return;

            case 57:
                screenBackground = loadImage("helpBack");
                menuImages = new Image[4];
                menuImages[0] = loadImage("userItem0");
                menuImages[1] = loadImage("userItem1");

                menuImages[2] = loadImage("shopImg4");
                menuImages[3] = loadImage("shopImg2");
                dialogState = 1;
                cursor = 0;
                return;

            case 60:
                // A dark layer at alpha 0x50, 80 of 255, covering the whole table.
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
                targetSeat = 1;
                return;

            case 63:
                cachedImage = loadImage("point");

                pixelBuffer = new int[240 * 320];
                for (int i = 0; i < pixelBuffer.length; i++) {
                    pixelBuffer[i] = 0x50000000;
                }

                targetSeat = 1;
                dialogState = 2;
                selectedCol = 0;
                cursorIndex = 0;
                return;

            case 64:
                cachedImage = loadImage("point");
                targetSeat = 1;
                return;

            case 71:
                screenBackground = loadImage("helpBack");
                menuImages = new Image[5];
                menuImages[0] = loadImage("userItem0");
                menuImages[1] = loadImage("userItem1");

                menuImages[2] = loadImage("shopImg4");
                menuImages[3] = loadImage("shopImg2");

                menuImages[4] = loadImage("shopImg5");
                dialogState = 1;
                cursor = 0;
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
                // A new free game: role images, all picks cleared, 5000 points for each of the
                // four seats and a random dealer seat.
                selectImages = new Image[11];
                for (int i = 0; i < selectImages.length; i++) {
                    selectImages[i] = loadImage("csRole" + i);
                }

                dotImages = new Image[2];
                for (int i = 0; i < dotImages.length; i++) {
                    dotImages[i] = loadImage("mold" + i);
                }

                flowerFrames = new Image[1];
                flowerFrames[0] = loadImage("chooseQD");
                screenBackground = loadImage("helpBack");
                arrowImg = loadImage("arrowLR");
                pickCount = 0;
                roleIndex = 0;
                midlet.round = 0;
                midlet.roundIndex = 0;
                midlet.dealerSeat = Math.abs(random.nextInt()) %
                                   4 + 1;
                for (int i = 0; i < 4; i++) {
                    midlet.scores[i] = 5000;
                }

                // The panel shows the role under the cursor and is reloaded on every cursor move.
                menuPanel = loadSprite(MahjongDialogs.characterCodes[roleIndex],
                                       MahjongDialogs.characterCodeGroups[roleIndex]);

                for (int i = 0; i < rolePicked.length; i++) {
                    rolePicked[i] = 0;
                }
                for (int i = 0; i < 3; i++) {
                    pickedRoles[i] = 0;
                    patternsDone[i] = 0;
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
                screenBackground = loadImage("helpBack");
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
                screenBackground = loadImage("helpBack");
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
                // The scripted run plays against fixed roles 11, 2 and 3, with seat 1 dealing.
                opponentRoles[0] = 11;
                opponentRoles[1] = 2;
                opponentRoles[2] = 3;
                if (!initDone) {
                    loadImages();
                    initLayout();
                    initDone = true;
                }

                fapaiSprite = loadSprite("fapai",
                        new String[] { "fapai" });

                setOptionTable(MahjongDialogs.stageScript);
                midlet.dealerSeat = 1;
                return;

            default:
                break;
        }
    }

    /**
     * Unloads the current screen unless bonusActive is set, records it as menuCommand, enters the
     * new one and only then sets currentScreen, so enterScreen still sees the old id. frameCounter
     * restarts so each screen's timers begin at 0.
     */
    private void switchScreen(byte newScreen) {
        if (!bonusActive) {

            unloadScreen(currentScreen);

            // Garbage collection is requested right after the old screen's references are dropped,
            // before enterScreen loads new images.
            System.gc();

        }

        menuCommand = currentScreen;
        enterScreen(newScreen);

        currentScreen = newScreen;

        frameCounter = 0;

    }

    // Releases the resources loaded for the given screen.
    private void unloadScreen(byte screenId) {
        switch (screenId) {
            case 1:
                dongxiSprite = null;
                logoSprites = null;
                screenBackground = null;
                backdrop = null;
                footerImages = null;
                return;

            case 2:
                flowerFrames = null;
                dialogText = null;
                markerImages = null;
                cloudPosA = cloudPosB = null;
                mapPackImg = null;
                screenBackground = null;
                birdSprites = null;
                lockImgs = null;
                return;

            case 4:
                fapaiSprite = null;
                return;

            case 6:
                screenBackground = null;
                dealerMark = null;
                arrowImg = null;
                flowerImages = null;
                flowerFrames = null;
                return;

            case 12:
                helpTitleImgs = null;
                screenBackground = null;
                return;

            case 13:
                screenBackground = null;
                aboutImage = null;
                return;

            case 14:
                screenBackground = null;
                setImg = null;

                return;

            case 15:
                numberImages = null;
                flowerFrames = null;
                liujvSprite = null;
                effectX = effectY = effectSpeed = effectState = effectFrames = null;
                effectSprite = null;
                return;

            case 17:
                boardImage = null;
                return;

            case 19:
                pauseMenuImages = null;
                return;

            case 29:

                screenBackground = null;
                buttonPanels = null;
                break;

            case 55:
                return;

            case 56:
                loadingImages = null;
                return;

            case 57:
                menuImages = null;
                screenBackground = null;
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
                screenBackground = null;
                menuImages = null;
                return;

            case 79:
                flowerFrames = null;
                return;

            case 80:
                selectImages = null;
                dotImages = null;
                screenBackground = null;
                flowerFrames = null;
                arrowImg = null;

                menuPanel = null;

                return;

            case 81:
                chipImage = null;
                flowerFrames = null;
                return;

            case 97:
                screenBackground = null;
                coverImage = null;
                return;

            case 99:
                screenBackground = null;
                arrowImage = null;
                return;

            default:
                break;
        }

    }

    /**
     * Loads /img/<name>.png. On failure the exception is printed and null is returned instead of
     * thrown.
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
     * Loads /action/<name>.a through Sprite.load with the given frame names.
     */
    private static Sprite loadSprite(String name, String[] frames) {

        return Sprite.load("/action/" + name + ".a", frames);

    }

    /**
     * Game loop. Each pass handles at most one pending key by screen, runs the per-frame logic of
     * the current screen, repaints and sleeps out the rest of a 100 ms frame. An exception ends
     * only the current pass: the outer loop catches it and starts the next.
     */
    public final void run() {
        // 每帧目标时长（毫秒）
        long frameDelay = 100L;
        while (true) {
            try {
                while (true) {
                    // Frame start; after the repaint it becomes the frame's duration. Example: 30
                    // ms of work leaves a 70 ms sleep, and a frame over 100 ms is not slept at
                    // all.
                    lastTime = System.currentTimeMillis();
                    if (forceRedraw) {
                        forceRedraw = false;
                    }
                    // 处理按键
                    if (keyPending) {
                        // Codes 48 to 57 are the Canvas KEY_NUM constants, 35 is # and 42 is *.
                        // The small codes are absolute values of negative device codes, which the
                        // handlers treat as 1 up, 2 down, 3 left, 4 right, 5 select, and 6 and 7
                        // as confirm and back.
                        int key = keyCode;
                        MahjongCanvas canvas = this;
                        // The labelled switch lets a handler write break screen to skip the rest
                        // of this screen's handling; keyPending is still cleared afterwards.
                        screen: switch (currentScreen) {
                            case 1:
                                switch (canvas.dialogState) {
                                    case 0:
                                        switch (key) {
                                            case 3:
                                            case 52:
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
                                                // Every choice on the main menu records screen 1 as
                                                // the return point.
                                                menuCommand = 1;
                                                switch (menuPos) {
                                                    case 0:
                                                        // Entry 0: the scripted run on the first game,
                                                        // otherwise the staged mode, which only shows the
                                                        // completed dialog once every stage is done.
                                                        if (canvas.firstGame == 0) {
                                                            canvas.gameMode = 2;
                                                        } else {
                                                            canvas.gameMode = 0;
                                                            if (canvas.mode > 7) {
                                                                canvas.dialogState = 1;
                                                                // This break leaves the entry switch, so no screen
                                                                // change happens.
                                                                break;
                                                            }
                                                        }
                                                        canvas.nextState = 2;
                                                        canvas.switchScreen((byte) 56);
                                                        break;
                                                    case 1:
                                                        canvas.gameMode = 1;
                                                        canvas.switchScreen((byte) 99);
                                                        break;
                                                    case 2:
                                                        // Entries 2 to 6 open screen 111, settings 14, help
                                                        // 12, about 13 and exit 18.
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
                                // While the result box is up, select steps through it: unlock
                                // names, then a one-line text, then the box closes. After the last
                                // stage it goes to ending screen 29 instead.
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
                                                // The text is mode - 1 followed by a fixed suffix,
                                                // split into lines of ten.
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
                                        // Left and right move the stage cursor only in free mode,
                                        // wrapping within 0 to mode - 1.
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
                                        if (canvas.gameMode == 2) {
                                            if (canvas.dialogType != 10) {
                                                canvas.runScript();
                                            }
                                            break;
                                        }
                                        if (canvas.gameMode == 0) {
                                            // In stage 7 the first select loads the final-round
                                            // script once; from then on select steps that script
                                            // instead of starting the deal.
                                            if (canvas.mode == 7 && !canvas.closed) {
                                                canvas.closed = true;
                                                canvas.setOptionTable(MahjongDialogs.finalRoundScript);
                                            }
                                            if (canvas.closed) {
                                                canvas.runScript();
                                                break;
                                            }
                                            // Otherwise select loads the deal prompt, screen 8,
                                            // through the loading screen.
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
                                            // In the scripted run, dialog type 10 is a yes or no
                                            // prompt: key 6 starts the table script on screen 100,
                                            // and key 7 skips a row and continues.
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
                                        if (canvas.gameMode != 2) {
                                            // Outside the scripted run the right soft key returns
                                            // to the main menu.
                                            canvas.switchScreen((byte) 1);
                                            break;
                                        }
                                        if (canvas.dialogType == 10) {
                                            canvas.scriptLine++;
                                            canvas.runScript();
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 3:
                                // Screen 3: key 6 starts the scripted table, key 7 starts stage 1
                                // of the staged mode.
                                switch (key) {
                                    case 6:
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
                                        // Leaving pause restores the saved screen without
                                        // reloading it, and resumes music only when sound is on
                                        // and menu music is the current player.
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
                                        // Key 6 cycles the four help pages, 0 to 3.
                                        canvas.helpPage++;
                                        if (canvas.helpPage > 3) {
                                            canvas.helpPage = 0;
                                        }
                                        break;
                                    case 7:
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
                                        // Every arrow and select key toggles sound; the music is
                                        // started or stopped at once only when settings were
                                        // opened from the main menu.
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
                                canvas.handleScoreStep(key);
                                break;
                            case 17:
                                if (canvas.gameMode == 2) {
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
                                            canvas.moreImages[0] = null;
                                            canvas.moreImages[1] = null;
                                            break screen;
                                        }
                                        // A second key 6 shuts down and then reaches exitApp
                                        // below, as does key 7 once the first confirm was given.
                                        MahjongMidlet.shutdown();
                                        break;
                                    case 7:
                                        if (!canvas.exitConfirmed) {
                                            canvas.switchScreen(menuCommand);
                                            canvas.moreImages[0] = null;
                                            canvas.moreImages[1] = null;
                                            break screen;
                                        }
                                        break;
                                    default:
                                        break screen;
                                }
                                MahjongMidlet.exitApp();
                                break;
                            case 19:
                                switch (key) {
                                    case 1:
                                    case 50:
                                        // pauseCursor serves as the cursor of a four-entry list, 0
                                        // to 3. It moves on codes 1 and 2 and on KEY_NUM2 and
                                        // KEY_NUM8.
                                        canvas.pauseCursor--;
                                        if (canvas.pauseCursor < 0) {
                                            canvas.pauseCursor = 3;
                                        }
                                        break;
                                    case 2:
                                    case 56:
                                        canvas.pauseCursor++;
                                        if (canvas.pauseCursor > 3) {
                                            canvas.pauseCursor = 0;
                                        }
                                        break;
                                    case 5:
                                    case 6:
                                    case 53:
                                        if (canvas.gameMode == 2) {
                                            // Settings and help opened from here come back to the
                                            // table screen of the current mode.
                                            menuCommand = 100;
                                        } else {
                                            menuCommand = 11;
                                        }
                                        switch (canvas.pauseCursor) {
                                            case 0:
                                                // The scripted run goes back to screen 100 by
                                                // unloading only the pause images and setting the
                                                // id, which keeps the table loaded.
                                                if (canvas.gameMode == 2) {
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
                                                // Entry 3 opens screen 110, which asks before
                                                // returning to the main menu.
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
                                        canvas.midiPending = true;
                                        canvas.initialized = true;
                                        canvas.switchScreen((byte) 44);
                                        canvas.menuMusic = new MidiPlayer("/logo/sound1.mid", 1, 0);
                                        canvas.refreshPanel();
                                        canvas.buttonImgsCombined[0] = null;
                                        canvas.buttonImgsCombined[1] = null;
                                        break;
                                    case 7:
                                        canvas.soundEnabled = false;
                                        canvas.midiPending = false;
                                        canvas.initialized = true;
                                        canvas.buttonImgsCombined[0] = null;
                                        canvas.buttonImgsCombined[1] = null;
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
                                            // Up subtracts one row of 12. From row 0 it wraps by
                                            // 36 to row 2, and columns 10 and 11 then drop back to
                                            // row 1. Example: kind 10 gives -2, then 34, then 22.
                                            canvas.cursorIndex -= 12;
                                            if (canvas.cursorIndex < 0) {
                                                canvas.cursorIndex += 36;
                                                // Columns 10 and 11 have no third row; they land on the second.
                                                if (canvas.cursorIndex > 33) {
                                                    canvas.cursorIndex -= 12;
                                                }
                                            }
                                        }
                                        break;
                                    case 2:
                                    case 56:
                                        if (canvas.dialogState == 1) {
                                            // Down adds one row. Past kind 33 it wraps to row 0 of
                                            // the same column. Example: 22 + 12 is 34, minus 36 is
                                            // -2, plus 12 gives 10.
                                            canvas.cursorIndex += 12;
                                            if (canvas.cursorIndex > 33) {
                                                canvas.cursorIndex -= 36;
                                                // From the second row of columns 10 and 11 down wraps to the first.
                                                if (canvas.cursorIndex < 0) {
                                                    canvas.cursorIndex += 12;
                                                }
                                            }
                                        }
                                        break;
                                    case 3:
                                    case 52:
                                        if (canvas.dialogState == 1) {
                                            // Left and right in dialog state 1 walk the 34 kinds,
                                            // 0 to 33. In state 0 they walk the hand, 0 to
                                            // meldView.tiles.size() - 1.
                                            canvas.cursorIndex--;
                                            if (canvas.cursorIndex < 0) {
                                                canvas.cursorIndex = 33;
                                            }
                                            break;
                                        }
                                        canvas.cursorIndex--;
                                        if (canvas.cursorIndex < 0) {
                                            canvas.cursorIndex = canvas.meldView.handTiles.size() - 1;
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
                                        if (canvas.cursorIndex > canvas.meldView.handTiles.size() - 1) {
                                            canvas.cursorIndex = 0;
                                        }
                                        break;
                                    case 5:
                                    case 6:
                                    case 53:
                                        if (canvas.dialogState == 0) {
                                            // The chosen kind becomes a new Tile built from kind *
                                            // 4 + 1 (kind 5 gives 21), and swapTiles puts its
                                            // values into the selected hand tile.
                                            Tile handTile = (Tile) canvas.meldView.handTiles.elementAt(canvas.cursorIndex);
                                            swapTiles(new Tile((canvas.selectedCol << 2) + 1), handTile);
                                            canvas.buffer[0] = 1;
                                            // The stock of item 0 drops by one and buffer[0]
                                            // blocks a second use this round.
                                            ScoringTables.counts[0]--;
                                            // handState 4, an effect sprite and effectPlaying together
                                            // start the use effect. Every item screen sets all
                                            // three before leaving.
                                            canvas.handState = 4;
                                            canvas.effect = loadSprite("dj_tthr", new String[] { "dj_tthr" });
                                            canvas.effectPlaying = true;
                                            if (canvas.gameMode == 2) {
                                                canvas.scriptLine++;
                                                canvas.runScript();
                                                canvas.unloadScreen((byte) 60);
                                                currentScreen = 100;
                                                break;
                                            }
                                            canvas.switchScreen((byte) 11);
                                            break;
                                        }
                                        // Select in state 1 keeps the kind in selectedCol and
                                        // moves to state 0, where the cursor walks the player's
                                        // hand from 0.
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
                                        // Back from the hand step returns to the kind grid instead
                                        // of leaving the screen.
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
                                            canvas.cursorIndex = canvas.meldView.handTiles.size() - 1;
                                        }
                                        break;
                                    case 4:
                                    case 54:
                                        canvas.cursorIndex++;
                                        if (canvas.cursorIndex > canvas.meldView.handTiles.size() - 1) {
                                            canvas.cursorIndex = 0;
                                        }
                                        break;
                                    case 5:
                                    case 6:
                                    case 53: {
                                        // Item 1 replaces the chosen hand tile with a random kind
                                        // from 0 to 33.
                                        int randomKind = randomBelow(34);
                                        Tile handTile = (Tile) canvas.meldView.handTiles.elementAt(canvas.cursorIndex);
                                        swapTiles(new Tile((randomKind << 2) + 1), handTile);
                                        canvas.buffer[1] = 1;
                                        ScoringTables.counts[1]--;
                                        canvas.handState = 4;
                                        canvas.effect = loadSprite("dj_yhjm", new String[] { "dj_yhjm" });
                                        canvas.effectPlaying = true;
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
                                        // Until a hand is revealed, which is while buffer[3] is 0,
                                        // left and right choose the opponent.
                                        if (canvas.buffer[3] == 0) {
                                            canvas.targetSeat--;
                                            if (canvas.targetSeat < 1) {
                                                canvas.targetSeat = 3;
                                            }
                                        }
                                        break;
                                    case 4:
                                    case 54:
                                        if (canvas.buffer[3] == 0) {
                                            canvas.targetSeat++;
                                            if (canvas.targetSeat > 3) {
                                                canvas.targetSeat = 1;
                                            }
                                        }
                                        break;
                                    case 5:
                                    case 6:
                                    case 53:
                                        // The first select reveals the chosen hand and spends item
                                        // 3; the second plays the effect and leaves. Back after a
                                        // reveal also plays the effect.
                                        if (canvas.buffer[3] == 0) {
                                            canvas.buffer[3] = 1;
                                            ScoringTables.counts[3]--;
                                            break;
                                        }
                                        canvas.handState = 4;
                                        canvas.effect = loadSprite("dj_hyjj", new String[] { "dj_hyjj" });
                                        canvas.effectPlaying = true;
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
                                            canvas.effectPlaying = true;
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
                                        // Screen 63 has three steps: 2 chooses an opponent, 1 one
                                        // of the player's tiles, 0 one of that opponent's tiles.
                                        // Left and right move within the current step.
                                        if (canvas.dialogState == 2) {
                                            canvas.targetSeat--;
                                            if (canvas.targetSeat < 1) {
                                                canvas.targetSeat = 3;
                                            }
                                            break;
                                        }
                                        if (canvas.dialogState == 1) {
                                            canvas.cursorIndex--;
                                            if (canvas.cursorIndex < 0) {
                                                canvas.cursorIndex = canvas.meldView.handTiles.size() - 1;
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
                                            canvas.targetSeat++;
                                            if (canvas.targetSeat > 3) {
                                                canvas.targetSeat = 1;
                                            }
                                            break;
                                        }
                                        if (canvas.dialogState == 1) {
                                            canvas.cursorIndex++;
                                            if (canvas.cursorIndex > canvas.meldView.handTiles.size() - 1) {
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
                                            // Select in step 0 swaps the values of the opponent's
                                            // tile at cursorIndex and the player's tile at
                                            // selectedCol, and spends item 4.
                                            Tile handTile = (Tile) canvas.meldView.handTiles.elementAt(canvas.selectedCol);
                                            swapTiles((Tile) canvas.pieceList.elementAt(canvas.cursorIndex), handTile);
                                            canvas.buffer[4] = 1;
                                            ScoringTables.counts[4]--;
                                            canvas.handState = 4;
                                            canvas.effect = loadSprite("dj_ssqy", new String[] { "dj_ssqy" });
                                            canvas.effectPlaying = true;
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
                                            // pieceList refers to the opponent's own hand vector,
                                            // so the later swap changes that hand.
                                            canvas.pieceList = canvas.midlet.game.hands[canvas.targetSeat];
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
                                        // Back from step 0 or 1 goes up one step; back from step 2
                                        // leaves the screen.
                                        canvas.dialogState++;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 64:
                                canvas.handleSwapKey(key);
                                break;
                            case 71:
                                canvas.handleCharacterKey(key);
                                break;
                            case 73:
                                switch (key) {
                                    case 5:
                                    case 53:
                                        // Closing the message clears both lines and sets the saved
                                        // screen directly; that screen was never unloaded.
                                        canvas.messageLines[0] = "";
                                        canvas.messageLines[1] = "";
                                        canvas.messageShown = true;
                                        currentScreen = messageReturnState;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 79:
                                canvas.handleGameKey(key);
                                break;
                            case 80:
                                switch (canvas.dialogState) {
                                    case 0:
                                        switch (key) {
                                            case 3:
                                            case 52:
                                                // There are twelve roles, 0 to 11, matching the 12
                                                // entries of unlockedRoles. The panel sprite is reloaded
                                                // on every move.
                                                canvas.roleIndex--;
                                                if (canvas.roleIndex < 0) {
                                                    canvas.roleIndex = 11;
                                                }
                                                canvas.menuPanel = loadSprite(MahjongDialogs.characterCodes[canvas.roleIndex],
                                                        MahjongDialogs.characterCodeGroups[canvas.roleIndex]);
                                                break;
                                            case 4:
                                            case 54:
                                                canvas.roleIndex++;
                                                if (canvas.roleIndex > 11) {
                                                    canvas.roleIndex = 0;
                                                }
                                                canvas.menuPanel = loadSprite(MahjongDialogs.characterCodes[canvas.roleIndex],
                                                        MahjongDialogs.characterCodeGroups[canvas.roleIndex]);
                                                break;
                                            case 5:
                                            case 6:
                                            case 53:
                                                // Checks run in this order: role not unlocked in
                                                // unlockedRoles, role marked in freeModeCleared while bonus is below
                                                // 12, role already picked. Each failure shows a
                                                // two-line message on screen 73, which returns here
                                                // through messageState 80.
                                                if (canvas.unlockedRoles[canvas.roleIndex] == 0) {
                                                    canvas.messageShown = false;
                                                    canvas.messageLines[0] = "\u60A8\u8FD8\u6CA1\u6709\u89E3\u9501\u4EBA\u7269";
                                                    canvas.messageLines[1] = "\u4E0D\u80FD\u8FDB\u884C\u81EA\u7531\u6A21\u5F0F";
                                                    messageReturnState = 80;
                                                    canvas.repaintNow();
                                                    currentScreen = 73;
                                                    break screen;
                                                }
                                                if (canvas.freeModeCleared[canvas.roleIndex] == 1 && canvas.bonus < 12) {
                                                    canvas.messageShown = false;
                                                    canvas.messageLines[0] = "\u81EA\u7531\u6A21\u5F0F\u672A\u5B8C\u6210";
                                                    canvas.messageLines[1] = "\u8BF7\u9009\u62E9\u5176\u4ED6\u89D2\u8272";
                                                    messageReturnState = 80;
                                                    canvas.repaintNow();
                                                    currentScreen = 73;
                                                    break screen;
                                                }
                                                // rolePicked marks picked roles, and pickedRoles keeps
                                                // them in pick order. The third pick moves to dialog
                                                // state 1.
                                                if (canvas.rolePicked[canvas.roleIndex] == 0) {
                                                    canvas.pickCount++;
                                                    canvas.rolePicked[canvas.roleIndex] = 1;
                                                    canvas.pickedRoles[canvas.pickCount - 1] = canvas.roleIndex;
                                                    if (canvas.pickCount == 3) {
                                                        canvas.dialogState = 1;
                                                    }
                                                    break;
                                                }
                                                canvas.messageShown = false;
                                                canvas.messageLines[0] = "\u60A8\u5DF2\u9009\u62E9\u8BE5\u4EBA\u7269";
                                                canvas.messageLines[1] = "\u8BF7\u7EE7\u7EED\u9009\u62E9\u5176\u4ED6\u4EBA\u7269";
                                                messageReturnState = 80;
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
                                // 1. Key 7 pressed in state 0 also acts here; key 6 starts the
                                // game only in state 1, after the third pick.
                                switch (key) {
                                    case 6:
                                        if (canvas.dialogState != 1) {
                                            break;
                                        }
                                        // Role 9 always ends up in the middle slot, the same rule
                                        // shuffleDeck applies. Example: picks 9, 3, 5 become 3, 9,
                                        // 5.
                                        if (canvas.pickedRoles[0] == 9) {
                                            byte swap = canvas.pickedRoles[0];
                                            canvas.pickedRoles[0] = canvas.pickedRoles[1];
                                            canvas.pickedRoles[1] = swap;
                                        } else if (canvas.pickedRoles[2] == 9) {
                                            byte swap = canvas.pickedRoles[2];
                                            canvas.pickedRoles[2] = canvas.pickedRoles[1];
                                            canvas.pickedRoles[1] = swap;
                                        }
                                        canvas.nextState = 2;
                                        canvas.switchScreen((byte) 56);
                                        break;
                                    case 7:
                                        canvas.dialogState = 0;
                                        // Back clears all three picks and their rolePicked marks.
                                        for (int slot = 0; slot < 3; slot++) {
                                            canvas.pickCount = 0;
                                            canvas.rolePicked[canvas.pickedRoles[slot]] = 0;
                                            canvas.pickedRoles[slot] = 0;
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
                                        // Code 2 goes to screen 11 and starts the table thread.
                                        if (canvas.actionCode == 0) {
                                            canvas.switchScreen((byte) 11);
                                            break;
                                        }
                                        if (canvas.actionCode == 1) {
                                            if (canvas.won) {
                                                canvas.splitLines(MahjongDialogs.clearMessage);
                                            } else {
                                                canvas.splitLines(MahjongDialogs.failMessage);
                                            }
                                            canvas.actionCode = 0;
                                            canvas.switchScreen((byte) 79);
                                            break;
                                        }
                                        if (canvas.actionCode == 2) {
                                            canvas.switchScreen((byte) 11);
                                            // The table thread starts only now, once the goal
                                            // screen has been confirmed.
                                            canvas.midlet.game.startThread();
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 97:
                                switch (key) {
                                    case 6:
                                        // Key 6 pages by scrollCount and wraps at the end: with 20
                                        // lines and 7 per page the starts are 0, 7 and 14, and
                                        // from 14, 21 is past the end, so it returns to 0.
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
                                // Screen 100 routes keys by the keyState the script set last; any
                                // other value makes select continue the script.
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
                                        // Key 35 is #, the Canvas KEY_POUND code.
                                        case 35:
                                            canvas.scriptLine++;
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
                                            canvas.scriptLine++;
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
                                        MahjongMidlet.shutdown();
                                        MahjongMidlet.exitApp();
                                        break;
                                    case 7:
                                        canvas.switchScreen(menuCommand);
                                        canvas.moreImages[0] = null;
                                        canvas.moreImages[1] = null;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                        keyPending = false;
                    }

                    // 每帧逻辑更新
                    frameCounter++;
                    MahjongCanvas canvas = this;
                    switch (currentScreen) {
                        case 2:
                            // The second bird moves 2 pixels a frame and starts again at a new
                            // height after x 270; the centre image drifts one pixel down and right
                            // each frame.
                            canvas.pointsEast += 2;
                            canvas.centerX++;
                            canvas.centerY++;
                            canvas.portraitTick++;
                            if (canvas.pointsEast > 270) {
                                canvas.pointsEast = 0;
                                canvas.cloudX = randomBits(50, 270);
                            }
                            // Once the centre image has left the 240 by 320 screen it restarts
                            // near the top-left: x from randomBits(0, 50) is 0 to 49 and y is 0 to
                            // 29.
                            if (canvas.centerX > 240 || canvas.centerY > 320) {
                                canvas.centerX = randomBits(0, 50);
                                canvas.centerY = randomBits(0, 30);
                            }
                            break;
                        case 4:
                            // During frames 1 to 56 each seat gains one deal step per 14 frames:
                            // seat 3 at frames 4, 18, 32 and 46, seat 0 at 8, 22, 36 and 50, seat
                            // 1 two frames later, seat 2 two after that. Every counter reaches 4
                            // before frame 57.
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
                            // go to screen 11. The table thread starts here in the last two
                            // cases. In gameMode 1 it starts on select at screen 81.
                            if (canvas.gameMode == 1) {
                                canvas.actionCode = 2;
                                canvas.switchScreen((byte) 81);
                                break;
                            }
                            if (canvas.gameMode == 2) {
                                canvas.scriptLine++;
                                canvas.runScript();
                                canvas.unloadScreen((byte) 4);
                                currentScreen = 100;
                                canvas.midlet.game.startThread();
                                break;
                            }
                            canvas.switchScreen((byte) 11);
                            canvas.midlet.game.startThread();
                            break;
                        case 11:
                            canvas.updateTimers();
                            break;
                        case 15:
                            canvas.updateFallingEffects();
                            break;
                        case 29:
                            canvas.updateEffects();
                            break;
                        case 31:
                            if (canvas.bounce == 0) {
                                canvas.switchScreen((byte) 1);
                            }
                            break;
                        case 56:
                            // The LoadTask is created here on the first frame of the screen rather
                            // than in enterScreen.
                            if (canvas.loading && canvas.engine == null) {
                                canvas.engine = new LoadTask(canvas.midlet, canvas.nextState);
                            }
                            // At least six frames, about 600 ms, pass before the loading screen
                            // leaves.
                            if (!canvas.loading && canvas.frameCounter > 5) {
                                canvas.engine = null;
                                canvas.loadingImages = null;
                                if (canvas.gameMode == 2) {
                                    // The scripted run steps its script as soon as loading ends.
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
                            if (canvas.keyState == 11) {
                                canvas.updateTimers();
                            }
                            // Event 31 replays the deal steps of screen 4 under screen 100, then
                            // advances the script once 57 frames have passed.
                            if (canvas.eventId == 31) {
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
                                canvas.scriptLine++;
                                canvas.runScript();
                            }
                            break;
                        default:
                            break;
                    }
                    // repaintNow waits for paint to finish, so the duration measured below
                    // includes drawing.
                    repaintNow();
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

  /**
   * Requests a repaint and blocks until it has been serviced, so the frame is drawn from the state
   * as it stands now.
   */
  private void repaintNow() {
    repaint();
    serviceRepaints();
  }

  /**
   * Clears the offered actions 0 to 3 and returns the table to normal input mode.
   */
  private void clearSelection()
  {
    for (int i = 0; i < this.autoPlay.length - 1; i++)
      this.autoPlay[i] = false;
    this.menuState = 0;
  }

  /**
   * Per-frame table logic: the scrolling tip, idle bubbles and idle animations of the opponents,
   * the current item or action effect, and the timeout of the chat states.
   */
  private void updateTimers()
  {
    // Every 80 frames a tip starts at x 240 and moves 3 pixels a frame until fully off the left
    // edge. Example: a 120-pixel text stays (240 + 120) / 3 = 120 frames.
    if ((this.frameCounter % 80 == 0) && (!this.canHu) && (!this.handOver)){
      this.canHu = true;
      this.menuX = 240;
      this.statusText = MahjongDialogs.tipLines[randomBelow(MahjongDialogs.tipLines.length)];
    }if (this.canHu)
    {
      if (this.menuX <= -font.stringWidth(this.statusText)){
        this.canHu = false; this.statusText = null;
      } else
        this.menuX -= 3;
    }


    this.idleTicks += 1;
    // Every 100 frames while nobody is chatting, a random opponent gets bubble animation offset 5
    // and a line: from waitLines once idleTicks passes 150, otherwise from tileLines. The opponent
    // comes from the absolute value of nextInt modulo 3.
    if ((this.idleTicks>150) && (this.handState == 0) && (this.frameCounter % 100 == 0) && (!this.handOver)) {
      int i = Math.abs(random.nextInt()) % 3;
      this.bubbleSeat = i;
      this.bubbleCooldowns[i] = (5); this.handState = 6;
      this.bubbleText = MahjongDialogs.waitLines[randomBelow(MahjongDialogs.waitLines.length)];
    }
    if (this.idleTicks <= 150 && (this.frameCounter % 100 == 0) && (this.handState == 0) && (!this.handOver)) {
      int i = Math.abs(random.nextInt()) % 3;
      this.bubbleSeat = i;
      this.bubbleCooldowns[i] = (5); this.handState = 5;
      this.bubbleText = MahjongDialogs.tileLines[randomBelow(MahjongDialogs.tileLines.length)];
    }
   
    // Every 20 quiet frames one random opponent plays its idle animation once.
    if ((this.frameCounter % 20 == 0) && (this.handState == 0)) {
      this.bonusRoll = true;
      this.bonusReel = randomBelow(3);
      this.bonusTicks = 0;
    }if (this.effectPlaying)
    {
      this.effectFrame += 1;
      // The effect ends after the last frame of its first animation. A script step waiting on it
      // then runs, and when item 8 was used this round a fixed result is posted: seat 0 gains 15,
      // the others lose 5, with one entry worth 5.
      if (this.effectFrame >= this.effect.animations[0].frameCount)
      {
        this.effectFrame = 0;
        this.effectPlaying = false;
        this.effect = null;
        if (this.confirmed) {
          this.confirmed = false;
          this.scriptLine += 1;
          runScript();
        }
        if (this.buffer[8] == 1) {
          int[] deltas = new int[4];
          for (int i = 0; i < 4; i++) {
            if (i == 0) deltas[0] = 15; else {
              deltas[i] = -5;
            }
          }
          TileList entries = new TileList();
          entries.addElement(MahjongScorer.makeScoreEntry("雀神降世", 5));
          this.active = true;
          this.midlet.showResult(1, false, entries, deltas);
        }
      }
    }
    if (this.bonusRoll) {
      this.bonusTicks += 1;
      // The idle roll stops when bonusTicks equals the length of the rolling sprite's first
      // animation.
      if (this.bonusTicks == this.sprites[this.bonusReel].animations[0].frameCount)
        this.bonusRoll = false;
    }
    if (this.handState > 0)
    {
      // Chat cancels a running idle roll and restarts the chat frame count at 0.
      if (this.bonusRoll) {
        this.bonusRoll = false;
        this.bubbleElapsed = 0;
      }
      this.bubbleElapsed += 1;
      this.actionCount += 1;
      // Hand states below 5 last 45 ticks. Bubble states (5 and 6) last 20 ticks, or end at once
      // when handOver is set.
      if (this.handState < 5) {
       if (this.actionCount > 45)
        {
          this.actionCount = 0;
          this.handState = 0;
          this.bubbleElapsed = 0;
          for (int i = 0; i < 3; i++)
            this.bubbleCooldowns[i] = 0;
          // After the reaction to a winning hand, the result screen follows.
          if (this.handOver)
            switchScreen((byte)15);
        } } else {
        if ((this.actionCount > 20) || (this.handOver)) {
          this.actionCount = 0;
          this.handState = 0;
          for (int i = 0; i < 3; i++)
            this.bubbleCooldowns[i] = 0;
        }
      }
    }
  }

  /**
   * Steps selection by dir, wrapping within 0 to 3, until it lands on an offered action. At least
   * one of autoPlay[0] to [3] must be true, or the loop does not end.
   */
  private void moveSelection(int dir)
  {
    do {
      this.selection += dir;
      if (this.selection >= 4) this.selection = 0;
      if (this.selection < 0) this.selection = 3;
    }
    while (!this.autoPlay[this.selection]);
  }

  /**
   * Chooses the three opponents of a new stage from roleDeck, with a different rule for mode 2,
   * mode 7 and the other modes.
   */
  private void shuffleDeck()
  {
    int i;
    
		// Mode 2: every entry may move; each position swaps with a random position anywhere in the
		// deck.
		if(mode==2){
			for (int k = 0; k < this.deckSize; k++) {
		        int j = randomBelow(this.deckSize);
		        int swap = this.roleDeck[k];
		        this.roleDeck[k] = this.roleDeck[j];
		        this.roleDeck[j] = swap;
		      }
			if (this.roleDeck[(this.deckSize - 3)] == 9) {
		        int swap = this.roleDeck[(this.deckSize - 3)];
		        this.roleDeck[(this.deckSize - 3)] = this.roleDeck[(this.deckSize - 2)];
		        this.roleDeck[(this.deckSize - 2)] = swap;
		      } else if (this.roleDeck[(this.deckSize - 1)] == 9) {
		        int  swap = this.roleDeck[(this.deckSize - 1)];
		        this.roleDeck[(this.deckSize - 1)] = this.roleDeck[(this.deckSize - 2)];
		        this.roleDeck[(this.deckSize - 2)] = swap;
		      }
			for (int k = 0; k < 3; k++)
			      this.opponentRoles[k] = this.roleDeck[(this.deckSize - (k + 1))];
			return;
		}else if(mode==7){
	        this.opponentRoles[0] = this.roleDeck[0];//抽取第1张牌
	        this.opponentRoles[1] = 12;
	        this.opponentRoles[2] = this.roleDeck[1];

	        if (this.opponentRoles[0] == 9) {
	          i = 0;
	          int swap = this.opponentRoles[0];
	          this.opponentRoles[0] = this.opponentRoles[1];
	          this.opponentRoles[1] = swap;
	        } else if (this.opponentRoles[2] == 9) {
	          i = 0;
	          int swap = this.opponentRoles[2];
	          this.opponentRoles[2] = this.opponentRoles[1];
	          this.opponentRoles[1] = swap;
	        }
	        return;
		}
		
	 // Other modes shuffle only the first deckSize - 1 entries, so the last entry keeps its place.
	 // handleGameKey puts the top opponent of the won stage there, and it becomes opponentRoles[0]
	 // unless it is role 9.
	 for (i = 0; i < this.deckSize - 1; i++) {
		        int j = randomBelow(this.deckSize - 1);
		        int swap = this.roleDeck[i];
		        this.roleDeck[i] = this.roleDeck[j];
		        this.roleDeck[j] = swap;
		      }
		      // If value 9 lands in either of the last three slots, it is moved into slot
		      // deckSize-2. Since opponentRoles reads those slots in reverse, 9 always ends up in
		      // opponentRoles[1], the middle pick.
		      if (this.roleDeck[(this.deckSize - 3)] == 9) {
		        int  swap = this.roleDeck[(this.deckSize - 3)];
		        this.roleDeck[(this.deckSize - 3)] = this.roleDeck[(this.deckSize - 2)];
		        this.roleDeck[(this.deckSize - 2)] = swap;
		      } else if (this.roleDeck[(this.deckSize - 1)] == 9) {
		        int  swap = this.roleDeck[(this.deckSize - 1)];
		        this.roleDeck[(this.deckSize - 1)] = this.roleDeck[(this.deckSize - 2)];
		        this.roleDeck[(this.deckSize - 2)] = swap;
		      }
      
      // Opponents are read from the end, so opponentRoles[0] is roleDeck[deckSize - 1].
      for (i = 0; i < 3; i++)
      this.opponentRoles[i] = this.roleDeck[(this.deckSize - (i + 1))];
    
  }

  /**
   * Centres the text across the 240-pixel width, top-left anchored at y.
   */
  private static void drawCenteredText(Graphics g, String text, int y)
  {
    g.drawString(text, (240 - font.stringWidth(text)) / 2, y, 20);
  }

  /**
   * Places the image 2 pixels in from the bottom-left corner.
   */
  private static void drawBottomLeft(Graphics g, Image image)
  {
    g.drawImage(image, 2, 320 - image.getHeight() - 2, 0);
  }

  /**
   * Places the image 2 pixels in from the bottom-right corner.
   */
  private static void drawBottomRight(Graphics g, Image image)
  {
    g.drawImage(image, 240 - image.getWidth() - 2, 320 - image.getHeight() - 2, 0);
  }

  /**
   * Keys of the return-to-menu prompt, screen 110. Key 7 goes back. Key 6 saves a free game with
   * phase 1 so the free menu can offer to continue it, replaces the music with the menu music and
   * opens the main menu.
   */
  private void openMenu(int key)
  {
    switch (key)
    {
    case 7:
      switchScreen(menuCommand);
      break;
    case 6:
      if (gameMode == 1)
      {
        this.phase = 1;
        buildSaveData();
        try {
          writeRecord(this.saveKeyFree,1, this.recordData);
        } catch (Exception e) {
        }
      }
      if (this.menuMusic != null)
      {
        this.menuMusic.stop();
        this.menuMusic = null;
      }
      this.initialized = true;
      this.menuMusic = new MidiPlayer("/menu.mid", -1, 0);
      if (this.midiPending) this.menuMusic.play();
      switchScreen((byte) 1);
    }
  }

  /**
   * Draws the splash on black: a 110-pixel band of the title image and a logo at y 200. Both
   * images are kept in buttonImgsCombined until the sound prompt is answered, and after 20 frames
   * the sound prompt, screen 55, follows.
   */
  private void drawSplash(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		if (buttonImgsCombined[0] == null) {
			try {
				buttonImgsCombined[0] = Image.createImage("/img/musicImg0.png");
				buttonImgsCombined[1] = Image.createImage("/logo/logo2.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		g.setClip(0, 10, 240,110);
		g.drawImage(buttonImgsCombined[0], 0, -10, 0);
		g.setClip(0, 0, 240, 320);
		g.drawImage(buttonImgsCombined[1], (240 - buttonImgsCombined[1].getWidth()) / 2, 200, 0);
		
		if (frameCounter > 20) {
			  switchScreen((byte)55);
	    }
	}

  /**
   * Keys of the free menu, screen 99. State 0 is the two-entry list, state 1 asks whether to
   * continue a saved game, state 2 whether to throw it away. New game shows rules page 97;
   * continue loads both saves and then either asks or goes on to role selection.
   */
  private void handleMenuKey(int key) {
	    switch (this.dialogState)
	    {
	    case 0:
	      switch (key)
	      {
	      case 53:
	      case 5:
	      case 6:
	        if (this.menuCursor == 0){
	          switchScreen((byte)97);
	        }
	        else{
	          try
	          {
	            readState();

	            loadRecord(this.saveKeyFree, 1);
	            //从存档数据恢复状态
	            if (this.recordData != null){
	            	// Record layout: phase, 4 scores of 2 bytes each, 4 flags, 12 freeModeCleared, 3
	            	// pickedRoles, 3 patternsDone, then bonus, round, dealer, wind and seat. That is 36
	            	// bytes. Anything that writes this record must keep the same order.
	            	int i = 0;
	              	this.phase = this.recordData[i]; i++;
	              	for (int j = 0; j < 4; j++)
	              	{
		                // Scores are two bytes, high then low, read back as 0 to 65535. Example:
		                // bytes 0x13 and 0x88 give 5000.
		                this.midlet.scores[j] = ((this.recordData[i] << 8 & 0xFF00) | this.recordData[(i + 1)] & 0xFF);
		                i += 2;
	             	 }
	              	for (int j = 0; j < 4; j++)
	              	{
	                	// Only the first four item counts are kept in this record.
	                	ScoringTables.counts[j] = this.recordData[i]; i++;
	              	}
	              	for (int j = 0; j < 12; j++)
	              	{
	                	this.freeModeCleared[j] = this.recordData[i]; i++;
	              	}
	              	for (int j = 0; j < 3; j++)
	              	{
	                	this.pickedRoles[j] = this.recordData[i]; i++;
	              	}
	              	for (int j = 0; j < 3; j++)
	              	{
	                	this.patternsDone[j] = this.recordData[i]; i++;
	              	}
	              	this.bonus = this.recordData[i]; i++;
	              	this.midlet.round = this.recordData[i]; i++;
	              	this.midlet.roundIndex = this.recordData[i]; i++;
	              	this.midlet.dealerSeat = this.recordData[i]; i++;
	              	this.seat = this.recordData[i];

	            }
	          } catch (Exception e) {
	          }
	          // Phase 1 means a free game was left in progress, so the prompt asks whether to
	          // continue it.
	          if (this.phase == 1)
	            this.dialogState = 1;
	          else{
	            this.nextState = 80;
	            switchScreen((byte)56);
	          }
	        }
	        break;
	      case 1:
	      case 56:
	        this.menuCursor -= 1;
	        if (this.menuCursor < 0) this.menuCursor = 1;
	        break;
	      case 2:
	      case 50:
	        this.menuCursor += 1;
	        if (this.menuCursor > 1) this.menuCursor = 0;
	        break;
	      case 7:
	        switchScreen((byte)1);
	      }

	      break;
	    case 1:
	      switch (key)
	      {
	      case 53:
	      case 5:
	      case 6:
	        this.nextState = 8;
	        switchScreen((byte)56);
	        break;
	      case 7:
	        this.dialogState = 2;
	      }

	      break;
	    case 2:
	      switch (key)
	      {
	      case 53:
	      case 5:
	      case 6:
	        // Starting fresh clears phase in memory; the record changes only when handleGameKey or
	        // openMenu writes it next.
	        this.phase = 0;
	        this.nextState = 80;
	        switchScreen((byte)56);
	        break;
	      case 7:
	        this.dialogState = 0;
	      }
	      break;
	    }
	  }

  /**
   * Restarts the staged mode: stage standings copied from midlet.initialStandings, item stock set
   * to zero, all twelve roles back in the deck, no deals played and mode 2.
   */
  private void resetDeck()
  {
    for (int i = 0; i < 4; i++)
      for (int j = 0; j < midlet.seatScores.length; j++)
        midlet.seatScores[j][i] = midlet.initialStandings[j][i];

    for (int i = 0; i < ScoringTables.counts.length; i++) {
      ScoringTables.counts[i] = 0;
    }
		this.deckSize = 12;
		this.roleDeck = new int[deckSize];
		for (int i = 0; i < 12; i++) {
			this.roleDeck[i] = i;
		}
		this.dealIndex = 0;
		// resetDeck leaves mode at 2, not 1, and script command 26 sets seat from it afterwards.
		this.mode = 2;

  }

  /**
   * Keys of end screen 79. Free mode: any key saves with phase 0, key 6 picks new roles and key 7
   * returns to the menu. Staged win: the first select unlocks roles and moves to the next stage,
   * the second saves and opens the map with a result box. Loss: the first select shows a game-over
   * line, the second resets, saves and returns to the menu.
   */
  private void handleGameKey(int key)
  {
	  if(this.gameMode==1){
		  switch (key)
		    {
		    case 6:
		      switchScreen((byte)80);
		      break;
		    case 7:
		      switchScreen((byte)1);
		      break;
		    }
		  this.phase = 0;
	      buildSaveData();
	      try {
	        writeRecord(this.saveKeyFree,1, this.recordData);
	      } catch (Exception e) {
	      }
	  }else if (this.gameMode == 0) {
      
      if (this.won)
      {

        if (this.dialogState < 1) {
          switch (key)
          {
          case 53:
          case 5:
        	  this.dialogState += 1;   
        	  // Mode 7 draws from roleDeck[0] and roleDeck[1] without a shuffle. Two tiles can unlock
        	  // here, and mode becomes 8, which ends the progression below.
        	  if(this.mode == 7){
        		  this.newUnlockCount=0;
        		  this.newUnlocks = new byte[2];
        	      for(int i=0; i < this.newUnlocks.length; i++){
        	    	  if (this.unlockedRoles[this.roleDeck[i]] == 0 ){
        	    		  this.unlockedRoles[this.roleDeck[i]] = 1;
        	    		  this.newUnlocks[this.newUnlockCount++]=(byte)this.roleDeck[i];  
        	    	  }
        	      }
        	      System.out.println("passRoleNums11111="+this.newUnlockCount);
        		  this.deckSize -= 2;
        		  mode++;
        		  
        		  this.dealIndex =0 ;
        		  return;
        	  }
        	  else{
        		  // The highest of standings[seat][1..3] picks topOpponent. Ties keep the lower index.
        		  // roleDeck[deckSize-topOpponent] is the same tile as opponentRoles[topOpponent-1].
        		  int topScore = this.midlet.seatScores[this.seat][1];
            	  // Example: standings 6000, 4000, 7200 and 3000 for seats 0 to 3 start at seat 1
            	  // with 4000; seat 2's 7200 is higher, seat 3's 3000 is not, so topOpponent is 2.
            	  int topOpponent = 1;
            	  for (int opponent = 2; opponent < 4; opponent++) {
            		  	if (this.midlet.seatScores[this.seat][opponent] > topScore) {
		        			topScore = this.midlet.seatScores[this.seat][opponent];
		        			topOpponent = opponent;
		        		}
	        	  }
            	 
            	  this.topOpponentRole=this.roleDeck[this.deckSize - topOpponent];
            	  this.newUnlockCount=0;
        		  this.newUnlocks = new byte[3];
        	      // Only tiles not yet marked in unlockedRoles count as new. newUnlockCount ends as the
        	      // number of new unlocks (0 to 3) and the length used in newUnlocks.
        	      for(int i=0; i < 3; i++){
        	    	  if(this.unlockedRoles[this.roleDeck[this.deckSize - (i + 1)]]==0){
        	    		  this.unlockedRoles[this.roleDeck[this.deckSize - (i + 1)]]=1;
        	    		  this.newUnlocks[this.newUnlockCount++] = (byte)this.roleDeck[this.deckSize - (i + 1)];
        	    	  }
        	      }
        	      
        	      
        	      System.out.println("passRoleNums11111="+this.newUnlockCount);
            	  // The picked tile is copied into slot deckSize-3 and then two slots are dropped,
            	  // so it becomes the new last entry. Example: deckSize 12 and topOpponent=2 gives
            	  // roleDeck[9]=roleDeck[10], then deckSize is 10.
            	  this.roleDeck[this.deckSize - 3] = this.roleDeck[(this.deckSize - topOpponent)];
            	  this.deckSize -= 2;
                  mode++;
                  
                  this.dealIndex =0 ;
                  return;
        	  }

          default: return;
          }
        }
        switch (key)
        {
        case 53:
        case 5:
        	// The map opens with a result box: the unlock names when any role was new, otherwise
        	// the stage line, or the ending screen after the last stage.
        	this.resultShowing = true;
			if(this.newUnlockCount>0){
				String[] unlockLines = new String[this.newUnlockCount];

				for (int i = 0; i < this.newUnlockCount; i++) {
					unlockLines[i] = characterNames[this.newUnlocks[i]] + "自由模式已开启";
				}

	              this.optionLines = unlockLines;
	    	      this.dialogState = 0;

			}else{
				if(this.mode>7){
					this.resultShowing = false;
					switchScreen((byte)29);
					return;
				}
				this.dialogState = 1;
				splitLines((mode-1) + "已解锁");
			}
	  		// Progress is saved before the map loads, so the new mode and deck survive a restart.
	  		this.saveState();
          this.nextState = 2;
          switchScreen((byte)56);
        }
      }
      else
      {
        if (this.dialogState < 1) {
          switch (key)
          {
          case 53:
          case 5:
            this.dialogState += 1;

            splitLines("游戏结束，请重新挑战");
            break;
          }
          return;
        }
        switch (key)
        {
        case 53:
        case 5:
	        resetDeck();// 重置牌组
	        // The reset deck is saved at once, so the next session starts from mode 2.
	        this.saveState();
          switchScreen((byte)1);
        }
      }
    }
  }

  /**
   * Draws the stage map: locks on every stage, two animated birds, the drifting centre image, then
   * the script dialog, the current stage marker or the result box, and the back label.
   */
  private void drawMap(Graphics g)
  {
    g.drawImage(this.mapPackImg, 0, 0, 0);

    int cloudCount = this.cloudPosA.length;
    // The first cloudCount-mode clouds show the right half of lockImgs[1]. The rest show the left half,
    // except the cloud for the current seat. Clouds are indexed in reverse of seats (cloudCount-1-seat).
    for (int i = 0; i < cloudCount - mode; i++) {
      g.drawImage(this.lockImgs[0], this.cloudPosA[i][0], this.cloudPosA[i][1], 0);
      GraphicsUtil.drawTransformed(g, this.lockImgs[1], this.lockImgs[1].getWidth() / 2, 0, this.lockImgs[1].getWidth() / 2, this.lockImgs[1].getHeight(), 0, this.cloudPosA[i][0] + 4, this.cloudPosA[i][1]);
    }
    for (int i = cloudCount - mode; i < cloudCount; i++) {
      if (cloudCount - 1 - i != this.seat) {
        g.drawImage(this.lockImgs[0], this.cloudPosA[i][0], this.cloudPosA[i][1], 0);
        GraphicsUtil.drawTransformed(g, this.lockImgs[1], 0, 0, this.lockImgs[1].getWidth() / 2, this.lockImgs[1].getHeight(), 0, this.cloudPosA[i][0] + 4, this.cloudPosA[i][1]);
      }
    }

   
    // The first bird stays at 225, 165; the second flies along pointsEast at height cloudX.
    this.birdSprites[0].paint(g, this.birdSprites[0].animations[0].frames[(this.frameCounter % this.birdSprites[0].animations[0].frameCount)], 225, 165);

    this.birdSprites[1].paint(g, this.birdSprites[1].animations[0].frames[(this.frameCounter % this.birdSprites[1].animations[0].frameCount)], this.pointsEast, this.cloudX);
    //中间背景
    g.drawImage(this.screenBackground, this.centerX, this.centerY, 0);
    if (this.gameMode == 2)
      drawDialog(g);
    else if ((this.gameMode == 0) && (this.closed))
      drawDialog(g);
    else if ((this.mode > 0) && (this.mode <= 7) && (!this.resultShowing))
      g.drawImage(this.markerImages[this.seat], this.cloudPosB[(cloudCount - 1 - this.seat)][0] + 10, this.cloudPosB[(cloudCount - 1 - this.seat)][1], 0);
    //结果框
    if (this.resultShowing)
    {
      // The box is centred on the line count. Example: three lines give y 110 - 1 * 25 = 85 and a
      // height of 45 + 75 = 120.
      int boxY = 110 - this.optionLines.length / 2 * 25;
      drawFrame(g, 10, boxY, 220, 45 + this.optionLines.length * 25, -268435457, -1);
      if (this.dialogState <= 0)
      {
        // Each unlock line is a row of the role name strip followed by a fixed image, centred
        // together.
        int i = (240 - this.flowerFrames[2].getWidth() - this.flowerFrames[1].getWidth()) / 2; 
        for (int j = 0; j < this.newUnlockCount; j++) {
          // flowerFrames[2] is a strip of 14 equal rows. Row newUnlocks[j]+1 is shown, so row 0
          // is never used here.
          GraphicsUtil.drawTransformed(g, this.flowerFrames[2], 0, this.flowerFrames[2].getHeight() / 14 * (this.newUnlocks[j] + 1), this.flowerFrames[2].getWidth(), this.flowerFrames[2].getHeight() / 14, 0, i, boxY + 25 + j * 25);
          g.drawImage(this.flowerFrames[1], i + this.flowerFrames[2].getWidth(), boxY + 25 + j * 25, 0);
        }
      } else {
    	  // Stage 5 is centred exactly; other stages move 15 pixels left. The stage name is row
    	  // mode - 1 of the seven-row strip flowerFrames[4].
    	  int i = (240 - this.flowerFrames[4].getWidth() - this.flowerFrames[3].getWidth()) / 2;
    	  if(this.mode==5){
        	 i = (240 - this.flowerFrames[4].getWidth() - this.flowerFrames[3].getWidth()) / 2;
         }else{
        	 i = (240 - this.flowerFrames[4].getWidth() - this.flowerFrames[3].getWidth()) / 2-15;
         }
    	  if (this.mode <= 7) {
    		  GraphicsUtil.drawTransformed(g, this.flowerFrames[4], 0, this.flowerFrames[4].getHeight() / 7 * (this.mode - 1), this.flowerFrames[4].getWidth(), this.flowerFrames[4].getHeight() / 7, 0, i, boxY + 25);
    		  g.drawImage(this.flowerFrames[3], i + this.flowerFrames[4].getWidth(), boxY + 25, 0);
    	  }

      }
    }
    if ((this.gameMode != 2) && (!this.closed) && (!this.resultShowing))
    	
      drawBottomRight(g, this.bannerImages[7]);
  }

  /**
   * Draws the scripted dialog over the map by dialogType: 1 speech, 10 a yes or no prompt image,
   * 21 message lines, 22 a stage name row chosen by delay.
   */
  private void drawDialog(Graphics g)
  {
    g.setColor(0);

    if ((this.dialogType == 1) && (currentScreen == 2)) {
      drawMessage(g, this.dialogText, this.textLayout, this.portrait);
      return;
    }
    if ((this.dialogType == 10) && (currentScreen == 2))
    {
      drawFrame(g, 30, 110, 180, 60, -268435457, 0);
      g.drawImage(this.flowerFrames[0], (240 - this.flowerFrames[0].getWidth()) / 2, 130, 0);
      
    }
    else
    {
      int i;
      if ((this.dialogType == 21) && (currentScreen == 2))
      {
        drawFrame(g, 20, 110, 200, 50 + this.optionLines.length * 24, -268435457, -1);
        g.setColor(0);
        for (i = 0; i < this.optionLines.length; i++) {
          // A line equal to the final-round text is drawn as the flowerFrames[0] image instead of
          // as text.
          if(this.optionLines[i].equals("最后一局"))
          {
        	  g.drawImage(this.flowerFrames[0], (240 - this.flowerFrames[0].getWidth()) / 2, 135 + i * 24, 0);
          }else
          {
        	  drawCenteredText(g, this.optionLines[i], 135 + i * 24);
          }
          	  
        }
      }
      else if (this.dialogType == 22)
      {
        drawFrame(g, 30, 110, 180, 60, -268435457, -1);
        i = (240 - this.flowerFrames[2].getWidth() - this.flowerFrames[1].getWidth()) / 2 - 10;
        GraphicsUtil.drawTransformed(g, this.flowerFrames[2], 0, this.flowerFrames[2].getHeight() / 7 * this.delay, this.flowerFrames[2].getWidth(), this.flowerFrames[2].getHeight() / 7, 0, i, 130);
        g.drawImage(this.flowerFrames[1], i + this.flowerFrames[2].getWidth(), 130, 0);
      }
    }
  }

    /** Executes the script command at the current script line. */
    final void runScript() {
        // Commands that need no input advance scriptLine and call runScript again, so a chain of
        // them runs in one call and stops at the next command that waits for a key or an event.
        dialogType = Integer.parseInt(script[scriptLine][0]);
        switch (dialogType) {
            case 1:
                textTimer = 0;
                speakerId = Integer.parseInt(script[scriptLine][2]);
                // The portrait loads on the first page only; later pages of the same row reuse it.
                if (textOffset == 0) {
                    if (speakerId <= 0) {
                        portrait = null;
                    } else if (speakerId == 1) {
                        portrait = loadSprite("npc", new String[]{"npc"});
                    } else {
                        portrait = loadSprite(MahjongDialogs.characterCodes[speakerId - 1], MahjongDialogs.characterCodeGroups[speakerId - 1]);
                    }
                }
                if (portrait == null) {
                    textLayout = 0;
                } else {
                    textLayout = -1;
                }
                prepareText(script[scriptLine][1], script[scriptLine][3], textLayout);
                // Once the whole text has been shown the row is done, and the next select runs the
                // following row; otherwise the same row shows its next page.
                if (textOffset >= script[scriptLine][3].length()) {
                    textOffset = 0;
                    scriptLine++;
                    return;
                }
                break;
            case 2:
                prepareText("", script[scriptLine][1], 0);
                // The menu text is not paged, so the next text command starts at offset 0.
                textOffset = 0;
                splitLines(script[scriptLine][2]);
                keyState = (byte) Integer.parseInt(script[scriptLine][3]);
                System.out.println(new StringBuffer("keyState=").append(keyState).toString());
                return;
            case 3:
                return;
            case 6:
                // Command 6 leaves the scripted run for stage 1 of the staged mode.
                gameMode = 0;
                seat = 0;
                mode = 1;
                nextState = 2;
                switchScreen((byte) 56);
                return;
            case 9:
                // Command 9 sets confirmed and runs on; the row after the next waiting command
                // then runs when the current effect ends (see updateTimers).
                confirmed = true;
                scriptLine++;
                runScript();
                return;
            case 10:
                return;
            case 11:
                textTimer = 0;
                // Command 11 is speech with an explicit layout from column 2 and no portrait.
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
                // Event 31 plays the deal: the counters reset and screen 4 runs it, and its frame
                // logic returns to screen 100 and continues the script.
                if (eventId == 31) {
                    for (int i = 0; i < blinkCounters.length; i++) {
                        blinkCounters[i] = 0;
                    }
                    switchScreen((byte) 4);
                    return;
                }
                if (eventId == 5) {
                    // Events 5 and 9 load the shop or the item screen without leaving screen 100;
                    // keyState routes keys there and lastScreen remembers what to unload.
                    enterScreen((byte) 6);
                    lastScreen = 6;
                    scriptLine++;
                    runScript();
                    return;
                }
                if (eventId == 9) {
                    enterScreen((byte) 57);
                    lastScreen = 57;
                    scriptLine++;
                    runScript();
                    return;
                }
                if (eventId == 22) {
                    bonusActive = true;
                    nextState = 2;
                    switchScreen((byte) 56);
                    // The loading screen runs the next line when it ends (gameMode 2).
                    scriptLine++;
                    return;
                }
                // Any other event unloads the screen opened by event 5 or 9.
                if (lastScreen > 0) {
                    unloadScreen(lastScreen);
                }
                scriptLine++;
                runScript();
                return;
            case 13:
                // Command 13 waits for input in keyState mode, unless the mode is 0.
                keyState = Byte.parseByte(script[scriptLine][1]);
                if (keyState == 0) {
                    scriptLine++;
                    runScript();
                    return;
                }
                break;
            case 14:
                // Command 14 presets a special hand of type 3 for the next deal.
                midlet.itemUsed = true;
                midlet.presetType = 3;
                scriptLine++;
                runScript();
                return;
            case 15:
                midlet.startGame();
                scriptLine++;
                runScript();
                return;
            case 16:
                // Command 16 adds one stock to each item number listed after it.
                for (int i = 1; i < script[scriptLine].length; i++) {
                    ScoringTables.counts[Integer.parseInt(script[scriptLine][i])]++;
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
                messageShown = false;
                splitLines(script[scriptLine][1]);
                scriptLine++;
                return;
            case 22:
                messageShown = false;
                delay = Integer.parseInt(script[scriptLine][1]);
                scriptLine++;
                return;
            case 26:
                // Command 26 ends the scripted run: firstGame becomes 1, the deck resets, both
                // records are written and the map opens at the stage resetDeck set.
                firstGame = 1;
                gameMode = 0;
                resetDeck();
                seat = (byte) (mode - 1);
                try {
                    saveData = new byte[3];
                    saveData[0] = firstGame;
                    saveData[1] = mode;
                    writeRecord(recordName, 1, saveData);
                    saveState();
                } catch (Exception e) {
                    System.out.println("saveRecord( recordOther, 1, datas ) err");
                }
                portrait = null;
                switchScreen((byte) 2);
                return;
            case 27:
                closed = false;
                // Command 27 starts a table through the loading screen and the deal prompt.
                nextState = 8;
                switchScreen((byte) 56);
                return;
            case 29:
                switchScreen((byte) 1);
                break;
            default:
                break;
        }
    }

    /** Takes the next piece of dialogue text that fits in one box, prefixed by the speaker's name. */
    private void prepareText(String name, String text, int layout) {
        dialogText = "";
        if (text == null) {
            return;
        }
        // Layout 0 is the wide bottom panel at 12 characters a line; any other layout uses 8, and
        // a box holds two lines.
        int charsPerLine = 8;
        if (layout == 0) {
            charsPerLine = 12;
        }
        if (!name.equals("") && name != null) {
            name = new StringBuffer(String.valueOf(name)).append("\uff1a").toString();
        }
        // The box holds charsPerLine << 1 characters, including the name and separator, and the name is
        // repeated on every page. Example: a 24-character box with a two-character name (3 with
        // separator) and 50 characters of text gives pages of 21, 21 and 8 characters.
        if (text.length() - textOffset + name.length() > charsPerLine << 1) {
            dialogText = text.substring(textOffset, textOffset + (charsPerLine << 1) - name.length());
            textOffset = textOffset + (charsPerLine << 1) - name.length();
        } else {
            dialogText = text.substring(textOffset, text.length());
            textOffset = text.length();
        }
        dialogText = new StringBuffer(String.valueOf(name)).append(dialogText).toString();
    }

    /** Splits the text into lines of at most ten characters. */
    private void splitLines(String text) {
        int length;
        // The line count rounds up: 23 characters give lines of 10, 10 and 3, and an empty text
        // gives no lines.
        int lineCount = (length = text.length()) / 10;
        if (length % 10 > 0) {
            lineCount++;
        }
        optionLines = new String[lineCount];
        for (int i = 0; i < lineCount; i++) {
            optionLines[i] = text.substring(i * 10, length > i * 10 + 10 ? i * 10 + 10 : length);
        }
    }

    /**
     * Keys of item menu 57. State 1 browses nine items; select checks the item and opens confirm
     * state 0. Confirm either opens the item's own screen (0, 1, 3, 4 and 5) or applies it at once
     * (6, 7 and 8). In the scripted run every exit returns to screen 100.
     */
    private void handleItemKey(int key) {
        switch (key) {
            case 1:
            case 50:
                if (dialogState == 1) {
                    cursor--;
                    if (cursor < 0) {
                        cursor = 8;
                        return;
                    }
                }
                break;
            case 2:
            case 56:
                if (dialogState == 1) {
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
                if (dialogState == 1) {
                    // Item 2 always gets a refusal message here; screen 71 spends that stock
                    // instead.
                    if (cursor == 2) {
                        messageShown = false;
                        messageLines[0] = "\u8be5\u9053\u5177\u53ea\u80fd\u5728\u5f00\u5c40\u65f6";
                        messageLines[1] = "\u4f7f\u7528";
                        if (gameMode == 2) {
                            messageReturnState = 100;
                        } else {
                            messageReturnState = 57;
                        }
                        repaintNow();
                        currentScreen = 73;
                        return;
                    }
                    // An item already used this round, or one without stock, also shows a message
                    // instead of the prompt.
                    if (buffer[cursor] == 1) {
                        messageShown = false;
                        messageLines[0] = "\u6bcf\u5c40\u4e2d\u540c\u4e00\u4e2a\u9053\u5177\u53ea\u80fd";
                        messageLines[1] = "\u4f7f\u7528\u4e00\u6b21";
                        if (gameMode == 2) {
                            messageReturnState = 100;
                        } else {
                            messageReturnState = 57;
                        }
                        repaintNow();
                        currentScreen = 73;
                        return;
                    }
                    if (ScoringTables.counts[cursor] <= 0) {
                        messageShown = false;
                        messageLines[0] = "\u8be5\u9053\u5177\u5df2\u7528\u5b8c";
                        messageLines[1] = "\u8bf7\u53bb\u5546\u5e97\u8d2d\u4e70";
                        if (gameMode == 2) {
                            messageReturnState = 100;
                        } else {
                            messageReturnState = 57;
                        }
                        repaintNow();
                        currentScreen = 73;
                        return;
                    }
                    dialogState--;
                    return;
                }
                if (dialogState == 0) {
                    switch (cursor) {
                        case 0:
                            switchScreen((byte) 60);
                            return;
                        case 1:
                            switchScreen((byte) 61);
                            return;
                        case 2:
                            return;
                        case 3:
                            switchScreen((byte) 62);
                            return;
                        case 4:
                            switchScreen((byte) 63);
                            return;
                        case 5:
                            switchScreen((byte) 64);
                            return;
                        case 6:
                            // Items 6 to 8 take effect without another screen: flag, stock and
                            // effect, then back to the table.
                            buffer[6] = 1;
                            ScoringTables.counts[6]--;
                            effect = loadSprite("dj_cdqc", new String[]{"dj_cdqc"});
                            effectPlaying = true;
                            if (gameMode == 2) {
                                currentScreen = 100;
                                return;
                            }
                            switchScreen((byte) 11);
                            return;
                        case 7:
                            buffer[7] = 1;
                            ScoringTables.counts[7]--;
                            effect = loadSprite("dj_ymbb01", new String[]{"dj_ymbb"});
                            effectPlaying = true;
                            if (gameMode == 2) {
                                currentScreen = 100;
                                return;
                            }
                            switchScreen((byte) 11);
                            return;
                        case 8:
                            buffer[8] = 1;
                            ScoringTables.counts[8]--;
                            effect = loadSprite("dj_zqxs", new String[]{"bj_zqxs"});
                            effectPlaying = true;
                            if (gameMode == 2) {
                                unloadScreen((byte) 57);
                                currentScreen = 100;
                                return;
                            }
                            switchScreen((byte) 11);
                            break;
                        default:
                            break;
                    }
                    return;
                }
                break;
            case 7:
                if (dialogState == 0) {
                    dialogState++;
                    return;
                }
                if (gameMode == 2) {
                    // In the scripted run, leaving is refused with a message while a step waits on
                    // an effect (confirmed is set).
                    if (confirmed) {
                        messageShown = false;
                        messageLines[0] = "\u8bf7\u4f7f\u7528\u9053\u5177\u201c\u5077\u5929\u6362\u65e5\u201d";
                        messageReturnState = 100;
                        repaintNow();
                        currentScreen = 73;
                        return;
                    }
                    unloadScreen((byte) 57);
                    currentScreen = 100;
                    return;
                }
                switchScreen((byte) 11);
                break;
            default:
                break;
        }
    }

    /**
     * Draws the item list: three column headers cut from one strip, nine rows with icon, name row
     * and stock, the selected row highlighted, two description lines and either the confirm prompt
     * or the soft keys.
     */
    private void drawItemMenu(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(screenBackground, 0, 0, 0);
        graphics.setColor(0);
        for (int i = 0; i < 3; i++) {
            GraphicsUtil.drawTransformed(graphics, menuImages[0], menuImages[0].getWidth() / 3 * i, 0, menuImages[0].getWidth() / 3, menuImages[0].getHeight(), 0,
                    (80 - menuImages[0].getWidth() / 3) / 2 + i * 80, 5);
        }
        for (int i = 0; i < 9; i++) {
            if (cursor == i) {
                graphics.setColor(16773120);
                graphics.fillRect(0, 27 + 25 * cursor, 240, fontHeight + 4);
            }
            GraphicsUtil.drawTransformed(graphics, menuImages[1], 0, 0, menuImages[1].getWidth() / 2, menuImages[1].getHeight(), 0, 20, 29 + i * 25);
            GraphicsUtil.drawTransformed(graphics, menuImages[3], 0, menuImages[3].getHeight() / 9 * i, menuImages[3].getWidth(), menuImages[3].getHeight() / 9, 0,
                    (240 - menuImages[3].getWidth()) / 2, 29 + i * 25);
            drawNumber(graphics, ScoringTables.counts[i], 210, 37 + i * 25, menuImages[2]);
        }
        graphics.setColor(0);
        // two description lines for the selected item
        drawCenteredText(graphics, ScoringTables.labels[16 + (cursor << 1)], 255);
        drawCenteredText(graphics, ScoringTables.labels[16 + (cursor << 1) + 1], 255 + fontHeight + 2);
        if (dialogState == 0) {
            drawFrame(graphics, 30, 110, 180, 60, -268435457, 0);
            drawCenteredText(graphics, "\u662f\u5426\u4f7f\u7528\u9053\u5177", 130);
            return;
        }
        if (messageShown) {
            drawBottomLeft(graphics, bannerImages[4]);
            drawBottomRight(graphics, bannerImages[5]);
        }
    }

    /** Exchanges the values of two tiles. */
    private static void swapTiles(Tile first, Tile second) {
        // Only the five value fields move; both objects keep their places in their lists and their
        // own selected flags.
        int suit = first.suit;
        int sortKey = first.sortKey;
        int rank = first.rank;
        int faceType = first.faceType;
        int code = first.code;
        first.suit = second.suit;
        first.sortKey = second.sortKey;
        first.rank = second.rank;
        first.faceType = second.faceType;
        first.code = second.code;
        second.suit = suit;
        second.sortKey = sortKey;
        second.rank = rank;
        second.faceType = faceType;
        second.code = code;
    }

    /** Chooses an opponent and swaps hands and melds with them, keeping the last drawn tile. */
    private void handleSwapKey(int key) {
        switch (key) {
            case 3:
            case 52:
                targetSeat--;
                if (targetSeat < 1) {
                    targetSeat = 3;
                    return;
                }
                break;
            case 4:
            case 54:
                targetSeat++;
                if (targetSeat > 3) {
                    targetSeat = 1;
                    return;
                }
                break;
            case 5:
            case 6:
            case 53:
                {
                    // The player's last tile is held aside, the hands are exchanged by copying
                    // through a temporary list, and the held tile goes back on the end, so the
                    // player keeps the tile just drawn.
                    Tile lastTile = (Tile) meldView.handTiles.lastElement();
                    meldView.handTiles.removeElementAt(meldView.handTiles.size() - 1);
                    Vector oldHand = new TileList();
                    for (int i = 0; i < meldView.handTiles.size(); i++) {
                        oldHand.addElement(meldView.handTiles.elementAt(i));
                    }
                    meldView.handTiles.removeAllElements();
                    for (int i = 0; i < midlet.game.hands[targetSeat].size(); i++) {
                        meldView.handTiles.addElement(midlet.game.hands[targetSeat].elementAt(i));
                    }
                    meldView.handTiles.addElement(lastTile);
                    midlet.game.hands[targetSeat].removeAllElements();
                    for (int i = 0; i < oldHand.size(); i++) {
                        midlet.game.hands[targetSeat].addElement(oldHand.elementAt(i));
                    }
                    // The declared melds of the two seats are exchanged the same way.
                    Vector oldMelds = new TileList();
                    for (int i = 0; i < meldView.hands[0].size(); i++) {
                        oldMelds.addElement(meldView.hands[0].elementAt(i));
                    }
                    meldView.hands[0].removeAllElements();
                    for (int i = 0; i < meldView.hands[targetSeat].size(); i++) {
                        meldView.hands[0].addElement(meldView.hands[targetSeat].elementAt(i));
                    }
                    meldView.hands[targetSeat].removeAllElements();
                    for (int i = 0; i < oldMelds.size(); i++) {
                        meldView.hands[targetSeat].addElement(oldMelds.elementAt(i));
                    }
                    buffer[5] = 1;
                    ScoringTables.counts[5]--;
                    handState = 4;
                    effect = loadSprite("dj_hjmh", new String[]{"dj_hymh"});
                    effectPlaying = true;
                    if (gameMode == 2) {
                        unloadScreen((byte) 64);
                        currentScreen = 100;
                        return;
                    }
                    switchScreen((byte) 11);
                    return;
                }
            case 7:
                // Leaving without a swap still sets handState 4 and returns to the table.
                handState = 4;
                if (gameMode == 2) {
                    unloadScreen((byte) 64);
                    currentScreen = 100;
                    return;
                }
                switchScreen((byte) 11);
                break;
            default:
                break;
        }
    }

    /**
     * Keys of special-tile menu 71, eight rows. Row 0 spends item 2 and rows 1 to 7 spend items 9
     * to 15; using one presets the deal with presetType equal to the row, and key 7 deals without
     * one. Select opens the shop with this screen as its return point.
     */
    private void handleCharacterKey(int key) {
        switch (key) {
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
                menuCommand = 71;
                switchScreen((byte) 6);
                return;
            case 6:
                if (cursor == 0 && ScoringTables.counts[2] > 0) {
                    ScoringTables.counts[2]--;
                    midlet.itemUsed = true;
                    midlet.presetType = cursor;
                    midlet.startGame();
                    for (int i = 0; i < blinkCounters.length; i++) {
                        blinkCounters[i] = 0;
                    }
                    nextState = 11;
                    switchScreen((byte) 4);
                    return;
                }
                // Row r above 0 spends item 9 + r - 1, so row 3 spends ScoringTables.counts[11].
                if (cursor > 0 && ScoringTables.counts[9 + cursor - 1] > 0) {
                    ScoringTables.counts[9 + cursor - 1]--;
                    midlet.itemUsed = true;
                    midlet.presetType = cursor;
                    midlet.startGame();
                    for (int i = 0; i < blinkCounters.length; i++) {
                        blinkCounters[i] = 0;
                    }
                    nextState = 11;
                    switchScreen((byte) 4);
                    return;
                }
                messageShown = false;
                messageLines[0] = "\u8be5\u7269\u54c1\u5df2\u7528\u5b8c";
                messageLines[1] = "\u8bf7\u53bb\u5546\u5e97\u8d2d\u4e70";
                messageReturnState = 71;
                repaintNow();
                currentScreen = 73;
                return;
            case 7:
                midlet.startGame();
                for (int i = 0; i < blinkCounters.length; i++) {
                    blinkCounters[i] = 0;
                }
                nextState = 11;
                switchScreen((byte) 4);
                break;
            default:
                break;
        }
    }

    /**
     * Keys of shop screen 6. State 1 browses, state 0 asks to confirm a purchase, state 2 reports
     * it. The item is shopPage * 9 + cursor: page 0 holds items 0 to 8 and page 1 items 9 to 15,
     * so page 1 row 2 is item 11.
     */
    private void handleShopKey(int key) {
        switch (dialogState) {
            case 0:
                switch (key) {
                    case 6:
                        if (gameMode == 1) {
                            // Key 6 on the prompt pays the price and adds one to stock: free mode
                            // pays from scores[0], the other modes from the stage's seatScores
                            // row.
                            midlet.scores[0] = midlet.scores[0] - ScoringTables.points[shopPage * 9 + cursor];
                        } else {
                            midlet.seatScores[seat][0] = midlet.seatScores[seat][0] - ScoringTables.points[shopPage * 9 + cursor];
                        }
                        ScoringTables.counts[shopPage * 9 + cursor]++;
                        dialogState = 2;
                        return;
                    case 7:
                        dialogState = 1;
                        messageShown = true;
                        return;
                    default:
                        return;
                }
            case 1:
                switch (key) {
                    case 1:
                    case 50:
                        cursor--;
                        // Page 0 scrolls nine rows within marketLimit visible rows. Wrapping up to
                        // row 8 shows rows 2 to 8 when the limit is 7.
                        if (shopPage == 0) {
                            if (cursor < 0) {
                                cursor = 8;
                                scrollTop = 9 - marketLimit;
                                return;
                            }
                            if (scrollTop > cursor) {
                                scrollTop--;
                                return;
                            }
                        } else if (cursor < 0) {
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
                            // Moving below the window scrolls by one: with scrollTop 0, reaching
                            // row 7 sets scrollTop to 1.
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
                        messageShown = false;
                        if (gameMode == 1) {
                            if (midlet.scores[0] >= ScoringTables.points[shopPage * 9 + cursor]) {
                                dialogState = 0;
                                return;
                            }
                            messageLines[0] = "\u91d1\u989d\u4e0d\u8db3\uff0c\u4e0d\u80fd\u8d2d\u4e70";
                            messageReturnState = 6;
                            repaintNow();
                            currentScreen = 73;
                            return;
                        }
                        if (gameMode == 0) {
                            if (midlet.seatScores[seat][0] >= ScoringTables.points[shopPage * 9 + cursor]) {
                                dialogState = 0;
                                return;
                            }
                            messageLines[0] = "\u91d1\u989d\u4e0d\u8db3\uff0c\u4e0d\u80fd\u8d2d\u4e70";
                            messageReturnState = 6;
                            repaintNow();
                            currentScreen = 73;
                            return;
                        }
                        // In the scripted run under keyState 5 only item 0 may be bought; anything
                        // else shows a message that returns to screen 100.
                        if (keyState == 5) {
                            if (shopPage * 9 + cursor == 0) {
                                dialogState = 0;
                                return;
                            }
                            messageLines[0] = "\u8bf7\u8d2d\u4e70\u9053\u5177\u201c\u5077\u5929\u6362\u65e5\u201d";
                            messageReturnState = 100;
                            repaintNow();
                            currentScreen = 73;
                            return;
                        }
                        if (midlet.seatScores[seat][0] >= ScoringTables.points[shopPage * 9 + cursor]) {
                            dialogState = 0;
                            return;
                        }
                        messageLines[0] = "\u91d1\u989d\u4e0d\u8db3\uff0c\u4e0d\u80fd\u8d2d\u4e70";
                        messageReturnState = 6;
                        repaintNow();
                        currentScreen = 73;
                        return;
                    case 7:
                        if (gameMode == 2) {
                            if (keyState == 5) {
                                messageShown = false;
                                messageLines[0] = "\u8bf7\u8d2d\u4e70\u9053\u5177\u201c\u5077\u5929\u6362\u65e5\u201d";
                                messageReturnState = 100;
                                repaintNow();
                                currentScreen = 73;
                                return;
                            }
                            unloadScreen((byte) 6);
                            currentScreen = 100;
                            return;
                        }
                        switchScreen(menuCommand);
                        return;
                    default:
                        return;
                }
            case 2:
                switch (key) {
                    case 5:
                    case 53:
                        dialogState = 1;
                        messageShown = true;
                        // The scripted purchase step continues its script once the purchase notice
                        // is closed.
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

  /**
   * Draws the item list for the catalogue selected by shopPage.
   */
  private void paintShop(Graphics graphics) {
    graphics.setClip(0, 0, 240, 320);
    graphics.drawImage(screenBackground, 0, 0, 0);
    graphics.setColor(0);
    graphics.drawImage(flowerImages[0],
        (240 - flowerImages[0].getWidth()) / 2, 2,
        0);
    graphics.drawImage(flowerImages[3], 5, 5, 0);
    if (gameMode == 1) {
      graphics.drawString(midlet.scores[0] + "", 25, 5,
          0);
    } else {
      graphics.drawString(midlet.seatScores[seat][0] + "", 25, 5,
          0);
    }
    graphics.drawImage(arrowImg, 240 - arrowImg.getWidth(), 2,
        0);
    int nineRowShift = 0;
    int sevenRowShift = 0;
    // shopPage picks the catalogue; 0 shows the wider nine-row layout, any other value the
    // seven-row one.
    if (shopPage == 0) {
      nineRowShift = 30;
    }
    else {
      sevenRowShift = 10;
    }
    int headerWidth = flowerImages[1].getWidth() / 3;
    int headerHeight = flowerImages[1].getHeight();
    for (int i = 0; i < 3; ++i) {
      GraphicsUtil.drawTransformed(graphics, flowerImages[1], headerWidth * i, 0, headerWidth, headerHeight, 0, (80 - headerWidth) / 2 + i * 80 + ((i == 2) ? (nineRowShift - 15) : nineRowShift) + sevenRowShift, 30);
    }
    int nameWidth = flowerImages[2].getWidth();
    int nameHeight = flowerImages[2].getHeight() / 9;
    int endRow = (shopPage == 0) ? 9 : 7;
    // Rows run from the scroll offset scrollTop up to 9 (or 7 when shopPage is nonzero), and are
    // further capped at marketLimit rows.
    if (scrollTop + marketLimit < endRow) {
      endRow = scrollTop + marketLimit;
    }
    for (int j = scrollTop; j < endRow; ++j) {
      int rowY = 54 + 30 * (j - scrollTop);
      if (cursor == j) {
        graphics.setColor(16773120);
        graphics.fillRect(0, 50 + 30 * (cursor - scrollTop), 240, 30);
      }
      graphics.setColor(0);
      if (shopPage == 0) {
        graphics.drawRegion(dealerMark, dealerMark.getWidth() / 9 * j, 0, dealerMark.getWidth() / 9, dealerMark.getHeight(), 0, 2, rowY - 4, 0);
        GraphicsUtil.drawTransformed(graphics, flowerImages[2],
            0, nameHeight * j, nameWidth, nameHeight, 0,
            (240 - nameWidth) / 2 - 80 + nineRowShift, rowY);
      } else {
        GraphicsUtil.drawTransformed(graphics, flowerImages[5], 0, j *
            (flowerImages[5].getHeight() / 7),
            flowerImages[5].getWidth(), flowerImages[5].getHeight() / 7, 0, 20, rowY);
      }
      drawNumber(graphics, ScoringTables.points[shopPage * 9 + j], nineRowShift + 125 + sevenRowShift,
          rowY + 10, flowerImages[4]);
      graphics.drawString("/个", nineRowShift + 125 + 2 + sevenRowShift, rowY,
          0);
      drawNumber(graphics, ScoringTables.counts[shopPage * 9 + j], nineRowShift + 190 + sevenRowShift,
          rowY + 10, flowerImages[4]);
    }
    graphics.setColor(0);
    // Labels are 16 + 2 * cursor + 18 * page, so page 1 row 0 starts at label 34, the same pair
    // screen 71 shows for its row 1.
    drawCenteredText(graphics, ScoringTables.labels[16 + (cursor << 1) + shopPage * 18], 240 + 24);
    drawCenteredText(graphics, ScoringTables.labels[17 + (cursor << 1) + shopPage * 18], 240 + 24 + this.fontHeight + 2);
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

  /**
   * Keys of deal prompt 8: key 6 opens the special-tile menu, key 7 deals at once and shows deal
   * screen 4, which leads to table screen 11.
   */
  private void handleAction(int keyCode) {
    switch (keyCode) {
      case 6:
        switchScreen((byte) 71);
        return;
      case 7:
        this.midlet.startGame();
        // Clearing the deal-step counters makes paintDeal redraw the deal from its first step.
        for (int i = 0; i < this.blinkCounters.length; ++i) {
          this.blinkCounters[i] = 0;
        }
        this.nextState = 11;
        switchScreen((byte) 4);
        return;
      default:
        return;
    }
  }

  /**
   * Draws a deal in progress: the table, opponents on their first frame, and for each seat only as
   * many tiles as its blinkCounters entry allows.
   */
  private void paintDeal(Graphics g) {
    g.setClip(0, 0, 240, 320);
    g.drawImage(this.backgrounds[0], 0, 0, 0);
    this.sprites[0].paint(g, this.sprites[0].animations[6].frames[0], this.buttonCoords[0][0], this.buttonCoords[0][1]);
    this.sprites[1].paint(g, this.sprites[1].animations[0].frames[0], this.buttonCoords[1][0], this.buttonCoords[1][1]);
    this.sprites[2].paint(g, this.sprites[2].animations[0].frames[0], this.buttonCoords[2][0], this.buttonCoords[2][1]);
    g.drawImage(this.backgrounds[1], 0, 320 - this.backgrounds[1].getHeight(), 0);
    TileList[] hands = midlet.game.hands;
    for (int i = 1; i < 4; ++i) {
      int size = this.meldView.hands[i].size();
      switch (i) {
        case 1: {
          // Side stacks: count + 1 - melds, one fewer at count 0. With no melds: count 0 gives 0
          // stacks, 1 gives 2, 4 gives all 5.
          int stacks = this.blinkCounters[1] + 1 - size;
          if (this.blinkCounters[1] == 0) {
            --stacks;
          }
          for (int j = 0; j < stacks; ++j) {
            g.drawImage(this.leftCrowImages[4 - j], this.handRects[j][0], this.handRects[j][1], 0x10 | 0x4);
          }
          break;
        }
        case 2: {
          // The top seat shows four tiles per step from the right, three more at step 4. Example
          // with 13 tiles: step 1 shows indices 9 to 12 and step 4 starts at 13 - 16 + 3 = 0.
          int firstShown = hands[2].size() - (this.blinkCounters[2] << 2);
          if (this.blinkCounters[2] == 4) {
            firstShown += 3;
          }
          for (int k = hands[2].size() - 1; k >= firstShown; --k) {
            g.drawImage(this.backCrowImages[0], 54 + this.backCrowImages[0].getWidth() * k, 188, 0);
          }
          break;
        }
        case 3: {
          int stacks = this.blinkCounters[3] + 1 - size;
          if (this.blinkCounters[3] == 0) {
            --stacks;
          }
          for (int l = 0; l < stacks; ++l) {
            g.drawImage(this.faceImages[4 - l], this.meldRects[l][0], this.meldRects[l][1], 0x10 | 0x4);
          }
          break;
        }
      }
    }
    int handSize;
    int rowSize;
    int x;
    // A hand of 14 (size % 3 is 2) includes a drawn tile; only the first 13 appear in the deal.
    if ((handSize = this.meldView.handTiles.size()) % 3 != 2) {
      rowSize = handSize;
    }
    else {
      rowSize = handSize - 1;
    }
    x = this.handAnchor[0][0];
    int y = this.handAnchor[0][1];
    int firstShown = rowSize - (this.blinkCounters[0] << 2);
    if (this.blinkCounters[0] == 4) {
      firstShown += 3;
    }
    for (int k = rowSize - 1; k >= firstShown; --k) {
      Tile tile;
      if ((tile = (Tile) this.meldView.handTiles.elementAt(k)) != null) {
        drawTile(g, tile, x, y, false, true, 0x4 | 0x1);
      }
      x -= 15;
    }
    this.fapaiSprite.paint(g, this.fapaiSprite.animations[0].frames[this.frameCounter / 2 % this.fapaiSprite.animations[0].frameCount], 120, 240);
  }

  /**
   * Ties count as not ahead: seat 0 must be strictly above every other score. patternsDone needs at least
   * pickedRoles.length entries.
   */
  private boolean isWinner() {
    boolean allDone = true;
    for (int i = 1; i < 4; ++i) {
      if (this.midlet.scores[0] <= this.midlet.scores[i]) {
        return false;
      }
    }
    for (int j = 0; j < this.pickedRoles.length; ++j) {
      if (this.patternsDone[j] == 0) {
        allDone = false;
        break;
      }
    }
    return allDone;
  }

  /**
   * Decides a stage on points by counting opponents the player strictly beats in the stage's
   * standings: stage 7 needs all three, other stages two. Example: 6000 against 5500, 6200 and
   * 3000 beats two, a win except in stage 7.
   */
  private void decideResult() {
    int beaten = 0;
    for (int i = 1; i < 4; ++i) {
      if (this.midlet.seatScores[this.seat][0] > this.midlet.seatScores[this.seat][i]) {
        ++beaten;
      }
    }
    if (this.mode == 7) {
      if (beaten >= 3) {
        this.won = true;
        this.dialogText = MahjongDialogs.winLines[this.seat];
      } else {
        this.won = false;
        this.dialogText = MahjongDialogs.loseLines[this.seat];
      }
    }
    else if (beaten >= 2) {
      this.won = true;
      this.dialogText = MahjongDialogs.winLines[this.seat];
    } else {
      this.won = false;
      this.dialogText = MahjongDialogs.loseLines[this.seat];
    }
    this.dialogState = 0;
    switchScreen((byte) 79);
  }

  /**
   * Select on the result screen. Page 0 turns to page 1; the next select adds the deltas, clamps
   * each score at 0 and decides by mode what follows.
   */
  private void handleScoreStep(int keyCode) {
    switch (keyCode) {
      case 5:
      case 53:
        if (this.resultPage == 1) {
          for (int i = 0; i < 4; ++i) {
            if (this.gameMode == 1) {
              this.midlet.scores[i] += this.chiBonus[i];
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
          if (this.gameMode == 2) {
            unloadScreen((byte) 15);
            currentScreen = 100;
            ++this.scriptLine;
            runScript();
          } else if (this.gameMode == 0) {
            // Staged mode: a seat at 0 ends the stage, as a loss for the player or through
            // decideResult for an opponent. Otherwise the deal with dealIndex 5, the sixth
            // counting from 0, decides the stage, and earlier deals lead to the next deal prompt.
            for (int j = 0; j < 4; ++j) {
              if (this.midlet.seatScores[this.seat][j] <= 0) {
                if (j == 0) {
                  this.won = false;
                  this.dialogText = MahjongDialogs.loseLines[this.seat];
                  this.dialogState = 0;
                  switchScreen((byte) 79);
                } else {
                  this.decideResult();
                }
                return;
              }
            }
            if (this.dealIndex == 5) {
              this.decideResult();
            } else {
              ++this.dealIndex;
              switchScreen((byte) 8);
            }
          } else if (this.gameMode == 1) {
            // Free mode ends when a seat reaches 0 or midlet.round is 16. A win also needs
            // isWinner, and then the picked roles are marked cleared and bonus rises by 3.
            for (int k = 0; k < 4; ++k) {
              if (this.midlet.scores[k] <= 0) {
                if (k != 0) {
                  if (this.isWinner()) {
                    for (int i = 0; i < this.pickedRoles.length; ++i) {
                      this.freeModeCleared[this.pickedRoles[i]] = 1;
                    }
                    this.bonus += 3;
                    this.won = true;
                  }
                }
                this.actionCode = 1;
                switchScreen((byte) 81);
                return;
              }
            }
            if (this.midlet.round == 16) {
              if (this.isWinner()) {
                for (int l = 0; l < this.pickedRoles.length; ++l) {
                  this.freeModeCleared[this.pickedRoles[l]] = 1;
                }
                this.bonus += 3;
                this.won = true;
              }
              this.actionCode = 1;
              switchScreen((byte) 81);
            } else {
              switchScreen((byte) 8);
            }
          }
        } else {
          this.resultPage = 1;
        }
        return;
      default:
        return;
    }
  }

  /**
   * Draws the result over the table. With a winner, page 0 lists fans and page 1 each seat's
   * change and new total, with the falling effect on top; without one, the draw animation plays
   * and holds its last frame.
   */
  private void paintResult(Graphics g) {
    this.paintTable(g);
    if (this.hasPending) {
      drawFrame(g, 20, 60, 200, 210, -805306369, -1);
      drawFramedImage(g, 93, 250, bannerImages[4]);
      // Column x values: 40 for names, the centre for changes and the right side for totals.
      int[] columnX = {40, (240 - this.numberImages[0].getWidth() / 3) / 2, 200 - this.numberImages[0].getWidth() / 3};
      if (this.resultPage == 0) {
        g.setColor(8109031);
        for (int i = 0; i < 6; ++i) {
          g.drawLine(40, 105 + i * (this.fontHeight + 2), 200, 105 + i * (this.fontHeight + 2));
        }
        g.setColor(0);
        for (int j = 0; j < 2; ++j) {
          GraphicsUtil.drawTransformed(g, this.flowerFrames[0], this.flowerFrames[0].getWidth() / 2 * j, 0, this.flowerFrames[0].getWidth() / 2, this.flowerFrames[0].getHeight(), 0, 60 + j * 80, 85);
        }
        for (int k = 0; k < this.fanNames.length; ++k) {
          g.drawString(this.fanNames[k], 90 - (this.charWidth << 1), 110 + (this.fontHeight + 2) * k, 0);
          g.drawString(this.fanTexts[k], 90 + 55, 110 + (this.fontHeight + 2) * k, 0);
        }
      } else if (this.resultPage == 1) {
        g.setColor(8109031);
        for (int l = 0; l < 5; ++l) {
          g.drawLine(40 - 10, 105 + l * 26, 200 + 10, 105 + l * 26);
        }
        for (int column = 0; column < 3; ++column) {
          GraphicsUtil.drawTransformed(g, this.numberImages[0], this.numberImages[0].getWidth() / 3 * column, 0, this.numberImages[0].getWidth() / 3, this.numberImages[0].getHeight(), 0, columnX[column], 85);
        }
        g.setColor(0);
        int[] portraitRows = new int[4];
        portraitRows[0] = 0;
        for (int i = 0; i < 3; ++i) {
          // Row 0 is the player; opponents use role + 1 in the 14-row name strip, as on the map.
          portraitRows[i + 1] = this.opponentRoles[i] + 1;
        }
        for (int row = 0; row < 4; ++row) {
          GraphicsUtil.drawTransformed(g, this.flowerFrames[1], 0, this.flowerFrames[1].getHeight() / 14 * portraitRows[row], this.flowerFrames[1].getWidth(), this.flowerFrames[1].getHeight() / 14, 0, columnX[0] - 10, 110 + row * 26);
        }
        for (int row = 0; row < 4; ++row) {
          // Gains use the left half of numberImages[4] and digit strip 3; losses the right half
          // and digit strip 2 with the absolute value, since drawNumber needs a value of 0 or
          // more.
          if (this.chiBonus[row] > 0) {
            GraphicsUtil.drawTransformed(g, this.numberImages[4], 0, 0, this.numberImages[4].getWidth() / 2, this.numberImages[4].getHeight(), 0, columnX[1] - 5, 115 + row * 26);
            drawNumber(g, this.chiBonus[row], columnX[1] + 35, 120 + row * 26, this.numberImages[3]);
          } else {
            GraphicsUtil.drawTransformed(g, this.numberImages[4], this.numberImages[4].getWidth() / 2, 0, this.numberImages[4].getWidth() / 2, this.numberImages[4].getHeight(), 0, columnX[1] - 5, 115 + row * 26);
            drawNumber(g, Math.abs(this.chiBonus[row]), columnX[1] + 35, 120 + row * 26, this.numberImages[2]);
          }
        }
        for (int row = 0; row < 4; ++row) {
          int total = 0;
          int score;
          if (this.gameMode == 1) {
            score = this.midlet.scores[row];
          }
          else {
            score = this.midlet.seatScores[this.seat][row];
          }
          // Totals are previewed with the same clamp at 0 that handleScoreStep applies.
          if ((total = score + this.chiBonus[row]) < 0) {
            total = 0;
          }
          drawNumber(g, total, 200, 120 + row * 26, this.numberImages[1]);
        }
      }
      for (int slot = 0; slot < this.effectCount; ++slot) {
        // Slots in states 1 and 2 are falling and get drawn; states 0 and 3 are between falls.
        if (this.effectState[slot] == 1 || this.effectState[slot] == 2) {
          this.effectSprite.paint(g, this.effectSprite.animations[0].frames[this.effectFrames[slot] % this.effectSprite.animations[0].frameCount], this.effectX[slot], this.effectY[slot]);
        }
      }
      return;
    }
    int frame;
    if (this.frameCounter >= this.liujvSprite.animations[0].frameCount) {
      frame = this.liujvSprite.animations[0].frameCount - 1;
    }
    else {
      frame = this.frameCounter;
    }
    this.liujvSprite.paint(g, this.liujvSprite.animations[0].frames[frame], 120, 210);
  }

  /**
   * Draws the table overview, screen 17: 102 cells of the discard log, four 4 by 4 meld grids, the
   * seat names and the back label.
   */
  private void paintBoard(Graphics g) {
    g.setClip(0, 0, 240, 320);
    g.setColor(16115672);
    g.fillRect(0, 0, 240, 320);
    g.drawImage(this.boardImage, 0, 320 - this.boardImage.getHeight(), 0);
    // The same border image is drawn again mirrored (transform 2) at the top-right.
    g.drawRegion(this.boardImage, 0, 0, this.boardImage.getWidth(), this.boardImage.getHeight(), 2, 240 - this.boardImage.getWidth(), 0, 0);
    g.setColor(0);
    for (int i = 0; i < 102; ++i) {
      // Cell i sits in column i % 17 at 13 pixels and row i / 17 at 16 pixels. Example: discard 20
      // is row 1, column 3, at x 9 + 39 = 48.
      drawSlotBox(g, 9 + i % 17 * 13, this.fontHeight + 3 + (i / 17 << 4));
    }
    for (int i = 0; i < this.meldView.discards.size(); ++i) {
      drawTile(g, (Tile) this.meldView.discards.elementAt(i), 9 + i % 17 * 13, this.fontHeight + 3 + (i / 17 << 4), true, false, 0x4 | 0x1);
    }
    for (int cell = 0; cell < 16; ++cell) {
      final int x = 10 + cell % 4 * 13;
      final int y = 180 + (cell / 4 << 4);
      g.setColor(13303548);
      g.fillRect(x, y, 13, 16);
      g.setColor(0);
      drawSlotBox(g, x, y);
    }
    for (int cell = 0; cell < 16; ++cell) {
      final int x = 94 + cell % 4 * 13;
      final int y = 145 + (cell / 4 << 4);
      g.setColor(16439786);
      g.fillRect(x, y, 13, 16);
      g.setColor(0);
      drawSlotBox(g, x, y);
    }
    for (int cell = 0; cell < 16; ++cell) {
      final int x = 178 + cell % 4 * 13;
      final int y = 180 + (cell / 4 << 4);
      g.setColor(16579519);
      g.fillRect(x, y, 13, 16);
      g.setColor(0);
      drawSlotBox(g, x, y);
    }
    for (int cell = 0; cell < 16; ++cell) {
      final int x = 94 + cell % 4 * 13;
      final int y = 239 + (cell / 4 << 4);
      g.setColor(15138773);
      g.fillRect(x, y, 13, 16);
      g.setColor(0);
      drawSlotBox(g, x, y);
    }
    // Each seat's meld grid is 4 by 4, matching the grids drawn above (0 bottom, 1 left, 2 top, 3
    // right). Each meld is a row and its tiles are the columns.
    for (int side = 0; side < 4; ++side) {
      for (int meld = 0; meld < this.meldView.hands[side].size(); ++meld) {
        Vector meldTiles = (Vector) this.meldView.hands[side].elementAt(meld);
        for (int pos = 0; pos < meldTiles.size(); ++pos) {
          Tile tile = (Tile) meldTiles.elementAt(pos);
          int x = 0;
          int y = 0;
          switch (side) {
            case 0: {
              x = 94 + pos * 13;
              y = 239 + (meld << 4);
              break;
            }
            case 1: {
              x = 10 + pos * 13;
              y = 180 + (meld << 4);
              break;
            }
            case 2: {
              x = 94 + pos * 13;
              y = 145 + (meld << 4);
              break;
            }
            case 3: {
              x = 178 + pos * 13;
              y = 180 + (meld << 4);
              break;
            }
          }
          drawTile(g, tile, x, y, true, false, 0x4 | 0x1);
        }
      }
    }
    g.setColor(0);
    g.drawString("桌面已出牌", 9, 5, 0);
    g.drawString(this.characterNames[this.opponentRoles[0]], 10 + (52 - font.stringWidth(this.characterNames[this.opponentRoles[0]])) / 2, 179 - this.fontHeight, 0);
    drawCenteredText(g, this.characterNames[this.opponentRoles[1]], 144 - this.fontHeight);
    g.drawString(this.characterNames[this.opponentRoles[2]], 178 + (52 - font.stringWidth(this.characterNames[this.opponentRoles[2]])) / 2, 179 - this.fontHeight, 0);
    drawCenteredText(g, "玩家", 238 - this.fontHeight);
    drawBottomRight(g, this.bannerImages[7]);
  }

  private static void drawSlotBox(Graphics g, final int x, final int y) {
    g.drawLine(x, y, x + 13, y);
    g.drawLine(x, y, x, y + 16);
    g.drawLine(x, y + 16, x + 13, y + 16);
    g.drawLine(x + 13, y, x + 13, y + 16);
  }

  /**
   * Sets up five confetti slots for ending screen 29; every slot is idle except slot 0, which
   * starts in state 2 at a random place.
   */
  private void initEffects() {
    this.effectCount = 5;
    this.effectX = new int[this.effectCount];
    this.effectY = new int[this.effectCount];
    this.effectState = new int[this.effectCount];
    this.effectFrames = new int[this.effectCount];
    this.effectTypes = new int[this.effectCount];
    for (int i = 0; i < this.effectCount; ++i) {
      this.effectState[i] = 0;
    }
    for (int j = 0; j < 1; ++j) {
      this.effectState[0] = 2;
      this.effectX[0] = randomBelow(240);
      this.effectY[0] = randomBelow(200);
      this.effectFrames[0] = 0;
      this.effectTypes[0] = randomBelow(3);
    }
  }

  /**
   * One more slot joins every two frames up to effectCount, so at frameCounter 4 three slots run.
   * An idle slot starts at a random place with one of the three sprites, and a running slot plays
   * it once and goes idle again. It always returns 0.
   */
  private byte updateEffects() {
    int active;
    if ((active = 1 + this.frameCounter / 2) > this.effectCount) {
      active = this.effectCount;
    }
    for (int i = 0; i < active; ++i) {
      if (this.effectState[i] == 0) {
        this.effectState[i] = 1;
        this.effectX[i] = randomBelow(240);
        this.effectY[i] = randomBelow(200);
        this.effectTypes[i] = randomBelow(3);
        this.effectFrames[i] = 0;
      } else if (this.effectState[i] == 1) {
        ++this.effectFrames[i];
        if (this.effectFrames[i] >= this.buttonPanels[this.effectTypes[i]].animations[0].frameCount) {
          this.effectState[i] = 0;
          this.effectFrames[i] = 0;
        }
      }
    }
    return 0;
  }

  /**
   * Derives table positions from image sizes, so loadImages must run first, as it does wherever
   * initDone is set.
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
    centralZone[0][1] = this.handAnchor[0][1] - 20 - 10;
    centralZone[1][0] = this.handAnchor[1][0] + 5 + 50;
    centralZone[1][1] = this.handAnchor[1][1] + 60 + 35;
    centralZone[2][0] = 110;
    centralZone[2][1] = 3 + 200;
    centralZone[3][0] = this.handAnchor[3][0] - 35;
    centralZone[3][1] = this.handAnchor[1][1] + 60 + 35;
    this.anchors[0][0] = this.handAnchor[0][0] - 180 - 7;
    this.anchors[0][1] = this.handAnchor[0][1];
    this.anchors[1][0] = 55 - 1;
    this.anchors[1][1] = 205;
    this.anchors[2][0] = 55 - 1 + this.backCrowImages[0].getWidth() * 12;
    this.anchors[2][1] = 190;
    this.anchors[3][0] = 170;
    this.anchors[3][1] = 95 + 150 - 41;
    // Dealer marker positions: bottom for the player, then above the left, top and right seats.
    this.cornerPositions[0][0] = (240 + this.cornerImage.getWidth()) / 2;
    this.cornerPositions[0][1] = 320 - this.bottomImage.getHeight();
    this.cornerPositions[1][0] = (80 - this.bottomImage.getWidth()) / 2;
    this.cornerPositions[1][1] = this.cornerImage.getHeight();
    this.cornerPositions[2][0] = (240 - this.bottomImage.getWidth()) / 2;
    this.cornerPositions[2][1] = this.cornerImage.getHeight();
    this.cornerPositions[3][0] = (400 - this.bottomImage.getWidth()) / 2;
    this.cornerPositions[3][1] = this.cornerImage.getHeight();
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

    /**
     * Table keys, handled by menuState.
     */
    private void handleKey(int key) {
        switch (menuState) {
            case 0:
                // Pause opens only while MahjongTable.currentSeat is 1.
                if (MahjongTable.currentSeat == 1 && key == 6) {
                    pauseCursor = 0;
                    switchScreen((byte) 19);
                    return;
                }
                // With the kong hint up, key 3 opens the action panel with kong selected.
                if (this.dirty && key == Canvas.KEY_NUM3) {
                    this.dirty = false;
                    this.declared = true;
                    this.activePlayer = null;
                    menuState = 1;
                    this.selection = 1;
                    return;
                }
                if (key == 7) {
                    menuCommand = 11;
                    switchScreen((byte) 6);
                    return;
                }
                if (key == Canvas.KEY_POUND) {
                    switchScreen((byte) 57);
                    return;
                }
                if (key == Canvas.KEY_STAR && gameMode == 1) {
                    actionCode = 0;
                    switchScreen((byte) 81);
                    return;
                }
                // Moving and discarding need the player's turn: menuOpen set and a hand size of 3n
                // + 2, such as 14.
                if (menuOpen && meldView.handTiles != null && meldView.handTiles.size() % 3 == 2) {
                    switch (key) {
                        case 1:
                        case 2:
                        case Canvas.KEY_NUM2: // '2'
                        case Canvas.KEY_NUM8: // '8'
                            // Up or down opens table overview screen 17.
                            switchScreen((byte) 17);
                            return;
                        case 3:
                        case Canvas.KEY_NUM4: // '4'
                            moveTileSelection(-1);
                            return;
                        case 4:
                        case Canvas.KEY_NUM6: // '6'
                            moveTileSelection(1);
                            return;
                        case 5:
                        case Canvas.KEY_NUM5: // '5'
                            if (!inputLocked) {
                                menuOpen = false;
                                dirty = false;
                                midlet.discardTile(selectedTile);
                                selectedTile = null;
                            }
                            return;
                        default:
                            return;
                    }
                }
                break;
            case 1:
                switch (key) {
                    case 3:
                    case Canvas.KEY_NUM4: // '4'
                        moveSelection(-1);
                        return;
                    case 4:
                    case Canvas.KEY_NUM6: // '6'
                        moveSelection(1);
                        return;
                    case 5:
                    case 6:
                    case Canvas.KEY_NUM5: // '5'
                        {
                            // The offers and selection are cleared before acting, so the panel
                            // starts empty for the next offer.
                            clearSelection();
                            int chosen = this.selection;
                            this.selection = 0;
                            performAction(chosen);
                            return;
                        }
                    case 7:
                        clearSelection();
                        // Back passes.
                        performAction(4);
                        return;
                    default:
                        return;
                }
            case 2:
                switch (key) {
                    case 1:
                    case Canvas.KEY_NUM2: // '2'
                        movePlayer(-1);
                        return;
                    case 2:
                    case Canvas.KEY_NUM8: // '8'
                        movePlayer(1);
                        return;
                    case 5:
                    case Canvas.KEY_NUM5: // '5'
                        // Confirming a chow plays its effect and declares the highlighted group.
                        effect = actionSprites[0];
                        effectPlaying = true;
                        menuState = 0;
                        lastMeldAction = 0;
                        midlet.declareChow(meldGroups[this.selection]);
                        discards[cursorSlot] = null;
                        this.selection = 0;
                        return;
                    default:
                        return;
                }
            case 3:
                switch (key) {
                    case 3:
                    case Canvas.KEY_NUM4: // '4'
                        moveCursor(-1);
                        return;
                    case 4:
                    case Canvas.KEY_NUM6: // '6'
                        moveCursor(1);
                        return;
                    case 5:
                    case Canvas.KEY_NUM5: // '5'
                        menuState = 0;
                        candidates.removeAllElements();
                        // declareKong takes the candidate number counted from 1.
                        midlet.declareKong(this.selection + 1);
                        discards[cursorSlot] = null;
                        this.selection = 0;
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    private void redraw(Graphics graphics) {
        paintTable(graphics);
    }

    // draws a number right-aligned at x, vertically centred on y, using a strip of ten digit images
    private static void drawNumber(Graphics graphics, int value, int x, int y, Image image) {
        String digits = Integer.toString(value);
        int totalWidth = digits.length();
        int digitWidth = image.getWidth() / 10;
        int digitHeight = image.getHeight();
        // Right-aligned: value 305 with 10-pixel digits at x 200 starts at 170 and draws at 170,
        // 180 and 190. A negative value would hand '-' to parseInt, so callers pass 0 or more.
        int startX = x - digitWidth * totalWidth;

        for (int i = 0; i < totalWidth; i++) {
            int digit = Integer.parseInt(String.valueOf(digits.charAt(i)));
            int srcX = digit * digitWidth;
            GraphicsUtil.drawTransformed(graphics, image, srcX, 0, digitWidth, digitHeight, 0, startX + i * digitWidth, y - digitHeight / 2);
        }
    }

    /**
     * Draws the table: background, opponent sprites, score corners, dealer marker, tip strip,
     * concealed and declared tiles of every seat, centre discards, the player's hand and melds,
     * then the overlay of menuState, hint, effects, chat and soft keys. Several other screens use
     * it as their background.
     */
    private void paintTable(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(backgrounds[0], 0, 0, 0);
        final int[] frames = new int[3];
        for (int i = 0; i < 3; ++i) {
            // Each opponent's animation is base 6 for sprite 0 and 0 for the others, plus its
            // bubbleCooldowns offset; bubbleElapsed picks the frame.
            frames[i] = bubbleElapsed % sprites[i].animations[(i == 0 ? 6 : 0) + bubbleCooldowns[i]].frameCount;
        }
        // While the idle roll runs, it supplies the frame of the rolling opponent.
        if (bonusRoll) {
            frames[bonusReel] = bonusTicks % sprites[bonusReel].animations[(bonusReel == 0 ? 6 : 0) + bubbleCooldowns[bonusReel]].frameCount;
        }
        for (int i = 0; i < 3; i++) {
            sprites[i].drawFrame(graphics, sprites[i].animations[(i == 0 ? 6 : 0) + bubbleCooldowns[i]].frames[frames[i]], buttonCoords[i][0], buttonCoords[i][1]);
        }
        graphics.drawImage(backgrounds[1], 0, 320 - backgrounds[1].getHeight(), 0);
        graphics.drawImage(cornerImage, 0, 0, 0);
        graphics.drawImage(cornerImage, (240 - cornerImage.getWidth()) / 2, 0, 0);
        graphics.drawImage(cornerImage, 240 - cornerImage.getWidth(), 0, 0);
        graphics.drawImage(cornerImage, (240 - cornerImage.getWidth()) / 2, 320 - cornerImage.getHeight(), 0);
        // Corner scores come from scores in free mode and from the stage's seatScores row
        // otherwise.
        if (gameMode == 1) {
            drawNumber(graphics, midlet.scores[0], 140, 320 - cornerImage.getHeight() / 2, cursorImage);
            drawNumber(graphics, midlet.scores[1], cornerImage.getWidth() / 2 + 20, cornerImage.getHeight() / 2, cursorImage);
            drawNumber(graphics, midlet.scores[2], 140, cornerImage.getHeight() / 2, cursorImage);
            drawNumber(graphics, midlet.scores[3], 240 - cornerImage.getWidth() / 2 + 20, cornerImage.getHeight() / 2, cursorImage);
        } else {
            drawNumber(graphics, midlet.seatScores[seat][0], 140, 320 - cornerImage.getHeight() / 2, cursorImage);
            drawNumber(graphics, midlet.seatScores[seat][1], cornerImage.getWidth() / 2 + 20, cornerImage.getHeight() / 2, cursorImage);
            drawNumber(graphics, midlet.seatScores[seat][2], 140, cornerImage.getHeight() / 2, cursorImage);
            drawNumber(graphics, midlet.seatScores[seat][3], 240 - cornerImage.getWidth() / 2 + 20, cornerImage.getHeight() / 2, cursorImage);
        }
        graphics.drawImage(bottomImage, cornerPositions[midlet.dealerSeat - 1][0], cornerPositions[midlet.dealerSeat - 1][1], 0);
        if (canHu) {
            // translucent strip behind the status text
            int height = fontHeight + 4;
            int width = 240;
            int colorWithAlpha = 0x55000000;
            int[] rgbData = new int[width * height];
            for (int i = 0; i < rgbData.length; i++) {
                rgbData[i] = colorWithAlpha;
            }
            int x = 0;
            int y = 40;
            graphics.drawRGB(rgbData, 0, width, x, y, width, height, true);
            graphics.setColor(0xffffff);
            graphics.drawString(statusText, menuX, 42, 0);
            graphics.setColor(0);
        }
        TileList[] hands = midlet.game.hands;
        // concealed hands of the other three seats
        for (int i = 1; i < 4; i++) {
            int x = anchors[i][0];
            int y = anchors[i][1];
            int length = meldView.hands[i].size();
            for (int meld = 0; meld < length; meld++) {
                switch (i) {
                case 1:
                    graphics.drawImage(leftCrowImages[5], x - 20, y, 0);
                    x += leftCrowImages[5].getWidth() / 2;
                    break;
                case 2:
                    for (int k = 0; k < 3; k++) {
                        graphics.drawImage(backCrowImages[1], x, y, 0);
                        x -= backCrowImages[1].getWidth();
                    }
                    break;
                case 3:
                    graphics.drawImage(faceImages[5], x + 15, y, 0);
                    x -= faceImages[5].getWidth() / 2;
                    break;
                default:
                    break;
                }
            }
            switch (i) {
                case 1:
                    // Left and right opponents show 5 - melds stacks of backs; the top opponent
                    // shows one back per tile in hand.
                    for (int j = 0; j < 5 - length; j++) {
                        graphics.drawImage(leftCrowImages[4 - j], handRects[j][0], handRects[j][1], 20);
                    }
                    break;
                case 2:
                    for (int j = hands[2].size() - 1; j >= 0; j--) {
                        graphics.drawImage(backCrowImages[0], 54 + backCrowImages[0].getWidth() * j, 188, 0);
                    }
                    break;
                case 3:
                    for (int j = 0; j < 5 - length; j++) {
                        graphics.drawImage(faceImages[4 - j], meldRects[j][0], meldRects[j][1], 20);
                    }
                    break;
                default:
                    break;
            }
        }
        for (int i = 0; i < discards.length; i++) {
            if (discards[i] != null) {
                graphics.drawImage(cardDownHighlight, centralZone[i][0], centralZone[i][1], 0);
                GraphicsUtil.drawTransformed(graphics, buttonImage, discards[i].code * buttonImage.getWidth() / 34, 0, buttonImage.getWidth() / 34, buttonImage.getHeight(), 0, centralZone[i][0] + 2, centralZone[i][1] + 2);
            }
        }
        // self hand
        int total = meldView.handTiles.size();
        if (total % 3 == 2) {
            // The 14th tile sits 22 pixels right of the row; item screens 60, 61 and 63 draw it
            // flat, without selection.
            Tile lastTile = (Tile) meldView.handTiles.lastElement();
            if (currentScreen != 60 && currentScreen != 61 && currentScreen != 63) {
                drawTile(graphics, lastTile, handAnchor[0][0] + 15 + 7, handAnchor[0][1], false, true, 5);
            } else {
                graphics.drawImage(cardUpImages[lastTile.code], handAnchor[0][0] + 15 + 7, handAnchor[0][1], 0);
            }
        }
        int remaining = (total % 3 == 2) ? total - 1 : total;
        int x = handAnchor[0][0];
        int y = handAnchor[0][1];
        for (int i = remaining - 1; i >= 0; i--) {
            final Tile tile = (Tile) meldView.handTiles.elementAt(i);
            if (tile != null) {
                if (currentScreen != 60 && currentScreen != 61) {
                    drawTile(graphics, tile, x, y, false, true, 5);
                } else {
                    graphics.drawImage(cardUpImages[tile.code], x, y, 0);
                }
            }
            x -= 15;
        }
        // self melds
        x = anchors[0][0];
        y = anchors[0][1];
        for (int i = 0; i < meldView.hands[0].size(); i++) {
            final Vector meld = (Vector) meldView.hands[0].elementAt(i);
            int k = 0;
            do {
                final Tile tile = (Tile) meld.elementAt(k);
                drawTile(graphics, tile, x, y, true, false, 5);
                // A four-tile meld is drawn as three tiles, with the second drawn again 2 pixels
                // higher.
                if (meld.size() % 3 == 1 && k == 1) {
                    drawTile(graphics, tile, x + raisedOffsets[0][0], y + raisedOffsets[0][1], true, false, 5);
                }
                x += 15;
            } while (++k < 3);
        }
        // overlay widgets
        graphics.setClip(0, 0, 240, 320);
        int overlayX = beltX;
        int overlayY = beltY;
        switch (menuState) {
            case 1:
                {
                    int panelX = (240 - actionPanelImages[0].getWidth()) / 2;
                    int panelY = (320 - actionPanelImages[0].getHeight()) / 2;
                    int panelWidth = actionPanelImages[0].getWidth();
                    int panelHeight = actionPanelImages[0].getHeight();
                    int labelWidth = actionPanelImages[1].getWidth() / 4;
                    int labelHeight = actionPanelImages[1].getHeight();
                    int buttonWidth = actionPanelImages[3].getWidth() / 2;
                    int buttonHeight = actionPanelImages[3].getHeight();
                    graphics.drawImage(actionPanelImages[0], panelX, panelY, 0);
                    // top, bottom, right and left buttons around the panel
                    int[][] labelPositions = {{(240 - labelWidth) / 2, panelY + (buttonHeight - labelHeight) / 2},
                            {(240 - labelWidth) / 2, panelY + panelHeight - (buttonHeight + labelHeight) / 2},
                            {panelX + panelWidth - (buttonWidth + labelWidth) / 2, (320 - labelHeight) / 2},
                            {panelX + (buttonWidth - labelWidth) / 2, (320 - labelHeight) / 2}};
                    int[][] buttonPositions = {{(240 - buttonWidth) / 2, panelY},
                            {(240 - buttonWidth) / 2, panelY + panelHeight - buttonHeight},
                            {panelX + panelWidth - buttonWidth, (320 - buttonHeight) / 2}, {panelX, (320 - buttonHeight) / 2}};
                    for (int k = 0; k < 4; k++) {
                        // Disabled buttons show only the label from actionPanelImages[1]. Enabled ones
                        // get the button plus the label from actionPanelImages[2].
                        if (autoPlay[k]) {
                            if (k == selection) {
                                GraphicsUtil.drawTransformed(graphics, actionPanelImages[3], buttonWidth, 0, buttonWidth, buttonHeight, 0, buttonPositions[k][0], buttonPositions[k][1]);
                            } else {
                                GraphicsUtil.drawTransformed(graphics, actionPanelImages[3], 0, 0, buttonWidth, buttonHeight, 0, buttonPositions[k][0], buttonPositions[k][1]);
                            }
                            GraphicsUtil.drawTransformed(graphics, actionPanelImages[2], labelWidth * k, 0, labelWidth, labelHeight, 0, labelPositions[k][0], labelPositions[k][1]);
                        } else {
                            GraphicsUtil.drawTransformed(graphics, actionPanelImages[1], labelWidth * k, 0, labelWidth, labelHeight, 0, labelPositions[k][0], labelPositions[k][1]);
                        }
                    }
                    int frameX = (240 - bgImage.getWidth()) / 2;
                    int frameY = (320 - bgImage.getHeight()) / 2;
                    // Preview tile: with win offered, the drawn tile on the player's turn and the
                    // discard otherwise. Without it, the discard or last tile until a kong is
                    // declared; then the tile setHand stored, and none after more than one new
                    // kong tile.
                    if (autoPlay[0]) {
                        if (MahjongTable.currentSeat == 1) {
                            activePlayer = (Tile) meldView.handTiles.elementAt(meldView.handTiles.size() - 1);
                        } else {
                            activePlayer = discards[cursorSlot];
                        }
                    } else if (!declared) {
                        if (discards[cursorSlot] != null) {
                            activePlayer = discards[cursorSlot];
                        } else {
                            activePlayer = (Tile) meldView.handTiles.elementAt(meldView.handTiles.size() - 1);
                        }
                    } else if (declaredFan > 1) {
                        activePlayer = null;
                    }
                    if (activePlayer != null) {
                        graphics.drawImage(bgImage, frameX, frameY, 20);
                        GraphicsUtil.drawTransformed(graphics, buttonImage, activePlayer.code * buttonImage.getWidth() / 34, 0, buttonImage.getWidth() / 34,
                                buttonImage.getHeight(), 0, frameX + 3, frameY + 9);
                    }
                    break;
                }
            case 2:
                {
                    int rowY = 100;
                    drawBox(graphics, 70, 100, 100, 100, 1068414);
                    // One 22-pixel row per chow choice; indices 1 and 2 are drawn together and
                    // index 0 to their right.
                    for (int k = 0; k < meldGroups.length; k++) {
                        if (meldGroups[k] != null) {
                            if (k == selection) {
                                graphics.setColor(15331830);
                                graphics.fillRect(75, rowY + 14, 90, 22);
                            }
                            for (int j = 0; j < 2; j++) {
                                graphics.drawImage(cardDownImages[meldGroups[k][j + 1].code], 90 + j * 15, rowY + 15, 0);
                            }
                            graphics.drawImage(cardDownImages[meldGroups[k][0].code], 135, rowY + 15, 0);
                        }
                        rowY += 22;
                    }
                    break;
                }
            case 3:
                {
                    final int count = candidates.size();
                    overlayX += 4;
                    overlayY -= 4;
                    for (int i = 0; i < count; i++) {
                        Tile tile = (Tile) candidates.elementAt(i);
                        drawTile(graphics, tile, overlayX, overlayY, false, false, 5);
                        overlayX += 15;
                    }
                    // The cursor sits over the selected kong candidate, 15 pixels per tile.
                    cursorSprite.drawFrame(graphics, cursorSprite.animations[0].frames[this.frameCounter % cursorSprite.animations[0].frameCount], beltX + 5 + 15 * selection, beltY - 10);
                    break;
                }
            default:
                break;
        }
        graphics.setClip(0, 0, 240, 320);
        if (dirty) {
            GraphicsUtil.drawOutlinedString(graphics, hintText, 120 - font.stringWidth(hintText) / 2, 160, 0xffff00, 0x000000);
            bestTimes[0] = 120 - font.stringWidth(hintText) / 2;
            bestTimes[1] = 160;
        }
        if (handOver) {
            actionSprites[3].drawFrame(graphics, actionSprites[3].animations[0].frames[lastAction], 120, 230);
            // The animation advances one frame every second tick and stops at the last frame. From
            // then on, actionSprites[4] loops on top.
            if (lastAction < actionSprites[3].animations[0].frameCount - 1 && this.frameCounter % 2 == 0) {
                ++lastAction;
            }
            if (lastAction == actionSprites[3].animations[0].frameCount - 1) {
                actionSprites[4].drawFrame(graphics, actionSprites[4].animations[0].frames[this.frameCounter % actionSprites[4].animations[0].frameCount], 120, 230);
            }
        }
        if (effectPlaying) {
            effect.drawFrame(graphics, effect.animations[0].frames[effectFrame >= effect.animations[0].frameCount ? (effect.animations[0].frameCount - 1) : effectFrame], 110, 230);
        }
        // handState 1, 2 and 4 fill one line per character. Any other value below 5 leaves every
        // line null, so nothing is shown. actingSeat is a 1-based character index, and the
        // matching character gets its own line variant and animation.
        if (handState > 0) {
            x = handState;
            final String[] taunts = new String[3];
            switch (x) {
            case 1:
                for (int i = 0; i < 3; i++) {
                    taunts[i] = MahjongDialogs.opponentTaunts[opponentRoles[i]][actingSeat == i + 1 ? 2 : 0];
                }
                for (int i = 0; i < 3; i++) {
                    bubbleCooldowns[i] = actingSeat - 1 == i ? 4 : 3;
                }
                break;
            case 2:
                for (int i = 0; i < 3; i++) {
                    taunts[i] = (actingSeat - 1 == i) ? null : MahjongDialogs.opponentTaunts[opponentRoles[i]][1];
                }
                for (int i = 0; i < 3; i++) {
                    bubbleCooldowns[i] = actingSeat - 1 == i ? 2 : 1;
                }
                break;
            case 4:
                for (int i = 0; i < 3; i++) {
                    taunts[i] = MahjongDialogs.opponentTaunts[opponentRoles[i]][3];
                }
                for (int i = 0; i < 3; i++) {
                    bubbleCooldowns[i] = 1;
                }
                break;
            default:
                break;
            }
            if (x < 5) {
                // each seat speaks in turn for 15 ticks; empty lines are skipped
                if (actionCount < 15) {
                    if (taunts[0] != null && !taunts[0].equals("")) {
                        drawMessage(graphics, characterNames[opponentRoles[0]] + "\uff1a" + taunts[0], 1, null);
                    } else {
                        actionCount += 15;
                    }
                } else if (actionCount < 30) {
                    if (taunts[1] != null && !taunts[1].equals("")) {
                        drawMessage(graphics, characterNames[opponentRoles[1]] + "\uff1a" + taunts[1], 2, null);
                    } else {
                        actionCount += 15;
                    }
                } else if (actionCount < 45) {
                    if (taunts[2] != null && !taunts[2].equals("")) {
                        drawMessage(graphics, characterNames[opponentRoles[2]] + "\uff1a" + taunts[2], 3, null);
                    } else {
                        actionCount += 15;
                    }
                }
            }
            if (x >= 5) {
                // Idle bubbles name the speaking opponent and use layout bubbleSeat + 1.
                drawMessage(graphics, characterNames[opponentRoles[bubbleSeat]] + "\uff1a" + bubbleText, bubbleSeat + 1, null);
            }
        }
        // While the action panel is up, only the back label is drawn.
        if (menuState == 1) {
            drawBottomRight(graphics, bannerImages[5]);
            return;
        }
        if (currentScreen != 81 && currentScreen != 79 && messageShown) {
            graphics.drawImage(bottomImages[1], 2, 320 - bottomImages[1].getHeight(), 0);
            graphics.drawImage(bottomImages[0], 15, 320 - bottomImages[0].getHeight() - 2, 0);
            graphics.drawImage(cornerButtonsRight[1], 240 - cornerButtonsRight[1].getWidth() - 2, 320 - bottomImages[1].getHeight(), 0);
            graphics.drawImage(cornerButtonsRight[0], 240 - cornerButtonsRight[1].getWidth() - 20, 320 - bottomImages[0].getHeight() - 2, 0);
        }
    }

    /**
     * Loads an image from an absolute resource path, returning null and printing the path on
     * failure.
     */
    private static Image loadImageFromPath(String path) {
        Image image = null;
        try {
            image = Image.createImage(path);
        } catch (Exception ex) {
            System.out.println("CGame createImage---->" + path + "----->Exception");
        }
        return image;
    }

    /**
     * Draws one frame of the logo: black, the background centred, and up to three pieces as listed
     * in logoKeyframes[logoStep].
     */
    private void paintIcons(Graphics graphics) {
        graphics.setClip(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
        graphics.drawImage(logoBackground, (240 - logoBackground.getWidth()) / 2, (320 - logoBackground.getHeight()) / 2, 0);
        for (int i = 0; i < 3; i++) {
            // Each logoKeyframes row holds three pairs, with the type at 2i and the value at 2i+1. Type
            // -1 leaves the slot empty.
            if (logoKeyframes[logoStep][i << 1] != -1) {
                int x = logoColumnX[i];
                // Types 3 and 4 draw in columns 0 and 2, whichever slot they occupy.
                if (logoKeyframes[logoStep][i << 1] == 3) {
                    x = logoColumnX[0];
                } else if (logoKeyframes[logoStep][i << 1] == 4) {
                    x = logoColumnX[2];
                }
                // Type 5 picks one of three images by matching the value against logoVariantCodes; if
                // nothing matches, nothing is drawn.
                if (logoKeyframes[logoStep][i << 1] == 5) {
                    int[] offsets = new int[3];
                    offsets[1] = -1;
                    offsets[2] = -1;
                    if (logoKeyframes[logoStep][(i << 1) + 1] == logoVariantCodes[0]) {
                        graphics.drawImage(logoPiece51, x + offsets[i], iconBaseY + 55, 17);
                    } else if (logoKeyframes[logoStep][(i << 1) + 1] == logoVariantCodes[1]) {
                        graphics.drawImage(logoPieces[logoKeyframes[logoStep][i << 1]], x, iconBaseY + 28 + 55, 3);
                    } else if (logoKeyframes[logoStep][(i << 1) + 1] == logoVariantCodes[2]) {
                        graphics.drawImage(logoPiece52, x + offsets[i], iconBaseY + 55, 17);
                    }
                } else {
                    // Other types draw logoPieces[type] in its column, lowered by the value;
                    // anchor 3 centres the image on that point.
                    graphics.drawImage(logoPieces[logoKeyframes[logoStep][i << 1]], x, logoKeyframes[logoStep][(i << 1) + 1] + iconBaseY + 28 + 55, 3);
                }
            }
        }
    }

   /**
    * Draws the current screen. Several screens draw paintTable underneath their own overlay.
    */
   public final void paint(Graphics graphics) {
      graphics.setFont(font);
      switch (currentScreen) {
         case 0:
            drawSplash(graphics);
            return;
         case 1: {
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(screenBackground, 0, 0, 0);
            int x = (240 - backdrop.getWidth()) / 2;
            graphics.drawImage(footerImages[0], (240 - footerImages[0].getWidth()) / 2, 260, 0);
            dongxiSprite.drawFrame(graphics, dongxiSprite.animations[0].frames[frameCounter % dongxiSprite.animations[0].frameCount],
                  x - 16 - 30, 275);
            dongxiSprite.drawFrame(graphics, dongxiSprite.animations[1].frames[frameCounter % dongxiSprite.animations[0].frameCount],
                  x + backdrop.getWidth() + 23, 275);
            // The menu entry is drawn through GraphicsUtil.drawFrame with menuPos and a seventh of
            // the strip's height.
            GraphicsUtil.drawFrame(graphics, backdrop, menuPos, backdrop.getWidth(),
                  backdrop.getHeight() / 7, 0, x - 4, 275);
            if (dialogState > 0) {
               drawFrame(graphics, 40, 100, 160, 65, -268435457, -1);
               drawCenteredText(graphics, "剧情模式已完成", 120);
            }
            return;
         }
         case 2:
            drawMap(graphics);
            return;
         case 3:
            drawFrame(graphics, 30, 130, 180, 60, -268435457, 0);
            drawCenteredText(graphics, "是否进行教程", 150);
            return;
         case 4:
            paintDeal(graphics);
            return;
         case 6:
            paintShop(graphics);
            return;
         case 8:
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(backgrounds[0], 0, 0, 0);
            sprites[0].drawFrame(graphics, sprites[0].animations[6].frames[0], buttonCoords[0][0], buttonCoords[0][1]);
            sprites[1].drawFrame(graphics, sprites[1].animations[0].frames[0], buttonCoords[1][0], buttonCoords[1][1]);
            sprites[2].drawFrame(graphics, sprites[2].animations[0].frames[0], buttonCoords[2][0], buttonCoords[2][1]);
            graphics.drawImage(backgrounds[1], 0, 320 - backgrounds[1].getHeight(), 0);
            drawFrame(graphics, 30, 130, 180, 60, -536870913, 0);
            drawCenteredText(graphics, "是否使用特殊牌", 150);
            return;
         case 9:
            return;
         case 10:
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(16777215);
            graphics.drawString("暂停", (240 - (font.stringWidth("王") << 1)) / 2, 150, 0);
            graphics.drawString("继续", 240 - (font.stringWidth("王") << 1), 295, 0);
            return;
         case 11:
            redraw(graphics);
            break;
         case 12: {
            // help pages; every page after the first also shows example hands
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(screenBackground, 0, 0, 0);
            graphics.drawImage(helpTitleImgs[helpPage == 0 ? 0 : 1],
                  (240 - helpTitleImgs[helpPage == 0 ? 0 : 1].getWidth()) / 2, 5, 0);
            drawFrame(graphics, 20, 40, 200, 210, -1073741825, 1);
            graphics.setColor(0);
            for (int line = 0; line < 7; line++) {
               graphics.drawString(HintData.hints[helpPage * 7 + line], 40, 60 + line * 24, 0);
            }
            if (helpPage > 0) {
               int handCount;
               if (helpPage == 3) {
                  handCount = 2;
               } else {
                  handCount = 3;
               }
               for (int hand = 0; hand < handCount; hand++) {
                  // Each example hand starts after its text line with five tiles, then nine more
                  // from x 40 on the next row, with a 7-pixel gap before the 14th tile.
                  int x = 40 + font.stringWidth(HintData.hints[helpPage * 7 + (hand << 1)]);
                  int y = 60 + hand * 48;
                  for (int tile = 0; tile < 14; tile++) {
                     if (tile == 13) {
                        x += 7;
                     }
                     graphics.drawImage(cardDownImages[HintData.handPatterns[(helpPage - 1) * 3 + hand][tile]], x, y, 0);
                     x += 15;
                     if (tile == 4) {
                        x = 40;
                        y += 22;
                     }
                  }
               }
               return;
            }
            return;
         }
         case 13:
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(0);
            graphics.drawImage(screenBackground, 0, 0, 0);
            graphics.drawImage(aboutImage, (240 - aboutImage.getWidth()) / 2, 5, 0);
            drawFrame(graphics, 30, 40, 180, 210, -1073741825, -1);
            drawCenteredText(graphics, "示例游戏", 60);
            drawCenteredText(graphics, "工作室", 82);
            drawCenteredText(graphics, "游戏名称:", 104);
            drawCenteredText(graphics, "美女雀圣-鸿运当头", 126);
            drawCenteredText(graphics, "客服电话：", 148);
            drawCenteredText(graphics, "000000000000", 170);
            drawCenteredText(graphics, "客服邮箱：service", 192);
            drawCenteredText(graphics, "@game.example", 214);
            drawBottomRight(graphics, bannerImages[7]);
            return;
         case 14:
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(screenBackground, 0, 0, 0);
            graphics.drawImage(setImg, (240 - setImg.getWidth()) / 2, 5, 0);
            drawFrame(graphics, 30, 40, 180, 210, -1073741825, -1);
            graphics.setColor(0);
            if (midiPending) {
               drawCenteredText(graphics, "声音 开", 110);
            } else {
               drawCenteredText(graphics, "声音 关", 110);
            }
            drawBottomRight(graphics, bannerImages[7]);
            return;
         case 15:
            paintResult(graphics);
            return;
         case 17:
            paintBoard(graphics);
            return;
         case 18:
            // Before confirmation, screen 18 shows three clipped parts of one strip image on
            // black.
            if (!exitConfirmed) {
               if (moreImages[1] == null) {
                  try {
                     moreImages[1] = Image.createImage("/logo/moreStr.png");
                  } catch (IOException ignored) {}
               }
               graphics.setColor(0);
               graphics.fillRect(0, 0, 240, 320);
               graphics.setClip(80, 160, 80, 12);
               graphics.drawImage(moreImages[1], 26, 142, 0);
               graphics.setClip(0, 306, 12, 12);
               graphics.drawImage(moreImages[1], -72, 216, 0);
               graphics.setClip(228, 306, 12, 12);
               graphics.drawImage(moreImages[1], 144, 216, 0);
               break;
            }
            if (moreImages[0] == null || moreImages[1] == null) {
               try {
                  moreImages[0] = Image.createImage("/logo/moreBack.png");
                  moreImages[1] = Image.createImage("/logo/moreStr.png");
               } catch (IOException ignored) {}
               graphics.setClip(0, 0, 240, 320);
               graphics.drawImage(moreImages[0], 0, 0, 0);
               graphics.setClip(80, 160, 80, 48);
               graphics.drawImage(moreImages[1], 26, 124, 0);
               graphics.setClip(0, 306, 24, 12);
               graphics.drawImage(moreImages[1], 0, 216, 0);
               graphics.setClip(216, 306, 24, 12);
               graphics.drawImage(moreImages[1], 168, 216, 0);
            }
            return;
         case 19: {
            paintTable(graphics);
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(0);
            // The four items sit above a 23-pixel bottom margin. Example: 28-pixel items give 320
            // - 4 * 30 - 23 = 177.
            int top = 320 - ((pauseMenuImages[0].getHeight() + 2) << 2) - 23;
            int width = pauseMenuImages[0].getWidth();
            int height = pauseMenuImages[0].getHeight();
            int labelWidth = pauseMenuImages[2].getWidth();
            int labelHeight = pauseMenuImages[2].getHeight();
            for (int item = 0; item < 4; item++) {
               if (pauseCursor == item) {
                  graphics.drawImage(pauseMenuImages[1], 2, top + item * (height + 2), 0);
                  GraphicsUtil.drawTransformed(graphics, pauseMenuImages[3], 0, labelHeight / 4 * item, labelWidth, labelHeight / 4, 0,
                        2 + (width - labelWidth) / 2, top + item * (height + 2) + (height - labelHeight / 4) / 2);
               } else {
                  graphics.drawImage(pauseMenuImages[0], 2, top + item * (height + 2), 0);
                  GraphicsUtil.drawTransformed(graphics, pauseMenuImages[2], 0, labelHeight / 4 * item, labelWidth, labelHeight / 4, 0,
                        2 + (width - labelWidth) / 2, top + item * (height + 2) + (height - labelHeight / 4) / 2);
               }
            }
            pauseMenuOrigin[0] = 2;
            pauseMenuOrigin[1] = top;
            return;
         }
         case 29:
            graphics.drawImage(screenBackground, 0, 0, 0);
            for (int actor = 0; actor < effectCount; actor++) {
               if (effectState[actor] == 1) {
                  buttonPanels[effectTypes[actor]].drawFrame(graphics,
                        buttonPanels[effectTypes[actor]].animations[0].frames[effectFrames[actor]], effectX[actor], effectY[actor]);
               }
            }
            if (dialogType == 1) {
               drawMessage(graphics, dialogText, textLayout, this.portrait);
               break;
            }
            if (dialogType == 21) {
               drawFrame(graphics, 5, 30, 230, 50 + optionLines.length * 24, -268435457, -1);
               for (int line = 0; line < optionLines.length; line++) {
                  drawCenteredText(graphics, optionLines[line], 55 + line * 24);
               }
               return;
            }
            return;
         case 31: {
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(screenBackground, 0, 0, 0);
            int lastFrame = logoSprites[1].animations[2].frameCount;
            // falls until y 150, then bounces with a shrinking amplitude
            if (dropY <= 150) {
               dropY += 10;
            } else {
               dropY += bounce;
               bounce = -bounce;
               if (bounce < 0) {
                  bounce += 2;
               }
            }
            logoSprites[1].drawFrame(graphics, logoSprites[1].animations[2].frames[lastFrame - 1], 120, 120);
            logoSprites[0].drawFrame(graphics, logoSprites[0].animations[0].frames[frameCounter % logoSprites[0].animations[0].frameCount], 120, dropY);
            return;
         }
         case 44:
            if (animating) {
               // One keyframe row per frame. When the last row is reached the animation stops, and
               // two more frames are drawn before the menu.
               if (++logoStep >= logoKeyframes.length - 1) {
                  animating = false;
                  fadeCounter = 0;
               }
               paintIcons(graphics);
               break;
            }
            graphics.setColor(0);
            graphics.fillRect(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
            paintIcons(graphics);
            fadeCounter++;
            if (fadeCounter > 1) {
               // logo done: release its images and go to the main menu
               fadeCounter = 0;
               logoBackground = null;
               for (int i = 0; i < logoPieces.length; i++) {
                  if (logoPieces[i] != null) {
                     logoPieces[i] = null;
                  }
               }
               logoPiece51 = null;
               logoPiece52 = null;
               midiPending = false;
               refreshPanel();
               if (soundEnabled) {
                  midiPending = true;
               }
               menuMusic = new MidiPlayer("/menu.mid", -1, 0);
               refreshPanel();
               screenBackground = null;
               switchScreen((byte) 1);
               frameCounter = 0;
               return;
            }
            return;
         case 55:
            drawSplash(graphics);
            graphics.drawImage(background, 0, 320 - background.getHeight(), 0);
            return;
         case 56:
            graphics.setColor(6084845);
            graphics.fillRect(0, 0, 240, 320);
            graphics.drawImage(loadingImages[0], 120 - loadingImages[0].getWidth() + 10, 240, 0);
            // Zero to six dots, one more each frame.
            for (int dot = 0; dot < frameCounter % 7; dot++) {
               graphics.drawImage(loadingImages[1], 130 + loadingImages[1].getWidth() * dot, 250, 0);
            }
            return;
         case 57:
            drawItemMenu(graphics);
            return;
         case 60: {
            paintTable(graphics);
            graphics.drawRGB(pixelBuffer, 0, 240, 0, 0, 240, 320, true);
            for (int tile = 0; tile < 34; tile++) {
               graphics.drawImage(cardDownImages[tile], 30 + 15 * (tile % 12), 140 + tile / 12 * 30, 0);
            }
            if (dialogState < 1) {
               cursorSprite.drawFrame(graphics, cursorSprite.animations[0].frames[frameCounter % cursorSprite.animations[0].frameCount],
                     32 + 15 * (selectedCol % 12), 140 + selectedCol / 12 * 30 - 6);
            }
            if (dialogState == 0) {
               // The hand cursor starts at the leftmost tile, and the 14th is 7 pixels further.
               // Example: 14 tiles put last at 12 and x at 195 - 180 = 15, so index 13 ends at 15
               // + 7 + 2 + 195 = 219.
               int last = meldView.handTiles.size() - 2;
               int x = handAnchor[0][0] - last * 15;
               if (cursorIndex == last + 1) {
                  x += 7;
               }
               int y = handAnchor[0][1];
               cursorSprite.drawFrame(graphics, cursorSprite.animations[0].frames[frameCounter % cursorSprite.animations[0].frameCount],
                     x + 2 + 15 * cursorIndex, y - 6);
               break;
            }
            cursorSprite.drawFrame(graphics, cursorSprite.animations[0].frames[frameCounter % cursorSprite.animations[0].frameCount],
                  32 + 15 * (cursorIndex % 12), 140 + cursorIndex / 12 * 30 - 6);
            return;
         }
         case 61: {
            paintTable(graphics);
            int last = meldView.handTiles.size() - 2;
            int x = handAnchor[0][0] - last * 15;
            int y = handAnchor[0][1];
            if (cursorIndex == last + 1) {
               x += 7;
            }
            cursorSprite.drawFrame(graphics, cursorSprite.animations[0].frames[frameCounter % cursorSprite.animations[0].frameCount],
                  x + 2 + 15 * cursorIndex, y - 6);
            return;
         }
         case 62: {
            paintTable(graphics);
            TileList[] hands = midlet.game.hands;
            int size = hands[targetSeat].size();
            int x = (240 - size * 15) / 2;
            // After the reveal the opponent's tiles are drawn face up, centred on the dark layer;
            // before it the pointer marks the chosen opponent.
            if (buffer[3] == 1) {
               graphics.drawRGB(pixelBuffer, 0, 240, 0, 0, 240, 320, true);
               for (int i = 0; i < size; i++) {
                  graphics.drawImage(cardDownImages[((Tile) hands[targetSeat].elementAt(i)).code], x + i * 15, 160, 0);
               }
               break;
            }
            graphics.drawImage(cachedImage, claimPositions[targetSeat - 1][0], claimPositions[targetSeat - 1][1], 0);
            return;
         }
         case 63: {
            paintTable(graphics);
            if (dialogState == 2) {
               graphics.drawImage(cachedImage, claimPositions[targetSeat - 1][0], claimPositions[targetSeat - 1][1], 0);
               break;
            }
            graphics.drawRGB(pixelBuffer, 0, 240, 0, 0, 240, 320, true);
            int size = pieceList.size();
            // The opponent's hand is shown as backs, and the cursors mark the chosen tile on each
            // row.
            int x = (240 - size * backCrowImages[0].getWidth()) / 2;
            int y = 160;
            for (int i = 0; i < size; i++) {
               graphics.drawImage(backCrowImages[0], x + backCrowImages[0].getWidth() * i, 160, 0);
            }
            if (dialogState == 1) {
               int last = meldView.handTiles.size() - 2;
               x = handAnchor[0][0] - last * 15;
               if (cursorIndex == last + 1) {
                  x += 7;
               }
               y = handAnchor[0][1];
               cursorSprite.drawFrame(graphics, cursorSprite.animations[0].frames[frameCounter % cursorSprite.animations[0].frameCount],
                     x + 15 * cursorIndex, y - 6);
            }
            if (dialogState == 0) {
               cursorSprite.drawFrame(graphics, cursorSprite.animations[0].frames[frameCounter % cursorSprite.animations[0].frameCount],
                     x + backCrowImages[0].getWidth() * cursorIndex, y - 6);
               int last = meldView.handTiles.size() - 2;
               int handX = handAnchor[0][0] - last * 15;
               if (selectedCol == last + 1) {
                  handX += 7;
               }
               int handY = handAnchor[0][1];
               cursorSprite.drawFrame(graphics, cursorSprite.animations[0].frames[frameCounter % cursorSprite.animations[0].frameCount],
                     handX + 15 * selectedCol, handY - 6);
            }
            return;
         }
         case 64:
            paintTable(graphics);
            graphics.drawImage(cachedImage, claimPositions[targetSeat - 1][0], claimPositions[targetSeat - 1][1], 0);
            return;
         case 71: {
            graphics.setClip(0, 0, 240, 320);
            graphics.drawImage(screenBackground, 0, 0, 0);
            graphics.setColor(0);
            for (int column = 0; column < 3; column++) {
               GraphicsUtil.drawTransformed(graphics, menuImages[0], menuImages[0].getWidth() / 3 * column, 0, menuImages[0].getWidth() / 3,
                     menuImages[0].getHeight(), 0, (80 - menuImages[0].getWidth() / 3) / 2 + column * 80, 5);
            }
            // Row 0 is item 2 with row 2 of the item-name strip; rows 1 to 7 are items 9 to 15
            // from a seven-row strip.
            for (int row = 0; row < 8; row++) {
               if (cursor == row) {
                  graphics.setColor(16773120);
                  graphics.fillRect(0, 27 + 25 * cursor, 240, fontHeight + 4);
               }
               graphics.setColor(0);
               if (row == 0) {
                  GraphicsUtil.drawTransformed(graphics, menuImages[1], 0, 0, menuImages[1].getWidth() / 2, menuImages[1].getHeight(), 0, 20,
                        29 + row * 25);
                  GraphicsUtil.drawTransformed(graphics, menuImages[3], 0, (menuImages[3].getHeight() / 9) << 1, menuImages[3].getWidth(),
                        menuImages[3].getHeight() / 9, 0, (240 - menuImages[3].getWidth()) / 2, 29 + row * 25);
                  drawNumber(graphics, ScoringTables.counts[2], 210, 37 + row * 25, menuImages[2]);
               } else {
                  GraphicsUtil.drawTransformed(graphics, menuImages[1], menuImages[1].getWidth() / 2, 0, menuImages[1].getWidth() / 2,
                        menuImages[1].getHeight(), 0, 20, 29 + row * 25);
                  GraphicsUtil.drawTransformed(graphics, menuImages[4], 0, menuImages[4].getHeight() / 7 * (row - 1),
                        menuImages[4].getWidth(), menuImages[4].getHeight() / 7, 0, (240 - menuImages[4].getWidth()) / 2,
                        29 + row * 25);
                  drawNumber(graphics, ScoringTables.counts[9 + (row - 1)], 210, 37 + row * 25, menuImages[2]);
               }
            }
            int textIndex;
            // Descriptions: label 20 for row 0, and 34 + 2 * (row - 1) for the other rows.
            if (cursor == 0) {
               textIndex = 20;
            } else {
               textIndex = 34 + ((cursor - 1) << 1);
            }
            drawCenteredText(graphics, ScoringTables.labels[textIndex], 240);
            drawCenteredText(graphics, ScoringTables.labels[textIndex + 1], 240 + fontHeight + 2);
            if (messageShown) {
               drawBottomLeft(graphics, bannerImages[4]);
               graphics.drawImage(cornerButtonsRight[0], (240 - cornerButtonsRight[0].getWidth()) / 2, 320 - bottomImages[0].getHeight() - 2,
                     0);
               drawBottomRight(graphics, bannerImages[5]);
            }
            return;
         }
         case 73:
            drawFrame(graphics, 20, 110, 200, 90, -268435457, -1);
            for (int line = 0; line < messageLines.length; line++) {
               if (messageLines[line] != null) {
                  drawCenteredText(graphics, messageLines[line], 135 + line * 24);
               }
            }
            return;
         case 79:
            paintTable(graphics);
            // Free mode shows the result lines. The staged mode shows the stage dialog, then the
            // championship line, the next role or the lost image.
            if (gameMode == 1) {
               drawFrame(graphics, 10, 60, 220, 180, -268435457, 1);
               graphics.setColor(0);
               for (int line = 0; line < optionLines.length; line++) {
                  drawCenteredText(graphics, optionLines[line], 85 + line * 24);
               }
               break;
            }
            if (gameMode == 0) {
               if (dialogState == 0) {
                  drawMessage(graphics, dialogText, 0, null);
                  break;
               }
               if (dialogState == 1) {
                  drawFrame(graphics, 10, 110, 220, 70, -268435457, -1);
                  graphics.setColor(0);
                  if (won) {
                     int x = (240 - flowerFrames[0].getWidth()) / 2;
                     if (mode > 7) {
                        drawCenteredText(graphics, "您获得了麻将大赛冠军", 135);
                        break;
                     }
                     graphics.drawImage(flowerFrames[0], x, 135, 0);
                     // The next role is row topOpponentRole + 1 of the 14-row name strip.
                     GraphicsUtil.drawTransformed(graphics, flowerFrames[1], 0, flowerFrames[1].getHeight() / 14 * (topOpponentRole + 1),
                           flowerFrames[1].getWidth(), flowerFrames[1].getHeight() / 14, 0, x + 36, 135);
                     break;
                  }
                  int x = (240 - flowerFrames[2].getWidth()) / 2;
                  graphics.drawImage(flowerFrames[2], x, 135, 0);
               }
            }
            return;
         case 80: {
            // character selection
            graphics.drawImage(screenBackground, 0, 0, 0);
            graphics.drawImage(selectImages[0], (240 - selectImages[0].getWidth()) / 2, 7, 0);
            graphics.drawImage(arrowImg, 240 - arrowImg.getWidth() - 2, 7, 0);
            GraphicsUtil.drawImage(graphics, arrowImg, 2, 7, 2);
            int width = selectImages[1].getWidth();
            int height = selectImages[1].getHeight();
            // A translucent panel behind the role, read from panelPixels with its 240-pixel scan
            // length.
            graphics.drawRGB(panelPixels, 0, 240, 3, 88, 234, 194, true);
            graphics.drawImage(selectImages[2], 240 - selectImages[2].getWidth() - 3, 88, 0);
            int rows = height - 10;
            // A 35-pixel-wide column filled with one colour and framed through drawPanel.
            int[] pixels = new int[rows * 35];
            for (int i = 0; i < pixels.length; i++) {
               pixels[i] = -8396611;
            }
            drawPanel(graphics, pixels, 35, width - 2, 95, 35, rows);
            graphics.drawImage(selectImages[1], 3, 88, 0);
            drawFrame(graphics, 0, 85, 240, 200, -1, -1);
            graphics.setClip(5, 0, width - 3, height + 85);
            graphics.clipRect(5, 0, width - 3, height + 85);
            // first frame of the portrait, clipped to the portrait frame
            Sprite portrait = menuPanel;
            int frameId = menuPanel.animations[0].frames[0];
            int portraitY = height + 85 + 40;
            Frame frame;
            // The first frame is drawn part by part so the clip set above applies; a part whose
            // region number is out of range is skipped.
            if ((frame = portrait.frameDefs[frameId]) != null) {
               for (int part = 0; part < frame.partCount; part++) {
                  int image = frame.imageIds[part];
                  int region;
                  if ((region = frame.regionIds[part]) < portrait.regionCounts[image]) {
                     Region area = portrait.regions[image][region];
                     graphics.drawRegion(portrait.images[image], area.x, area.y, area.width, area.height, frame.transforms[part],
                           40 + frame.offsetX[part], portraitY + frame.offsetY[part], 20);
                  }
               }
            }
            graphics.setClip(0, 0, 240, 320);
            GraphicsUtil.drawTransformed(graphics, selectImages[3], selectImages[3].getWidth() / 12 * roleIndex, 0, selectImages[3].getWidth() / 12,
                  selectImages[3].getHeight(), 0, width + 7, 115);
            for (int i = 0; i < 3; i++) {
               GraphicsUtil.drawTransformed(graphics, selectImages[8], 0, selectImages[8].getHeight() / 5 * i, selectImages[8].getWidth(),
                     selectImages[8].getHeight() / 5, 0, 145, 95 + i * 37);
            }
            GraphicsUtil.drawTransformed(graphics, selectImages[8], 0, selectImages[8].getHeight() / 5 * 3, selectImages[8].getWidth(),
                  selectImages[8].getHeight() / 5, 0, 10, height + 85 + 15);
            GraphicsUtil.drawTransformed(graphics, selectImages[8], 0, (selectImages[8].getHeight() / 5) << 2, selectImages[8].getWidth(),
                  selectImages[8].getHeight() / 5, 0, (240 - selectImages[8].getWidth()) / 2, 235);
            GraphicsUtil.drawTransformed(graphics, selectImages[10], 0, selectImages[10].getHeight() / 13 * roleIndex, selectImages[10].getWidth(),
                  selectImages[10].getHeight() / 13, 0, (240 - selectImages[10].getWidth()) / 2, 255);
            // unlockedRoles 0 shows the locked image. Otherwise stars are drawn only when revealed is 1,
            // with the counts taken from charStats[charIndex][0], [1] and [2].
            if (unlockedRoles[roleIndex] == 0) {
               graphics.drawImage(selectImages[6], 240 - selectImages[6].getWidth() - 15, 165, 0);
            } else if (freeModeCleared[roleIndex] == 1) {
               for (int i = 0; i < charStats[roleIndex][0]; i++) {
                  graphics.drawImage(dotImages[0], 153 + dotImages[0].getWidth() * i, 95 + fontHeight + 2, 0);
               }
               for (int i = 0; i < charStats[roleIndex][1]; i++) {
                  graphics.drawImage(dotImages[1], 153 + dotImages[1].getWidth() * i, 132 + fontHeight + 2, 0);
               }
               for (int i = 0; i < charStats[roleIndex][2]; i++) {
                  graphics.drawImage(dotImages[1], 153 + dotImages[1].getWidth() * i, 167 + fontHeight + 2, 0);
               }
               GraphicsUtil.drawTransformed(graphics, selectImages[9], 0, selectImages[9].getHeight() / 12 * roleIndex, selectImages[9].getWidth(),
                     selectImages[9].getHeight() / 12, 0, selectImages[8].getWidth() + 15, height + 85 + 13);
            }
            graphics.drawImage(selectImages[7], 130, 50, 0);
            for (int i = 0; i < 3; i++) {
               graphics.drawImage(selectImages[4], 130 + selectImages[7].getWidth() + 2 + selectImages[4].getWidth() * i, 50, 0);
            }
            // Picked roles appear as icons after the label, in pick order.
            for (int i = 0; i < pickCount; i++) {
               GraphicsUtil.drawTransformed(graphics, selectImages[5], selectImages[5].getWidth() / 12 * pickedRoles[i], 0, selectImages[5].getWidth() / 12,
                     selectImages[5].getHeight(), 0, 130 + selectImages[7].getWidth() + 5 + selectImages[4].getWidth() * i, 53);
            }
            if (dialogState == 1) {
               drawFrame(graphics, 10, 80, 220, 120, -268435457, 0);
               graphics.drawImage(flowerFrames[0], (240 - flowerFrames[0].getWidth()) / 2, 120, 0);
               break;
            }
            if (messageShown) {
               drawBottomLeft(graphics, bannerImages[4]);
               drawBottomRight(graphics, bannerImages[7]);
            }
            return;
         }
         case 81:
            paintTable(graphics);
            drawFrame(graphics, 30, 60, 180, 180, -268435457, -1);
            drawFramedImage(graphics, 93, 220, bannerImages[4]);
            graphics.drawImage(flowerFrames[0], (240 - flowerFrames[0].getWidth()) / 2, 80, 0);
            for (int i = 0; i < 3; i++) {
               // The goal screen: the three picked roles, a chip on each completed pattern, and
               // row 12 of the 13-row strip below.
               GraphicsUtil.drawTransformed(graphics, flowerFrames[1], 0, flowerFrames[1].getHeight() / 13 * pickedRoles[i], flowerFrames[1].getWidth(),
                     flowerFrames[1].getHeight() / 13, 0, (240 - flowerFrames[1].getWidth()) / 2, 110 + i * 24);
            }
            GraphicsUtil.drawTransformed(graphics, flowerFrames[1], 0, flowerFrames[1].getHeight() / 13 * 12, flowerFrames[1].getWidth(),
                  flowerFrames[1].getHeight() / 13, 0, (240 - flowerFrames[1].getWidth()) / 2, 182);
            for (int i = 0; i < 3; i++) {
               if (patternsDone[i] == 1) {
                  graphics.drawImage(chipImage, 110, 110 + i * 24, 0);
               }
            }
            return;
         case 97: {
            graphics.drawImage(screenBackground, 0, 0, 0);
            graphics.drawImage(coverImage, (240 - coverImage.getWidth()) / 2, 5, 0);
            drawFrame(graphics, 5, 40, 230, 210, -1073741825, 1);
            // Shows scrollCount lines from scrollStart, fewer on the last page.
            int end = scrollStart + scrollCount > lines.length ? lines.length : scrollStart + scrollCount;
            for (int line = scrollStart; line < end; line++) {
               drawCenteredText(graphics, lines[line], 65 + 24 * (line - scrollStart));
            }
            return;
         }
         case 99:
            graphics.drawImage(screenBackground, 0, 0, 0);
            for (int item = 0; item < 2; item++) {
               if (item == menuCursor) {
                  drawBox(graphics, 40, 90 + 60 * menuCursor, 160, 50, 1068414);
               }
               GraphicsUtil.drawTransformed(graphics, arrowImage, 0, arrowImage.getHeight() / 2 * item, arrowImage.getWidth(),
                     arrowImage.getHeight() / 2, 0, (240 - arrowImage.getWidth()) / 2, 100 + item * 60);
            }
            if (dialogState == 1) {
               drawFrame(graphics, 30, 70, 180, 150, -268435457, 0);
               drawCenteredText(graphics, "是否继续游戏", 130);
               break;
            }
            if (dialogState == 2) {
               drawFrame(graphics, 10, 70, 220, 150, -268435457, 0);
               drawCenteredText(graphics, "您以前的记录将被清空", 110);
               drawCenteredText(graphics, "是否继续", 134);
               break;
            }
            drawBottomLeft(graphics, bannerImages[4]);
            drawBottomRight(graphics, bannerImages[7]);
            return;
         case 100:
            // dialogs drawn over the screen they belong to
            if (eventId == 11) {
               paintTable(graphics);
            } else if (eventId == 31) {
               paintDeal(graphics);
            } else if (eventId == 5) {
               paintShop(graphics);
            } else if (eventId == 9) {
               drawItemMenu(graphics);
            } else if (eventId == 22) {
               drawMap(graphics);
            } else {
               graphics.setClip(0, 0, 240, 320);
               graphics.drawImage(backgrounds[0], 0, 0, 0);
               sprites[0].drawFrame(graphics, sprites[0].animations[6].frames[0], buttonCoords[0][0], buttonCoords[0][1]);
               sprites[1].drawFrame(graphics, sprites[1].animations[0].frames[0], buttonCoords[1][0], buttonCoords[1][1]);
               sprites[2].drawFrame(graphics, sprites[2].animations[0].frames[0], buttonCoords[2][0], buttonCoords[2][1]);
               graphics.drawImage(backgrounds[1], 0, 320 - backgrounds[1].getHeight(), 0);
            }
            if (scriptFlag == 1) {
               drawFrame(graphics, 30, 130, 180, 60, -536870913, 0);
               graphics.setColor(0);
               drawCenteredText(graphics, "是否使用特殊牌", 150);
            }
            if (dialogType == 1) {
               graphics.setColor(0);
               drawMessage(graphics, dialogText, textLayout, this.portrait);
               break;
            }
            if (dialogType == 2) {
               // Options may come with speech when column 1 of the row is set.
               if (script[scriptLine][1] != null) {
                  graphics.setColor(0);
                  drawMessage(graphics, dialogText, textLayout, this.portrait);
               }
               drawFrame(graphics, 10, 110 - optionLines.length / 2 * 20, 220, 50 + optionLines.length * 24, -268435457, -1);
               graphics.setColor(0);
               for (int line = 0; line < optionLines.length; line++) {
                  drawCenteredText(graphics, optionLines[line], 130 + line * 24);
               }
               break;
            }
            if (dialogType == 11) {
               graphics.setColor(0);
               drawMessage(graphics, dialogText, textLayout, null);
               break;
            }
            if (dialogType == 21) {
               int top = 110 - optionLines.length / 2 * 20;
               drawFrame(graphics, 10, top, 220, 50 + optionLines.length * 24, -268435457, -1);
               graphics.setColor(0);
               for (int line = 0; line < optionLines.length; line++) {
                  drawCenteredText(graphics, optionLines[line], top + 25 + line * 24);
               }
               return;
            }
            return;
         case 110:
            if (moreImages[1] == null) {
               // Screen 110 shares the clipped strip layout of screen 18.
               try {
                  moreImages[1] = Image.createImage("/logo/moreStr.png");
               } catch (IOException ignored) {}
            }
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            graphics.setClip(80, 160, 80, 12);
            graphics.drawImage(moreImages[1], 26, 142, 0);
            graphics.setClip(0, 306, 12, 12);
            graphics.drawImage(moreImages[1], -72, 216, 0);
            graphics.setClip(228, 306, 12, 12);
            graphics.drawImage(moreImages[1], 144, 216, 0);
            return;
         case 111:
            if (moreImages[0] == null || moreImages[1] == null) {
               try {
                  moreImages[0] = Image.createImage("/logo/moreBack.png");
                  moreImages[1] = Image.createImage("/logo/moreStr.png");
               } catch (IOException ignored) {}
            }
            graphics.drawImage(moreImages[0], 0, 0, 0);
            graphics.setClip(20, 160, 200, 12);
            graphics.drawImage(moreImages[1], 20, 160, 0);
            graphics.setClip(0, 306, 24, 12);
            graphics.drawImage(moreImages[1], 0, 216, 0);
            graphics.setClip(216, 306, 24, 12);
            graphics.drawImage(moreImages[1], 192, 216, 0);
            return;
         default:
            break;
      }
   }

	/**
	 * Stores the absolute key code for run; a second press before the next frame replaces the
	 * first.
	 */
	protected final void keyPressed(int keyCode) {
		this.keyCode = Math.abs(keyCode);
		this.keyPending = true;
	}

	/**
	 * 延迟
	 */
	static void sleepOneSecond() {
		try {
			// Sleeps one second and ignores an interruption.
			Thread.sleep(1000);
		} catch (Exception ex) {
		}
	}

	/**
	 * Receives a finished deal, with winnerSeat 0 meaning no winner. It blocks the calling thread
	 * for one second, then stores the fans and deltas; with no positive delta the result screen
	 * opens at once, otherwise the reaction chat starts and handOver makes updateTimers open the
	 * result after it.
	 */
	public final void startRound(int winnerSeat, boolean inputLock,
			Vector fans, int[] deltas) {
		if (winnerSeat != 0) {
			this.inputLocked = inputLock;
			// A non-zero winnerSeat is a 1-based seat, stored 0-based.
			this.actingSeat = winnerSeat - 1;
			this.hasPending = true;
		} else
			this.hasPending = false;

		sleepOneSecond();

		this.eventQueue = fans;
		this.chiBonus = deltas;

		boolean isNoHuNoGang = true;
		// Example: deltas 0, 0, 0, 0 go straight to screen 15; deltas 24, -8, -8, -8 start the
		// reaction.
		for (int i = 0; i < this.chiBonus.length; i++) {
			if (this.chiBonus[i] > 0) {
				isNoHuNoGang = false;
				break;
			}
		}
		if (isNoHuNoGang) {
			switchScreen((byte) 15);
		} else {
			this.handState = 1;
			this.handOver = true;
		}
	}

	/**
	 * Draws one tile from its code: face images for the player's own tiles, flat images otherwise,
	 * and nothing for suit 5. A selected standing tile rises 3 pixels and gets the cursor in chow
	 * mode, or the enlarged preview above it otherwise.
	 */
	private void drawTile(Graphics g, Tile tile, int x, int y,
			boolean isDown, boolean isMe, int anchor) {

		int offY = 3;
		if (tile != null && isDown == false && tile.selected)// 选中
			y -= offY;
		if (tile != null) {
			int cardType = tile.code;

			if (tile.suit != 5) {
				if (isMe)
					g.drawImage(cardUpImages[cardType], x, y, Graphics.TOP
						| Graphics.LEFT);
				else
					g.drawImage(cardDownImages[cardType], x, y, Graphics.TOP
						| Graphics.LEFT);
			}
			
		} else
			System.out.println("imgCardBack card == null");

		if (tile != null && isDown == false && tile.selected) {
			if (this.menuState == 2) {
				cursorSprite
						.paintFrame(
								g,
								this.cursorSprite.animations[0].frames[this.frameCounter
										% this.cursorSprite.animations[0].frameCount],
								x + 2, y - 6);

			} else {
				g.drawImage(bgImage, x - 4, y - bgImage.getHeight() - 5, 0);
				GraphicsUtil.drawTransformed(g, buttonImage, tile.code
						* buttonImage.getWidth() / 34, 0, buttonImage
						.getWidth() / 34, buttonImage.getHeight(), 0, x - 1, y
						- bgImage.getHeight() + 4);
			}
		}
	}

	/**
	 * Stores the discard of a 1-based seat in slot seat - 1 and remembers the slot for claims.
	 */
	public final void setDiscard(int seat, Tile tile) {
		cursorSlot = seat - 1;
		discards[cursorSlot] = tile;
	}

	/**
	 * Gives 0 to bound - 1 from one nextInt call.
	 */
	private static int randomBelow(int bound) {
		// The unsigned shift clears the sign bit, so the result is never negative and lies in
		// 0..bound-1 (randomBelow(240) gives 0..239); bound must be positive or the remainder
		// throws.
		return (random.nextInt() >>> 1) % bound;
	}

	private static int randomBits(int shift, int bound) {
		// The shift is by shift + 1 bits (addition binds tighter than >>>), so the sign bit is
		// always cleared and the result lies in 0..bound-1.
		return (random.nextInt() >>> shift + 1) % bound;
	}

	/**
	 * Draws a dialog frame: an optional fill inset 3 pixels (bgColor -1 skips it), edges tiled
	 * from blueFrames[1], corners from blueFrames[0] with transforms, and for arrowType 0 or more
	 * two buttons below using bannerImages 2 * arrowType and 2 * arrowType + 1.
	 */
	private void drawFrame(Graphics graphics, int px, int py, int width,
			int height, int bgColor, int arrowType) {
		int[] rgb;
		if (bgColor != -1) {
			rgb = new int[(width - 3 * 2) * (height - 3 * 2)];
			for (int i = 0; i < rgb.length; i++) {
				rgb[i] = bgColor;
			}
			graphics.drawRGB(rgb, 0, width - 3 * 2, px + 3, py + 3, width - 3
					* 2, height - 3 * 2, true);
		}

		int cornerWidth = blueFrames[0].getWidth();
		int cornerHeight = blueFrames[0].getHeight();

		int edgeWidth = blueFrames[1].getWidth();
		int edgeHeight = blueFrames[1].getHeight();

		// The edge count rounds down and adds one, so the last piece reaches or overlaps the
		// corner.
		for (int i = 0; i < (width - 2 * cornerWidth) / edgeWidth + 1; i++) {
			graphics.drawImage(blueFrames[1], px + cornerWidth - 2 + edgeWidth * i,
					py + 2, 0);
		}
		for (int i = 0; i < (width - 2 * cornerWidth) / edgeWidth + 1; i++) {
			graphics.drawImage(blueFrames[1], px + cornerWidth - 2 + edgeWidth * i,
					py + height - edgeHeight - 2, 0);
		}

		for (int i = 0; i < (height - 2 * cornerHeight) / edgeWidth + 1; i++) {
			GraphicsUtil.drawImage(graphics, blueFrames[1], px + 2, py
					+ cornerHeight + edgeWidth * i, 6);
		}
		for (int i = 0; i < (height - 2 * cornerHeight) / edgeWidth + 1; i++) {
			GraphicsUtil.drawImage(graphics, blueFrames[1], px + width
					- edgeHeight - 2, py + cornerHeight + edgeWidth * i, 5);
		}

		graphics.drawImage(blueFrames[0], px, py, 0);
		GraphicsUtil.drawImage(graphics, blueFrames[0], px + width - cornerWidth,
				py, 2);
		GraphicsUtil.drawImage(graphics, blueFrames[0], px, py + height
				- cornerHeight, 1);
		GraphicsUtil.drawImage(graphics, blueFrames[0], px + width - cornerWidth,
				py + height - cornerHeight, 3);

		if (arrowType != -1) {
			int bannerWidth = 53;
			drawFramedImage(graphics, px + 10, py + height + 10,
					bannerImages[arrowType * 2]);
			drawFramedImage(graphics, px + width - 10 - bannerWidth, py + height
					+ 10, bannerImages[arrowType * 2 + 1]);
		}
	}

	/**
	 * Draws a 53 by 33 button: a 47 by 27 translucent fill (0xEFFFFFFF), a border from bsFrames
	 * and the image centred.
	 */
	private void drawFramedImage(Graphics graphics, int px, int py, Image image) {
		int[] rgb = new int[47 * 27];
		for (int i = 0; i < rgb.length; i++) {
			rgb[i] = 0xf0000000 - 1;
		}
		
		int cornerWidth = bsFrames[0].getWidth();
		int cornerHeight = bsFrames[0].getHeight();
		int edgeWidth = bsFrames[1].getWidth();
		int edgeHeight = bsFrames[1].getHeight();
		

		graphics.drawRGB(rgb, 0, 47, px + 3, py + 3, 47, 27, true);

		for (int i = 0; i < (53 - 2 * cornerWidth) / edgeWidth + 1; i++) {
			graphics.drawImage(bsFrames[1], px + cornerWidth + edgeWidth * i, py, 0);
		}
		for (int i = 0; i < (53 - 2 * cornerWidth) / edgeWidth + 1; i++) {
			graphics.drawImage(bsFrames[1], px + cornerWidth + edgeWidth * i, py + 33 - edgeHeight, 0);
		}

		for (int i = 0; i < (33 - 2 * cornerHeight) / edgeWidth + 1; i++) {
			GraphicsUtil.drawImage(graphics, bsFrames[1], px, py + cornerHeight + edgeWidth
					* i, 6);
		}
		for (int i = 0; i < (33 - 2 * cornerHeight) / edgeWidth + 1; i++) {
			GraphicsUtil.drawImage(graphics, bsFrames[1], px + 53 - edgeHeight,
					py + cornerHeight + edgeWidth * i, 5);
		}

		graphics.drawImage(bsFrames[0], px, py, 0);
		GraphicsUtil.drawImage(graphics, bsFrames[0], px + 53 - cornerWidth, py,
				2);
		GraphicsUtil.drawImage(graphics, bsFrames[0], px, py + 33 - cornerHeight,
				1);
		GraphicsUtil.drawImage(graphics, bsFrames[0], px + 53 - cornerWidth,
				py + 33 - cornerHeight, 3);

		graphics.drawImage(image, px + (53 - image.getWidth()) / 2, py
				+ (33 - image.getHeight()) / 2, 0);
	}

	/**
	 * Draws a box with a solid fill and bigFrames edges and corners, or only a plain fill when the
	 * edge image is missing.
	 */
	private void drawBox(Graphics graphics, int px, int py, int width,
			int height, int color) {
		Image cornerImg = bigFrames[0];
		Image edgeImg = bigFrames[1];

		int cornerWidth = cornerImg.getWidth();
		int cornerHeight = cornerImg.getHeight();

		if (edgeImg != null) {
			if (color != -1) {
				graphics.setColor(color);
				graphics.fillRect(px, py, width, height);
			}

			int i;
			int edgeWidth = edgeImg.getWidth();
			int edgeHeight = edgeImg.getHeight();
			for (i = 0; i < (width - 2 * cornerWidth) / edgeWidth; i++)
				graphics.drawImage(edgeImg, px + cornerWidth + edgeWidth * i, py, 0);
			for (i = 0; i < (width - 2 * cornerWidth) / edgeWidth; i++)
				graphics.drawImage(edgeImg, px + cornerWidth + edgeWidth * i, py + height - edgeHeight + 1, 0);

			for (i = 0; i < (height - 2 * cornerHeight) / edgeWidth; i++)
				GraphicsUtil.drawImage(graphics, edgeImg, px - 1, py + cornerHeight + edgeWidth * i,
						5);
			for (i = 0; i < (height - 2 * cornerHeight) / edgeWidth; i++)
				GraphicsUtil.drawImage(graphics, edgeImg, px + width - edgeHeight, py + cornerHeight + edgeWidth
						* i, 5);
		} else {
			graphics.setColor(color);
			graphics.fillRect(px + 1, py + 1, width - 2, height - 2);
		}
		graphics.drawImage(cornerImg, px, py, 0);
		GraphicsUtil.drawImage(graphics, cornerImg, px + width - cornerWidth, py, 2);
		GraphicsUtil.drawImage(graphics, cornerImg, px, py + height - cornerHeight,
				1);
		GraphicsUtil.drawImage(graphics, cornerImg, px + width - cornerWidth, py + height - cornerHeight,
				3);

	}

	/**
	 * Draws text in a panel. Layouts 0 and -1 use a two-line bottom panel across the screen with
	 * an optional portrait; 1, 2 and 3 are bubbles near the left, top and right opponents, sized
	 * to the text.
	 */
	private void drawMessage(Graphics g, String msgStr,
			int stylePos, Sprite portrait) {
		g.setColor(0);

		int maxCharsPerLine;
		if (stylePos != 0) {
			maxCharsPerLine = 8;
		} else {
			maxCharsPerLine = 12;
		}

		// The line count rounds up: 20 characters at 8 a line give 3 lines of 8, 8 and 4.
		int lines = (msgStr.length() - 1) / maxCharsPerLine + 1;
		int i;

		int sx = 0;
		int sy = 0;

		int boxWidth = 0;
		int boxHeight = 0;

		int lineHeight;
		int textHeight;

		if (stylePos <= 0) {
			lineHeight = fontHeight;
			textHeight = 2 * (lineHeight + 2) + 10;
			boxHeight = textHeight;
			boxWidth = 185;
		} else {
			lineHeight = fontHeight;
			textHeight = lines * (lineHeight + 2) + 10;
			boxHeight = textHeight;
			if (lines > 1)
				boxWidth = maxCharsPerLine * charWidth + 20;
			else
				boxWidth = msgStr.length() * charWidth + 20;
		}

		String msgLines[] = new String[lines];

		int strPos = 0;
		int strLen = msgStr.length();
		for (int j = 0; j < lines; j++) {
			String line;
			// While more than a line remains a full line is cut, and the last cut takes the rest.
			if ((strLen - 1) / maxCharsPerLine >= 1) {
				line = msgStr.substring(strPos, strPos += maxCharsPerLine);
			} else {
				line = msgStr.substring(strPos, strPos += strLen);

			}
			strLen -= maxCharsPerLine;
			msgLines[j] = new String(line);
		}

		switch (stylePos) {
		case -1:
		case 0:
			sy = 320 - boxHeight + 1;
			drawPanel(g, panelPixels, 240, 0, sy, 240,
					boxHeight);
			if (portrait != null) {
				sx = 70;
				int frameCount = portrait.animations[11].frameCount;
				// The portrait plays animation 11 once and shows frame 0 after portraitTick passes
				// 3 * (frames - 1).
				int frame = portraitTick > (frameCount - 1) * 3 ? 0
						: portraitTick % frameCount;
				portrait.paintFrame(g, portrait.animations[11].frames[frame], 10, 400);
				break;
			}
			sx = 0;
			boxWidth = 240;
			break;
		case 1:
			sx = 15;
			sy = 40;
			System.out.println("aaaaaa");
			drawPanel(g, panelPixels, 240, sx, sy, boxWidth, boxHeight);
			GraphicsUtil.drawImage(g, panelImages[2], 35, boxHeight + sy - 3,
					2);
			break;
		case 2:
			sx = 70;
			sy = 25;
			drawPanel(g, panelPixels, 240, sx, sy, boxWidth, boxHeight);
			GraphicsUtil.drawImage(g, panelImages[2], 90, boxHeight + sy - 3,
					2);
			break;
		case 3:
			sx = 230;
			sy = 35;
			// Layout 3 is anchored at its right edge, x 230, so the box grows leftward.
			drawPanel(g, panelPixels, 240, sx - boxWidth, sy, boxWidth, boxHeight);
			g.drawImage(panelImages[2], sx - panelImages[2].getWidth() - 20,
					boxHeight + sy - 3, 0);
			break;
		default:
			break;
		}
		int marginX = 10;

		if (stylePos != 3) {
			for (i = 0; i < msgLines.length; i++) {
				int x = sx + marginX;
				int y = sy + 5 + (lineHeight + 2) * i;
				g.drawString(msgLines[i], x, y, 0);
			}
		} else {
			for (i = 0; i < msgLines.length; i++) {
				int x = (sx - boxWidth) + marginX;
				int y = sy + 5 + (lineHeight + 2) * i;
				g.drawString(msgLines[i], x, y, 0);
			}
		}
	}

	private void drawPanel(Graphics graphics, int[] rgb, int scanLength,
			int pX, int pY, int pW, int pH) {

		int fillX = pX + 2;
		int fillY = pY + 2;
		int fillWidth = pW - 4;
		int fillHeight = pH - 4;

		int cornerWidth = panelImages[0].getWidth();

		int edgeWidth = panelImages[1].getWidth();

		// drawRGB reads rows of scanLength pixels from offset 0, so rgb must cover (pH - 5) * scanLength + (pW -
		// 4) entries, and pW - 4 must not exceed scanLength.
		graphics.drawRGB(rgb, 0, scanLength, fillX, fillY, fillWidth, fillHeight, true);

		int cornerHeight = panelImages[0].getHeight();

		int edgeHeight = panelImages[1].getHeight();
        
		for (int i = 0; i < (pW - 2 * cornerWidth) / edgeWidth + 1; i++) {
			graphics.drawImage(panelImages[1], pX + cornerWidth + edgeWidth
					* i, pY, 0);
		}
		for (int i = 0; i < (pW - 2 * cornerWidth) / edgeWidth + 1; i++) {
			graphics.drawImage(panelImages[1], pX + cornerWidth + edgeWidth
					* i, pY + pH - edgeHeight + 1, 0);
		}
		
		for (int i = 0; i < (pH - 2 * cornerHeight) / edgeWidth + 1; i++) {
			GraphicsUtil.drawImage(graphics, panelImages[1], pX - 1, pY + cornerHeight + edgeWidth
					* i, 5);
		}
		for (int i = 0; i < (pH - 2 * cornerHeight) / edgeWidth + 1; i++) {
			GraphicsUtil.drawImage(graphics, panelImages[1], pX + pW - edgeHeight, pY + cornerHeight + edgeWidth
					* i, 5);
		}
		

		graphics.drawImage(panelImages[0], pX, pY, 0);
		GraphicsUtil.drawImage(graphics, panelImages[0], pX + pW - cornerWidth, pY,
				2);
		GraphicsUtil.drawImage(graphics, panelImages[0], pX, pY + pH
				- cornerHeight, 1);
		GraphicsUtil.drawImage(graphics, panelImages[0], pX + pW
				- cornerWidth, pY + pH - cornerHeight, 3);
		
	}

	/**
	 * Sets up fifty slots for the result screen's falling effect; the first thirty start mid-fall
	 * at random places with speed 5 and a random frame from 0 to 3.
	 */
	private void initFallingEffects() {
		this.effectCount = 50;
		this.effectX = new int[this.effectCount];
		this.effectY = new int[this.effectCount];
		this.effectSpeed = new int[this.effectCount];
		this.effectState = new int[this.effectCount];
		this.effectFrames = new int[this.effectCount];
		this.effectSprite = loadSprite("sl_tq",new String[]{"sl_tq"});

		for (int i = 0; i < effectCount; i++) {
			this.effectState[i] = 0;
		}
		for (int i = 0; i < 30; i++) {
			this.effectState[i] = 2;
			this.effectX[i] = randomBelow(240);
			this.effectY[i] = randomBelow(320);
			this.effectSpeed[i] = 5;
			this.effectFrames[i] = randomBelow(4);
		}
	}

	/**
	 * One more slot comes into play every two frames, from 30 up to 50. A slot cycles: 0 spawns at
	 * a random x and y -20, 1 takes its first step, 2 falls by its speed until below 320, 3 waits
	 * one frame. It always returns 0.
	 */
	private byte updateFallingEffects() {

		int maxLeaves = 30 + this.frameCounter / 2;
		if (maxLeaves > this.effectCount) {
			maxLeaves = this.effectCount;
		}

		int moveY;

		for (int i = 0; i < maxLeaves; i++) {
			if (this.effectState[i] == 0) {
				this.effectState[i] = 1;
				this.effectX[i] = randomBelow(240);
				this.effectY[i] = -20;
				this.effectFrames[i] = 0;
			} else if (this.effectState[i] == 1) {
				this.effectFrames[i]++;
				moveY = this.effectSpeed[i];
				this.effectY[i] += moveY;
				this.effectState[i] = 2;
			} else if (this.effectState[i] == 2) {
				this.effectFrames[i]++;

				moveY = this.effectSpeed[i];
				this.effectY[i] += moveY;

				if (this.effectY[i] > 320) {
					this.effectFrames[i] = 0;
					this.effectState[i] = 3;
				}
			} else if (this.effectState[i] == 3) {
				this.effectState[i] = 0;
			}
		}

		return 0;
	}

	/**
	 * Moves the kong candidate cursor with wrap-around; direction 0 only brings an out-of-range
	 * value back into range.
	 */
	private void moveCursor(int direction) {
		this.selection += direction;
		if (this.selection >= this.candidates.size())
			this.selection = 0;
		if (this.selection < 0)
			this.selection = this.candidates.size() - 1;

	}

	/**
	 * Moves the selected flag to the neighbouring hand tile, wrapping at both ends. selectedTile
	 * must be set, as selectLastTile does.
	 */
	private void moveTileSelection(int dir) {
		Vector hand = this.meldView.handTiles;
		int size = hand.size();
		int idx = hand.indexOf(this.selectedTile);
		idx = idx + dir;
		if (idx >= size)
			idx = 0;
		if (idx < 0)
			idx = size - 1;
		this.selectedTile.selected = false;
		this.selectedTile = (Tile) hand.elementAt(idx);
		this.selectedTile.selected = true;
	}

	/**
	 * Receives kong candidates and offers kong. If every candidate is already in handList, dirty
	 * stays set and the hint waits for key 3. A new candidate is recorded, becomes the preview and
	 * opens the panel on kong at once.
	 */
	public final void setHand(Vector kongTiles) {
		this.candidates = kongTiles;
		this.dirty = true;
		for (int i = 0; i < kongTiles.size(); i++) {
			Tile tile = (Tile) kongTiles.elementAt(i);
			Tile known = MahjongScorer.findTileByRank(this.handList, tile.suit,
					tile.rank);
			if (known == null) {
				this.dirty = false;
				System.out.println("mjGung card=" + tile.rank + " card.img="
						+ tile.code);

				this.activePlayer = tile;
				this.declared = true;
				this.declaredFan++;
				this.handList.addElement(tile);
			}
		}

		this.autoPlay[1] = true;
		if (!this.dirty) {
			this.menuState = 1;
			this.selection = 1;
		}

	}

	/**
	 * Starts the player's turn: discard keys are enabled and the newest tile becomes the
	 * selection.
	 */
	public final void selectLastTile() {
		this.menuOpen = true;
		if (this.selectedTile != null)
			this.selectedTile.selected = false;
		this.selectedTile = (Tile) this.meldView.handTiles.lastElement();
		this.selectedTile.selected = true;

	}

	/**
	 * Resets the table view for a new deal with the given seat view: no menu, no discards, no
	 * offered actions and no announced kongs.
	 */
	public final void beginTable(GameSeat seatView) {
		int i;
		this.meldView = seatView;
		this.menuState = 0;
		this.menuOpen = false;
		for (i = 0; i < this.discards.length; i++)
			this.discards[i] = null;
		for (i = 0; i < 4; i++)
			this.autoPlay[i] = false;
		this.handList.removeAllElements();

	}

	/**
	 * Moves to the next non-null chow group, wrapping over 0 to 2, and highlights its tiles 1 and
	 * 2; -1 means there is no old highlight to clear. At least one group must be non-null.
	 */
	private void movePlayer(int direction) {
		if (this.selection != -1) {
			this.meldGroups[this.selection][1].selected = false;
			this.meldGroups[this.selection][2].selected = false;
		}

		do {
			this.selection += direction;
			if (this.selection > 2)
				this.selection = 0;
			if (this.selection < 0)
				this.selection = 2;
		} while (this.meldGroups[this.selection] == null);

		this.meldGroups[this.selection][1].selected = true;
		this.meldGroups[this.selection][2].selected = true;
	}

	/**
	 * Carries out a panel choice: 0 win, 1 kong (directly with one candidate, else the kong
	 * chooser), 2 pong, 3 chow (directly with one group, else the chow chooser), 4 pass. Claims
	 * clear the discard in cursorSlot.
	 */
	private void performAction(int action) {
		this.actionCount = 0;

		this.declared = false;
		this.declaredFan = 0;
		switch (action) {
		case 0: // 胡牌
			System.out.println("胡牌");
			this.midlet.declareWin();
			this.active = true;
			break;
		case 1: // 杠牌
			this.effect = this.actionSprites[2];
			this.effectPlaying = true;
			System.out.println("杠牌");
			if (this.candidates.size() == 1) {
				this.candidates.removeAllElements();
				this.midlet.declareKong(1);
				if (this.selectedTile != null) {
					this.selectedTile.selected = false;
					this.selectedTile = null;
				}
				this.discards[this.cursorSlot] = null;
				return;
			}

			this.menuState = 3;
			moveCursor(0);
			break;
		case 2:
			this.effect = this.actionSprites[1];
			this.effectPlaying = true;
			this.midlet.declarePong();
			this.discards[this.cursorSlot] = null;
			break;
		case 3:
			if (this.meldCount == 1) {
				this.effect = this.actionSprites[0];
				this.effectPlaying = true;
				this.midlet.declareChow(this.meldGroups[this.meldIndex]);
				this.discards[this.cursorSlot] = null;
				return;
			}

			this.menuState = 2;
			this.selection = -1;
			movePlayer(1);
			break;
		case 4:
			this.midlet.pass();
			break;
		}
	}

	/**
	 * Offers one more action and opens the panel; the cursor jumps to it unless a win is already
	 * offered.
	 */
	public final void setPlayerReady(int option) {
		boolean winOffered = this.autoPlay[0];
		this.autoPlay[option] = true;
		this.menuState = 1;

		if (!winOffered)
			this.selection = option;

	}

	/**
	 * Stores the chow choices, keeping the last non-null index for the single-choice case, and
	 * offers chow. The cursor moves to chow only when neither win nor pong is offered.
	 */
	public final void setMelds(Tile[][] chows) {
		this.meldCount = 0;
		for (int i = 0; i < 3; i++) {
			if (chows[i] != null) {
				this.meldIndex = i;
				this.meldCount++;
			}
		}

		this.meldGroups = chows;
		this.autoPlay[3] = true;
		this.menuState = 1;
		if ((!this.autoPlay[0]) && (!this.autoPlay[2]))
			this.selection = 3;

	}

	/**
	 * Records a table event for a 1-based seat; code 0 also restarts frameCounter.
	 */
	public final void setSeat(int seat, int changeCode) {
		this.lastEvent = changeCode;
		if (this.lastEvent == 0)
			this.frameCounter = 0;

		// Codes 0 to 3 set handState. Any other code leaves it as it was, and only positive codes
		// update actingSeat.
		if (changeCode == 0)
			this.handState = 1;
		else if ((changeCode == 1) || (changeCode == 2) || (changeCode == 3))
			this.handState = 2;

		if (changeCode > 0)
			this.actingSeat = seat - 1;
	}

	/**
	 * Loads the table images: tile strips cut into 34 face and 34 flat images, panel and frame
	 * parts, the background for seat, opponent sprites for opponentRoles and the action effects.
	 * The side tile images load only while null.
	 */
	private void loadImages() {
		backdrop = null;
		this.cardDownImages = new Image[34];
		this.cardUpImages = new Image[34];
		
		Image downStrip = loadImage("down");
		Image upStrip = loadImage("up");
		this.bgImage = loadImage("cardUP");
		this.cardDownHighlight = loadImage("cardDown");
		this.buttonImage = loadImage("cards");
		if (this.leftCrowImages == null) {
			this.leftCrowImages = new Image[6];
			for (int i = 0; i < 6; i++) {
				this.leftCrowImages[i] = loadImage("leftcro" + (i + 1));
			}
		}
		if (this.faceImages == null) {
			this.faceImages = new Image[6];
			for (int i = 0; i < 6; i++) {
				this.faceImages[i] = loadImage("rightcro" + (i + 1));
			}
		}
		if (this.backCrowImages == null) {
			this.backCrowImages = new Image[2];
			for (int i = 0; i < 2; i++) {
				this.backCrowImages[i] = loadImage("backcro" + i);
			}
		}

		int i = 0;
		do {
			// Tile i is the i-th of 34 equal columns of the strip.
			this.cardDownImages[i] = Image.createImage(downStrip,
					(i) * (downStrip.getWidth() / 34), 0,
					downStrip.getWidth() / 34, downStrip.getHeight(),
					0);
			i++;
		} while (i < 34);

		i = 0;
		do {
			this.cardUpImages[i] = Image.createImage(upStrip,
					(i) * (upStrip.getWidth() / 34), 0,
					upStrip.getWidth() / 34, upStrip.getHeight(),
					0);
			i++;
		} while (i < 34);

		this.actionPanelImages = new Image[4];
		for (i = 0; i < this.actionPanelImages.length; i++) {
			this.actionPanelImages[i] = loadImage("button" + i);
		}

		this.cursorImage = loadImage("num");

		this.backgrounds = new Image[2];
		// The background depends on seat, so seat must be set for the stage before this runs.
		this.backgrounds[0] = loadImage("paijuBG" + this.seat);
		this.backgrounds[1] = loadImage("table");

		this.cornerImage = loadImage("frame");

		this.bottomImages = new Image[2];
		for (int j = 0; j < 2; j++) {
			this.bottomImages[j] = loadImage("menuSign" + j);
		}
		this.cornerButtonsRight = new Image[2];
		for (int j = 0; j < 2; j++) {
			this.cornerButtonsRight[j] = loadImage("shopSign" + j);
		}
		this.bottomImage = loadImage("zhuang");

		this.sprites = new Sprite[3];
		for (int k = 0; k < 3; k++) {
			// opponentRoles must hold three valid indices into SpriteTable.
			this.sprites[k] = loadSprite(MahjongDialogs.characterCodes[this.opponentRoles[k]],MahjongDialogs.characterCodeGroups[this.opponentRoles[k]]);
		}

		this.actionSprites = new Sprite[5];
		this.actionSprites[0] = loadSprite("texiao4", new String[]{"texiao4"});
		this.actionSprites[1] = loadSprite("texiao7", new String[]{"texiao7"});
		this.actionSprites[2] = loadSprite("texiao3", new String[]{"texiao3"});
		this.actionSprites[3] = loadSprite("hupai", new String[]{"hupai"});
		this.actionSprites[4] = loadSprite("texiao10", new String[]{"texiao10"});

		this.cursorSprite = loadSprite("jiant", new String[]{"jiant"});

	}

  /**
   * Drops every table image and clears initDone, so the next table screen reloads them.
   */
  private void releaseImages()
  {
    initDone = false;
    leftCrowImages = null;
    faceImages = null;
    backCrowImages = null;
    cardDownImages = null;
    cardUpImages = null;
    actionPanelImages = null;
    cursorImage = null;
    backgrounds = null;
    cornerImage = null;
    bottomImages = null;
    cornerButtonsRight = null;
    bottomImage = null;
    sprites = null;
    actionSprites = null;
    bgImage = null;
    cardDownHighlight = null;
    buttonImage = null;
    System.gc();
  }

  /**
   * Reads record 1 of storeName into recordData. An empty store sets recordData to null, and a
   * store error leaves it as it was.
   */
  private void loadRecord(String storeName, int count) {
    System.out.println(new StringBuffer().append("loadRecord record=").append(1).toString());
    RecordStore recordStore = null; //初始化存储
    try
    {
      recordStore = RecordStore.openRecordStore(storeName, true);
      if (recordStore.getNumRecords() < 1) {
        recordData = null;
        recordStore.closeRecordStore();
        return;
      }
      byte[] recordData = recordStore.getRecord(1);
      recordStore.closeRecordStore();
      recordStore = null;
      this.recordData = recordData;
    } catch (RecordStoreException e) {
      if (recordStore != null) {
        try {
          recordStore.closeRecordStore();
        } catch (RecordStoreException ignored) {
        }
      }
    }
  }

  /**
   * Writes inputData as record 1 of storeName, adding it when the store is empty. A store error is
   * swallowed after closing.
   */
  private static void writeRecord(String storeName, int count, byte[] inputData)
  {
    RecordStore recordStore = null;
    try
    {
      recordStore = RecordStore.openRecordStore(storeName, true);
      if (recordStore.getNumRecords() < 1)
        recordStore.addRecord(inputData, 0, inputData.length);
      else recordStore.setRecord(1, inputData, 0, inputData.length);
      recordStore.closeRecordStore();
    }
    catch (RecordStoreException e) {
      if (recordStore != null) {
        try {
          recordStore.closeRecordStore();
        } catch (RecordStoreException ignored) {
        }
      }
    }
  }

  /**
   * Fixed layout of 36 bytes within a 100-byte buffer: phase, four scores, four counts, 12 flags,
   * three pickedRoles, three patternsDone, bonus, level, round, turn, seat.
   */
  private void buildSaveData()
  {
    int p = 0;
    recordData = new byte[100];
    recordData[(p++)] = phase;
    for (int k = 0; k < 4; ++k) {
      // Scores are stored as two bytes, high then low: 5000 becomes 0x13 and 0x88.
      recordData[(p++)] = (byte)(midlet.scores[k] >> 8);
      recordData[(p++)] = (byte)midlet.scores[k];
    }
    for (int k = 0; k < 4; ++k) {
      recordData[(p++)] = (byte)ScoringTables.counts[k];
    }
    for (int k = 0; k < 12; ++k) {
      recordData[(p++)] = freeModeCleared[k];
    }
    for (int k = 0; k < 3; ++k) {
      recordData[(p++)] = pickedRoles[k];
    }
    for (int k = 0; k < 3; ++k) {
      recordData[(p++)] = patternsDone[k];
    }
    recordData[(p++)] = bonus;

    recordData[(p++)] = (byte)midlet.round;
    recordData[(p++)] = (byte)midlet.roundIndex;
    recordData[(p++)] = (byte)midlet.dealerSeat;

    recordData[p] = seat;
  }

  /**
   * Reads the progress stream: sixteen standings (seat k of each row j), every item count, twelve
   * unlock flags, the deck with its size, round index, dealer, deal count, mode and three
   * opponents. The order must match saveState; an error stops reading and leaves the remaining
   * fields as they were.
   */
  private void readState() {
    RecordStore recordStore = null;
    try {
      recordStore = RecordStore.openRecordStore(progressStoreName, true);
      if (recordStore.getNumRecords() == 0) {
        recordStore.closeRecordStore();
        return;
      }
      byte[] data = recordStore.getRecord(1);

      ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
      DataInputStream in = new DataInputStream(byteStream);

      for (int k = 0; k < 4; ++k)
        for (int j = 0; j < 4; ++j)
          midlet.seatScores[j][k] = in.readInt();
      for (int k = 0; k < ScoringTables.counts.length; ++k)
        ScoringTables.counts[k] = in.readInt();

      for (int j = 0; j < unlockedRoles.length; ++j) {
        unlockedRoles[j] = in.readByte();
      }

      deckSize = in.readInt();
      // When the stored size is zero or less, roleDeck keeps whatever array it already held.
      if (deckSize > 0) {
        roleDeck = new int[deckSize];
        for (int k = 0; k < deckSize; ++k) {
          roleDeck[k] = in.readInt();
        }
      }

      midlet.roundIndex = in.readInt();

      midlet.dealerSeat = in.readInt();

      dealIndex = in.readInt();

      mode = in.readByte();
      for (int k = 0; k < 3; ++k) {
        opponentRoles[k] = in.readInt();
      }
      in.close();
      byteStream.close();
      recordStore.closeRecordStore();
    }
    catch (Exception e)
    {
      System.out.println("readRecord Exception");
      if (recordStore != null) {
        try {
          recordStore.closeRecordStore();
        } catch (RecordStoreException ignored) {
        }
      }
    }
  }

  /**
   * Writes the stream readState reads, field for field in the same order, as record 1 of the
   * progress store.
   */
  final void saveState()
  {
    RecordStore recordStore = null;
    try {
      recordStore = RecordStore.openRecordStore(progressStoreName, true);
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(byteStream);

      for (int k = 0; k < 4; ++k)
        for (int j = 0; j < 4; ++j)
          out.writeInt(midlet.seatScores[j][k]);
      for (int k = 0; k < ScoringTables.counts.length; ++k)
        out.writeInt(ScoringTables.counts[k]);

      for (int j = 0; j < unlockedRoles.length; ++j) {
        out.writeByte(unlockedRoles[j]);
      }
      out.writeInt(deckSize);
      if (deckSize > 0) {
        for (int i = 0; i < deckSize; ++i) {
          out.writeInt(roleDeck[i]);
        }
      }

      out.writeInt(midlet.roundIndex);

      out.writeInt(midlet.dealerSeat);

      out.writeInt(dealIndex);

      out.writeByte(mode);
      for (int k = 0; k < 3; ++k) {
        out.writeInt(opponentRoles[k]);
      }
      byte[] data = byteStream.toByteArray();
      if (recordStore.getNumRecords() == 0) {
        recordStore.addRecord(data, 0, data.length);
      }
      else {
        recordStore.setRecord(1, data, 0, data.length);
      }
      out.close();
      byteStream.close();
      recordStore.closeRecordStore();
    }
    catch (Exception e)
    {
      System.out.println("save Exception");
      e.printStackTrace();
      if (recordStore != null) {
        try {
          recordStore.closeRecordStore();
        } catch (RecordStoreException ignored) {
        }
      }
    }
  }

  /**
   * Starts or stops the current music according to midiPending; without a player it does nothing.
   */
  private void refreshPanel()
  {
    if (menuMusic != null) {
      if (midiPending) {
        menuMusic.play();
        return;
      }

      menuMusic.stop();
    }
  }

  /**
   * Clears the kong hint, the active flag and the discard lock.
   */
  final void resetInput()
  {
    dirty = false;
    active = false;

    inputLocked = false;
  }

  /**
   * When the canvas is hidden, the current screen is saved and pause screen 10 shown, and key 7
   * there restores it. Music stops while sound is on.
   */
  public final void hideNotify() {
    if (currentScreen != 10) {
      previousState = currentScreen;
      currentScreen = 10;
    }
    if ((midiPending) && (menuMusic != null))
      menuMusic.stop();
  }

  /**
   * Records the touch point and sets forceRedraw, which run clears.
   */
  protected final void pointerPressed(int x, int y)
  {
    pointerX = x;
    pointerY = y;

    forceRedraw = true;
  }
}

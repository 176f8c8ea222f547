/*
 * Holds the table screen's state and helpers: help-text splitting, the hand and action-menu
 * cursors, claim actions passed on to the MIDlet, image loading and release, and record-store
 * saves. The action menu runs on flagIndex and cursorIndex3. setActionDone, setActionOptions and
 * setCandidates mark actionReady entries and enter mode 1. performAction either acts or enters
 * mode 2 to pick a chow row, or mode 3 to pick a kong tile. startRound clears this state for each
 * hand. Saves go through saveData: a pack method fills it and an unpack method reads it back, so
 * each pair must agree byte for byte.
 */
package unnamed;

import com.solmevo.client.MahjongMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class MahjongCanvas extends Canvas implements Runnable, Drawable {

    byte inGame = 0;
    /**
     * Twelve counters kept in the scores record by saveScores and loadScores.
     */
    byte[] counters = new byte[12];
    byte phase = 0;
    byte seat = 0;
    byte defaultState = 1;
    byte level = 1;
    /**
     * Four bytes saved and restored with the profile, after the items.
     */
    public byte[] flags = new byte[4];
    int doneCount = 0;
    String pendingText = null;
    String accountName = null;
    String accountToken = null;
    int frameCounter = 0;
    int smsExtra = 0;
    String smsTitle = null;
    Dialog dialog;
    final byte cardWidth;
    final byte cardHeight;
    final byte keyBack;
    final byte cmdMeld;
    final byte keyOkCode;
    final byte LEFT_MARGIN;
    final byte ITEM_COUNT;
    final byte cmdTake;
    final byte keyLeftCode;
    final byte exitCode;
    final byte BTN_OK;
    final byte cmdNext;
    final byte cmdOpen;
    final byte cmdPass;
    final byte cmdQueue;
    Animation arrowSprite;
    public MidiPlayer bgMusic;
    boolean musicOn;
    byte[] freeOnlyFlags;
    byte bonus;
    byte[] dealtTiles;
    byte[] dealtFlags;
    public boolean drawPending;
    public int comboCount;
    public boolean claimPending;
    public boolean discardPending;
    private int animFrame;
    public boolean gameEnded;
    /**
     * 5 marks the paused screen; hideNotify keeps the screen to return to in pausedState.
     */
    protected static byte screenState = 0;
    byte pausedState;
    private MahjongMidlet midlet;
    private GameState gameState;
    /**
     * Action-menu mode: 0 after startRound, 1 choosing an action, 2 choosing a chow row, 3
     * choosing among kong candidates.
     */
    private int flagIndex;
    private Tile selectedTile;
    private boolean canDiscard;
    /**
     * Claimable tiles indexed by pendingSeat; an entry is cleared once a pong, chow or single kong
     * uses it, and all entries are cleared at startRound.
     */
    Tile[] pendingTiles;
    int pendingSeat;
    public int animFrame2;
    /**
     * One entry per offered action, by performAction's codes: 0 win, 1 kong, 2 pong, 3 chow.
     */
    private boolean[] actionReady;
    /**
     * Shared cursor: an action code in mode 1, a chow row in mode 2, a position in candidateTiles
     * in mode 3.
     */
    private int cursorIndex3;
    private int animStep;
    private int actionChoice;
    /**
     * Chow rows from setActionOptions; a null row is not available, and tiles 1 and 2 of a row are
     * the ones highlighted.
     */
    private Tile[][] actionOptions;
    private int optionCount;
    private int eatCursor;
    private Vector candidateTiles;
    /**
     * True after setCandidates when every candidate tile was already in gungTiles.
     */
    private boolean allAccepted;
    private boolean imagesLoaded;
    /**
     * Kong tiles already seen this hand, so that setCandidates flags only new ones; emptied by
     * startRound.
     */
    private TileList gungTiles;
    /**
     * Only the first historyCount entries are saved and loaded.
     */
    int[] scoreHistory;
    int historyCount;
    int drawCount;
    private int[] seatOrder;
    Animation animation;
    Animation[] effects;
    int animIndex;
    boolean animating;
    Image[] tileImages;
    Image cardSheet;
    Image[] cardFaces;
    Image[] tableButtonImages;
    Image actImage;
    Image[] actImages;
    int actFrame;
    Image[] bgImages;
    Image scoreBadge;
    Image bottomLeftButton;
    Image bannerImage;
    Image dealerImage;
    Image pauseBanner;
    String[] helpLines;
    Tile gungCandidate;
    /**
     * Raised by setCandidates for a new kong tile, together with gungCount, and dropped by
     * performAction.
     */
    boolean gungPending;
    int gungCount;
    Animation tileEffect;
    /**
     * effectX, effectY, effectTypes and effectFrames run in parallel; the entries below
     * effectCount are live.
     */
    int effectCount;
    int[] effectX;
    int[] effectY;
    int[] effectTypes;
    int[] effectFrames;
    int actionType;
    /**
     * Shared buffer that the pack methods fill and that loadRecord and the unpack methods read.
     */
    public byte[] saveData;
    String recordName;

    // Splits text into lines of at most 10 characters; an escaped 'n' or 'N' starts a new line.
    public void splitLines(String text) {
        // At most 60 lines fit, so a text must split into no more than that.
        String[] lines = new String[60];
        int length = text.length();
        int charsPerLine = 10;
        int lineStart = -1;
        int charCount = 0;
        int lineIndex = 0;

        for (int i = 0; i < length; i++) {
            if (text.charAt(i) == '\\') {
                // The character after a backslash is read as a command and never starts a line; a
                // backslash at the very end is ignored.
                i++;
                if (i < length) {
                    switch (text.charAt(i)) {
                        case 'N':
                        case 'n':
                            if (lineStart != -1) {
                                lines[lineIndex] = text.substring(lineStart, lineStart + charCount);
                            }
                            // Consecutive breaks leave null lines in between. Only trailing nulls
                            // are trimmed below.
                            lineIndex++;
                            lineStart = -1;
                            charCount = 0;
                            break;
                        default:
                            break;
                    }
                }
            } else {
                if (lineStart == -1) {
                    lineStart = i;
                }
                charCount++;
                if (charCount == charsPerLine) {
                    // A full line closes at once: 'abcdefghijkl' gives 'abcdefghij', and 'kl' is
                    // kept by the tail check after the loop.
                    lines[lineIndex] = text.substring(lineStart, lineStart + charCount);
                    lineIndex++;
                    lineStart = -1;
                    charCount = 0;
                }
            }
        }

        // Saves the last partial line, which no break closed.
        if (lineStart != -1) {
            lines[lineIndex] = text.substring(lineStart, lineStart + charCount);
        }

        // trim trailing nulls
        int validLines = lines.length;
        // Nulls between lines stay, but everything after the last filled slot is cut, so the
        // result length is that slot's index plus one.
        for (int i = lines.length - 1; i >= 0 && lines[i] == null; i--) {
            validLines--;
        }

        String[] result = new String[validLines];
        System.arraycopy(lines, 0, result, 0, validLines);

        helpLines = result;
        System.out.println(new StringBuffer().append("end smsConnent=").append(helpLines == null).toString());
    }

    void drawEffects(Graphics g) {
        for (int i = 0; i < effectCount; i++) {
            if (effectTypes[i] == 1 || effectTypes[i] == 2) {
                // Only types 1 and 2 are drawn. The frame counter wraps modulo the sequence
                // length.
                tileEffect.drawFrame(g, tileEffect.sequences[0].frames[effectFrames[i] % tileEffect.sequences[0].frameCount], effectX[i], effectY[i]);
            }
        }
    }

    /**
     * Wraps at both ends. With an empty candidate list the cursor ends at -1.
     */
    private void moveCursor(int delta) {
        // With 3 candidates, 2 + 1 wraps to 0, and 0 - 1 wraps to 2.
        cursorIndex3 += delta;
        if (cursorIndex3 >= candidateTiles.size()) {
            cursorIndex3 = 0;
        }
        if (cursorIndex3 < 0) {
            cursorIndex3 = candidateTiles.size() - 1;
        }
    }

    /**
     * If selectedTile is not in the hand, indexOf gives -1, so the step starts from before the
     * first tile.
     */
    private void moveTileSelection(int delta) {
        TileList hand = gameState.hand;
        int handSize = hand.size();
        selectTile(hand, hand.indexOf(selectedTile) + delta, handSize);
    }

    /**
     * Out-of-range indices wrap to the other end. selectedTile must be non-null here.
     */
    public void selectTile(TileList hand, int index, int maxSize) {
        // With maxSize 14, 14 becomes 0 and -1 becomes 13; only one step out of range is undone.
        if (index >= maxSize) {
            index = 0;
        }
        if (index < 0) {
            index = maxSize - 1;
        }
        // The old tile is unmarked before the new one is marked, so the highlight moves rather
        // than spreads.
        selectedTile.selected = false;
        selectedTile = (Tile) hand.elementAt(index);
        selectedTile.selected = true;
    }

    /**
     * Tiles that findTile does not locate in gungTiles are added to it, so repeated calls count
     * only new tiles. gungCandidate ends as the last new one.
     */
    public void setCandidates(Vector tiles) {
        candidateTiles = tiles;
        allAccepted = true;

        for (int i = 0; i < tiles.size(); i++) {
            Tile tile = (Tile) tiles.elementAt(i);
            // A tile counts as known when findTile returns a match for its kind and cardId in
            // gungTiles.
            if (SmsConfig.findTile(gungTiles, tile.kind, tile.cardId) == null) {
                allAccepted = false;
                System.out.println(new StringBuffer().append("mjGung card=").append(tile.cardId).append(" card.img=")
                        .append(tile.img).toString());
                gungCandidate = tile;
                gungPending = true;
                gungCount++;
                gungTiles.addElement(tile);
            }
        }

        // The kong entry is marked even when no tile was new.
        actionReady[1] = true;
        if (!allAccepted) {
            // Only new tiles open the menu, with the cursor on kong.
            flagIndex = 1;
            cursorIndex3 = 1;
        }
    }

    public void selectLastTile() {
        canDiscard = true;
        if (selectedTile != null) {
            selectedTile.selected = false;
        }
        // The hand must not be empty, since Vector.lastElement throws NoSuchElementException
        // otherwise; discarding is opened before the pick.
        selectedTile = (Tile) gameState.hand.lastElement();
        selectedTile.selected = true;
    }

    public void startRound(GameState state) {
        // Resets the menu for a new hand: mode 0, discarding closed until selectLastTile, no claim
        // tiles, no action offered and no kong tiles remembered.
        gameState = state;
        flagIndex = 0;
        canDiscard = false;

        for (int i = 0; i < pendingTiles.length; i++) {
            pendingTiles[i] = null;
        }

        int i = 0;
        // actionReady must have at least four entries, one for each claim code 0 to 3.
        do {
            actionReady[i] = false;
        } while (++i < 4);

        gungTiles.removeAllElements();
    }

    /**
     * Cycles the highlight over rows 0..2, skipping null rows, and marks elements 1 and 2 of the
     * chosen row. At least one row must be non-null or the loop never ends. -1 means no row is
     * highlighted yet.
     */
    private void moveActionCursor(int cmd) {
        if (cursorIndex3 != -1) {
            actionOptions[cursorIndex3][1].selected = false;
            actionOptions[cursorIndex3][2].selected = false;
        }

        // With rows 0 and 2 present and the cursor on 0, a step of 1 tries row 1, skips it as null
        // and stops on row 2.
        do {
            cursorIndex3 += cmd;
            if (cursorIndex3 > 2) {
                cursorIndex3 = 0;
            }
            if (cursorIndex3 < 0) {
                cursorIndex3 = 2;
            }
        } while (actionOptions[cursorIndex3] == null);

        actionOptions[cursorIndex3][1].selected = true;
        actionOptions[cursorIndex3][2].selected = true;
    }

    /**
     * Codes: 0 win, 1 kong, 2 pong, 3 chow, 4 pass. Kong and chow with more than one choice switch
     * to a selection mode instead of acting.
     */
    private void performAction(int action) {
        // Each action first resets actionChoice and drops the new-kong marker and count that
        // setCandidates builds up.
        actionChoice = 0;
        gungPending = false;
        gungCount = 0;

        switch (action) {
            case 0:
                System.out.println("胡牌");
                midlet.tableDoHu();
                // gameEnded is set only after the win has been reported.
                gameEnded = true;
                break;
            case 1:
                animIndex = 0;
                // effects[2] is the third effect loaded in loadImages; pong uses index 1 and chow
                // index 0.
                animation = effects[2];
                animating = true;
                System.out.println("杠牌");
                // A single candidate is taken at once as index 1; the list is emptied so it is not
                // offered again, and the hand highlight is dropped.
                if (candidateTiles.size() == 1) {
                    candidateTiles.removeAllElements();
                    midlet.tableDoGung(1);
                    if (selectedTile != null) {
                        selectedTile.selected = false;
                        selectedTile = null;
                    }
                    pendingTiles[pendingSeat] = null;
                } else {
                    flagIndex = 3;
                    // A delta of 0 only wraps the current cursor into range.
                    moveCursor(0);
                }
                break;
            case 2:
                animIndex = 0;
                animation = effects[1];
                animating = true;
                // Pong passes the claimed tile to the MIDlet, then clears the entry.
                midlet.tableDoPong(pendingTiles[pendingSeat]);
                pendingTiles[pendingSeat] = null;
                break;
            case 3:
                if (optionCount == 1) {
                    animIndex = 0;
                    animation = effects[0];
                    animating = true;
                    // When there is only one option, eatCursor is that row, as set by
                    // setActionOptions.
                    midlet.tableDoEat(pendingTiles[pendingSeat], actionOptions[eatCursor]);
                    pendingTiles[pendingSeat] = null;
                } else {
                    flagIndex = 2;
                    // Starting at -1 skips the unmarking step, and a step of 1 then lands on the
                    // first non-null row.
                    cursorIndex3 = -1;
                    moveActionCursor(1);
                }
                break;
            case 4:
                // Passing changes no menu state here.
                midlet.tableNoAction();
                break;
        }
    }

    /**
     * wasReady is read before the assignment. The cursor jumps to actionIndex only when action 0 was not
     * already offered, so an offered win keeps focus.
     */
    public void setActionDone(int actionIndex) {
        boolean wasReady = actionReady[0];
        actionReady[actionIndex] = true;
        flagIndex = 1;
        if (!wasReady) {
            cursorIndex3 = actionIndex;
        }
    }

    /**
     * options needs at least 3 rows. eatCursor ends on the last non-null row, which is the only
     * one when optionCount is 1.
     */
    public void setActionOptions(Tile[][] options) {
        // Rows null, A, B give optionCount 2 and eatCursor 2.
        optionCount = 0;
        int i = 0;
        do {
            if (options[i] != null) {
                eatCursor = i;
                optionCount++;
            }
        } while (++i < 3);

        actionOptions = options;
        // actionReady[3] is the chow entry.
        actionReady[3] = true;
        flagIndex = 1;
        // The cursor moves to this action only if neither action 0 nor action 2 is already
        // offered.
        if (!actionReady[0] && !actionReady[2]) {
            cursorIndex3 = 3;
        }
    }

    /**
     * Type 0 restarts the frame count. A positive type picks actImages[type - 1], so it must not
     * exceed 3. Types above 3 leave animStep as it was.
     */
    public void setStage(int stage, int type) {
        actionType = type;
        if (actionType == 0) {
            animFrame = 0;
        }
        if (type == 0) {
            animStep = 1;
        } else if (type == 1 || type == 2 || type == 3) {
            animStep = 2;
        }
        if (type > 0) {
            actImage = actImages[type - 1];
            actFrame = 0;
        }
        // stage counts from 1; animFrame2 holds it counted from 0.
        animFrame2 = stage - 1;
    }

    void loadImages() {
        // actImg0 to actImg2 fill actImages, which setStage reads as actImages[type - 1] for types
        // 1 to 3.
        actImages = new Image[3];
        for (int i = 0; i < 3; i++) {
            actImages[i] = loadImage(new StringBuffer().append("actImg").append(i).toString());
        }

        cardFaces = new Image[2];
        cardFaces[0] = loadImage("cardUP");
        cardFaces[1] = loadImage("cardDown");
        cardSheet = loadImage("cards");

        tileImages = new Image[2];
        for (int i = 0; i < 2; i++) {
            tileImages[i] = loadImage(new StringBuffer().append("backcro").append(i).toString());
        }

        tableButtonImages = new Image[4];
        for (int i = 0; i < tableButtonImages.length; i++) {
            tableButtonImages[i] = loadImage(new StringBuffer().append("button").append(i).toString());
        }

        scoreBadge = loadImage("totle2");
        bgImages = new Image[2];
        bgImages[0] = loadImage("csRole1");
        bgImages[1] = loadImage("table");

        bottomLeftButton = loadImage("menuSign");
        bannerImage = loadImage("shopSign");
        dealerImage = loadImage("zhuang");
        pauseBanner = loadImage("hupai");

        // The order here matters: performAction uses index 0 for chow, 1 for pong and 2 for kong.
        effects = new Animation[3];
        effects[0] = loadAction("texiao4", new String[] { "texiao4" });
        effects[1] = loadAction("texiao7", new String[] { "texiao7" });
        effects[2] = loadAction("texiao3", new String[] { "texiao3" });

        arrowSprite = loadAction("jiant", new String[] { "jiant" });
    }

    /**
     * Drops references so the images can be collected, then asks for a collection. imagesLoaded is
     * cleared so they get loaded again.
     */
    private void releaseImages() {
        imagesLoaded = false;
        actImages = null;
        actImage = null;
        cardSheet = null;
        cardFaces = null;
        tileImages = null;
        tableButtonImages = null;
        scoreBadge = null;
        bgImages = null;
        bottomLeftButton = null;
        bannerImage = null;
        dealerImage = null;
        effects = null;
        System.gc();
    }

    /**
     * Record IDs start at 1. If the store has fewer than i records, saveData becomes null. A store
     * error leaves saveData unchanged.
     */
    void loadRecord(String name, int i) {
        System.out.println(new StringBuffer().append("loadRecord record=").append(i).toString());

        RecordStore rs = null;
        try {
            // Opening with true creates a missing store, so a first run finds no records and sets
            // saveData to null.
            rs = RecordStore.openRecordStore(name, true);
            if (rs.getNumRecords() < i) {
                saveData = null;
                rs.closeRecordStore();
                return;
            }
            byte[] data = rs.getRecord(i);
            rs.closeRecordStore();
            // rs is cleared once closed, so the catch block does not close it a second time.
            rs = null;
            saveData = data;
        } catch (RecordStoreException e) {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreException ignored) {
                }
                rs = null;
            }
        }
    }

    public void saveRecord2(String storeName, int recordId, byte[] data) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(storeName, true);
            int numRecords = rs.getNumRecords();
            // Record IDs start at 1 and are handed out in sequence, so empty records pad the store
            // until the new data lands on recordId. With 1 record and recordId 4, two blanks
            // become IDs 2 and 3 and the data becomes 4.
            if (numRecords < recordId) {
                for (int i = 0; i < recordId - numRecords - 1; i++) {
                    rs.addRecord(null, 0, 0);
                }
                rs.addRecord(data, 0, data.length);
            } else {
                // An existing ID is overwritten in place, whatever size the old record had.
                rs.setRecord(recordId, data, 0, data.length);
            }
            rs.closeRecordStore();
            rs = null;
        } catch (RecordStoreException e) {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreException ignored) {
                }
                rs = null;
            }
        }
    }

    /**
     * Layout is doneCount (1 byte), then name, token and title, each as a 2-byte big-endian length
     * followed by its UTF-8 bytes, then frameCounter and smsExtra (1 byte each). unpackSmsData
     * must read in exactly this order.
     */
    void packSmsData() {
        try {
            int pos = 0;
            // The three strings together must fit in 991 bytes. A longer text, or a null field,
            // throws inside the try and is only logged, leaving saveData partly filled.
            saveData = new byte[1000];
            // doneCount keeps only its low 8 bits.
            saveData[pos++] = (byte) (doneCount & 0xFF);

            byte[] nameBytes = accountName.getBytes("UTF-8");
            // A 5-byte name takes 7 bytes: 0, 5, then the five bytes.
            saveData[pos++] = (byte) (nameBytes.length >> 8 & 0xFF);
            saveData[pos++] = (byte) (nameBytes.length & 0xFF);
            for (int i = 0; i < nameBytes.length; i++) {
                saveData[pos++] = nameBytes[i];
            }

            byte[] tokenBytes = accountToken.getBytes("UTF-8");
            saveData[pos++] = (byte) (tokenBytes.length >> 8 & 0xFF);
            saveData[pos++] = (byte) (tokenBytes.length & 0xFF);
            for (int i = 0; i < tokenBytes.length; i++) {
                saveData[pos++] = tokenBytes[i];
            }

            byte[] titleBytes = smsTitle.getBytes("UTF-8");
            saveData[pos++] = (byte) (titleBytes.length >> 8 & 0xFF);
            saveData[pos++] = (byte) (titleBytes.length & 0xFF);
            for (int i = 0; i < titleBytes.length; i++) {
                saveData[pos++] = titleBytes[i];
            }

            // Only the low 8 bits are kept, so a frameCounter of 300 is stored and restored as 44.
            saveData[pos++] = (byte) (frameCounter & 0xFF);
            saveData[pos++] = (byte) (smsExtra & 0xFF);

            System.out.println(new StringBuffer().append("setSMSDate pos=").append(pos).toString());
        } catch (Exception e) {
            System.out.println("setSMSDate Exception");
        }
    }

    /**
     * Mirrors packSmsData. Nothing here catches errors, so saveData must hold a complete record; a
     * string that fails to decode becomes null.
     */
    void unpackSmsData() {
        int pos = 0;

        doneCount = saveData[pos++] & 0xFF;

        // Lengths are two bytes, high byte first. Masking with 0xFF00 and 0xFF stops sign
        // extension: bytes 0x01, 0x2C give 300, while an unmasked 0x80 would read as -128.
        int length = (saveData[pos++] << 8 & 0xFF00) | (saveData[pos++] & 0xFF);
        byte[] tempBuf = new byte[length];
        for (int i = 0; i < length; i++) {
            tempBuf[i] = saveData[pos++];
        }
        accountName = bytesToString(tempBuf);

        length = (saveData[pos++] << 8 & 0xFF00) | (saveData[pos++] & 0xFF);
        tempBuf = new byte[length];
        for (int i = 0; i < length; i++) {
            tempBuf[i] = saveData[pos++];
        }
        accountToken = bytesToString(tempBuf);

        length = (saveData[pos++] << 8 & 0xFF00) | (saveData[pos++] & 0xFF);
        tempBuf = new byte[length];
        for (int i = 0; i < length; i++) {
            tempBuf[i] = saveData[pos++];
        }
        smsTitle = bytesToString(tempBuf);

        // Both bytes come back unsigned, from 0 to 255.
        frameCounter = saveData[pos++] & 0xFF;
        smsExtra = saveData[pos++] & 0xFF;
    }

    String bytesToString(byte[] data) {
        try {
            return new String(data, "UTF-8");
        } catch (Exception e) {
            System.out.println("byteToStr Exception");
            return null;
        }
    }

    /**
     * Needs 2 + Inventory.items.length + 4 bytes, so items may hold at most 24 entries. Coins keep
     * only 16 bits, so 70000 is saved as 4464.
     */
    public void packProfile() {
        int pos = 0;
        saveData = new byte[30];
        // Coins go high byte first, the order unpackProfile reads them.
        saveData[pos++] = (byte) (Inventory.coins >> 8 & 0xFF);
        saveData[pos++] = (byte) (Inventory.coins & 0xFF);

        for (int i = 0; i < Inventory.items.length; i++) {
            saveData[pos++] = (byte) (Inventory.items[i] & 0xFF);
        }

        // The four flags follow the items.
        for (int i = 0; i < flags.length; i++) {
            saveData[pos++] = flags[i];
        }
    }

    void unpackProfile() {
        int pos = 0;
        // Coins come back unsigned, from 0 to 65535.
        Inventory.coins = (saveData[pos++] << 8 & 0xFF00) | (saveData[pos++] & 0xFF);

        // Items are read back as signed bytes: a stored 200 returns as -56.
        for (int i = 0; i < Inventory.items.length; i++) {
            Inventory.items[i] = saveData[pos++];
        }

        for (int i = 0; i < flags.length; i++) {
            flags[i] = saveData[pos++];
        }
    }

    /**
     * Three bytes in the order inGame, level, defaultState.
     */
    void packSettings() {
        // Each value is stored as it is, one byte each.
        saveData = new byte[3];
        saveData[0] = inGame;
        saveData[1] = level;
        saveData[2] = defaultState;
    }

    /**
     * Nothing is checked here, so saveData must be at least 32 bytes long.
     */
    void unpackGameState() {
        int pos = 0;

        phase = saveData[pos++];
        for (int i = 0; i < 4; i++) {
            // Scores come back as unsigned 16-bit values, so only 0..65535 survives the trip.
            midlet.freeScores[i] = (saveData[pos++] << 8 & 0xFF00) | (saveData[pos++] & 0xFF);
        }

        for (int i = 0; i < 12; i++) {
            freeOnlyFlags[i] = saveData[pos++];
        }

        for (int i = 0; i < 3; i++) {
            dealtTiles[i] = saveData[pos++];
        }

        for (int i = 0; i < 3; i++) {
            dealtFlags[i] = saveData[pos++];
        }

        bonus = saveData[pos++];
        // numGames, numDeals and dealer come back as signed bytes, so a stored 200 returns as -56.
        midlet.numGames = saveData[pos++];
        midlet.numDeals = saveData[pos++];
        midlet.dealer = saveData[pos++];
        seat = saveData[pos++];
    }

    /**
     * Layout uses 32 of the 100 bytes: phase, 4 scores of 2 bytes each, 12 free-only flags, 3
     * dealt tiles, 3 dealt flags, bonus, numGames, numDeals, dealer, seat. unpackGameState reads
     * the same order.
     */
    void packGameState() {
        int pos = 0;
        saveData = new byte[100];
        saveData[pos++] = phase;

        for (int i = 0; i < 4; i++) {
            // Only 16 bits are written, so a score of 70000 is saved as 4464.
            int score = midlet.freeScores[i];
            saveData[pos++] = (byte) (score >> 8 & 0xFF);
            saveData[pos++] = (byte) (score & 0xFF);
        }

        for (int i = 0; i < 12; i++) {
            saveData[pos++] = freeOnlyFlags[i];
        }

        for (int i = 0; i < 3; i++) {
            saveData[pos++] = dealtTiles[i];
        }

        for (int i = 0; i < 3; i++) {
            saveData[pos++] = dealtFlags[i];
        }

        saveData[pos++] = bonus;
        // The casts keep the low 8 bits, so these values must fit in a byte to survive.
        saveData[pos++] = (byte) midlet.numGames;
        saveData[pos++] = (byte) midlet.numDeals;
        saveData[pos++] = (byte) midlet.dealer;
        saveData[pos++] = seat;
    }

    /**
     * Reads record 1 in the exact order saveScores writes it. totalScores is walked as [j][i] in
     * both methods, so the two loops must change together.
     */
    void loadScores() {
        try {
            RecordStore rs = RecordStore.openRecordStore(recordName, true);

            // An empty store means nothing is saved yet, and every field keeps its value.
            if (rs.getNumRecords() == 0) {
                rs.closeRecordStore();
                return;
            }

            // Only record 1 is used.
            byte[] data = rs.getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);

            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 4; j++) {
                    midlet.totalScores[j][i] = dis.readInt();
                }
            }

            // Reads counters.length bytes, as many as saveScores wrote.
            for (int i = 0; i < counters.length; i++) {
                counters[i] = dis.readByte();
            }

            historyCount = dis.readInt();
            // With a zero count, scoreHistory keeps whatever array it held before.
            if (historyCount > 0) {
                scoreHistory = new int[historyCount];
                for (int i = 0; i < historyCount; i++) {
                    scoreHistory[i] = dis.readInt();
                }
            }

            midlet.numDeals = dis.readInt();
            midlet.dealer = dis.readInt();
            drawCount = dis.readInt();
            level = dis.readByte();
            defaultState = dis.readByte();

            for (int i = 0; i < 3; i++) {
                // seatOrder must already hold at least three entries.
                seatOrder[i] = dis.readInt();
            }

            dis.close();
            bais.close();
            rs.closeRecordStore();
        } catch (Exception e) {
            System.out.println("readRecord Exception");
        }
    }

    public void saveScores() {
        try {
            RecordStore rs = RecordStore.openRecordStore(recordName, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 4; j++) {
                    dos.writeInt(midlet.totalScores[j][i]);
                }
            }

            for (int i = 0; i < counters.length; i++) {
                dos.writeByte(counters[i]);
            }

            // The count goes before the entries so that loadScores knows how many to read; nothing
            // else marks the end.
            dos.writeInt(historyCount);
            if (historyCount > 0) {
                for (int i = 0; i < historyCount; i++) {
                    dos.writeInt(scoreHistory[i]);
                }
            }

            dos.writeInt(midlet.numDeals);
            dos.writeInt(midlet.dealer);
            dos.writeInt(drawCount);
            dos.writeByte(level);
            dos.writeByte(defaultState);

            for (int i = 0; i < 3; i++) {
                dos.writeInt(seatOrder[i]);
            }

            // The whole record is built in memory and then written in a single store call.
            byte[] data = baos.toByteArray();
            // Record 1 is created on the first save and overwritten after that.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }

            dos.close();
            baos.close();
            rs.closeRecordStore();
        } catch (Exception e) {
            System.out.println("save Exception");
            e.printStackTrace();
        }
    }

    /**
     * Brings playback in line with musicOn.
     */
    public void updateTable() {
        if (bgMusic != null) {
            if (musicOn) {
                bgMusic.play();
            } else {
                bgMusic.stop();
            }
        }
    }

    public void resetFlags() {
        // Clears the end-of-hand, draw, claim and discard markers and the combo count together,
        // along with allAccepted.
        allAccepted = false;
        gameEnded = false;
        drawPending = false;
        claimPending = false;
        comboCount = 0;
        discardPending = false;
    }

    public void hideNotify() {
        // Remembers the screen to return to. A second hide while already paused must not overwrite
        // it. screenState is static, so it is shared by every instance.
        if (screenState != 5) {
            pausedState = screenState;
            screenState = 5;
        }

        // musicOn is left set, so updateTable can start the music again.
        if (musicOn && bgMusic != null) {
            bgMusic.stop();
        }
    }

    /**
     * Leaves screenState and the music untouched when the canvas returns to view.
     */
    public void showNotify() {
    }
}

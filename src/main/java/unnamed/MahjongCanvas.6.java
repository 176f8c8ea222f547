/*
 * Runs the item-use screens of a mahjong canvas. Each item has a key handler and a matching draw
 * method. The handler moves cursor, selectedSource, seatIndex or menuLevel. On confirm it changes
 * tiles in gameState.hand or in other seats' lists, sets that item's bonusFlags entry and
 * decrements its ItemStore.itemCounts entry. It then starts a named animation and leaves: with
 * setState(11), or, when gameMode is 2, by unloading its own state code and setting screenState to
 * 100. The draw methods draw the game screen first, then place the animated arrowSprite from those
 * same fields. The handlers therefore need menuLevel, cursor and seatIndex to hold values that are
 * valid for the current level. A separate item menu (handleMenuKey and drawMenuScreen) spends an
 * item and starts a new game.
 */
package unnamed;

import com.solmevo.client.MahjongMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MahjongCanvas extends Canvas implements Runnable, Drawable {
    byte state = 0;
    byte[] keyFlags = new byte[12];
    byte previousState = 0;
    byte nextState = 0;
    int tickCount = 0;
    String statusText = null;
    ScreenData screenData;
    final byte screenLogo;
    final byte screenMenu;
    final byte screenGame;
    final byte screenShop;
    final byte screenHelp;
    final byte screenAbout;
    final byte screenSettings;
    final byte screenItems;
    final byte screenSpecial;
    final byte screenResult;
    final byte screenLoading;
    final byte screenPause;
    final byte screenDialog;
    final byte screenExit;
    int charWidth;
    int lineHeight;
    /**
     * Depth inside a multi-level item screen. The handlers count it down on confirm and up on
     * back, and each level gives cursor a different meaning.
     */
    int menuLevel;
    /**
     * One flag per item, set to 1 when that item is used: 0 for tile choice, 1 for random tile, 3
     * for seat reveal, 4 for seat swap, 5 for hand exchange. handleSpecialKey also reads entry 3
     * to lock the seat and reveal the hand.
     */
    public byte[] bonusFlags;
    /**
     * Arrow pointer. Every draw method picks its frame as animFrame modulo the frame count of
     * action 0, so the arrow animates as animFrame grows.
     */
    Animation arrowSprite;
    /**
     * When this is 2, leaving an item screen unloads that screen's state code and sets screenState
     * to 100. Otherwise it calls setState(11).
     */
    int gameMode;
    Image[] itemImages;
    Image arrowImage;
    Image[] softKeyImages;
    private int animFrame;
    /**
     * Static and shared by every instance. The item screens set it to 100 on exit in mode 2, and
     * handleMenuKey sets it to 73 to show the out-of-stock dialog.
     */
    protected static byte screenState = 0;
    byte nextScene;
    static byte afterState;
    static byte dialogState;
    private MahjongMidlet midlet;
    private GameTable gameState;
    /**
     * Set to 4 each time an item animation is started, and also on back from the hand-exchange
     * screen.
     */
    private int animStep;
    Animation animation;
    int animIndex;
    boolean animating;
    /**
     * Only element 0 is used here, as the face-down tile drawn by drawCardPool. Its width sets the
     * spacing of the opponent's hand.
     */
    Image[] tileBackImages;
    /**
     * A single-row strip of all 34 tile faces. drawTileRow cuts it into 34 equal slices.
     */
    Image cardSheet;
    Image[] cardFaces;
    Image bannerImage;
    int gameCount;
    /**
     * A choice made one level up. In the tile-choice screen it is a grid kind (0..33). In the
     * seat-swap screen it is an index into the own hand.
     */
    int selectedSource;
    /**
     * Index under the arrow. Its range depends on the screen and level: 0..33 on the kind grid,
     * the own hand's indices, or activeHand's indices.
     */
    int cursor;
    /**
     * Seat being targeted. The handlers keep it in 1..3, and drawWindTiles draws nothing for any
     * other value.
     */
    int seatIndex;
    Image pointImage;
    /**
     * The chosen opponent's hand, fixed when handleSeatKey leaves level 2. Both the handler and
     * drawCardPool read it at levels 0 and 1.
     */
    TileList activeHand;
    /**
     * Two lines of message text, filled before the out-of-stock dialog is shown.
     */
    String[] messageLines;
    /**
     * Both list screens draw their soft-key images only when this is true. handleMenuKey clears it
     * before it shows the dialog.
     */
    public boolean showDialog;
    /**
     * Selected row in the item lists, counted from the first item, not from the top of the view.
     */
    int cursorIndex;
    /**
     * Number of rows visible at once. Scrolling keeps cursorIndex within scrollTop ..
     * scrollTop+menuCount-1.
     */
    int menuCount;
    int rowHeight;
    int countOffset;
    /**
     * Index of the first visible row. The draw loops start here and compute y from (row -
     * scrollTop).
     */
    int scrollTop;
    /**
     * Cleared to zero every time handleMenuKey starts a new game.
     */
    int[] animCounters;
    /**
     * Entry 0 is the x,y anchor for arrows over the own hand. Every hand arrow is measured back
     * from it by the hand size.
     */
    int[][] cursorPositions;

    /**
     * Draws the item list. It fills the background, draws the three-part title strip, then up to 9
     * rows from scrollTop with the cursor row highlighted. Next come the selected item's detail
     * text and two bottom arrows. Last it draws either a confirmation box (menuLevel 0) or the
     * soft keys.
     */
    private void drawItemPanel(Graphics graphics) {
        // 设置画布区域
        graphics.setClip(0, 0, 176, 208);

        // 绘制背景
        graphics.setColor(0xBBE8F0);
        graphics.fillRect(0, 0, 176, 208);

        // 绘制标题栏
        graphics.setColor(0x000000);
        // itemImages[0] is cut into three equal pieces, each centred in a 58-px column, about a
        // third of the 176-px width.
        for (int i = 0; i < 3; i++) {
            // Each piece is a third of the image wide and sits centred in its 58-px column at y 5.
            // For example, a 90-px image gives 30-px pieces at x 14, 72 and 130.
            ImageUtil.drawRegion(graphics, itemImages[0], itemImages[0].getWidth() / 3 * i, 0,
                    itemImages[0].getWidth() / 3, itemImages[0].getHeight(),
                    0, (58 - itemImages[0].getWidth() / 3) / 2 + 58 * i, 5);
        }

        // 绘制物品列表
        int visibleItems = 9;
        // At most 9 rows are drawn. When fewer remain, the end is scrollTop + menuCount.
        if (scrollTop + menuCount < 9) {
            visibleItems = scrollTop + menuCount;
        }

        // Rows are indexed absolutely but placed relative to the view. With rowHeight 18 and
        // scrollTop 2, row 4 is drawn at 30 + 18*2 = 66.
        for (int i = scrollTop; i < visibleItems; i++) {
            int yPos = 30 + rowHeight * (i - scrollTop);

            // 绘制选中项高亮
            if (cursorIndex == i) {
                graphics.setColor(0xFFF000);
                // The highlight runs the full width and reaches 2 px above and below the text
                // line, so it is lineHeight + 4 tall.
                graphics.fillRect(0, yPos - 2, 176, lineHeight + 4);
            }

            // 绘制物品标签
            graphics.setColor(0x000000);
            // The label is centred in the first 58-px column on the assumption that it is two
            // characters of charWidth.
            graphics.drawString("道具", (58 - charWidth * 2) / 2, yPos, 0);

            // 绘制物品名称
            drawCenteredText(graphics, ItemStore.itemTexts[i], yPos);

            // 绘制物品数量
            drawNumber(graphics, ItemStore.itemCounts[i], 151, yPos + countOffset, itemImages[1], 0);
        }

        // 绘制选中物品的说明
        graphics.setColor(0x000000);
        // Detail texts start at index 16, two entries per item: cursorIndex 2 reads itemTexts[20].
        drawCenteredText(graphics, ItemStore.itemTexts[16 + cursorIndex * 2], 33 + rowHeight * menuCount);

        // 绘制箭头指示器
        ImageUtil.drawTransformed(graphics, arrowImage, 88 - arrowImage.getWidth() - 5,
                208 - arrowImage.getHeight() - 2, 1);
        // The two arrows sit 5 px either side of x 88, the screen centre. The left one is
        // transformed and ends at 83, and the right one starts at 93. Both sit 2 px above the
        // bottom edge.
        graphics.drawImage(arrowImage, 93, 208 - arrowImage.getHeight() - 2, 0);

        // 绘制确认对话框
        if (menuLevel == 0) {
            int boxWidth = 166;
            // Centring a 166-px box in 176 px gives boxX = 5.
            int boxX = (176 - boxWidth) / 2;
            int boxY = 54;
            drawInfoBox(graphics, boxX, boxY, boxWidth, 60, 0, 0);
            drawCenteredText(graphics, "是否使用道具", boxY + 20);
        } else if (showDialog) {
            // The soft keys are drawn only when the confirmation box is not, that is at menuLevel
            // other than 0 and with showDialog set.
            drawBottomLeft(graphics, softKeyImages[4]);
            drawBottomRight(graphics, softKeyImages[5]);
        }
    }

    /**
     * Swaps field values, not references, so each Tile object stays in whatever list already holds
     * it and only its contents move. The item handlers rely on this: a fresh Tile passed as first
     * puts its values into the hand slot and is then dropped.
     */
    void swapTiles(Tile first, Tile second) {
        // 临时保存first的属性
        int tempId = first.id;
        int tempSuit = first.suit;
        int tempRank = first.rank;
        int tempSortKey = first.sortKey;
        int tempStatus = first.status;

        // 将second的属性复制给first
        first.id = second.id;
        // Only these five fields change places, so any other Tile field stays with its object.
        first.suit = second.suit;
        first.rank = second.rank;
        first.sortKey = second.sortKey;
        first.status = second.status;

        // 将临时保存的属性复制给second
        second.id = tempId;
        second.suit = tempSuit;
        second.rank = tempRank;
        second.sortKey = tempSortKey;
        second.status = tempStatus;
    }

    /**
     * Two levels. Level 1 picks one of the 34 tile kinds from the grid. Level 0 picks the hand
     * tile it replaces. Keys 50, 52, 53, 54 and 56 are the Canvas number-key codes for 2, 4, 5, 6
     * and 8, listed beside the plain codes.
     */
    private void handleDiscardKey(int keyCode) {
        switch (keyCode) {
            case 1:
            case 50:
                if (menuLevel == 1) {
                    // Rows in the 34-tile grid are 12 wide, so up and down move by 12. A move that
                    // would leave 0..33 is ignored rather than wrapped: up from 5 would give -7,
                    // down from 30 would give 42.
                    int newCursor = cursor - 12;
                    if (newCursor >= 0) {
                        cursor = newCursor;
                    }
                }
                break;

            case 2:
            case 56:
                if (menuLevel == 1) {
                    int newCursor = cursor + 12;
                    if (newCursor <= 33) {
                        cursor = newCursor;
                    }
                }
                break;

            case 3:
            case 52:
                if (menuLevel == 1) {
                    // Left and right wrap, unlike up and down. On the grid, 0 goes to 33. In the
                    // hand, 0 goes to the last index.
                    cursor--;
                    if (cursor < 0) {
                        cursor = 33;
                    }
                } else {
                    cursor--;
                    if (cursor < 0) {
                        cursor = gameState.hand.size() - 1;
                    }
                }
                break;

            case 4:
            case 54:
                if (menuLevel == 1) {
                    cursor++;
                    if (cursor > 33) {
                        cursor = 0;
                    }
                } else {
                    cursor++;
                    if (cursor > gameState.hand.size() - 1) {
                        cursor = 0;
                    }
                }
                break;

            case 5:
            case 6:
            case 53:
                if (menuLevel == 0) {
                    // The grid index becomes a tile id as index*4+1. Picking kind 5 builds
                    // Tile(21), and its values overwrite the hand tile under the cursor.
                    int tileBase = selectedSource * 4;
                    Tile selectedTile = (Tile) gameState.hand.elementAt(cursor);
                    Tile newTile = new Tile(tileBase + 1);
                    swapTiles(newTile, selectedTile);

                    // The item is marked used and its count lowered before the exit path runs, so
                    // both exit paths see the spent item.
                    bonusFlags[0] = 1;
                    ItemStore.itemCounts[0]--;
                    // The animation restarts from index 0, with animStep set to 4 and animating
                    // switched on after the action is loaded.
                    animStep = 4;
                    animIndex = 0;
                    animation = loadAction("dj_tthr", new String[]{"dj_tthr"});
                    animating = true;

                    // Only this item's mode-2 path bumps gameCount and runs the script before
                    // leaving. The other items just unload their own state code (61 to 64).
                    if (gameMode == 2) {
                        gameCount++;
                        runScript();
                        unloadState((byte) 60);
                        // In mode 2 this screen unloads state 60, its own code, then hands control
                        // back through screenState 100.
                        screenState = 100;
                    } else {
                        setState((byte) 11);
                    }
                } else {
                    // Confirming a kind drops to the hand level with the cursor reset to 0, so
                    // elementAt(cursor) above starts on a valid slot.
                    selectedSource = cursor;
                    cursor = 0;
                    menuLevel--;
                }
                break;

            case 7:
                // Back on the grid leaves without spending anything.
                if (menuLevel == 1) {
                    if (gameMode == 2) {
                        unloadState((byte) 60);
                        screenState = 100;
                    } else {
                        setState((byte) 11);
                    }
                } else {
                    // Back from the hand level returns to the grid with both cursor and
                    // selectedSource cleared. Back from the grid leaves the screen.
                    cursor = 0;
                    selectedSource = 0;
                    menuLevel++;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Draws the game screen, then the 34-kind grid with each face over the cardFaces[1]
     * background, then the arrows. The grid arrow marks the chosen kind once menuLevel drops below
     * 1, and the moving arrow follows cursor on the grid or in the hand.
     */
    private void drawTileRow(Graphics graphics) {
        drawGameScreen(graphics);

        // 计算布局
        int tilesPerRow = 12;
        // Twelve 11-px columns fill 132 px, centred in the 176-px width: (176-132)/2 = 22. The 34
        // kinds fill rows of 12, 12 and 10 at y 50, 80 and 110.
        int startX = (176 - 11 * tilesPerRow) / 2;
        int startY = 50;
        // cardSheet holds all 34 faces in one row, so one face is a 34th of its width and the full
        // height.
        int tileWidth = cardSheet.getWidth() / 34;
        // Kind i sits at column i%12 and row i/12. Kind 25 is at column 1, row 2, which puts it at
        // x 22+11 = 33 and y 50+60 = 110.
        int tileHeight = cardSheet.getHeight();

        // 绘制所有牌（34张）
        for (int i = 0; i < 34; i++) {
            // 绘制牌背景
            graphics.drawImage(cardFaces[1],
                    startX + 11 * (i % tilesPerRow),
                    startY + (i / tilesPerRow) * 30, 20);

            // 从图集中绘制牌图案
            ImageUtil.drawRegion(graphics, cardSheet,
                    tileWidth * i, 0, tileWidth, tileHeight, 0,
                    startX + 11 * (i % tilesPerRow),
                    startY + (i / tilesPerRow) * 30);
        }

        // 绘制选中源牌的箭头
        if (menuLevel < 1) {
            // This marks the kind picked at level 1, drawn 6 px above its grid cell while the
            // player chooses a hand tile.
            arrowSprite.drawFrame(graphics,
                    arrowSprite.actions[0].frames[animFrame % arrowSprite.actions[0].frameCount],
                    startX + 11 * (selectedSource % tilesPerRow),
                    startY + (selectedSource / tilesPerRow) * 30 - 6);
        }

        // 绘制当前光标箭头
        if (menuLevel == 0) {
            // The hand arrow is anchored so the second-to-last tile sits at cursorPositions[0][0].
            // The last tile gets an extra 5 px gap. With 14 tiles, maxIndex is 12: cursor 12 lands
            // on the anchor, and cursor 13 lands 11+5 px to its right.
            int maxIndex = gameState.hand.size() - 2;
            int arrowX = cursorPositions[0][0] - 11 * maxIndex;
            if (cursor == maxIndex + 1) {
                arrowX += 5;
            }
            int arrowY = cursorPositions[0][1];

            arrowSprite.drawFrame(graphics,
                    arrowSprite.actions[0].frames[animFrame % arrowSprite.actions[0].frameCount],
                    arrowX + 11 * cursor, arrowY - 6);
        } else {
            // At grid level the cursor arrow uses the same column and row arithmetic as the faces.
            arrowSprite.drawFrame(graphics,
                    arrowSprite.actions[0].frames[animFrame % arrowSprite.actions[0].frameCount],
                    startX + 11 * (cursor % tilesPerRow),
                    startY + (cursor / tilesPerRow) * 30 - 6);
        }
    }

    /**
     * One level only. Left and right move over the own hand with wrap-around. Confirm swaps the
     * tile under the cursor for a random kind and spends item 1 under state code 61. Back leaves
     * without spending.
     */
    private void handleMeldKey(int keyCode) {
        switch (keyCode) {
            case 3:
            case 52:
                cursor--;
                if (cursor < 0) {
                    cursor = gameState.hand.size() - 1;
                }
                break;

            case 4:
            case 54:
                cursor++;
                if (cursor > gameState.hand.size() - 1) {
                    cursor = 0;
                }
                break;

            case 5:
            case 6:
            case 53: {
                // Same id formula as the discard item, slot*4+1, with the slot drawn from
                // randomSlot(34) instead of chosen.
                int slot = randomSlot(34);
                // cursor must be a valid index into the own hand, which the wrap logic above keeps
                // it.
                Tile selectedTile = (Tile) gameState.hand.elementAt(cursor);
                Tile newTile = new Tile(slot * 4 + 1);

                swapTiles(newTile, selectedTile);

                // Entry 1 of both bonusFlags and itemCounts belongs to this item.
                bonusFlags[1] = 1;
                ItemStore.itemCounts[1]--;

                animStep = 4;
                animIndex = 0;
                animation = loadAction("dj_yhjm", new String[]{"dj_yhjm"});
                animating = true;

                if (gameMode == 2) {
                    unloadState((byte) 61);
                    screenState = 100;
                } else {
                    setState((byte) 11);
                }
                break;
            }

            // Back leaves through the same two exits as confirm but spends nothing.
            case 7: {
                if (gameMode == 2) {
                    unloadState((byte) 61);
                    screenState = 100;
                    break;
                }
                setState((byte) 11);
                break;
            }

            default:
                break;
        }
    }

    /**
     * Draws the game screen plus one arrow over the own hand, using the same anchor arithmetic as
     * the hand arrow in drawTileRow.
     */
    private void drawCursorRow(Graphics graphics) {
        drawGameScreen(graphics);

        // 计算光标位置
        int maxIndex = gameState.hand.size() - 2;
        // Example: with 14 tiles and anchor x 150, arrowX = 150 - 132 = 18. Cursor 0 draws at 18,
        // cursor 12 at 150, and cursor 13 at 18+5+143 = 166.
        int arrowX = cursorPositions[0][0] - 11 * maxIndex;
        int arrowY = cursorPositions[0][1];

        if (cursor == maxIndex + 1) {
            arrowX += 5;
        }

        // 绘制光标箭头
        arrowSprite.drawFrame(graphics,
                arrowSprite.actions[0].frames[animFrame % arrowSprite.actions[0].frameCount],
                arrowX + 11 * cursor, arrowY - 6);
    }

    /**
     * Seat-reveal item, state code 62. The player picks a seat 1..3. The first confirm spends the
     * item and locks the seat. A second confirm, or back, closes with the animation.
     */
    private void handleSpecialKey(int keyCode) {
        switch (keyCode) {
            case 3:
            case 52:
                // Seats wrap through 1..3 only. Seat 0 is never offered. Once the item is used
                // (bonusFlags[3] == 1), the seat can no longer change.
                if (bonusFlags[3] == 0) {
                    seatIndex--;
                    if (seatIndex < 1) {
                        seatIndex = 3;
                    }
                }
                break;

            case 4:
            case 54:
                if (bonusFlags[3] == 0) {
                    seatIndex++;
                    if (seatIndex > 3) {
                        seatIndex = 1;
                    }
                }
                break;

            // The first confirm spends the item and reveals the hand. A second confirm plays the
            // animation and leaves.
            case 5:
            case 6:
            case 53:
                if (bonusFlags[3] == 0) {
                    // 使用道具，显示所选座位的手牌
                    bonusFlags[3] = 1;
                    // Spending sets the flag that drawSeatHand reads, so the next frame shows the
                    // chosen hand face up.
                    ItemStore.itemCounts[3]--;
                } else {
                    // 已经使用过物品
                    animStep = 4;
                    animIndex = 0;
                    animation = loadAction("dj_hyjj", new String[]{"dj_hyjj"});
                    animating = true;

                    if (gameMode == 2) {
                        unloadState((byte) 62);
                        screenState = 100;
                    } else {
                        setState((byte) 11);
                    }
                }
                break;

            case 7:
                // Back always leaves. The closing animation plays only if the item was actually
                // spent.
                if (bonusFlags[3] == 1) {
                    animStep = 4;
                    animIndex = 0;
                    animation = loadAction("dj_hyjj", new String[]{"dj_hyjj"});
                    animating = true;
                }

                if (gameMode == 2) {
                    unloadState((byte) 62);
                    screenState = 100;
                } else {
                    setState((byte) 11);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Before the item is spent it shows only the seat pointer. After that it shows the chosen
     * seat's hand face up, centred at y 104.
     */
    private void drawSeatHand(Graphics graphics) {
        drawGameScreen(graphics);

        // 获取手牌
        TileList[] hands = midlet.tableGetCards();
        // The hand is centred at 11 px per tile: 13 tiles give (176-143)/2 = 16.
        int tileCount = hands[seatIndex].size();

        // 计算起始位置
        int startX = (176 - tileCount * 11) / 2;
        // tableGetCards is indexed by seatIndex, so seatIndex must be a valid index into the
        // returned array. The handlers keep it in 1..3.
        int startY = 104;

        // 如果物品使用过，显示手牌
        if (bonusFlags[3] == 1) {
            for (int i = 0; i < tileCount; i++) {
                drawTileFace(graphics,
                        (Tile) hands[seatIndex].elementAt(i),
                        startX + 11 * i, startY, true, false, 5);
            }
        } else {
            // 绘制座位指示
            drawWindTiles(graphics);
        }
    }

    /**
     * Three levels, walked downward by confirm. Level 2 picks a seat, level 1 picks the own-hand
     * tile (kept in selectedSource), and level 0 picks a tile in that seat's hand. Back climbs one
     * level and leaves from level 2.
     */
    private void handleSeatKey(int keyCode) {
        switch (keyCode) {
            case 3:
            case 52:
                if (menuLevel == 2) {
                    seatIndex--;
                    if (seatIndex < 1) {
                        seatIndex = 3;
                    }
                } else if (menuLevel == 1) {
                    cursor--;
                    if (cursor < 0) {
                        cursor = gameState.hand.size() - 1;
                    }
                } else if (menuLevel == 0) {
                    cursor--;
                    if (cursor < 0) {
                        // At level 0 the cursor wraps over the opponent's hand, whose size can
                        // differ from the own hand's.
                        cursor = activeHand.size() - 1;
                    }
                }
                break;

            case 4:
            case 54:
                if (menuLevel == 2) {
                    seatIndex++;
                    if (seatIndex > 3) {
                        seatIndex = 1;
                    }
                } else if (menuLevel == 1) {
                    cursor++;
                    if (cursor > gameState.hand.size() - 1) {
                        cursor = 0;
                    }
                } else if (menuLevel == 0) {
                    cursor++;
                    if (cursor > activeHand.size() - 1) {
                        cursor = 0;
                    }
                }
                break;

            case 5:
            case 6:
            case 53:
                if (menuLevel == 0) {
                    // selectedSource holds the own-hand index picked at level 1, and cursor holds
                    // the opponent index picked here.
                    Tile selectedTile = (Tile) gameState.hand.elementAt(selectedSource);
                    // Because swapTiles exchanges contents, the two tiles trade values while each
                    // stays in its own hand list.
                    swapTiles((Tile) activeHand.elementAt(cursor), selectedTile);

                    // Entry 4 of the flags and counts belongs to this item. Its state code is 63.
                    bonusFlags[4] = 1;
                    ItemStore.itemCounts[4]--;
                    animStep = 4;
                    animIndex = 0;
                    animation = loadAction("dj_ssqy", new String[]{"dj_ssqy"});
                    animating = true;

                    if (gameMode == 2) {
                        unloadState((byte) 63);
                        screenState = 100;
                    } else {
                        setState((byte) 11);
                    }
                } else if (menuLevel == 1) {
                    // The own-hand choice is stored and cursor reset to 0, because at level 0
                    // cursor indexes activeHand instead.
                    selectedSource = cursor;
                    cursor = 0;
                    menuLevel--;
                } else if (menuLevel == 2) {
                    // activeHand is fixed here. Levels 0 and 1 read it, so it must be set before
                    // dropping below level 2.
                    activeHand = midlet.tableGetCards()[seatIndex];
                    menuLevel--;
                }
                break;

            case 7:
                if (menuLevel == 2) {
                    if (gameMode == 2) {
                        unloadState((byte) 63);
                        screenState = 100;
                    } else {
                        setState((byte) 11);
                    }
                } else {
                    // Back from level 0 or 1 only climbs one level. Leaving happens from level 2.
                    menuLevel++;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Draws for handleSeatKey, level by level: the seat pointer at level 2, and the opponent's
     * face-down hand below that. It adds the own-hand arrow at level 1, and both arrows at level
     * 0.
     */
    private void drawCardPool(Graphics graphics) {
        drawGameScreen(graphics);

        // Level 2 shows only the seat pointer. Below it the chosen seat's hand is drawn face down,
        // with spacing taken from the back image's width rather than 11 px.
        if (menuLevel == 2) {
            // 当前在座位选择级别，绘制座位指示
            drawWindTiles(graphics);
        } else {
            // 绘制对方手牌（背面）
            int tileCount = activeHand.size();
            // Example: 13 backs 10 px wide start at (176-130)/2 = 23.
            int startX = (176 - tileCount * tileBackImages[0].getWidth()) / 2;
            int startY = 104;

            for (int i = 0; i < tileCount; i++) {
                graphics.drawImage(tileBackImages[0],
                        startX + tileBackImages[0].getWidth() * i, startY, 0);
            }

            if (menuLevel == 1) {
                // At level 1 the arrow follows cursor over the own hand, using the shared anchor
                // arithmetic.
                int maxIndex = gameState.hand.size() - 2;
                startX = cursorPositions[0][0] - 11 * maxIndex;
                if (cursor == maxIndex + 1) {
                    startX += 5;
                }
                startY = cursorPositions[0][1];

                arrowSprite.drawFrame(graphics,
                        arrowSprite.actions[0].frames[animFrame % arrowSprite.actions[0].frameCount],
                        startX + 11 * cursor, startY - 6);
            }

            // Two arrows at level 0. One sits over the opponent tile at cursor, measured from the
            // centred start computed above. The other sits under the own tile chosen earlier in
            // selectedSource.
            if (menuLevel == 0) {
                arrowSprite.drawFrame(graphics,
                        arrowSprite.actions[0].frames[animFrame % arrowSprite.actions[0].frameCount],
                        startX + tileBackImages[0].getWidth() * cursor, startY - 6);

                int maxIndex = gameState.hand.size() - 2;
                int arrowX = cursorPositions[0][0] - 11 * maxIndex;
                if (selectedSource == maxIndex + 1) {
                    arrowX += 5;
                }
                int arrowY = cursorPositions[0][1];

                arrowSprite.drawFrame(graphics,
                        arrowSprite.actions[0].frames[animFrame % arrowSprite.actions[0].frameCount],
                        arrowX + 11 * selectedSource, arrowY - 6);
            }
        }
    }

    /**
     * Hand-exchange item, state code 64. Left and right choose seat 1..3. Confirm trades the own
     * hand, minus its last tile, with that seat's server hand, and trades tilePools[0] with
     * tilePools[seatIndex]. Back leaves without spending.
     */
    private void handleSwapKey(int keyCode) {
        switch (keyCode) {
            case 3:
            case 52:
                seatIndex--;
                if (seatIndex < 1) {
                    seatIndex = 3;
                }
                break;

            case 4:
            case 54:
                seatIndex++;
                if (seatIndex > 3) {
                    seatIndex = 1;
                }
                break;

            case 5:
            case 6:
            case 53:
                // 从手牌中移除最后一张牌
                Tile lastTile = (Tile) gameState.hand.lastElement();
                // The last tile is taken off first and put back at the end, so it stays with the
                // player. With 14 own tiles and 13 at the seat, the player ends with the seat's 13
                // plus the old last tile, and the seat gets the player's first 13.
                gameState.hand.removeElementAt(gameState.hand.size() - 1);

                // 保存其他手牌
                TileList tempList = new TileList();
                // The remaining tiles are copied out first, because the own hand is cleared next
                // and refilled from the seat.
                for (int i = 0; i < gameState.hand.size(); i++) {
                    tempList.addElement(gameState.hand.elementAt(i));
                }

                // 清空手牌
                gameState.hand.removeAllElements();

                // 从目标座位添加牌到手牌
                for (int i = 0; i < midlet.server.seatHands[seatIndex].size(); i++) {
                    // The same Tile references move between lists. Nothing is copied, so later
                    // changes to a tile show wherever it now sits.
                    gameState.hand.addElement(midlet.server.seatHands[seatIndex].elementAt(i));
                }

                // 添加最后一张牌
                gameState.hand.addElement(lastTile);

                // 重建目标座位
                midlet.server.seatHands[seatIndex].removeAllElements();
                // The seat list is cleared and refilled from tempList only after its old contents
                // have been moved into the player's hand.
                for (int i = 0; i < tempList.size(); i++) {
                    midlet.server.seatHands[seatIndex].addElement(tempList.elementAt(i));
                }

                // 交换牌池
                TileList tempPool = new TileList();

                // 保存玩家0的牌池
                for (int i = 0; i < gameState.tilePools[0].size(); i++) {
                    // The discard pools are exchanged with the same three steps: save pool 0, fill
                    // it from the seat's pool, then refill the seat's pool from the saved copy.
                    tempPool.addElement(gameState.tilePools[0].elementAt(i));
                }

                // 清空玩家0的牌池
                gameState.tilePools[0].removeAllElements();

                // 从目标座位添加到玩家0的牌池
                for (int i = 0; i < gameState.tilePools[seatIndex].size(); i++) {
                    gameState.tilePools[0].addElement(gameState.tilePools[seatIndex].elementAt(i));
                }

                // 清空目标座位的牌池
                gameState.tilePools[seatIndex].removeAllElements();

                // 将保存的牌池添加到目标座位
                for (int i = 0; i < tempPool.size(); i++) {
                    gameState.tilePools[seatIndex].addElement(tempPool.elementAt(i));
                }

                // Entry 5 of the flags and counts belongs to this item.
                bonusFlags[5] = 1;
                ItemStore.itemCounts[5]--;
                animStep = 4;
                animIndex = 0;
                animation = loadAction("dj_hjmh", new String[]{"dj_hymh"});
                animating = true;

                if (gameMode == 2) {
                    unloadState((byte) 64);
                    screenState = 100;
                } else {
                    setState((byte) 11);
                }
                break;

            case 7:
                // Back spends nothing. It sets animStep to 4 and leaves through the same exits as
                // confirm.
                animStep = 4;

                if (gameMode == 2) {
                    unloadState((byte) 64);
                    screenState = 100;
                } else {
                    setState((byte) 11);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Used where only the seat choice is on screen: the game screen plus the pointer for
     * seatIndex.
     */
    private void drawSeatScreen(Graphics graphics) {
        drawGameScreen(graphics);
        drawWindTiles(graphics);
    }

    /**
     * Only seats 1 to 3 draw a pointer. Any other value, including 0, draws nothing. The side
     * cases measure the image with width and height swapped (width for vertical centring, height
     * for the right inset), so keep that pairing with the transform argument.
     */
    void drawWindTiles(Graphics graphics) {
        // 根据所选座位绘制指示图
        switch (seatIndex - 1) {
            // The switch is on seatIndex - 1, so cases 0..2 stand for seats 1..3.
            case 0:
                // 座位1（左侧）
                ImageUtil.drawTransformed(graphics, pointImage, 20,
                        (208 - pointImage.getWidth()) / 2, 5);
                break;

            case 1:
                // 座位2（顶部）
                ImageUtil.drawTransformed(graphics, pointImage,
                        (176 - pointImage.getWidth()) / 2, 30, 1);
                break;

            case 2:
                // 座位3（右侧）
                ImageUtil.drawTransformed(graphics, pointImage,
                        176 - pointImage.getHeight() - 20,
                        (208 - pointImage.getWidth()) / 2, 6);
                break;

            default:
                break;
        }
    }

    /**
     * Eight rows, 0..7. Row 0 is the item counted in itemCounts[2], and rows 1..7 are the special
     * tiles counted in itemCounts[9..15]. This mapping must match drawMenuScreen.
     */
    private void handleMenuKey(int keyCode) {
        switch (keyCode) {
            case 1:
            case 50:
                cursorIndex--;
                if (cursorIndex < 0) {
                    // Wrapping to the last row scrolls so that row ends the view: with menuCount
                    // 5, scrollTop becomes 3 and rows 3..7 show.
                    cursorIndex = 7;
                    scrollTop = 8 - menuCount;
                } else if (scrollTop > cursorIndex) {
                    // Moving up past the first visible row scrolls by one. With scrollTop 3, going
                    // from row 3 to row 2 sets scrollTop to 2.
                    scrollTop--;
                }
                break;

            case 2:
            case 56:
                cursorIndex++;
                if (cursorIndex > 7) {
                    cursorIndex = 0;
                    // Wrapping from row 7 back to row 0 also resets the view to the top.
                    scrollTop = 0;
                } else if (cursorIndex > menuCount - 1 + scrollTop) {
                    // Moving down past the last visible row scrolls by one. With menuCount 5 and
                    // scrollTop 0, reaching row 5 sets scrollTop to 1.
                    scrollTop++;
                }
                break;

            case 5:
            // Keys 5 and 53 go to state 6 with a return state of 71. Only key 6 spends an item and
            // starts a game.
            case 53:
                afterState = 71;
                setState((byte) 6);
                break;

            case 6:
                // 检查道具数量
                if (cursorIndex == 0 && ItemStore.itemCounts[2] > 0) {
                    // Row 0 spends itemCounts[2], and only when it is above zero.
                    ItemStore.itemCounts[2]--;
                    midlet.isUsePai = true;
                    // whichCardsUse gets the row index, so 0 stands for the item row and 1..7 for
                    // the special tiles.
                    midlet.whichCardsUse = cursorIndex;
                    midlet.newGame();

                    // Animation counters are cleared before the game scene is requested, so the
                    // new game starts from the first frames.
                    for (int i = 0; i < animCounters.length; i++) {
                        animCounters[i] = 0;
                    }

                    // Every successful start sets nextScene to 11 and then calls setState(4).
                    nextScene = 11;
                    setState((byte) 4);
                } else if (cursorIndex > 0 && ItemStore.itemCounts[9 + cursorIndex - 1] > 0) {
                    // Row r spends itemCounts[8 + r]: row 1 uses index 9 and row 7 uses index 15.
                    ItemStore.itemCounts[9 + cursorIndex - 1]--;
                    midlet.isUsePai = true;
                    midlet.whichCardsUse = cursorIndex;
                    midlet.newGame();

                    for (int i = 0; i < animCounters.length; i++) {
                        animCounters[i] = 0;
                    }

                    nextScene = 11;
                    setState((byte) 4);
                } else {
                    // 道具不足，显示提示
                    showDialog = false;
                    messageLines[0] = "该物品已用完";
                    messageLines[1] = "请去商店购买";
                    // dialogState is given the same return code as afterState in the key-5 path.
                    dialogState = 71;
                    // The message lines are set before refreshScreen runs and screenState is
                    // switched to the dialog.
                    refreshScreen();
                    screenState = 73;
                }
                break;

            case 7:
                // Starts a game without spending anything. isUsePai and whichCardsUse are left as
                // they were.
                midlet.newGame();
                for (int i = 0; i < animCounters.length; i++) {
                    animCounters[i] = 0;
                }

                nextScene = 11;
                setState((byte) 4);
                break;

            default:
                break;
        }
    }

    /**
     * Draws the item menu: background, title strip, up to 8 rows, the detail text, bottom arrows
     * placed from the banner's width, and the soft keys and banner when showDialog is set. Row
     * content must match the mapping in handleMenuKey.
     */
    private void drawMenuScreen(Graphics graphics) {
        graphics.setClip(0, 0, 176, 208);

        graphics.setColor(0xBBE8F0);
        graphics.fillRect(0, 0, 176, 208);

        // 绘制标题栏
        for (int i = 0; i < 3; i++) {
            // Same three-part title strip as drawItemPanel, but at y 2.
            ImageUtil.drawRegion(graphics, itemImages[0], itemImages[0].getWidth() / 3 * i, 0,
                    itemImages[0].getWidth() / 3, itemImages[0].getHeight(),
                    0, (58 - itemImages[0].getWidth() / 3) / 2 + 58 * i, 2);
        }

        graphics.setColor(0x000000);

        // 绘制菜单项
        int visibleItems = 8;
        // The menu holds 8 rows, so the end index stops at 8 or at scrollTop + menuCount.
        if (scrollTop + menuCount < 8) {
            visibleItems = scrollTop + menuCount;
        }

        for (int i = scrollTop; i < visibleItems; i++) {
            // The first visible row sits at y 25, 5 px higher than in the item panel.
            int yPos = 25 + rowHeight * (i - scrollTop);

            if (cursorIndex == i) {
                graphics.setColor(0xFFF000);
                graphics.fillRect(0, yPos - 2, 176, lineHeight + 4);
            }

            graphics.setColor(0x000000);

            if (i == 0) {
                // 道具
                graphics.drawString("道具", (58 - charWidth * 2) / 2, yPos, 0);
                drawCenteredText(graphics, "随心所欲", yPos);
                drawNumber(graphics, ItemStore.itemCounts[2], 151, yPos + countOffset, itemImages[1], 0);
            } else {
                // 特殊牌
                int menuIndex = 9 + (i - 1);
                graphics.drawString("特殊牌", (58 - charWidth * 3) / 2, yPos, 0);
                drawCenteredText(graphics, ItemStore.itemTexts[menuIndex], yPos);
                drawNumber(graphics, ItemStore.itemCounts[menuIndex], 151, yPos + countOffset, itemImages[1], 0);
            }
        }

        // 绘制选中项详细信息
        int detailIndex = cursorIndex == 0 ? 20 : 34 + (cursorIndex - 1) * 2;
        // Both side arrows are placed 2 px outside the banner's width, even when the banner itself
        // is not drawn.
        int bannerX = (176 - bannerImage.getWidth()) / 2;
        // Detail text comes from itemTexts[20] for row 0 and from 34 + 2(r-1) for row r, so row 3
        // reads 38. It is drawn just below the last visible row.
        drawCenteredText(graphics, ItemStore.itemTexts[detailIndex], 28 + rowHeight * menuCount);

        // 绘制箭头指示器
        ImageUtil.drawTransformed(graphics, arrowImage, bannerX - arrowImage.getWidth() - 2,
                208 - arrowImage.getHeight() - 2, 1);
        // The right arrow starts 2 px past the banner's right edge, mirroring the transformed left
        // arrow.
        graphics.drawImage(arrowImage, bannerX + bannerImage.getWidth() + 2,
                208 - arrowImage.getHeight() - 2, 0);

        // 绘制软键与标题图
        if (showDialog) {
            // The soft keys and the banner are drawn together, only while showDialog is true.
            drawBottomLeft(graphics, softKeyImages[4]);
            drawBottomRight(graphics, softKeyImages[5]);
            graphics.drawImage(bannerImage, bannerX,
                    208 - bannerImage.getHeight() - 2, 0);
        }
    }

}

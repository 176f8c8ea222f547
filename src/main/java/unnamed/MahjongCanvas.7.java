/*
 * Draws and handles keys for several screens of a mahjong game on a fixed 176x208 canvas: a
 * message box, a two-tab item shop, a four-entry menu, a gift store, a paid-request screen with
 * paged help text, an exit prompt and a special-tile dialog. Each screen pairs a draw method
 * taking Graphics with a key handler taking a mapped key code. The pair share fields such as
 * cursorIndex, scrollOffset, tabIndex, menuLevel, showDialog and messageLines, so a handler's
 * change shows on the next draw. Handlers switch screens either through setState or by writing
 * screenState directly, and keep the return target in dialogState, afterState or menuBackScreen.
 */
package unnamed;

import com.solmevo.client.MahjongMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MahjongCanvas extends Canvas implements Runnable, Drawable {
	int frame = 0;

	boolean active = true;
	boolean roundOver = false;
	/**
	 * In drawSmsPanel, 10 selects the continue-from-this-scene text; any other value indexes
	 * clearWarnings.
	 */
	int purchaseResult = 0;
	/**
	 * Chooses which help lines drawSmsPanel paints red: 0 the first two, 1 the last four, any
	 * other value the last two.
	 */
	int listStyle = 0;

	byte inGame = 0;
	int pendingAction = 0; // 待执行的操作类型

	byte[] counters = new byte[12];
	byte phase = 0;
	byte seat = 0;
	byte level = 1;
	public byte[] flags = new byte[4];
	final byte presetCode;
	final byte presetKind;
	final byte presetMode;
	final byte presetLevel;
	final byte presetIndex;
	final byte presetLimit;
	final byte presetStep;
	final byte presetSize;
	final byte presetCount;
	private final Font font;
	int charWidth;
	int lineHeight;
	int menuLevel;
	int gameMode;
	Image[] iconImages;
	Image arrowLRImage;
	Image arrowImage;
	Image[] buttonImages2;
	/**
	 * Static, so every instance reads and writes the same current screen id.
	 */
	protected static byte screenState = 0;
	byte nextScene;
	static byte afterState;
	static byte dialogState;
	byte menuBackScreen;
	private MahjongMidlet midlet;
	int drawCount;
	Image[] arrowImages;
	Image[] bgImages;
	boolean resultShown;
	private byte inputType;
	int gameCount;
	String[] messageLines;
	public boolean showDialog;
	int[] columnX;
	int cursorIndex; // 当前选中项的索引

	int tabIndex; // 当前选中的btn/tab
	int menuCount; // 每页渲染的项数

	int rowHeight;
	int countOffset;
	int scrollOffset;
	String[] giftNames;
	String[] giftDescriptions;
	String[] helpLines;
	boolean confirmOpen;
	NetRequest loader;
	/**
	 * Index of the first help line shown; it moves in steps of 8, one page at a time.
	 */
	int helpScroll;
	String[] clearWarnings;
	boolean payPromptOpen;
	boolean claimed;
	byte savedSlot;
	boolean hasUnlock;
	int[] animCounters;
	String replayFileName;

	/**
	 * Closes the message box on key 5 or the 5 key (53) and routes by pendingAction: 1 to state
	 * 21, 2 to screen 22 with the soft keys hidden, 3 to state 16 with menuBackScreen 6, and
	 * anything else to dialogState.
	 */
	private void handleConfirmKey(int keyCode) {
		switch (keyCode) {
		case 5:
		case 53:
			// Both lines are cleared, so messageLines must hold at least two entries.
			messageLines[0] = "";
			messageLines[1] = "";
			showDialog = true;
			if (pendingAction == 1) {
				setState((byte) 21);
			} else if (pendingAction == 2) {
				showDialog = false;

				cursorIndex = 0; // 清除游标索引
				screenState = 22;
			} else if (pendingAction == 3) {
				menuBackScreen = 6;
				cursorIndex = 0;
				setState((byte) 16);
			} else {
				screenState = dialogState;
			}
			// The reset makes a later box without an action fall through to dialogState.
			pendingAction = 0;
			break;
		}
	}

	private void drawMessageBox(Graphics g) {
		int menuWidth = 166;
		int menuY = 54;
		drawPanel(g, (176 - menuWidth) / 2, menuY, menuWidth, 90, 0, -1);
		for (int i = 0; i < messageLines.length; i++) {
			if (messageLines[i] != null) {
				drawCenteredText(g, messageLines[i], menuY + 30 + 24 * i);
			}
		}
	}

	private void handleShopKey(int keyCode) {
		// Tab 0 holds 9 items and tab 1 holds 7, but both use a stride of 9 into the Inventory
		// arrays, so tab 1 covers indices 9 to 15.
		int count = tabIndex == 0 ? 9 : 7;

		// menuLevel: 0 确认购买, 1 浏览列表, 2 购买成功
		switch (menuLevel) {
		case 0:
			switch (keyCode) {
			case 6:
				// No gold check is made here because case 1 only sets menuLevel 0 after confirming
				// that Inventory.gold covers the price.
				Inventory.gold -= Inventory.prices[tabIndex * 9 + cursorIndex];
				Inventory.counts[tabIndex * 9 + cursorIndex]++;
				menuLevel = 2;
				return;
			case 7:
				menuLevel = 1;
				showDialog = true;
				return;
			}
			return;

		case 1:
			switch (keyCode) {
			case 1:
			case 50:
				cursorIndex--;
				// Wrapping to the last item also jumps to the last page. For example, with count 9
				// and menuCount 5 the offset becomes 4, which shows rows 4 to 8.
				if (cursorIndex < 0) {
					cursorIndex = count - 1;
					scrollOffset = count - menuCount;
				} else if (scrollOffset > cursorIndex) {
					scrollOffset--;
				}
				return;
			case 2:
			case 56:
				cursorIndex++;
				if (cursorIndex > count - 1) {
					cursorIndex = 0;
					scrollOffset = 0;
				} else if (cursorIndex > menuCount - 1 + scrollOffset) {
					scrollOffset++;
				}
				return;
			case 3:
			case 52:
				// Cursor and scroll reset on a tab change because the two tabs differ in length.
				cursorIndex = 0;
				scrollOffset = 0;
				tabIndex--;
				if (tabIndex < 0) {
					tabIndex = 1;
				}
				return;
			case 4:
			case 54:
				cursorIndex = 0;
				scrollOffset = 0;
				tabIndex++;
				if (tabIndex > 1) {
					tabIndex = 0;
				}
				return;
			case 5:
			case 6:
			case 53:
				showDialog = false;
				// Outside gameMode 2, a shortfall shows the message with pendingAction 3, so
				// confirming it returns to state 16 through handleConfirmKey.
				if (gameMode != 2) {
					if (Inventory.gold >= Inventory.prices[tabIndex * 9 + cursorIndex]) {
						menuLevel = 0;
						return;
					} else {
						messageLines[0] = "元宝不足，不能购买";
						dialogState = 6;
						pendingAction = 3;
						refreshScreen();
						screenState = 73;
						return;
					}
				}
				// In gameMode 2 with inputType 5, only overall item 0 may be bought. Choosing any
				// other item shows a prompt whose dialogState is 100.
				if (inputType == 5) {
					if (tabIndex * 9 + cursorIndex == 0) {
						menuLevel = 0;
						return;
					} else {
						messageLines[0] = "请购买道具偷天换日";
						dialogState = 100;
						refreshScreen();
						screenState = 73;
						return;
					}
				}
				if (Inventory.gold >= Inventory.prices[tabIndex * 9 + cursorIndex]) {
					menuLevel = 0;
					return;
				} else {
					// This shortfall path sets no pendingAction, so confirming the message returns
					// to dialogState 6.
					messageLines[0] = "元宝不足，不能购买";
					dialogState = 6;
					refreshScreen();
					screenState = 73;
					return;
				}
			case 7:
				// Leaving the shop in gameMode 2 either repeats the inputType 5 prompt or unloads
				// state 6 and shows screen 100. Other modes return to afterState.
				if (gameMode == 2) {
					if (inputType == 5) {
						showDialog = false;
						messageLines[0] = "请购买道具偷天换日";
						dialogState = 100;
						refreshScreen();
						screenState = 73;
						return;
					}
					unloadState((byte) 6);
					screenState = 100;
					return;
				}
				setState(afterState);
				return;
			}
			return;

		case 2:
			switch (keyCode) {
			case 5:
			case 53:
				menuLevel = 1;
				showDialog = true;
				// After a purchase in gameMode 2 with inputType 5, gameCount is incremented and
				// runScript is called.
				if (gameMode == 2 && inputType == 5) {
					gameCount++;
					runScript();
				}
				return;
			}
			return;

		}
	}

	private void drawShop(Graphics g) {
		g.setClip(0, 0, 176, 208);
		int y = 0;
		g.setColor(12314864); // 背景颜色
		g.fillRect(0, 0, 176, 208);
		g.drawImage(iconImages[0], (176 - iconImages[0].getWidth()) / 2, 2, 0);
		y = iconImages[0].getHeight() + 5;
		g.drawImage(iconImages[2], 0, 2, 0);
		g.setColor(0);
		g.drawString("" + Inventory.gold, 25, 5, 0);
		g.drawImage(arrowLRImage, 176 - arrowLRImage.getWidth(), 0, 0);
		// The header image is sliced into three equal cells, and each cell is placed at its
		// columnX entry.
		int cellWidth = iconImages[1].getWidth() / 3; // 每个单元格宽度，3列
		int cellHeight = iconImages[1].getHeight(); // 每个单元格高度

		for (int i = 0; i < 3; i++) {
			ImageUtil.drawSlice(g, iconImages[1], cellWidth * i, 0, cellWidth, cellHeight, 0, columnX[i], y);
		}

		int count = tabIndex == 0 ? 9 : 7; // 计算结束索引
		// The end index is clipped to the visible page. For example, on tab 0 with offset 0 and
		// menuCount 5, rows 0 to 4 are drawn.
		if (scrollOffset + menuCount < count) {
			count = scrollOffset + menuCount;
		}

		y += 3 + cellHeight;

		// 绘制菜单项
		for (int i = scrollOffset; i < count; i++) {
			int lineY = y + rowHeight * (i - scrollOffset);
			if (cursorIndex == i) {
				g.setColor(0xfff000);
				// The highlight spans the full width, starting 2 pixels above the text and
				// lineHeight + 4 tall.
				g.fillRect(0, y - 2 + rowHeight * (cursorIndex - scrollOffset), 176, lineHeight + 4);
			}
			g.setColor(0);
			g.drawString(Inventory.names[tabIndex * 9 + i], tabIndex == 0 ? 5 : 15, lineY, 0);
			g.drawString("/个", columnX[1] + 21, lineY, 0);
			drawNumber(g, Inventory.prices[tabIndex * 9 + i], columnX[1] + 20, lineY + countOffset, iconImages[3], 0);
			drawNumber(g, Inventory.counts[tabIndex * 9 + i], columnX[2] + 18, lineY + countOffset, iconImages[3], 0);
		}

		g.setColor(0);
		// The text under the list is read from Inventory.names at 16 + cursorIndex * 2 + tabIndex
		// * 18. For example, tab 1 with cursor 3 reads index 40.
		drawCenteredText(g, Inventory.names[16 + cursorIndex * 2 + tabIndex * 18], y + rowHeight * menuCount + 3);
		ImageUtil.drawAligned(g, arrowImage, 88 - arrowImage.getWidth() - 5, 208 - arrowImage.getHeight() - 2, 1);
		g.drawImage(arrowImage, 93, 208 - arrowImage.getHeight() - 2, 0);
		int menuWidth = 166;
		// menuLevel 0 overlays the buy prompt and 2 overlays the red success notice; 1 draws no
		// overlay.
		if (menuLevel == 0) {
			int menuY = 54;
			drawPanel(g, (176 - menuWidth) / 2, menuY, menuWidth, 60, 0, 0);
			drawCenteredText(g, "是否购买", menuY + 20);

		} else if (menuLevel == 2) {
			int menuY = 54;
			drawPanel(g, (176 - menuWidth) / 2, menuY, menuWidth, 60, 0, -1); // 绘制面板
			g.setColor(0xff0000); // 设置红色文本
			drawCenteredText(g, "道具购买成功", menuY + 20); // 居中绘制购买成功文本
		}
		if (showDialog) {
			drawBottomLeft(g, buttonImages2[6]); // 绘制左侧按钮
			drawBottomRight(g, buttonImages2[7]); // 绘制右侧按钮
		}
	}

	/**
	 * The four entries wrap around. Choosing an entry sets frame to cursorIndex + 6 (6 to 9) and
	 * helpScroll to 0 before state 21, and handleNavKey maps those frames back to state 16. Entry
	 * 0 opens the bought notice instead when flags[3] is 1. While that notice is open, only key 5
	 * closes it.
	 */
	void handleMenuKey4(int keyCode) {
		if (!confirmOpen) {
			switch (keyCode) {
			case 1:
			case 50:
				cursorIndex--;
				if (cursorIndex < 0) {
					cursorIndex = 3;
				}
				return;
			case 2:
			case 56:
				cursorIndex++;
				if (cursorIndex > 3) {
					cursorIndex = 0;
				}
				return;
			case 5:
			case 6:
			case 53:
				if (cursorIndex == 0 && flags[3] == 1) {
					confirmOpen = true;
					return;
				}
				helpScroll = 0;
				frame = cursorIndex + 6;
				setState((byte) 21);
				return;
			case 7:
				setState(menuBackScreen);
				return;
			}
			return;
		}
		switch (keyCode) {
		case 5:
			confirmOpen = false;
			return;
		}
	}

	void drawStore(Graphics g) {
		g.setClip(0, 0, 176, 208);
		g.setColor(7500402); // 设置灰色背景
		g.fillRect(0, 0, 176, 208);
		g.setColor(0xfff000);
		drawCenteredText(g, "超值商城", 2);

		int y = lineHeight + 5; // 记录当前 y 坐标
		int panelWidth = 136; // 标准面板宽度
		int panelHeight = lineHeight + 10; // 面板高度
		int panelX = (176 - panelWidth) / 2; // 居中 X 坐标
		// Each gift name gets a panel 136 wide and lineHeight + 10 tall, stacked straight down
		// from just below the title.
		for (int i = 0; i < giftNames.length; i++) {
			// 绘制面板背景
			g.setColor(0xfe9c02);
			g.fillRect(panelX + 3, y + 3, panelWidth - 6, panelHeight - 6);
			drawFrame(g, panelX, y, panelWidth, panelHeight);
			g.setColor(0);
			drawCenteredText(g, giftNames[i], y + 5); // 居中绘制文本

			// 绘制选中箭头（当前选中项）
			if (cursorIndex == i) {
				// The arrows flank the selected title at 3 character widths either side of the
				// centre, x 88.
				g.drawImage(arrowImages[0], 88 - arrowImages[0].getWidth() - 3 * charWidth, y + 6, 0); // 左箭头
				g.drawImage(arrowImages[0], 88 + 3 * charWidth, y + 6, 0); // 右箭头
			}
			y += panelHeight; // 更新下一个面板的 y 坐标
		}
		// 绘制描述面板
		int gap = 170;
		panelWidth = gap;
		panelHeight = lineHeight + 10;
		panelX = (176 - panelWidth) / 2;
		g.setColor(0xfe9c02);
		g.fillRect(panelX + 3, y + 3, panelWidth - 6, panelHeight - 6);
		drawFrame(g, panelX, y, panelWidth, panelHeight);
		g.setColor(0);
		y += 5;
		// giftDescriptions must have an entry for every cursorIndex the store can reach.
		drawCenteredText(g, giftDescriptions[cursorIndex], y); // 绘制描述文本
		if (confirmOpen) {

			gap = 50;
			panelWidth = 156;
			panelX = (176 - panelWidth) / 2;
			// The notice is 156 by 50 and centred vertically at y 79, and it replaces the soft-key
			// images.
			int panelY = (208 - gap) / 2;

			drawFrame(g, panelX, panelY, panelWidth, gap);
			g.setColor(0);
			drawCenteredText(g, "您已购买，谢谢支持", panelY + (gap - lineHeight) / 2);
		} else {
			drawBottomLeft(g, buttonImages2[4]); // 绘制左侧按钮
			drawBottomRight(g, buttonImages2[7]); // 绘制右侧按钮
		}
	}

	/**
	 * Works in two modes. With payPromptOpen, keys 5 and 7 close the prompt and start a NetRequest
	 * if none exists. Key 6 closes it and, unless a request is busy, leaves by frame. Otherwise,
	 * keys 3 and 4 page the help text, key 6 either acknowledges a finished round or starts a
	 * request, and key 7 opens the pay prompt or, after a failed send, leaves by frame.
	 */
	void handleNavKey(int keyCode) {
		if (payPromptOpen) {
			switch (keyCode) {
			case 5:
			case 7:
				payPromptOpen = false;
				if (loader == null) {
					loader = new NetRequest();
					return;
				}
				return;
			case 6:
				payPromptOpen = false;
				if (loader != null && loader.busy) {
					return;
				}
				pendingAction = 0;
				active = true;
				if (claimed) {
					switch (frame) {
					case 1:
						try {
							// When claimed is set, frames 1 and 2 first write savedSlot as a
							// single byte to record 2 of replayFileName. A write failure is only
							// printed, and the screen change still happens.
							savedSlot = 1;
							byte[] bytes = new byte[1];
							bytes[0] = savedSlot;
							saveRecord2(replayFileName, 2, bytes);
						} catch (Exception e) {
							System.out.println("isSNSPass err");
						}
						drawCount++;
						setState((byte) 8);
						return;
					case 2:
						try {
							savedSlot = 2;
							byte[] bytes = new byte[1];
							bytes[0] = savedSlot;
							saveRecord2(replayFileName, 2, bytes);
						} catch (Exception e) {
							System.out.println("isSNSPass err");
						}
						screenState = 2;
						gameCount++;
						runScript();
						return;
					case 3:
						gameMode = 1;
						unloadState((byte) 1);
						setState((byte) 99);
						return;
					case 4:
					case 5:
						menuLevel = 0;
						screenState = 80;
						return;
					case 6:
					case 7:
					case 8:
					case 9:
						setState((byte) 16);
						return;
					case 10:
						resetGame();
						level = 2;
						saveScores();
						setState((byte) 1);
						return;
					default:
						return;
					}
				}
				switch (frame) {
				case 1:
					setState((byte) 1);
					return;
				case 2:
					unloadState((byte) 2);
					setState((byte) 1);
					return;
				case 3:
					screenState = dialogState;
					return;
				case 4:
				case 5:
					menuLevel = 0;
					screenState = 80;
					return;
				case 6:
				case 7:
				case 8:
				case 9:
					setState((byte) 16);
					return;
				case 10:
					resetGame();
					level = 2;
					saveScores();
					setState((byte) 1);
					return;
				default:
					return;
				}
			default:
				return;
			}
		} else {
			switch (keyCode) {
			case 3:
			case 52:
				if (loader == null && active && !roundOver) {
					if (helpScroll == 0) {
						return;
					}
					// helpScroll stays a multiple of 8. For example, with 20 help lines the pages
					// start at 0, 8 and 16, and 24 is refused because 16 + 8 >= 20.
					helpScroll -= 8;
					return;
				}
				return;
			case 4:
			case 54:
				if (loader == null && active && !roundOver) {
					if (helpScroll + 8 >= helpLines.length) {
						return;
					}
					helpScroll += 8;
					return;
				}
				return;
			case 6:
				if (roundOver) {
					// Acknowledging a finished round routes by frame. hasUnlock changes frames 1
					// and 2, and frame 1 then branches on inGame.
					roundOver = false;
					switch (frame) {
					case 1:
						if (hasUnlock) {
							unloadState((byte) 1);
							if (inGame == 0) {
								gameMode = 2;
								nextScene = 2;
								setState((byte) 56);
								return;
							} else {
								gameMode = 0;
							}
							setState((byte) 32);
							return;
						}
						setState((byte) 8);
						return;
					case 2:
						if (hasUnlock) {
							unloadState((byte) 1);
							return;
						}
						screenState = 2;
						gameCount++;
						runScript();
						return;
					case 3:
						gameMode = 1;
						unloadState((byte) 1);
						setState((byte) 99);
						return;
					case 4:
						gameMode = 1;
						menuLevel = 0;
						screenState = 80;
						return;
					case 5:
						gameMode = 1;
						menuLevel = 0;
						screenState = 80;
						return;
					case 6:
						setState((byte) 16);
						return;
					case 7:
						setState((byte) 16);
						return;
					case 8:
						setState((byte) 16);
						return;
					case 9:
						setState((byte) 16);
						return;
					case 10:
						setState((byte) 1);
						return;
					default:
						return;
					}
				} else if (loader == null) {
					// A new NetRequest is created only if none exists; otherwise key 6 does
					// nothing.
					loader = new NetRequest();
					return;
				} else {
					return;
				}
			case 7:
				if (loader != null && loader.busy) {
					return;
				}
				// While active, key 7 only opens the pay prompt, and never while roundOver. The
				// reset-and-leave path below runs only when active is false, which is the
				// failed-send screen.
				if (active) {
					if (!roundOver) {
						payPromptOpen = true;
					}
					return;
				}
				helpScroll = 0;
				pendingAction = 0;
				active = true;
				switch (frame) {
				case 1:
					setState((byte) 1);
					return;
				case 2:
					resultShown = false;
					unloadState((byte) 2);
					setState((byte) 1);
					return;
				case 3:
					screenState = dialogState;
					return;
				case 4:
				case 5:
					menuLevel = 0;
					screenState = 80;
					return;
				case 6:
				case 7:
				case 8:
				case 9:
					setState((byte) 16);
					return;
				case 10:
					resetGame();
					level = 2;
					saveScores();
					setState((byte) 1);
					return;
				default:
					return;
				}
			default:
				return;
			}
		}
	}

	void drawSmsPanel(Graphics g) {
		g.setColor(0); // 黑色背景
		g.fillRect(0, 0, 176, 208);
		g.setColor(0xffffff); // 白色文本
		// Checks run in priority order: a busy request, then a finished purchase, then the help
		// pages, and finally the failure text when active is false.
		if (loader != null && loader.busy) {
			g.setColor(0xff0000);
			drawCenteredText(g, "短信发送中，请稍等", (208 - lineHeight) / 2);
		} else if (active) {
			if (roundOver) {
				g.setColor(0xff0000);
				int lineSpacing = lineHeight + 4;
				if (purchaseResult == 10) {
					// Two lines are centred as a block; for purchaseResult 10 the third line
					// spills below that block.
					int startY = (208 - lineSpacing * 2) / 2;
					drawCenteredText(g, "购买成功", startY);
					startY += lineSpacing;
					drawCenteredText(g, "点击确定", startY);
					startY += lineSpacing;
					drawCenteredText(g, "从本场景继续游戏", startY);
				} else {
					int startY = (208 - lineSpacing * 3) / 2;
					drawCenteredText(g, "购买成功", startY);
					startY += lineSpacing;
					drawCenteredText(g, "重新开始游戏后", startY);
					startY += lineSpacing;
					drawCenteredText(g, clearWarnings[purchaseResult], startY);
				}
				ImageUtil.drawLabel(g, "确定", 2, 208 - lineHeight - 2, 0xffffff, 0);
			} else {
				int y = 10; // 起始 Y 坐标
				int x = (176 - 10 * charWidth) / 2; // 居中 X 坐标
				// The end index is clipped to the list length. For example, with 20 lines and
				// helpScroll 16 it is 20, not 24.
				int endIndex = helpScroll + 8 > helpLines.length ? helpLines.length : helpScroll + 8; // 计算结束索引
				for (int i = helpScroll; i < endIndex; i++) {
					g.setColor(0xffffff);
					// Null lines are skipped without advancing y, so later lines move up.
					if (helpLines[i] != null) {
						if (listStyle == 0) {
							if (i < 2) {
								g.setColor(0xff0000);
							}
						} else {
							int offset = 2;
							if (listStyle == 1) {
								offset = 4;
							}
							if (i >= helpLines.length - offset) {
								g.setColor(0xff0000);
							}
						}
						drawCenteredText(g, helpLines[i], y);
						y += lineHeight + 2;
					}
				}
				g.setColor(0xff0000);
				if (helpScroll > 0) {
					g.drawString("<--", 88 - font.stringWidth("<--") - 2, 208 - lineHeight - 2, 0);
				}
				if (endIndex < helpLines.length) {
					g.drawString("-->", 90, 208 - lineHeight - 2, 0);
				}
				if (payPromptOpen) {
					// The prompt box holds two text rows plus 10 pixels of padding and sits just
					// above the soft-key row.
					int promptHeight = (lineHeight + 2) * 2 + 10;
					int promptY = 208 - lineHeight - 5 - promptHeight;
					g.setColor(0x90928f);
					g.fillRect(0, promptY, 176, promptHeight);
					g.setColor(0);
					promptY += 5;
					g.drawString("您还未完成付费，", x, promptY, 0);
					g.drawString("建议您继续付费。", x, promptY + lineHeight + 4, 0);
					ImageUtil.drawLabel(g, "退出", 2, 208 - lineHeight - 2, 0xffffff, 0);
					ImageUtil.drawLabel(g, "付费", 176 - font.stringWidth("付费") - 2, 208 - lineHeight - 2, 0xffffff, 0);
				} else {
					ImageUtil.drawLabel(g, "点播", 2, 208 - lineHeight - 2, 0xffffff, 0);
					ImageUtil.drawLabel(g, "返回", 176 - font.stringWidth("返回") - 2, 208 - lineHeight - 2, 0xffffff, 0);
				}
			}
		} else {
			g.setColor(0xff0000);
			drawCenteredText(g, "短信发送失败", 208 / 2 - lineHeight - 2);
			drawCenteredText(g, "点击继续，重新发送短信", 106);
			ImageUtil.drawLabel(g, "继续", 2, 208 - lineHeight - 2, 0xffffff, 0);
			ImageUtil.drawLabel(g, "返回", 176 - font.stringWidth("返回") - 2, 208 - lineHeight - 2, 0xffffff, 0);
		}
	}

	/**
	 * Key 6 goes to state 71. Key 7 calls newGame on the midlet, zeroes every animation counter,
	 * sets nextScene to 11 and enters state 4.
	 */
	private void handleExitKey(int keyCode) {
		switch (keyCode) {
		case 6:
			setState((byte) 71);
			return;
		case 7:
			midlet.newGame();
			for (int i = 0; i < animCounters.length; i++) {
				animCounters[i] = 0;
			}
			nextScene = 11;
			setState((byte) 4);
			return;
		}
	}

	/**
	 * Draws bgImages[1] centred over a solid fill, then drawWinds, then a 166 by 60 panel at y 59
	 * asking whether to use the special tile. It reads no input itself.
	 */
	private void drawUnlockDialog(Graphics g) {
		g.setClip(0, 0, 176, 208);

		g.setColor(12769647);
		g.fillRect(0, 0, 176, 208);

		g.drawImage(bgImages[1], (176 - bgImages[1].getWidth()) / 2, (208 - bgImages[1].getHeight()) / 2, 0);

		drawWinds(g);
		int menuWidth = 166;
		int menuY = 59;
		drawPanel(g, (176 - menuWidth) / 2, menuY, menuWidth, 60, 0, 0);
		g.setColor(0);
		drawCenteredText(g, "是否使用特殊牌", menuY + 20);
	}
}

package com.solmevo.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.FontHolder;
import unnamed.MidiPlayer;
import unnamed.Sprite;

//客户端管理
public final class MahjongCanvas extends Canvas
  implements GameListener, Runnable
{
  private byte[] cardSeq = new byte[12]; //玩家手牌位置
  private byte phase = 0;             //当前游戏阶段
  private byte seat = 0;              //当前座位点
  private byte mode = 1;              //当前模式
  private SceneManager engine;
  private static final Font font = FontHolder.defaultFont; //字体设置
  byte[] buffer;
  private MidiPlayer menuMusic;       //播放音乐
  private boolean midiPending;        //播放音乐勾触
  private byte[] flagB;
  private byte bonus;
  private byte[] leftHand;
  private byte[] bets;
  private boolean inputLocked;
  public boolean active;
  private static byte currentScreen = 0;  //当前屏显
  private MahjongMidlet midlet;
  private boolean dirty;
  private boolean initDone;
  private Image[] leftCrowImages;
  private Image[] faceImages;
  private Image[] backCrowImages;
  private int[] deck2;
  private int deckSize;
  private int dealIndex;
  private int[] chosenTiles;
  private Sprite[] sprites;
  private int[] bubbleCooldowns;
  Sprite[] sprites2;
  private Image[] cardDownImages;
  private Image[] cardUpImages;
  private Image[] buttonImages3;
  private Image bgImage;
  private Image cardDownHighlight;
  private Image buttonImage;
  private Image[] backgrounds;
  private Image cursorImage;
  private Image cornerImage;
  private Image[] bottomImages;
  private Image[] cornerButtonsRight;
  private Image bottomImage;
  private byte[] recordData;
  private String recordName2;
  private byte previousState;
  private int pointerX;
  private int pointerY;
  private boolean forceRedraw;

  private void releaseImages()
  {
    initDone = false;
    leftCrowImages = null;
    faceImages = null;
    backCrowImages = null;
    cardDownImages = null;
    cardUpImages = null;
    buttonImages3 = null;
    cursorImage = null;
    backgrounds = null;
    cornerImage = null;
    bottomImages = null;
    cornerButtonsRight = null;
    bottomImage = null;
    sprites = null;
    sprites2 = null;
    bgImage = null;
    cardDownHighlight = null;
    buttonImage = null;
    // Dropping every image reference first lets this collection reclaim them.
    System.gc();
  }
  private void loadRecord(String storeName, int count) {
    System.out.println(new StringBuffer().append("loadRecord record=").append(1).toString());
    RecordStore recordStore = null; //初始化存储
    try
    {
      recordStore = RecordStore.openRecordStore(storeName, true);
      // An empty store clears recordData; a failure leaves it as it was.
      if (recordStore.getNumRecords() < 1) {
        recordData = null;
        return;
      }
      byte[] recordData = null;
      recordData = recordStore.getRecord(1);
      recordStore.closeRecordStore();
      recordStore = null;
      this.recordData = recordData;
    } catch (RecordStoreException f) {
      if (recordStore != null) {
        try {
          recordStore.closeRecordStore();
        } catch (RecordStoreException ignored) {
        }
      }
    }
  }

  private static void writeRecord(String storeName, int count, byte[] inputData)
  {
    RecordStore recordStore = null;
    try
    {
      recordStore = RecordStore.openRecordStore(storeName, true);
      // In an empty store the first record added gets ID 1, which later saves then overwrite in
      // place.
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
   * three leftHand, three bets, bonus, level, round, turn, seat.
   */
  private void buildSaveData()
  {
    int p = 0;
    recordData = new byte[100];
    recordData[(p++)] = phase;
    for (int k = 0; k < 4; ++k) {
      // Each score is split into a high and a low byte, so only its low 16 bits survive; 300 is
      // stored as 0x01 then 0x2C.
      recordData[(p++)] = (byte)(midlet.playerScores[k] >> 8);
      recordData[(p++)] = (byte)midlet.playerScores[k];
    }
    for (int k = 0; k < 4; ++k) {
      // Each count is cut to one byte, so values above 127 come back negative if read as signed.
      recordData[(p++)] = (byte)Inventory.counts[k];
    }
    for (int k = 0; k < 12; ++k) {
      recordData[(p++)] = flagB[k];
    }
    for (int k = 0; k < 3; ++k) {
      recordData[(p++)] = leftHand[k];
    }
    for (int k = 0; k < 3; ++k) {
      recordData[(p++)] = bets[k];
    }
    recordData[(p++)] = bonus;

    recordData[(p++)] = (byte)midlet.gameLevel;
    recordData[(p++)] = (byte)midlet.roundIndex;
    recordData[(p++)] = (byte)midlet.turnIndex;

    recordData[p] = seat;
  }

  private void readState() {
    try {
      RecordStore recordStore = null;
      recordStore = RecordStore.openRecordStore(recordName2, true);
      if (recordStore.getNumRecords() == 0) {
        return;
      }
      byte[] data = null;
      data = recordStore.getRecord(1);

      ByteArrayInputStream bais = new ByteArrayInputStream(data);
      DataInputStream dis = new DataInputStream(bais);

      // The load order here must match the write order in saveState field for field, since the
      // record carries no tags; a changed or reordered field misreads everything after it.
      for (int k = 0; k < 4; ++k)
        for (int j1 = 0; j1 < 4; ++j1)
          midlet.statsTable[j1][k] = dis.readInt();
      // Only the values are stored, not the array length, so Inventory.counts must have the same
      // length when saving and loading.
      for (int k = 0; k < Inventory.counts.length; ++k)
        Inventory.counts[k] = dis.readInt();

      for (int j1 = 0; j1 < cardSeq.length; ++j1) {
        cardSeq[j1] = dis.readByte();
      }

      deckSize = dis.readInt();
      // When the stored size is zero or less, deck2 keeps whatever array it already held.
      if (deckSize > 0) {
        deck2 = new int[deckSize];
        for (int k = 0; k < deckSize; ++k) {
          deck2[k] = dis.readInt();
        }
      }

      midlet.roundIndex = dis.readInt();

      midlet.turnIndex = dis.readInt();

      dealIndex = dis.readInt();

      mode = dis.readByte();
      for (int k = 0; k < 3; ++k) {
        chosenTiles[k] = dis.readInt();
      }
      dis.close();
      bais.close();
      recordStore.closeRecordStore();
    }
    catch (Exception e)
    {
      System.out.println("readRecord Exception");
    }
  }

  final void saveState()
  {
    try {
      RecordStore recordStore = RecordStore.openRecordStore(recordName2, true);
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);

      for (int k = 0; k < 4; ++k)
        for (int j1 = 0; j1 < 4; ++j1)
          dos.writeInt(midlet.statsTable[j1][k]);
      for (int k = 0; k < Inventory.counts.length; ++k)
        dos.writeInt(Inventory.counts[k]);

      for (int j1 = 0; j1 < cardSeq.length; ++j1) {
        dos.writeByte(cardSeq[j1]);
      }
      // The size goes before the entries so readState knows how many ints follow.
      dos.writeInt(deckSize);
      if (deckSize > 0) {
        for (int h = 0; h < deckSize; ++h) {
          dos.writeInt(deck2[h]);
        }
      }

      dos.writeInt(midlet.roundIndex);

      dos.writeInt(midlet.turnIndex);

      dos.writeInt(dealIndex);

      dos.writeByte(mode);
      for (int k = 0; k < 3; ++k) {
        dos.writeInt(chosenTiles[k]);
      }
      byte[] data = baos.toByteArray();
      if (recordStore.getNumRecords() == 0) {
        recordStore.addRecord(data, 0, data.length);
      }
      else {
        recordStore.setRecord(1, data, 0, data.length);
      }
      dos.close();
      baos.close();
      recordStore.closeRecordStore();
    }
    catch (Exception e)
    {
      System.out.println("save Exception");
      e.printStackTrace();
    }
  }

  private void refreshPanel()
  {
    if (menuMusic != null) {
      // Does nothing without a player; otherwise plays when pending and stops when not.
      if (midiPending) {
        menuMusic.play();
        return;
      }

      menuMusic.stop();
    }
  }

  final void resetInput()
  {
    dirty = false;
    active = false;

    inputLocked = false;
  }

  public final void hideNotify() {
    // Saves the previous screen only on the first hide, so a second hide does not overwrite it
    // with 10.
    if (currentScreen != 10) {
      previousState = currentScreen;
      currentScreen = 10;
    }
    // Music is stopped only while it is meant to be playing.
    if ((midiPending) && (menuMusic != null))
      menuMusic.stop();
  }

  protected final void pointerPressed(int x, int y)
  {
    // Only records the touch point and flags a redraw; no input is acted on here.
    pointerX = x;
    pointerY = y;

    forceRedraw = true;
  }
}

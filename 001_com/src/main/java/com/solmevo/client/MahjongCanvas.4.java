package com.solmevo.client;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.FontHolder;
import unnamed.GraphicsUtil;
import unnamed.MidiPlayer;
import unnamed.Sprite;

public final class MahjongCanvas extends Canvas
  implements GameListener, Runnable
{
  private static Random random = new Random();

  private byte cardSeq[] = new byte[12];//标记角色的自由模式是否已开启,0未开启,1已开启

  private byte phase;
  private byte seat;//当前角色

  private byte mode = 1;//关卡进度

  private SceneManager engine;
  private static final Font font = FontHolder.font;//字体
  private int dialogState = 1;
  byte[] buffer;//全局变量buffer数组
  private MidiPlayer menuMusic;//菜单音乐


  private boolean initialized;
  private Image[] buttonImgsCombined;
  private boolean midiPending;//是否开启音乐


  private Image mapPackImg;
  private Sprite messageBox;
  private boolean won;//胡牌
  private byte[] flagB;
  private byte bonus;
  private byte[] leftHand;
  private byte[] bets;
  private int[][] cloudPosA;
  private int[][] cloudPosB;
  private Image[] lockImgs;
  private Image[] markerImages;
  private Sprite[] birdSprites;
  private boolean closed;
  int gameMode;
  private Image background2;
  private Image[] bannerImages;
  private int frameCounter;
  public boolean active;
  private static byte currentScreen = 0;
  private byte nextState;
  private static byte menuCommand ;
  private MahjongMidlet midlet;
  private int menuState;
  private boolean[] autoPlay;
  private int cursor;
  private int handState;
  private int actionCount;
  //暂无提示时间
  int idleTicks;
  private int[] deck2;
  private int deckSize;
  private int dealIndex;
  private int[] chosenTiles;
  private Sprite[] sprites;
  //气泡提示
  private int[] bubbleCooldowns;
  private String bubbleText;
  private int bubbleSeat;
  //播放中的动画
  Sprite effect;
  private int effectFrame;
  Sprite[] sprites2;
  boolean dirty2;
  private Image[] flowerFrames;
  private int bubbleElapsed;
  private boolean bonusRoll;
  private boolean canHu;
  private String statusText;
  private int menuX;
  private int bonusTicks;
  private int bonusReel;
  private int menuCursor;
  private int actionTimer;
  private byte[] discardPile;
  private int discardIndex;
  private boolean resultShowing;
  private int pointsEast;
  private int cloudX;
  private int centerX;
  private int centerY;
  private int delay;
  int roundCount;
  private int dialogType;
  private int dialogX;
  private String dialogText;
  private String[] optionLines;
  private boolean confirmed;
  int lastAction;
  boolean dirty3;
  private byte[] recordData;
  private String saveKeyFree;

  

  private void repaintNow() {
    repaint();
    serviceRepaints();
  }

  private void clearSelection()
  {
    // The last entry of autoPlay is left as it is.
    for (int i = 0; i < this.autoPlay.length - 1; i++)
      this.autoPlay[i] = false;
    this.menuState = 0;
  }

  private void updateTimers()
  {
    // A marquee starts every 80 frames when none is running. It enters at x=240, the right edge,
    // and moves 3 px per frame until fully off the left. A 120 px text takes (240+120)/3 = 120
    // frames.
    if ((this.frameCounter % 80 == 0) && (!this.canHu) && (!this.dirty3)){
      this.canHu = true;
      this.menuX = 240;
      this.statusText = Texts.marquee[randomBelow(Texts.marquee.length)];
    }if (this.canHu)
    {
      if (this.menuX <= -font.stringWidth(this.statusText)){
        this.canHu = false; this.statusText = null;
      } else
        this.menuX -= 3;
    }


    this.idleTicks += 1;
    if ((this.idleTicks>150) && (this.handState == 0) && (this.frameCounter % 100 == 0) && (!this.dirty3)) {
      // The bubble goes to one of three seats, 0 to 2. After 150 idle ticks, idle texts (handState
      // 6) replace the normal ones (handState 5). Both fire only every 100 frames and only while
      // no hand state is active.
      int i = Math.abs(random.nextInt()) % 3;
      this.bubbleSeat = i;
      this.bubbleCooldowns[i] = (5); this.handState = 6;
      this.bubbleText = Texts.idleBubbles[randomBelow(Texts.idleBubbles.length)];
    }
    if (this.idleTicks <= 150 && (this.frameCounter % 100 == 0) && (this.handState == 0) && (!this.dirty3)) {
      int i = Math.abs(random.nextInt()) % 3;
      this.bubbleSeat = i;
      this.bubbleCooldowns[i] = (5); this.handState = 5;
      this.bubbleText = Texts.bubbles[randomBelow(Texts.bubbles.length)];
    }
   
    if ((this.frameCounter % 20 == 0) && (this.handState == 0)) {
      this.bonusRoll = true;
      this.bonusReel = randomBelow(3);
      this.bonusTicks = 0;
    }if (this.dirty2)
    {
      // The effect advances one frame per tick. On its last frame it is cleared, and a confirmed
      // action then counts a round and runs the script.
      this.effectFrame += 1;
      if (this.effectFrame >= this.effect.animations[0].frameCount)
      {
        this.effectFrame = 0;
        this.dirty2 = false;
        this.effect = null;
        if (this.confirmed) {
          this.confirmed = false;
          this.roundCount += 1;
          runScript();
        }
        if (this.buffer[8] == 1) {
          int[] deltas = new int[4];
          for (int i = 0; i < 4; i++) {
            // The deltas sum to zero: seat 0 gains 15, and the other three lose 5 each.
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
      if (this.bonusTicks == this.sprites[this.bonusReel].animations[0].frameCount)
        this.bonusRoll = false;
    }
    if (this.handState > 0)
    {
      // An active bubble stops any bonus roll.
      if (this.bonusRoll) {
        this.bonusRoll = false;
        this.bubbleElapsed = 0;
      }
      this.bubbleElapsed += 1;
      this.actionCount += 1;
      // Hand states below 5 last 45 ticks. Bubble states (5 and 6) last 20 ticks, or end at once
      // when dirty3 is set.
      if (this.handState < 5) {
       if (this.actionCount > 45)
        {
          this.actionCount = 0;
          this.handState = 0;
          this.bubbleElapsed = 0;
          for (int i = 0; i < 3; i++)
            this.bubbleCooldowns[i] = 0;
          if (this.dirty3)
            switchScreen((byte)15);
        } } else {
        if ((this.actionCount > 20) || (this.dirty3)) {
          this.actionCount = 0;
          this.handState = 0;
          for (int i = 0; i < 3; i++)
            this.bubbleCooldowns[i] = 0;
        }
      }
    }
  }

  private void moveSelection(int dir)
  {
    do {
      this.cursor += dir;
      if (this.cursor >= 4) this.cursor = 0;
      if (this.cursor < 0) this.cursor = 3;
    }
    while (!this.autoPlay[this.cursor]);
  }
 
  private void shuffleDeck()
  {
    int i;
    
		if(mode==2){
			for (int i1 = 0; i1 < this.deckSize; i1++) {
		        int j = randomBelow(this.deckSize);
		        int swap = this.deck2[i1];
		        this.deck2[i1] = this.deck2[j];
		        this.deck2[j] = swap;
		      }
			if (this.deck2[(this.deckSize - 3)] == 9) {
		        int i11 = this.deck2[(this.deckSize - 3)];
		        this.deck2[(this.deckSize - 3)] = this.deck2[(this.deckSize - 2)];
		        this.deck2[(this.deckSize - 2)] = i11;
		      } else if (this.deck2[(this.deckSize - 1)] == 9) {
		        int  i11 = this.deck2[(this.deckSize - 1)];
		        this.deck2[(this.deckSize - 1)] = this.deck2[(this.deckSize - 2)];
		        this.deck2[(this.deckSize - 2)] = i11;
		      }
			for (int i1 = 0; i1 < 3; i1++)
			      this.chosenTiles[i1] = this.deck2[(this.deckSize - (i1 + 1))];
			return;
		}else if(mode==7){
	        this.chosenTiles[0] = this.deck2[0];//抽取第1张牌
	        this.chosenTiles[1] = 12;
	        this.chosenTiles[2] = this.deck2[1];

	        if (this.chosenTiles[0] == 9) {
	          i = 0;
	          int i12 = this.chosenTiles[0];
	          this.chosenTiles[0] = this.chosenTiles[1];
	          this.chosenTiles[1] = i12;
	        } else if (this.chosenTiles[2] == 9) {
	          i = 0;
	          int i13 = this.chosenTiles[2];
	          this.chosenTiles[2] = this.chosenTiles[1];
	          this.chosenTiles[1] = i13;
	        }
	        return;
		}
		
	 // Only the first deckSize-1 entries are shuffled, and j stays below deckSize-1, so the last
	 // entry never moves. After a win that entry holds the tile kept from the last draw (see the
	 // trimming in handleGameKey).
	 for (i = 0; i < this.deckSize - 1; i++) {
		        int j = randomBelow(this.deckSize - 1);
		        int swap = this.deck2[i];
		        this.deck2[i] = this.deck2[j];
		        this.deck2[j] = swap;
		      }
		      // If value 9 lands in either of the last three slots, it is moved into slot
		      // deckSize-2. Since chosenTiles reads those slots in reverse, 9 always ends up in
		      // chosenTiles[1], the middle pick.
		      if (this.deck2[(this.deckSize - 3)] == 9) {
		        int  i14 = this.deck2[(this.deckSize - 3)];
		        this.deck2[(this.deckSize - 3)] = this.deck2[(this.deckSize - 2)];
		        this.deck2[(this.deckSize - 2)] = i14;
		      } else if (this.deck2[(this.deckSize - 1)] == 9) {
		        int  i15 = this.deck2[(this.deckSize - 1)];
		        this.deck2[(this.deckSize - 1)] = this.deck2[(this.deckSize - 2)];
		        this.deck2[(this.deckSize - 2)] = i15;
		      }
      
      for (i = 0; i < 3; i++)
      this.chosenTiles[i] = this.deck2[(this.deckSize - (i + 1))];
    
  }

  private static void drawCenteredText(Graphics paramGraphics, String paramString, int y)
  {
    // 240 is the screen width, and anchor 20 is TOP|LEFT. Example: a 100 px string starts at x=70.
    paramGraphics.drawString(paramString, (240 - font.stringWidth(paramString)) / 2, y, 20);
  }

  private static void drawBottomLeft(Graphics paramGraphics, Image paramImage)
  {
    // Keeps a 2 px margin from the bottom-left of the 240x320 screen.
    paramGraphics.drawImage(paramImage, 2, 320 - paramImage.getHeight() - 2, 0);
  }

  private static void drawBottomRight(Graphics paramGraphics, Image paramImage)
  {
    paramGraphics.drawImage(paramImage, 240 - paramImage.getWidth() - 2, 320 - paramImage.getHeight() - 2, 0);
  }

  
  private void openMenu(int paramInt)
  {
    switch (paramInt)
    {
    case 7:
      switchScreen(menuCommand);
      break;
    case 6:
      if (gameMode == 1)
      {
        this.phase = 1;
        // Free mode stores phase 1 so that a later load offers to continue.
        buildSaveData();
        try {
          writeRecord(this.saveKeyFree,1, this.recordData);
        } catch (Exception e) {
        }
      }
      // The old player is stopped before a new one replaces it, so two menu tunes never play at
      // once.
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

  
 
  
  private void drawSplash(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		// The images load on the first frame only and are reused after that.
		if (buttonImgsCombined[0] == null) {
			try {
				buttonImgsCombined[0] = Image.createImage("/img/musicImg0.png");
				buttonImgsCombined[1] = Image.createImage("/logo/logo2.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The clip shows screen rows 10 to 119. With the image drawn at y=-10, that is image rows
		// 20 to 129.
		g.setClip(0, 10, 240,110);
		g.drawImage(buttonImgsCombined[0], 0, -10, 0);
		g.setClip(0, 0, 240, 320);
		g.drawImage(buttonImgsCombined[1], (240 - buttonImgsCombined[1].getWidth()) / 2, 200, 0);
		
		// The splash moves on after 20 frames.
		if (frameCounter > 20) {
			  switchScreen((byte)55);
	    }
	}
  
  

  private void handleMenuKey(int key) {
	    switch (this.dialogState)
	    {
	    case 0:
	      switch (key)
	      {
	      // 53, 50 and 56 are the Canvas codes for keys 5, 2 and 8.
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
	            	// Record layout: phase, 4 scores of 2 bytes each, 4 flags, 12 flagB, 3
	            	// leftHand, 3 bets, then bonus, round, dealer, wind and seat. That is 36
	            	// bytes. Anything that writes this record must keep the same order.
	            	int i = 0;
	              	this.phase = this.recordData[i]; i++;
	              	for (int j = 0; j < 4; j++)
	              	{
		                // Each score is two bytes, big-endian and unsigned. Example: 0x01, 0x2C
		                // gives 300.
		                this.midlet.scores[j] = ((this.recordData[i] << 8 & 0xFF00) | this.recordData[(i + 1)] & 0xFF);
		                i += 2;
	             	 }
	              	for (int j = 0; j < 4; j++)
	              	{
	                	FlagTable.flags[j] = this.recordData[i]; i++;
	              	}
	              	for (int j = 0; j < 12; j++)
	              	{
	                	this.flagB[j] = this.recordData[i]; i++;
	              	}
	              	for (int j = 0; j < 3; j++)
	              	{
	                	this.leftHand[j] = this.recordData[i]; i++;
	              	}
	              	for (int j = 0; j < 3; j++)
	              	{
	                	this.bets[j] = this.recordData[i]; i++;
	              	}
	              	this.bonus = this.recordData[i]; i++;
	              	this.midlet.round = this.recordData[i]; i++;
	              	this.midlet.dealer = this.recordData[i]; i++;
	              	this.midlet.wind = this.recordData[i]; i++;
	              	this.seat = this.recordData[i];

	            }
	          } catch (Exception e) {
	          }
	          // If loading throws, the exception is swallowed and phase keeps its earlier value.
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
	        // The cursor wraps between the two entries, 0 and 1.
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

  private void resetDeck()
  {
    for (int i = 0; i < 4; i++)
      for (int j = 0; j < 4; j++)
        midlet.standings[j][i] = midlet.initialStandings[j][i];

    for (int i = 0; i < FlagTable.flags.length; i++) {
      FlagTable.flags[i] = 0;
    }
		// The deck is reset to tiles 0 to 11 in order, and progress returns to mode 2.
		this.deckSize = 12;
		this.deck2 = new int[deckSize];
		for (int i = 0; i < 12; i++) {
			this.deck2[i] = i;
		}
		this.dealIndex = 0;
		this.mode = 2;

  }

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
		  // This save runs for every key in this mode, after the screen switch, and always stores
		  // phase 0.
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
        	  // Mode 7 draws from deck2[0] and deck2[1] without a shuffle. Two tiles can unlock
        	  // here, and mode becomes 8, which ends the progression below.
        	  if(this.mode == 7){
        		  this.actionTimer=0;
        		  this.discardPile = new byte[2];
        	      for(int i=0; i < this.discardPile.length; i++){
        	    	  if (this.cardSeq[this.deck2[i]] == 0 ){
        	    		  this.cardSeq[this.deck2[i]] = 1;
        	    		  this.discardPile[this.actionTimer++]=(byte)this.deck2[i];  
        	    	  }
        	      }
        	      System.out.println("passRoleNums11111="+this.actionTimer);
        		  this.deckSize -= 2;
        		  mode++;
        		  
        		  this.dealIndex =0 ;
        		  return;
        	  }
        	  else{
        		  // The highest of standings[seat][1..3] picks i1. Ties keep the lower index.
        		  // deck2[deckSize-i1] is the same tile as chosenTiles[i1-1].
        		  int idx = this.midlet.standings[this.seat][1];
            	  int i1 = 1;
            	  for (int i2 = 2; i2 < 4; i2++) {
            		  	if (this.midlet.standings[this.seat][i2] > idx) {
		        			idx = this.midlet.standings[this.seat][i2];
		        			i1 = i2;
		        		}
	        	  }
            	 
            	  this.discardIndex=this.deck2[this.deckSize - i1];
            	  this.actionTimer=0;
        		  this.discardPile = new byte[3];
        	      // Only tiles not yet marked in cardSeq count as new. actionTimer ends as the
        	      // number of new unlocks (0 to 3) and the length used in discardPile.
        	      for(int i=0; i < 3; i++){
        	    	  if(this.cardSeq[this.deck2[this.deckSize - (i + 1)]]==0){
        	    		  this.cardSeq[this.deck2[this.deckSize - (i + 1)]]=1;
        	    		  this.discardPile[this.actionTimer++] = (byte)this.deck2[this.deckSize - (i + 1)];
        	    	  }
        	      }
        	      
        	      
        	      System.out.println("passRoleNums11111="+this.actionTimer);
            	  // The picked tile is copied into slot deckSize-3 and then two slots are dropped,
            	  // so it becomes the new last entry. Example: deckSize 12 and i1=2 gives
            	  // deck2[9]=deck2[10], then deckSize is 10.
            	  this.deck2[this.deckSize - 3] = this.deck2[(this.deckSize - i1)];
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
        	this.resultShowing = true;
			if(this.actionTimer>0){
				String[] as = new String[this.actionTimer];

				for (int i = 0; i < this.actionTimer; i++) {
					as[i] = characterNames[this.discardPile[i]] + "自由模式已开启";
				}

	              this.optionLines = as;
	    	      this.dialogState = 0;

			}else{
				// With no new unlocks and mode past 7, the run is over and goes to screen 29
				// instead of the result dialog.
				if(this.mode>7){
					this.resultShowing = false;
					switchScreen((byte)29);
					return;
				}
				this.dialogState = 1;
				splitLines((mode-1) + "已解锁");
			}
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

            // The first key shows the game-over text. The next one resets the deck and saves.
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
	        this.saveState();
          switchScreen((byte)1);
        }
      }
    }
  }
  
  private void drawTable(Graphics g)
  {
    g.drawImage(this.mapPackImg, 0, 0, 0);

    int pos = this.cloudPosA.length;
    // The first pos-mode clouds show the right half of lockImgs[1]. The rest show the left half,
    // except the cloud for the current seat. Clouds are indexed in reverse of seats (pos-1-seat).
    for (int i = 0; i < pos - mode; i++) {
      g.drawImage(this.lockImgs[0], this.cloudPosA[i][0], this.cloudPosA[i][1], 0);
      GraphicsUtil.drawTransformed(g, this.lockImgs[1], this.lockImgs[1].getWidth() / 2, 0, this.lockImgs[1].getWidth() / 2, this.lockImgs[1].getHeight(), 0, this.cloudPosA[i][0] + 4, this.cloudPosA[i][1]);
    }
    for (int i = pos - mode; i < pos; i++) {
      if (pos - 1 - i != this.seat) {
        g.drawImage(this.lockImgs[0], this.cloudPosA[i][0], this.cloudPosA[i][1], 0);
        GraphicsUtil.drawTransformed(g, this.lockImgs[1], 0, 0, this.lockImgs[1].getWidth() / 2, this.lockImgs[1].getHeight(), 0, this.cloudPosA[i][0] + 4, this.cloudPosA[i][1]);
      }
    }

   
    this.birdSprites[0].paint(g, this.birdSprites[0].animations[0].frames[(this.frameCounter % this.birdSprites[0].animations[0].frameCount)], 225, 165);

    this.birdSprites[1].paint(g, this.birdSprites[1].animations[0].frames[(this.frameCounter % this.birdSprites[1].animations[0].frameCount)], this.pointsEast, this.cloudX);
    //中间背景
    g.drawImage(this.background2, this.centerX, this.centerY, 0);
    if (this.gameMode == 2)
      drawDialog(g);
    else if ((this.gameMode == 0) && (this.closed))
      drawDialog(g);
    else if ((this.mode > 0) && (this.mode <= 7) && (!this.resultShowing))
      g.drawImage(this.markerImages[this.seat], this.cloudPosB[(pos - 1 - this.seat)][0] + 10, this.cloudPosB[(pos - 1 - this.seat)][1], 0);
    //结果框
    if (this.resultShowing)
    {
      // The frame grows by 25 px per line and shifts up by half the count, using integer division.
      // Example: 3 lines give y=85 and height 120.
      int gg = 110 - this.optionLines.length / 2 * 25;
      drawFrame(g, 10, gg, 220, 45 + this.optionLines.length * 25, -268435457, -1);
      if (this.dialogState <= 0)
      {
        int i = (240 - this.flowerFrames[2].getWidth() - this.flowerFrames[1].getWidth()) / 2; 
        for (int j = 0; j < this.actionTimer; j++) {
          // flowerFrames[2] is a strip of 14 equal rows. Row discardPile[j]+1 is shown, so row 0
          // is never used here.
          GraphicsUtil.drawTransformed(g, this.flowerFrames[2], 0, this.flowerFrames[2].getHeight() / 14 * (this.discardPile[j] + 1), this.flowerFrames[2].getWidth(), this.flowerFrames[2].getHeight() / 14, 0, i, gg + 25 + j * 25);
          g.drawImage(this.flowerFrames[1], i + this.flowerFrames[2].getWidth(), gg + 25 + j * 25, 0);
        }
      } else {
    	  int i = (240 - this.flowerFrames[4].getWidth() - this.flowerFrames[3].getWidth()) / 2;
    	  // Mode 5 is centered, and every other mode is drawn 15 px to the left.
    	  if(this.mode==5){
        	 i = (240 - this.flowerFrames[4].getWidth() - this.flowerFrames[3].getWidth()) / 2;
         }else{
        	 i = (240 - this.flowerFrames[4].getWidth() - this.flowerFrames[3].getWidth()) / 2-15;
         }
    	  if (this.mode <= 7) {
    		  // flowerFrames[4] is a strip of 7 rows, one per mode 1 to 7. So this is drawn only
    		  // while mode is 7 or less.
    		  GraphicsUtil.drawTransformed(g, this.flowerFrames[4], 0, this.flowerFrames[4].getHeight() / 7 * (this.mode - 1), this.flowerFrames[4].getWidth(), this.flowerFrames[4].getHeight() / 7, 0, i, gg + 25);
    		  g.drawImage(this.flowerFrames[3], i + this.flowerFrames[4].getWidth(), gg + 25, 0);
    	  }

      }
    }
    if ((this.gameMode != 2) && (!this.closed) && (!this.resultShowing))
    	
      drawBottomRight(g, this.bannerImages[7]);
  }

  private void drawDialog(Graphics g)
  {
    g.setColor(0);

    // Types 1, 10 and 21 draw only on screen 2. Type 22 draws on any screen.
    if ((this.dialogType == 1) && (currentScreen == 2)) {
      drawMessage(g, this.dialogText, this.dialogX, this.messageBox);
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
          // This line is shown as an image instead of text.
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

 

}

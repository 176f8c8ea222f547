package com.solmevo.client;

import java.util.Hashtable;

public class MahjongScorer
{
  private TileList fanList;
  private TileList meldTiles;
  private TileList extraTiles;
  public int currentSeat;
  public TileList handTiles;
  private int changeCount;
  private Tile winningTile;
  private boolean[] suitPresent;
  private TileList tempTiles;
  private TileList chainTiles;
  private TileList tripleTiles;
  private TileList bestFanList;
  protected TileList terminalTiles;
  protected Tile playedCard;
  protected int mySeat;
  protected boolean turnOver;
  protected boolean checked;
  protected TileList discardTiles;
  private TileList quadTiles;
  protected boolean kongDeclared;
  protected TileList bestPick;
  static TileList fanCodes;
  private int specialType = 0;
  /**
   * fanPoints and fanNames are parallel, indexed by the code passed to addFan; both hold 41
   * entries and must stay aligned.
   */
  private final int[] fanPoints = {
    1, 1, 3, 2, 1, 2, 8, 8, 6, 6, 10, 12, 24, 24, 12, 24, 1, 12, 24, 1, 
    1, 1, 4, 1, 1, 1, 2, 4, 6, 4, 6, 8, 8, 6, 6, 8, 8, 8, 8, 24, 
    1 };
  private final String[] fanNames = { "庄家", "抢杠", "门清自摸", "门清", "自摸", "断么九", "杠上开花", 
    "海底捞月", "全求人", "混一色", "清一色", "字一色", "天胡", "天听", "小四喜", "大四喜", 
    "风", "小三元", "大三元", "红中", "青发", "白板", "花一色", "花", "花", "一杯口", 
    "二杯口", "混老头", "清老头", "混全带么", "纯全带么", "三色同顺", "三色同刻", "一条龙", 
    "三暗刻", "四暗刻", "五暗刻", "碰碰胡", "七小对", "十三幺", "小平胡" };

  public MahjongScorer()
  {
    this.terminalTiles = new TileList();
    this.meldTiles = new TileList();
    this.discardTiles = new TileList();
    this.extraTiles = new TileList();
    this.quadTiles = new TileList();
    this.suitPresent = new boolean[4];
    this.tempTiles = new TileList();
    this.chainTiles = new TileList();
    this.tripleTiles = new TileList();
    this.bestFanList = new TileList();
  }

  // Removes the first tile and up to two following tiles equal to it
  protected static TileList takeTriplet(TileList paramVectorArray)
  {
    // The copy leaves the caller's list intact for the other branch.
    TileList localVector = paramVectorArray.copy();
    Tile localTile = (Tile)localVector.firstElement();
    localVector.removeElementAt(0);
    if ((localVector.size() > 0) && (((Tile)localVector.firstElement()).sameTile(localTile)))
    {
      localVector.removeElementAt(0);
      if ((localVector.size() > 0) && (((Tile)localVector.firstElement()).sameTile(localTile))) {
        localVector.removeElementAt(0);
      }
    }

    return localVector;
  }

  // Removes the first tile and up to two tiles continuing its run
  protected static TileList takeSequence(TileList paramVectorArray)
  {
    TileList localVector = paramVectorArray.copy();
    int i = ((Tile)paramVectorArray.firstElement()).rank + 1;
    localVector.removeElementAt(0);

    int k = 0;
    // The list must be in ascending rank order. The scan stops at the first rank above the one
    // needed and skips repeats, e.g. ranks 3,3,4,5,5 give 3,5. It walks the original while
    // removing from the copy, so positions stay valid.
    for (int j = 0; (j < paramVectorArray.size()) && (k < 2); j++) {
      Tile localTile = (Tile)paramVectorArray.elementAt(j);
      if (localTile.rank == i) {
        i++;
        k++;
        localVector.removeElement(localTile);
      }
      else if (localTile.rank > i) {
        return localVector;
      }
    }
    return localVector;
  }

  protected final void drawTile(Tile paramTile)
  {
    // Flowers go to terminalTiles and never enter handTiles.
    if (paramTile.isDragon()) { this.terminalTiles.addElement(paramTile);
    }
    else this.handTiles.addElement(paramTile);
  }

  protected final Tile findTile(int paramInt1, int paramInt2)
  {
    return findTileByRank(this.handTiles, paramInt1, paramInt2);
  }

  protected static Tile findTileByRank(TileList paramVector, int paramInt1, int paramInt2)
  {
    // Ranks outside 1 to 9 give null, so chowCandidates can probe two ranks past a 1 or 9 without
    // bounds checks.
    if ((paramInt2 < 1) || (paramInt2 > 9)) {
      return null;
    }
    for (int i = 0; i < paramVector.size(); i++) {
      Tile localTile = (Tile)paramVector.elementAt(i);
      if ((localTile.suit == paramInt1) && (localTile.rank == paramInt2)) {
        return localTile;
      }
    }
    return null;
  }

  /**
   * Slot 0 is the chow where the tile is highest, slot 1 where it sits in the middle, and slot 2
   * where it is lowest. A slot stays null when tiles are missing. All slots are null for honors or
   * a null tile, and playedCard is set even then.
   */
  protected final Tile[][] chowCandidates(Tile paramTile)
  {
    Tile[][] arrayOfTile = new Tile[3][];
    this.playedCard = paramTile;
    if (paramTile == null) {
      return arrayOfTile;
    }
    if (paramTile.suit > 3) {
      return arrayOfTile;
    }
    int i = paramTile.suit;
    int j = paramTile.rank;

    TileList localVector = filterBySuit(this.handTiles, paramTile);

    Tile localTile1 = findTileByRank(localVector, i, j - 2);
    Tile localTile2 = findTileByRank(localVector, i, j - 1);
    Tile localTile3 = findTileByRank(localVector, i, j + 1);
    Tile localTile4 = findTileByRank(localVector, i, j + 2);

    if ((localTile1 != null) && (localTile2 != null)) {
      arrayOfTile[0] = new Tile[] { paramTile, localTile1, localTile2 };
    }
    if ((localTile2 != null) && (localTile3 != null)) {
      arrayOfTile[1] = new Tile[] { paramTile, localTile2, localTile3 };
    }
    if ((localTile3 != null) && (localTile4 != null)) {
      arrayOfTile[2] = new Tile[] { paramTile, localTile3, localTile4 };
    }
    return arrayOfTile;
  }

  protected final void discard(Tile paramTile) {
    this.kongDeclared = true;
    this.changeCount += 1;

    this.handTiles.removeElement(paramTile);
  }

  protected final boolean matchesDiscard(Tile paramTile)
  {
    for (int i = 0; i < this.discardTiles.size(); i++) {
      if (paramTile.sameTile((Tile)this.discardTiles.elementAt(i))) {
        return true;
      }
    }
    return false;
  }

  /**
   * Each meld or kong is stored as a single tile, so it adds 3 to match hand tiles, which are
   * counted one each.
   */
  private static int windPungPoints(TileList paramVector)
  {
    int i = 0;
    for (int j = 0; j < paramVector.size(); j++) {
      Tile localTile = (Tile)paramVector.elementAt(j);
      if ((localTile.suit == 4) && (localTile.rank < 5)) {
        i += 3;
      }
    }
    return i;
  }

  private static int dragonPungPoints(TileList paramVector)
  {
    int i = 0;
    for (int j = 0; j < paramVector.size(); j++) {
      Tile localTile = (Tile)paramVector.elementAt(j);
      if ((localTile.suit == 4) && (localTile.rank >= 5)) {
        i += 3;
      }
    }
    return i;
  }

  /**
   * The claimed tile also goes to discardTiles, which matchesDiscard searches.
   */
  protected void onPlayed(Tile paramTile, TileList paramVectorArray)
  {
    this.meldTiles.addElement(paramTile);
    this.discardTiles.addElement(paramTile);
    removeFromHand(paramVectorArray);
  }

  /**
   * The chow is kept by the lowest-ordered of the claimed tile and the list's first two tiles, so
   * the list must hold at least two.
   */
  protected void onMeldAdded(Tile paramTile, TileList paramVectorArray)
  {
    Tile localTile1 = (Tile)paramVectorArray.firstElement();
    Tile localTile2 = (Tile)paramVectorArray.elementAt(1);
    // the lowest-ordered tile of the chow is recorded
    Tile localTile3 = paramTile;
    if (localTile1.sortKey < localTile3.sortKey) {
      localTile3 = localTile1;
    }
    if (localTile2.sortKey < localTile3.sortKey) {
      localTile3 = localTile2;
    }
    this.extraTiles.addElement(localTile3);
    removeFromHand(paramVectorArray);
  }

  protected static TileList[] splitBySuit(TileList paramVectorArray)
  {
    // Tile.faceType must be 1 to 10. Slots 0 to 2 hold the suits and slots 3 to 9 the honor groups.
    TileList[] arrayOfVector = new TileList[10];
    for (int i = 0; i < 10; i++)
    {
      arrayOfVector[i] = new TileList();
    }
    for (int j = 0; j < paramVectorArray.size(); j++) {
      Tile localTile = (Tile)paramVectorArray.elementAt(j);
      arrayOfVector[localTile.faceType - 1].addElement(localTile);
    }
    return arrayOfVector;
  }

  /**
   * Drops the first two tiles of the given rank and keeps the rest in order, e.g. 2,2,2,5 with
   * rank 2 gives 2,5. Only rank is compared, so the input should be a single group.
   */
  private static TileList removeUpToTwo(TileList paramVectorArray, int paramInt)
  {
    TileList localVector = new TileList();
    int i = 0;
    for (int j = 0; j < paramVectorArray.size(); j++) {
      Tile localTile = (Tile)paramVectorArray.elementAt(j);
      if ((i >= 2) || (localTile.rank != paramInt)) {
        localVector.addElement(localTile);
      }
      else
        i++;
    }
    return localVector;
  }

  protected void onMeldRemoved(Tile paramTile, TileList paramVectorArray)
  {
    this.kongDeclared = true;
    this.meldTiles.addElement(paramTile);
    this.changeCount += 1;

    removeFromHand(paramVectorArray);
  }

  /**
   * The kong is kept by its first tile in quadTiles, which counts as concealed and does not end
   * concealment.
   */
  protected void onKongAdded(TileList paramVectorArray)
  {
    this.kongDeclared = true;
    this.changeCount += 1;

    this.quadTiles.addElement(paramVectorArray.firstElement());
    removeFromHand(paramVectorArray);
  }

  private void removeFromHand(TileList paramVectorArray)
  {
    this.handTiles.removeTiles(paramVectorArray);
  }

  public static Hashtable makeScoreEntry(String paramString, int paramInt)
  {
    Hashtable localHashtable = new Hashtable();

    localHashtable.put("name", paramString);
    localHashtable.put("score", new Integer(paramInt));
    return localHashtable;
  }

  public final TileList computeScores(int paramInt1, int paramInt2, int paramInt3, boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3, boolean paramBoolean4)
  {
    this.tempTiles.removeAllElements();
    this.chainTiles.removeAllElements();
    this.tripleTiles.removeAllElements();
    this.bestFanList.removeAllElements();
    this.fanList = new TileList();
    // fanCodes is static, so it is shared by every scorer and reset on each call.
    fanCodes = null;
    fanCodes = new TileList();

    // The last tile is added only when paramBoolean2 is false. Sorting must follow, since the pair
    // and set searches depend on ascending order.
    if (!paramBoolean2) {
      GameSeat.insertSorted(this.handTiles, this.playedCard);
    }

    GameSeat.sortHand(this.handTiles);

    if (paramBoolean1)
    {
      addFan(0);

      if (paramInt3 > 0) {
        // The streak entry scores twice paramInt3, e.g. 3 gives 6 points, and code "10" is added
        // from 3 upward.
        this.fanList.addElement(makeScoreEntry("连庄" + paramInt3, paramInt3 << 1));
        if (paramInt3 >= 3)
          fanCodes.addElement("10");
      }
    }
    // Only meldTiles and extraTiles end concealment; kongs in quadTiles do not.
    if ((this.meldTiles.size() + this.extraTiles.size() == 0) && (paramBoolean2)) {
      addFan(2);
    }
    else if ((this.meldTiles.size() + this.extraTiles.size() == 0) && (!paramBoolean2)) {
      addFan(3);
    }
    else if (paramBoolean2) {
      addFan(4);
      fanCodes.addElement("7");
    }

    TileList localVector1 = this.handTiles.copy().appendAll(this.meldTiles).appendAll(this.extraTiles).appendAll(this.quadTiles);

    this.suitPresent = suitFlags(localVector1);

    if ((!this.suitPresent[3]) && (isSimpleHand(localVector1, this.extraTiles))) {
      addFan(5);
    }
    if (this.kongDeclared) addFan(6);
    if (paramBoolean4) addFan(7);
    if (this.handTiles.size() == 2) addFan(8);
    // Only the three suits are counted. One suit with honors gives fan 9, one without gives fan
    // 10, and none at all gives fan 11.
    if (countSuitsPresent() == 1)
    {
      if (this.suitPresent[3]) {
        addFan(9);
        fanCodes.addElement("2");
      }
      else {
        addFan(10);
        fanCodes.addElement("8");
      }
    }
    if (countSuitsPresent() == 0) {
      addFan(11);
    }
    if (paramBoolean3) addFan(12);
    if (!this.turnOver) addFan(13);
    // specialType is set by checkWinPattern. These hands return here and skip every set-based fan
    // below.
    if (this.specialType == 1) {
      addFan(38);
      fanCodes.addElement("4");
      return this.fanList;
    }
    if (this.specialType == 2) {
      addFan(39);
      fanCodes.addElement("0");
      return this.fanList;
    }

    TileList[] arrayOfVector1 = splitBySuit(this.handTiles);

    // In checkWinHands an honor group passes only as the pair, since an honor pung cannot be taken
    // as a chow.
    if ((this.meldTiles.size() == 0) && (this.quadTiles.size() == 0) && (checkWinHands(arrayOfVector1))) {
      addFan(40);
      fanCodes.addElement("9");
    }
    // Each honor group holds one tile kind, so size 2 is the pair and any other non-empty size is
    // a pung, kept by one tile in tempTiles. i stays 0 when the pair lies in a suit.
    int i = 0; for (int j = 3; j < 10; j++)
    {
      if (arrayOfVector1[j].size() == 2) {
        i = j;
        this.winningTile = ((Tile)arrayOfVector1[j].firstElement());
      }
      else if (arrayOfVector1[j].size() > 0) {
        this.tempTiles.addElement(arrayOfVector1[j].firstElement());
      }
    }
    TileList localVector2 = this.meldTiles.copy().appendAll(this.quadTiles).appendAll(this.tempTiles);

    int k = countWindPungs(this.handTiles, this.meldTiles, this.quadTiles);

    // A stored meld counts three and each hand tile counts one. So 12 means four wind pungs and 11
    // means three pungs plus a wind pair (3 + 3 + 3 + 2).
    if (k == 11) addFan(14);
    else if (k == 12) {
      addFan(15);
      fanCodes.addElement("1");
    }
    else {
      String[] arrayOfString = { "东", "南", "西", "北" };
      boolean bool1 = hasHonorTile(localVector2, 4, paramInt1);
      boolean bool2 = hasHonorTile(localVector2, 4, paramInt2);

      String str;
      // paramInt1 and paramInt2 must be 1 to 4 to index the wind names. Equal values give one
      // 2-point entry, e.g. 1 gives "东风东".
      if (bool1) {
        str = arrayOfString[(paramInt1 - 1)];
        if (paramInt1 == paramInt2)
        {
          str = str + "风" + str;
          this.fanList.addElement(makeScoreEntry(str, 2));
        } else {
          this.fanList.addElement(makeScoreEntry(str + "风", 1));
          if (bool2) {
            str = arrayOfString[(paramInt2 - 1)] + "风";
            this.fanList.addElement(makeScoreEntry(str, 1));
          }
        }
      } else if (bool2) {
        str = arrayOfString[(paramInt2 - 1)] + "风";
        this.fanList.addElement(makeScoreEntry(str, 1));
      }

    }

    int j = countDragonPungs(this.handTiles, this.meldTiles, this.quadTiles);

    // The count works as for the winds: 9 is three dragon pungs and 8 is two pungs plus a dragon
    // pair.
    if (j == 8) {
      addFan(17);
    }
    else if (j == 9) {
      addFan(18);
      fanCodes.addElement("6");
    } else {
      if (hasHonorTile(localVector2, 4, 5)) addFan(19);
      if (hasHonorTile(localVector2, 4, 6)) addFan(20);
      if (hasHonorTile(localVector2, 4, 7)) addFan(21);
    }
    // With an honor pair, the suits hold only sets and are split directly.
    if (i != 0) {
      scoreCombination(arrayOfVector1[0], arrayOfVector1[1], arrayOfVector1[2]);
    }
    else {
      // the pair lies in a suit: try every rank as the pair
      for (int m = 0; m < 3; m++)
        if (arrayOfVector1[m].size() % 3 == 2) {
          TileList arrayOfTile = arrayOfVector1[m];
          for (int n = 1; n <= 9; n++) {
            arrayOfVector1[m] = removeUpToTwo(arrayOfVector1[m], n);
            // The list starts with a remainder of two, so a multiple of three is left only when
            // exactly two tiles of rank n were removed, e.g. 8 tiles down to 6.
            if (arrayOfVector1[m].size() % 3 == 0) {
              this.winningTile = findTileByRank(arrayOfTile, m + 1, n);
              scoreCombination(arrayOfVector1[0], arrayOfVector1[1], arrayOfVector1[2]);
            }
            this.tripleTiles.removeAllElements();
            this.chainTiles.removeAllElements();
            // The suit list, chainTiles and tripleTiles are restored after each try, so the next
            // rank starts from the same hand.
            arrayOfVector1[m] = arrayOfTile;
          }
          break;
        }
    }
    // The best split's fans follow the common ones; if no split completes, none are added.
    this.fanList.appendAll(this.bestFanList);
    return this.fanList;
  }

  /**
   * Every entry needs an Integer under "score", as makeScoreEntry builds it.
   */
  public static int totalScore(TileList paramVector)
  {
    int i = 0;
    for (int j = 0; j < paramVector.size(); j++) {
      i += ((Integer)((Hashtable)paramVector.elementAt(j)).get("score")).intValue();
    }
    return i;
  }

  private void addFan(int paramInt) {
    this.fanList.addElement(makeScoreEntry(this.fanNames[paramInt], this.fanPoints[paramInt]));
  }

  // Splits the suited tiles into pungs and chows; for every complete split the fans are scored and the best list is kept
  private boolean scoreCombination(TileList paramVectorArray1, TileList paramVectorArray2, TileList paramVectorArray3) {
    // All suited tiles are used. This split's fans are built in a fresh list and the shared
    // fanList is restored afterward, so fans from different splits never mix.
    if (paramVectorArray1.size() + paramVectorArray2.size() + paramVectorArray3.size() == 0) {
      TileList localVector3 = this.fanList;

      this.fanList = new TileList();

      TileList localVector4 = this.meldTiles.copy().appendAll(this.tempTiles).appendAll(this.chainTiles).appendAll(this.quadTiles);

      // chainTiles holds the pungs taken from the hand and tripleTiles holds the chows, each kept
      // by a single tile. Chows are kept by their lowest tile, so localVector5 lists chow starts
      // and localVector4 lists pungs and kongs.
      TileList localVector5 = this.tripleTiles.copy().appendAll(this.extraTiles);
      int[] arrayOfInt1 = countTilesPerIndex(localVector4);
      int[] arrayOfInt2 = countTilesPerIndex(localVector5);
      int i3;
      int j = 0;
      for (i3 = 0; i3 < 27; i3++) {
        // An index where two or more chows start is a repeated chow. One such index gives fan 25
        // and two give fan 26.
        if (arrayOfInt2[i3] >= 2) {
          j++;
        }
      }
      if (j == 1) addFan(25);
      else if (j == 2) addFan(26);
      int k;
      if ((this.winningTile.isWind()) || (this.winningTile.isTerminal())) {
        k = 1;
        for (i3 = 0; i3 < localVector5.size(); i3++) {
          Tile localTile4 = (Tile)localVector5.elementAt(i3);
          // A chow kept by its lowest tile holds a 1 or 9 only when it starts at rank 1 or 7.
          if ((localTile4.rank != 1) && (localTile4.rank != 7)) {
            k = 0;
            break;
          }
        }
        if (k != 0) {
          for (i3 = 0; i3 < localVector4.size(); i3++) {
            Tile localTile5 = (Tile)localVector4.elementAt(i3);
            if (localTile5.isTerminal() || localTile5.isWind()) continue; k = 0; break;
          }
        }
      }
      else {
        k = 0;
      }

      if (k != 0) {
        if (localVector5.size() == 0) {
          if (this.suitPresent[3]) addFan(27);
          else addFan(28);
        }
        else if (this.suitPresent[3]) addFan(29); else {
          addFan(30);
        }
      }
      // With 9 slots per suit, slots i, i+9 and i+18 are the same rank in all three suits.
      if (hasAllSuits(arrayOfInt2)) addFan(31);
      if (hasAllSuits(arrayOfInt1)) addFan(32);
      // The loop stops at the first suit with chows starting at its slots 0, 3 and 6, e.g. 9, 12
      // and 15 for the second suit. i3 below 3 means such a suit was found.
      for (i3 = 0; (i3 < 3) && (
        (arrayOfInt2[(i3 * 9)] <= 0) || (arrayOfInt2[(i3 * 9 + 3)] <= 0) || (arrayOfInt2[(i3 * 9 + 6)] <= 0)); i3++);

      if (i3 < 3) {
        addFan(33);
        fanCodes.addElement("5");
      }
      // Honor pungs from the hand, suited pungs from this split and kongs in quadTiles are
      // counted; meldTiles are not.
      int i4 = this.tempTiles.size() + this.chainTiles.size() + this.quadTiles.size();

      // When the last tile is not the pair tile, one pung is assumed to have been completed by it
      // and the count drops by one. If the last tile's index falls inside a chow, which spans
      // three indexes upward from its lowest tile, the count is restored.
      if ((this.playedCard != null) && (this.winningTile.code != this.playedCard.code)) {
        i4--;
        for (int i5 = 0; i5 < this.tripleTiles.size(); i5++) {
          Tile localTile6 = (Tile)this.tripleTiles.elementAt(i5);
          if ((this.playedCard.code >= localTile6.code) && (this.playedCard.code < localTile6.code + 3)) {
            i4++;
            break;
          }
        }
      }
      switch (i4) {
      case 3:
        addFan(34); break;
      case 4:
        addFan(35);
        fanCodes.addElement("3"); break;
      case 5:
        addFan(36);
      }

      // No chows at all, from the hand or from extraTiles.
      if (localVector5.size() == 0) {
        addFan(37);
        fanCodes.addElement("11");
      }
      // The comparison is strictly greater, so on equal totals the first split found is kept.
      if (totalScore(this.fanList) > totalScore(this.bestFanList)) {
        this.bestFanList = this.fanList;
      }
      this.fanList = localVector3;
      return true;
    }
    // A suit whose size is not a multiple of three cannot split into sets, so this branch stops
    // before taking any tile.
    if ((paramVectorArray1.size() % 3 != 0) || (paramVectorArray2.size() % 3 != 0) || (paramVectorArray3.size() % 3 != 0)) {
      return false;
    }

    boolean bool1 = false;
    boolean bool2 = false;
    TileList localObject;
    // Only the first tile of the first non-empty suit is tried, as a pung and then as a chow
    // start. In rank order that tile must belong to one of them. Each addition is undone after the
    // call, so the second branch sees the same lists.
    if (paramVectorArray1.size() > 0) {
      localObject = takeTriplet(paramVectorArray1);
      // The input is a multiple of three and one to three tiles were removed, so a multiple of
      // three left means exactly three were taken.
      if (localObject.size() % 3 == 0) {
        this.chainTiles.addElement(paramVectorArray1.firstElement());
        bool1 = scoreCombination(localObject, paramVectorArray2, paramVectorArray3);
        this.chainTiles.removeElement(this.chainTiles.lastElement());
      }
      localObject = takeSequence(paramVectorArray1);
      if (localObject.size() % 3 == 0) {
        this.tripleTiles.addElement(paramVectorArray1.firstElement());
        bool2 = scoreCombination(localObject, paramVectorArray2, paramVectorArray3);
        this.tripleTiles.removeElementAt(this.tripleTiles.size() - 1);
      }

    }
    else if (paramVectorArray2.size() > 0) {
      localObject = takeTriplet(paramVectorArray2);
      if (localObject.size() % 3 == 0) {
        this.chainTiles.addElement(paramVectorArray2.firstElement());
        bool1 = scoreCombination(paramVectorArray1, localObject, paramVectorArray3);
        this.chainTiles.removeElement(this.chainTiles.lastElement());
      }
      localObject = takeSequence(paramVectorArray2);
      if (localObject.size() % 3 == 0) {
        this.tripleTiles.addElement(paramVectorArray2.firstElement());
        bool2 = scoreCombination(paramVectorArray1, localObject, paramVectorArray3);
        this.tripleTiles.removeElementAt(this.tripleTiles.size() - 1);
      }

    }
    else if (paramVectorArray3.size() > 0) {
      localObject = takeTriplet(paramVectorArray3);
      if (localObject.size() % 3 == 0) {
        this.chainTiles.addElement(paramVectorArray3.firstElement());
        bool1 = scoreCombination(paramVectorArray1, paramVectorArray2, localObject);
        this.chainTiles.removeElement(this.chainTiles.lastElement());
      }
      localObject = takeSequence(paramVectorArray3);
      if (localObject.size() % 3 == 0) {
        this.tripleTiles.addElement(paramVectorArray3.firstElement());
        bool2 = scoreCombination(paramVectorArray1, paramVectorArray2, localObject);
        this.tripleTiles.removeElementAt(this.tripleTiles.size() - 1);
      }
    }

    return bool1 || bool2;
  }

  private boolean checkWinHands(TileList[] paramArrayOfVector)
  {
    for (int i = 0; i < 10; i++) {
      if (paramArrayOfVector[i].size() % 3 == 2) {
        TileList localVector = new TileList();
        // Only the first rank whose removal leaves a multiple of three is used as the pair.
        for (int j = 1; (j <= 9) && ((localVector = removeUpToTwo(paramArrayOfVector[i], j)).size() % 3 != 0); j++) {}
        if (!canFormSets(localVector)) {
          return false;
        }
      }
      else if (!canFormSets(paramArrayOfVector[i])) {
        return false;
      }
    }
    return true;
  }

  /**
   * Removes a tile and one twin at a time, so a tile without a twin leaves an odd count, e.g. 1,2
   * fails while 1,1,1,1 passes as two pairs.
   */
  private boolean canFormPairChain(TileList paramVectorArray) {
    if (paramVectorArray.size() != 0) {
      TileList localVector2 = paramVectorArray.copy();
      Tile localTile = (Tile)localVector2.firstElement();
      localVector2.removeElementAt(0);
      if ((localVector2.size() > 0) && (((Tile)localVector2.firstElement()).sameTile(localTile))) {
        localVector2.removeElementAt(0);
      }
      TileList localVector3 = localVector2;
      return (localVector3.size() % 2 == 0) && (canFormPairChain(localVector3));
    }
    return true;
  }

  private boolean canFormSets(TileList paramVectorArray) {
    if (paramVectorArray.size() != 0) {
      boolean bool = false;
      TileList localVector = takeSequence(paramVectorArray);
      if (localVector.size() % 3 == 0) {
        bool = canFormSets(localVector);
      }
      return bool;
    }
    return true;
  }

  /**
   * In sorted order the first tile is either a pung or a chow start, so trying both covers every
   * split.
   */
  private boolean canWinRecursive(TileList paramVectorArray) {
    if (paramVectorArray.size() != 0) {
      boolean bool = false;
      TileList localVector = takeTriplet(paramVectorArray);
      if (localVector.size() % 3 == 0) {
        bool = canWinRecursive(localVector);
      }
      if ((!bool) && ((localVector = takeSequence(paramVectorArray)).size() % 3 == 0)) {
        bool = canWinRecursive(localVector);
      }
      return bool;
    }
    return true;
  }

  private static boolean[] suitFlags(TileList paramVectorArray)
  {
    boolean[] arrayOfBoolean = new boolean[4];
    for (int i = 0; i < paramVectorArray.size(); i++) {
      Tile localTile = (Tile)paramVectorArray.elementAt(i);
      // Groups above 10 set no flag.
      if (localTile.faceType <= 3) {
        arrayOfBoolean[(localTile.faceType - 1)] = true;
      }
      else if (localTile.faceType <= 10) {
        arrayOfBoolean[3] = true;
      }
    }
    return arrayOfBoolean;
  }

  private int countSuitsPresent()
  {
    return (this.suitPresent[0] ? 1 : 0) + (this.suitPresent[1] ? 1 : 0) + (this.suitPresent[2] ? 1 : 0);
  }

  private static boolean isSimpleHand(TileList paramVectorArray1, TileList paramVectorArray2)
  {
    for (int i = 0; i < paramVectorArray1.size(); i++) {
      Tile localTile1 = (Tile)paramVectorArray1.elementAt(i);
      if (localTile1.isTerminal()) {
        return false;
      }
    }
    for (int j = 0; j < paramVectorArray2.size(); j++) {
      Tile localTile2 = (Tile)paramVectorArray2.elementAt(j);
      // Chows are kept by their lowest tile, so one starting at 7 holds a 9 that the terminal
      // check on the full list cannot see.
      if (localTile2.rank == 7) {
        return false;
      }
    }
    return true;
  }

  private static boolean hasHonorTile(TileList paramVectorArray, int paramInt1, int paramInt2) {
    for (int i = 0; i < paramVectorArray.size(); i++) {
      Tile localTile = (Tile)paramVectorArray.elementAt(i);
      if ((localTile.suit == 4) && (localTile.rank == paramInt2)) {
        return true;
      }
    }
    return false;
  }

  protected static TileList filterBySuit(TileList paramVectorArray, Tile paramTile)
  {
    TileList localVector = new TileList();
    for (int i = 0; i < paramVectorArray.size(); i++) {
      Tile localTile = (Tile)paramVectorArray.elementAt(i);
      if (paramTile.faceType == localTile.faceType) {
        localVector.addElement(localTile);
      }
    }
    return localVector;
  }

  private int countWindPungs(TileList paramVectorArray1, TileList paramVectorArray2, TileList paramVectorArray3)
  {
    int i = windPungPoints(paramVectorArray2) + windPungPoints(paramVectorArray3);

    for (int j = 0; j < paramVectorArray1.size(); j++) {
      Tile localTile = (Tile)paramVectorArray1.elementAt(j);
      if ((localTile.suit == 4) && (localTile.rank < 5)) {
        i++;
      }
    }
    return i;
  }

  private int countDragonPungs(TileList paramVectorArray1, TileList paramVectorArray2, TileList paramVectorArray3)
  {
    int i = dragonPungPoints(paramVectorArray2) + dragonPungPoints(paramVectorArray3);

    for (int j = 0; j < paramVectorArray1.size(); j++) {
      Tile localTile = (Tile)paramVectorArray1.elementAt(j);
      if ((localTile.suit == 4) && (localTile.rank >= 5)) {
        i++;
      }
    }
    return i;
  }

  private static int[] countTilesPerIndex(TileList paramVectorArray)
  {
    int[] arrayOfInt = new int[27];
    for (int i = 0; i < paramVectorArray.size(); i++) {
      Tile localTile = (Tile)paramVectorArray.elementAt(i);
      if (localTile.suit > 3) continue; arrayOfInt[localTile.code] += 1;
    }

    return arrayOfInt;
  }

  private static boolean hasAllSuits(int[] paramArrayOfInt) {
    for (int i = 0; i < 9; i++) {
      if ((paramArrayOfInt[i] > 0) && (paramArrayOfInt[(i + 9)] > 0) && (paramArrayOfInt[(i + 18)] > 0)) {
        return true;
      }
    }
    return false;
  }

  protected final boolean checkWinPattern(TileList paramVectorArray)
  {
    TileList[] arrayOfVector = splitBySuit(paramVectorArray);
    this.specialType = 0;

    if (paramVectorArray.size() > 13) {
      // seven pairs
      int k2 = 1;
      // Every group must be even, and each suit must split into equal pairs.
      for (int k1 = 0; k1 < 10; k1++) {
        if (arrayOfVector[k1].size() % 2 == 0)
          continue; k2 = 0; break;
      }

      if (k2 != 0)
      {
        k2 = 1;
        for (int k1 = 0; k1 < 3; k1++) {
          if (canFormPairChain(arrayOfVector[k1])) continue; k2 = 0; break;
        }

        if (k2 != 0) {
          this.specialType = 1;
          return true;
        }
      }

      // thirteen orphans: exactly one group holds the extra tile
      k2 = 1;
      // Each suit needs two tiles and each honor group one, 13 in all, with exactly one group
      // holding one extra.
      int k1 = -1;
      for (int k = 0; k < 10; k++) {
        int i1 = k < 3 ? 2 : 1;
        if (k1 > -1)
        {
          if (arrayOfVector[k].size() != i1) {
            k2 = 0;
            break;
          }
        } else if (arrayOfVector[k].size() == i1 + 1) {
          k1 = k;
        }
        else if (arrayOfVector[k].size() != i1) {
          k2 = 0;
          break;
        }
      }

      if (k2 != 0)
      {
        boolean bool = true;
        for (int k = 0; k < 10; k++) {
          if (k1 == k) {
            if (k < 3) {
              int r0 = ((Tile)arrayOfVector[k].elementAt(0)).rank;
              int r1 = ((Tile)arrayOfVector[k].elementAt(1)).rank;
              int r2 = ((Tile)arrayOfVector[k].elementAt(2)).rank;
              // In sorted order, the suit holding the extra must read 1,1,9 or 1,9,9.
              if ((r0 != 1) || ((r1 != 1) && (r1 != 9)) || (r2 != 9)) {
                bool = false;
                break;
              }
            }
            else if (arrayOfVector[k].size() != 2) {
              bool = false;
              break;
            }
          } else if (k < 3) {
            if ((((Tile)arrayOfVector[k].elementAt(0)).rank != 1) || (((Tile)arrayOfVector[k].elementAt(1)).rank != 9)) {
              bool = false;
              break;
            }
          }
          else if (arrayOfVector[k].size() != 1) {
            bool = false;
            break;
          }
        }

        if (bool) {
          this.specialType = 2;
          return bool;
        }
      }
    }

    int j = 0;
    // Every group must be a multiple of three, except exactly one with remainder two, which is the
    // pair.
    for (int k1 = 0; k1 < 10; k1++) {
      int i2 = arrayOfVector[k1].size() % 3;
      if (i2 == 2) {
        if (++j > 1) {
          return false;
        }
      }
      else if (i2 != 0) {
        return false;
      }
    }

    if (j == 0) return false;

    // Only suits are searched, since an honor group's size already makes it a pung or the pair.
    for (int k1 = 0; k1 < 3; k1++) {
      TileList localVector = arrayOfVector[k1];
      boolean bool = false;
      if (localVector.size() % 3 == 2) {
        for (int m = 1; m <= 9; m++) {
          TileList localVector2 = removeUpToTwo(localVector, m);
          if ((localVector2.size() % 3 == 0) && (canWinRecursive(localVector2))) {
            bool = true;
            break;
          }
        }
      }
      else
      {
        bool = canWinRecursive(localVector);
      }
      if (!bool) {
        return false;
      }
    }

    return true;
  }
}

/*
 * Tracks one player's tiles, claimed melds and kongs, tests whether a hand wins, and scores it as
 * a list of name and point entries. The play callbacks (drawTile, chowCandidates, onPlayed,
 * onMeldAdded, onKongClaimed, onKongAdded, onPungExtended) move tiles out of handTiles into meld
 * lists that keep one tile per meld. checkWinPattern tests a sorted hand for seven pairs, thirteen
 * orphans, or sets plus a pair, and records which special form matched in specialType.
 * computeScores then reads that flag and the meld lists and adds the hand-wide fans. It then lets
 * scoreCombination try every split of the suited tiles into pungs and chows, keeping the
 * highest-scoring fan list.
 */
package com.solmevo.client;

import java.util.Hashtable;

public class MahjongScorer
{
  /**
   * Fans built by the current computeScores call; scoreCombination swaps in a fresh list for each
   * complete split and restores this one afterwards.
   */
  private TileList fanList;
  /**
   * Claimed pungs and kongs, one tile per meld; together with chowMelds it decides whether the
   * hand still counts as concealed.
   */
  private TileList pungMelds;
  /**
   * Claimed chows, each kept by its lowest tile, so the run is that tile and the next two ranks.
   */
  private TileList chowMelds;
  public int currentSeat;
  public TileList handTiles;
  private int kongCount;
  /**
   * The pair of the hand being scored; computeScores sets it before every scoreCombination call,
   * which dereferences it.
   */
  private Tile pairTile;
  /**
   * Slots 0 to 2 flag the three suits and slot 3 any honor; computeScores fills it from the whole
   * hand, and countSuitsPresent and scoreCombination read it.
   */
  private boolean[] suitPresent;
  /**
   * Honor pungs found loose in handTiles, one tile each, rebuilt on every computeScores call.
   */
  private TileList honorPungs;
  /**
   * Stack of pungs taken from the suited hand tiles on the current scoreCombination path, one tile
   * each; every push is popped after the recursive call.
   */
  private TileList handPungs;
  /**
   * Stack of chows on the current scoreCombination path, each kept by its first (lowest) tile,
   * pushed and popped like handPungs.
   */
  private TileList handChows;
  /**
   * Highest-total fan list among all complete splits, appended to fanList at the end of
   * computeScores.
   */
  private TileList bestFanList;
  protected TileList bonusTiles;
  /**
   * Last tile passed to chowCandidates; computeScores adds it to the hand when the win is not
   * self-drawn, and scoreCombination uses it to discount a concealed pung.
   */
  protected Tile playedTile;
  protected int mySeat;
  protected boolean turnOver;
  protected boolean checked;
  protected TileList discardTiles;
  /**
   * One tile per kong declared from the hand; it counts as a pung in scoring and as concealed.
   */
  private TileList concealedKongs;
  protected boolean kongDeclared;
  protected TileList bestPick;
  /**
   * Static, so one list serves the whole class; computeScores replaces it on each call and the
   * scoring steps append numeric code strings to it.
   */
  static TileList fanCodes;
  /**
   * 0 for a standard hand, 1 for seven pairs, 2 for thirteen orphans; checkWinPattern sets it and
   * computeScores reads it to return early with the matching fan.
   */
  private int specialType = 0;
  /**
   * fanPoints[i] is the score of fanNames[i]; both arrays hold 41 entries and addFan indexes them
   * by the same code, so a new fan must be added to both at the same position.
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
    this.bonusTiles = new TileList();
    this.pungMelds = new TileList();
    this.discardTiles = new TileList();
    this.chowMelds = new TileList();
    this.concealedKongs = new TileList();
    this.suitPresent = new boolean[4];
    this.honorPungs = new TileList();
    this.handPungs = new TileList();
    this.handChows = new TileList();
    this.bestFanList = new TileList();
  }

  // Removes the first tile and up to two following tiles equal to it
  protected static TileList takeTriplet(TileList tiles)
  {
    // Callers pass a list whose size is a multiple of three, so the result is a multiple of three
    // only when three equal tiles were removed; that is how a pung is detected. Example:
    // 4,4,4,6,7,8 gives 6,7,8, while 4,4,6 gives 6, size one. The list must not be empty.
    TileList rest = tiles.copy();
    Tile first = (Tile)rest.firstElement();
    rest.removeElementAt(0);
    if ((rest.size() > 0) && (((Tile)rest.firstElement()).sameTile(first)))
    {
      rest.removeElementAt(0);
      if ((rest.size() > 0) && (((Tile)rest.firstElement()).sameTile(first))) {
        rest.removeElementAt(0);
      }
    }

    return rest;
  }

  // Removes the first tile and up to two tiles continuing its run
  protected static TileList takeSequence(TileList tiles)
  {
    TileList rest = tiles.copy();
    // Scans the ascending input for the next two ranks in turn and returns early once a rank jumps
    // past the one wanted; suit is not checked, so callers pass one group. Example: 2,3,3,4,5,6
    // removes the 2, one 3 and the 4, leaving 3,5,6.
    int nextRank = ((Tile)tiles.firstElement()).rank + 1;
    rest.removeElementAt(0);

    int taken = 0;
    for (int j = 0; (j < tiles.size()) && (taken < 2); j++) {
      Tile tile = (Tile)tiles.elementAt(j);
      if (tile.rank == nextRank) {
        nextRank++;
        taken++;
        rest.removeElement(tile);
      }
      else if (tile.rank > nextRank) {
        return rest;
      }
    }
    return rest;
  }

  protected final void drawTile(Tile tile)
  {
    // Flowers go to bonusTiles and never enter handTiles.
    if (tile.isFlower()) { this.bonusTiles.addElement(tile);
    }
    else this.handTiles.addElement(tile);
  }

  protected final Tile findTile(int suit, int rank)
  {
    return findTileByRank(this.handTiles, suit, rank);
  }

  protected static Tile findTileByRank(TileList tiles, int suit, int rank)
  {
    // Ranks outside 1 to 9 return null at once, which lets chowCandidates ask for rank - 2 or rank
    // + 2 at the ends of a suit; otherwise the first match in list order is returned.
    if ((rank < 1) || (rank > 9)) {
      return null;
    }
    for (int i = 0; i < tiles.size(); i++) {
      Tile tile = (Tile)tiles.elementAt(i);
      if ((tile.suit == suit) && (tile.rank == rank)) {
        return tile;
      }
    }
    return null;
  }

  /**
   * Slot 0 is the chow where the tile is highest, slot 1 where it sits in the middle, and slot 2
   * where it is lowest. A slot stays null when tiles are missing. All slots are null for honors or
   * a null tile, and playedTile is set even then.
   */
  protected final Tile[][] chowCandidates(Tile tile)
  {
    // Each non-null candidate starts with the tile itself, then the two hand tiles, lower first.
    // Example: tile 5 with 3, 4 and 6 in hand gives slot 0 = 5,3,4 and slot 1 = 5,4,6, and leaves
    // slot 2 null because no 7 is held.
    Tile[][] chows = new Tile[3][];
    this.playedTile = tile;
    if (tile == null) {
      return chows;
    }
    if (tile.suit > 3) {
      return chows;
    }
    int suit = tile.suit;
    int rank = tile.rank;

    // Only hand tiles of the same faceType are searched, so a matching rank in another suit is
    // never offered.
    TileList sameSuit = filterBySuit(this.handTiles, tile);

    Tile twoBelow = findTileByRank(sameSuit, suit, rank - 2);
    Tile oneBelow = findTileByRank(sameSuit, suit, rank - 1);
    Tile oneAbove = findTileByRank(sameSuit, suit, rank + 1);
    Tile twoAbove = findTileByRank(sameSuit, suit, rank + 2);

    if ((twoBelow != null) && (oneBelow != null)) {
      chows[0] = new Tile[] { tile, twoBelow, oneBelow };
    }
    if ((oneBelow != null) && (oneAbove != null)) {
      chows[1] = new Tile[] { tile, oneBelow, oneAbove };
    }
    if ((oneAbove != null) && (twoAbove != null)) {
      chows[2] = new Tile[] { tile, oneAbove, twoAbove };
    }
    return chows;
  }

  /**
   * Only the one added tile leaves handTiles; pungMelds is not touched.
   */
  protected final void onPungExtended(Tile tile) {
    this.kongDeclared = true;
    this.kongCount += 1;

    this.handTiles.removeElement(tile);
  }

  /**
   * Compares by sameTile against each tile recorded by onPlayed.
   */
  protected final boolean matchesDiscard(Tile tile)
  {
    for (int i = 0; i < this.discardTiles.size(); i++) {
      if (tile.sameTile((Tile)this.discardTiles.elementAt(i))) {
        return true;
      }
    }
    return false;
  }

  /**
   * Meld lists keep one tile per meld, so each wind tile found (suit 4, rank below 5) adds 3, the
   * size of the pung it stands for.
   */
  private static int windPungPoints(TileList melds)
  {
    int points = 0;
    for (int j = 0; j < melds.size(); j++) {
      Tile tile = (Tile)melds.elementAt(j);
      if ((tile.suit == 4) && (tile.rank < 5)) {
        points += 3;
      }
    }
    return points;
  }

  private static int dragonPungPoints(TileList melds)
  {
    int points = 0;
    for (int j = 0; j < melds.size(); j++) {
      Tile tile = (Tile)melds.elementAt(j);
      if ((tile.suit == 4) && (tile.rank >= 5)) {
        points += 3;
      }
    }
    return points;
  }

  /**
   * Records the tile both as a claimed pung in pungMelds, which ends concealment, and in
   * discardTiles; only the fromHand tiles are removed from handTiles.
   */
  protected void onPlayed(Tile tile, TileList fromHand)
  {
    this.pungMelds.addElement(tile);
    this.discardTiles.addElement(tile);
    removeFromHand(fromHand);
  }

  protected void onMeldAdded(Tile tile, TileList fromHand)
  {
    // fromHand must hold at least two tiles; its first two are compared with tile by sortKey.
    Tile first = (Tile)fromHand.firstElement();
    Tile second = (Tile)fromHand.elementAt(1);
    // the lowest-ordered tile of the chow is recorded
    Tile lowest = tile;
    if (first.sortKey < lowest.sortKey) {
      lowest = first;
    }
    if (second.sortKey < lowest.sortKey) {
      lowest = second;
    }
    this.chowMelds.addElement(lowest);
    removeFromHand(fromHand);
  }

  protected static TileList[] splitBySuit(TileList tiles)
  {
    // Tile.faceType must be 1 to 10. Slots 0 to 2 hold the suits and slots 3 to 9 the honor groups.
    TileList[] groups = new TileList[10];
    for (int i = 0; i < 10; i++)
    {
      groups[i] = new TileList();
    }
    // Tiles keep their input order within each group, so a sorted hand yields sorted groups, which
    // takeTriplet and takeSequence rely on.
    for (int j = 0; j < tiles.size(); j++) {
      Tile tile = (Tile)tiles.elementAt(j);
      groups[tile.faceType - 1].addElement(tile);
    }
    return groups;
  }

  /**
   * Compares rank only, so callers pass a single group; all other tiles keep their order. Example:
   * ranks 2,5,5,5,7 with rank 5 give 2,5,7, and a rank held once loses just that tile.
   */
  private static TileList removeUpToTwo(TileList tiles, int rank)
  {
    TileList rest = new TileList();
    int removed = 0;
    for (int j = 0; j < tiles.size(); j++) {
      Tile tile = (Tile)tiles.elementAt(j);
      if ((removed >= 2) || (tile.rank != rank)) {
        rest.addElement(tile);
      }
      else
        removed++;
    }
    return rest;
  }

  /**
   * Unlike onKongAdded, this kong goes into pungMelds, so it ends concealment and is not counted
   * as a concealed pung.
   */
  protected void onKongClaimed(Tile tile, TileList fromHand)
  {
    this.kongDeclared = true;
    this.pungMelds.addElement(tile);
    this.kongCount += 1;

    removeFromHand(fromHand);
  }

  /**
   * The kong is kept by its first tile in concealedKongs, which counts as concealed and does not end
   * concealment.
   */
  protected void onKongAdded(TileList kong)
  {
    this.kongDeclared = true;
    this.kongCount += 1;

    this.concealedKongs.addElement(kong.firstElement());
    removeFromHand(kong);
  }

  private void removeFromHand(TileList tiles)
  {
    this.handTiles.removeTiles(tiles);
  }

  /**
   * Every fan entry has this shape; totalScore reads the "score" key back as an Integer.
   */
  public static Hashtable makeScoreEntry(String name, int score)
  {
    Hashtable entry = new Hashtable();

    entry.put("name", name);
    entry.put("score", new Integer(score));
    return entry;
  }

  /**
   * specialType comes from checkWinPattern, so that call must precede this one for the same hand.
   * handTiles is changed here: the played tile is inserted when the win is not self-drawn, and the
   * hand is re-sorted. fanCodes holds the codes afterwards.
   */
  public final TileList computeScores(int prevailingWind, int seatWind, int streak, boolean isDealer, boolean selfDrawn, boolean beforeFirstDiscard, boolean wallEmpty)
  {
    // These lists are instance state, so they are emptied first; otherwise sets from an earlier
    // call would be counted again.
    this.honorPungs.removeAllElements();
    this.handPungs.removeAllElements();
    this.handChows.removeAllElements();
    this.bestFanList.removeAllElements();
    this.fanList = new TileList();
    fanCodes = null;
    fanCodes = new TileList();

    // The last tile is added only when selfDrawn is false. Sorting must follow, since the pair
    // and set searches depend on ascending order.
    if (!selfDrawn) {
      GameSeat.insertSorted(this.handTiles, this.playedTile);
    }

    GameSeat.sortHand(this.handTiles);

    if (isDealer)
    {
      addFan(0);

      if (streak > 0) {
        // The streak entry scores twice the streak, e.g. 3 gives 6 points, and code "10" is added
        // from 3 upward.
        this.fanList.addElement(makeScoreEntry("连庄" + streak, streak << 1));
        if (streak >= 3)
          fanCodes.addElement("10");
      }
    }
    // Only pungMelds and chowMelds end concealment; kongs in concealedKongs do not.
    if ((this.pungMelds.size() + this.chowMelds.size() == 0) && (selfDrawn)) {
      addFan(2);
    }
    else if ((this.pungMelds.size() + this.chowMelds.size() == 0) && (!selfDrawn)) {
      addFan(3);
    }
    else if (selfDrawn) {
      addFan(4);
      fanCodes.addElement("7");
    }

    // Claimed melds and concealedKongs add only one tile per meld, which is enough for the
    // presence tests below but not for counting tiles.
    TileList allTiles = this.handTiles.copy().appendAll(this.pungMelds).appendAll(this.chowMelds).appendAll(this.concealedKongs);

    this.suitPresent = suitFlags(allTiles);

    // A claimed chow appears in allTiles only by its lowest tile, so isSimpleHand also rejects
    // chowMelds kept by rank 7 to cover the two higher tiles not listed.
    if ((!this.suitPresent[3]) && (isSimpleHand(allTiles, this.chowMelds))) {
      addFan(5);
    }
    if (this.kongDeclared) addFan(6);
    if (wallEmpty) addFan(7);
    // Only two tiles left in hand means every set was claimed or declared as a kong and just the
    // pair remains.
    if (this.handTiles.size() == 2) addFan(8);
    // countSuitsPresent counts slots 0 to 2 only: one suit with honors gives fan 9, one suit alone
    // fan 10, and no suit at all (only honors) fan 11 below.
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
    if (beforeFirstDiscard) addFan(12);
    if (!this.turnOver) addFan(13);
    // Seven pairs and thirteen orphans return here with the fans found so far and skip the set
    // analysis, so bestFanList stays empty for them.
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

    TileList[] groups = splitBySuit(this.handTiles);

    // checkWinHands accepts chows only, so this fan needs the hand tiles to split wholly into
    // chows plus the pair, with no claimed pung or declared kong; an honor group of three cannot
    // form a chow and fails it.
    if ((this.pungMelds.size() == 0) && (this.concealedKongs.size() == 0) && (checkWinHands(groups))) {
      addFan(40);
      fanCodes.addElement("9");
    }
    // Each honor group holds one tile kind, so size 2 is the pair and any other non-empty size is
    // a pung, kept by one tile in honorPungs. pairGroup stays 0 when the pair lies in a suit.
    int pairGroup = 0; for (int j = 3; j < 10; j++)
    {
      if (groups[j].size() == 2) {
        pairGroup = j;
        this.pairTile = ((Tile)groups[j].firstElement());
      }
      else if (groups[j].size() > 0) {
        this.honorPungs.addElement(groups[j].firstElement());
      }
    }
    TileList pungs = this.pungMelds.copy().appendAll(this.concealedKongs).appendAll(this.honorPungs);

    // Meld tiles weigh 3 and loose hand tiles 1, so 11 means three wind pungs plus a wind pair (9
    // + 2) and 12 means four wind pungs.
    int windPoints = countWindPungs(this.handTiles, this.pungMelds, this.concealedKongs);

    if (windPoints == 11) addFan(14);
    else if (windPoints == 12) {
      addFan(15);
      fanCodes.addElement("1");
    }
    else {
      String[] windNames = { "东", "南", "西", "北" };
      // pungs holds the claimed, concealed-kong and in-hand honor pungs but not the pair, so a
      // wind pair earns nothing here.
      boolean prevailingWindPung = hasHonorTile(pungs, 4, prevailingWind);
      boolean seatWindPung = hasHonorTile(pungs, 4, seatWind);

      String fanName;
      // prevailingWind and seatWind must be 1 to 4 to index the wind names. Equal values give one
      // 2-point entry, e.g. 1 gives "东风东".
      if (prevailingWindPung) {
        fanName = windNames[(prevailingWind - 1)];
        if (prevailingWind == seatWind)
        {
          fanName = fanName + "风" + fanName;
          this.fanList.addElement(makeScoreEntry(fanName, 2));
        } else {
          this.fanList.addElement(makeScoreEntry(fanName + "风", 1));
          if (seatWindPung) {
            fanName = windNames[(seatWind - 1)] + "风";
            this.fanList.addElement(makeScoreEntry(fanName, 1));
          }
        }
      } else if (seatWindPung) {
        fanName = windNames[(seatWind - 1)] + "风";
        this.fanList.addElement(makeScoreEntry(fanName, 1));
      }

    }

    // Same weighting as the winds: 8 means two dragon pungs plus a dragon pair, 9 means three
    // dragon pungs; otherwise each dragon pung (suit 4, ranks 5 to 7) adds its own fan.
    int dragonPoints = countDragonPungs(this.handTiles, this.pungMelds, this.concealedKongs);

    if (dragonPoints == 8) {
      addFan(17);
    }
    else if (dragonPoints == 9) {
      addFan(18);
      fanCodes.addElement("6");
    } else {
      if (hasHonorTile(pungs, 4, 5)) addFan(19);
      if (hasHonorTile(pungs, 4, 6)) addFan(20);
      if (hasHonorTile(pungs, 4, 7)) addFan(21);
    }
    // With an honor pair the suited groups must split wholly into sets, so one search covers every
    // split; pairTile was already set in the honor loop.
    if (pairGroup != 0) {
      scoreCombination(groups[0], groups[1], groups[2]);
    }
    else {
      // the pair lies in a suit: try every rank as the pair
      for (int m = 0; m < 3; m++)
        if (groups[m].size() % 3 == 2) {
          TileList suitTiles = groups[m];
          for (int rank = 1; rank <= 9; rank++) {
            groups[m] = removeUpToTwo(groups[m], rank);
            // The list starts with a remainder of two, so a multiple of three is left only when
            // exactly two tiles of that rank were removed, e.g. 8 tiles down to 6.
            if (groups[m].size() % 3 == 0) {
              // Group m holds faceType m + 1, and m + 1 is passed as the suit, so suited tiles are
              // taken to carry suit equal to faceType.
              this.pairTile = findTileByRank(suitTiles, m + 1, rank);
              scoreCombination(groups[0], groups[1], groups[2]);
            }
            this.handChows.removeAllElements();
            this.handPungs.removeAllElements();
            // The suit list, handPungs and handChows are restored after each try, so the next
            // rank starts from the same hand.
            groups[m] = suitTiles;
          }
          break;
        }
    }
    this.fanList.appendAll(this.bestFanList);
    return this.fanList;
  }

  /**
   * Each entry must hold an Integer under "score", as made by makeScoreEntry; an empty list totals
   * 0.
   */
  public static int totalScore(TileList fans)
  {
    int total = 0;
    for (int j = 0; j < fans.size(); j++) {
      total += ((Integer)((Hashtable)fans.elementAt(j)).get("score")).intValue();
    }
    return total;
  }

  /**
   * code indexes fanNames and fanPoints together, so it must lie in 0 to 40.
   */
  private void addFan(int code) {
    this.fanList.addElement(makeScoreEntry(this.fanNames[code], this.fanPoints[code]));
  }

  // Splits the suited tiles into pungs and chows; for every complete split the fans are scored and the best list is kept
  private boolean scoreCombination(TileList suit1, TileList suit2, TileList suit3) {
    // Base case: every suited tile is now in handPungs or handChows, so the split is complete and
    // the fans that depend on it are scored into a fresh list.
    if (suit1.size() + suit2.size() + suit3.size() == 0) {
      TileList savedFans = this.fanList;

      this.fanList = new TileList();

      TileList pungs = this.pungMelds.copy().appendAll(this.honorPungs).appendAll(this.handPungs).appendAll(this.concealedKongs);

      // handPungs holds the pungs taken from the hand and handChows holds the chows, each kept
      // by a single tile. Chows are kept by their lowest tile, so chows lists chow starts
      // and pungs lists pungs and kongs.
      TileList chows = this.handChows.copy().appendAll(this.chowMelds);
      // Indexing by tile.code assumes suited codes run 0 to 26, nine per suit, as hasAllSuits and
      // the chain test below read slots i, i + 9 and i + 18.
      int[] pungCounts = countTilesPerIndex(pungs);
      int[] chowCounts = countTilesPerIndex(chows);
      int i;
      int repeatedChows = 0;
      // A slot of 2 or more counts once, so one doubled chow gives fan 25 and two different
      // doubled chows give fan 26.
      for (i = 0; i < 27; i++) {
        if (chowCounts[i] >= 2) {
          repeatedChows++;
        }
      }
      if (repeatedChows == 1) addFan(25);
      else if (repeatedChows == 2) addFan(26);
      int allSetsTerminal;
      // This fan needs an honor or terminal pair, every chow kept by rank 1 or 7 so it reaches an
      // end of its suit, and every pung terminal or honor; then honors anywhere in the hand choose
      // 27 or 29, and their absence 28 or 30.
      if ((this.pairTile.isHonor()) || (this.pairTile.isTerminal())) {
        allSetsTerminal = 1;
        for (i = 0; i < chows.size(); i++) {
          Tile chow = (Tile)chows.elementAt(i);
          if ((chow.rank != 1) && (chow.rank != 7)) {
            allSetsTerminal = 0;
            break;
          }
        }
        if (allSetsTerminal != 0) {
          for (i = 0; i < pungs.size(); i++) {
            Tile pung = (Tile)pungs.elementAt(i);
            if (pung.isTerminal() || pung.isHonor()) continue; allSetsTerminal = 0; break;
          }
        }
      }
      else {
        allSetsTerminal = 0;
      }

      if (allSetsTerminal != 0) {
        if (chows.size() == 0) {
          if (this.suitPresent[3]) addFan(27);
          else addFan(28);
        }
        else if (this.suitPresent[3]) addFan(29); else {
          addFan(30);
        }
      }
      // hasAllSuits finds one rank filled in all three suits: the same chow in every suit for fan
      // 31, the same pung for fan 32.
      if (hasAllSuits(chowCounts)) addFan(31);
      if (hasAllSuits(pungCounts)) addFan(32);
      // The loop stops at the first suit with chows starting at its slots 0, 3 and 6, e.g. 9, 12
      // and 15 for the second suit. i below 3 means such a suit was found.
      for (i = 0; (i < 3) && (
        (chowCounts[(i * 9)] <= 0) || (chowCounts[(i * 9 + 3)] <= 0) || (chowCounts[(i * 9 + 6)] <= 0)); i++);

      if (i < 3) {
        addFan(33);
        fanCodes.addElement("5");
      }
      // Honor pungs from the hand, suited pungs from this split and kongs in concealedKongs are
      // counted; pungMelds are not.
      int concealedPungs = this.honorPungs.size() + this.handPungs.size() + this.concealedKongs.size();

      // A non-null playedTile other than the pair tile is counted as having completed one of these
      // pungs, so one is subtracted; it is added back when the tile's code lies in a hand chow's
      // run from code to code + 2, e.g. chow code 3 covers 3, 4 and 5.
      if ((this.playedTile != null) && (this.pairTile.code != this.playedTile.code)) {
        concealedPungs--;
        for (int j = 0; j < this.handChows.size(); j++) {
          Tile chow = (Tile)this.handChows.elementAt(j);
          if ((this.playedTile.code >= chow.code) && (this.playedTile.code < chow.code + 3)) {
            concealedPungs++;
            break;
          }
        }
      }
      // Counts 3, 4 and 5 give fans 34, 35 and 36; other counts give none.
      switch (concealedPungs) {
      case 3:
        addFan(34); break;
      case 4:
        addFan(35);
        fanCodes.addElement("3"); break;
      case 5:
        addFan(36);
      }

      // No chows at all, from the hand or from chowMelds.
      if (chows.size() == 0) {
        addFan(37);
        fanCodes.addElement("11");
      }
      // Strict comparison keeps the first split found when totals tie; fanList is then restored so
      // the hand-wide fans of the caller stay intact.
      if (totalScore(this.fanList) > totalScore(this.bestFanList)) {
        this.bestFanList = this.fanList;
      }
      this.fanList = savedFans;
      return true;
    }
    // A group whose size is not a multiple of three cannot split, which prunes the search early.
    if ((suit1.size() % 3 != 0) || (suit2.size() % 3 != 0) || (suit3.size() % 3 != 0)) {
      return false;
    }

    // The lowest tile of the first non-empty group must start either a pung or a chow, so trying
    // both covers every split; both branches run even after one succeeds, so every complete split
    // reaches the base case and is scored.
    boolean asPung = false;
    boolean asChow = false;
    TileList rest;
    if (suit1.size() > 0) {
      rest = takeTriplet(suit1);
      if (rest.size() % 3 == 0) {
        this.handPungs.addElement(suit1.firstElement());
        asPung = scoreCombination(rest, suit2, suit3);
        // Popping after the call keeps handPungs and handChows describing only the current path.
        this.handPungs.removeElement(this.handPungs.lastElement());
      }
      rest = takeSequence(suit1);
      if (rest.size() % 3 == 0) {
        this.handChows.addElement(suit1.firstElement());
        asChow = scoreCombination(rest, suit2, suit3);
        this.handChows.removeElementAt(this.handChows.size() - 1);
      }

    }
    else if (suit2.size() > 0) {
      rest = takeTriplet(suit2);
      if (rest.size() % 3 == 0) {
        this.handPungs.addElement(suit2.firstElement());
        asPung = scoreCombination(suit1, rest, suit3);
        this.handPungs.removeElement(this.handPungs.lastElement());
      }
      rest = takeSequence(suit2);
      if (rest.size() % 3 == 0) {
        this.handChows.addElement(suit2.firstElement());
        asChow = scoreCombination(suit1, rest, suit3);
        this.handChows.removeElementAt(this.handChows.size() - 1);
      }

    }
    else if (suit3.size() > 0) {
      rest = takeTriplet(suit3);
      if (rest.size() % 3 == 0) {
        this.handPungs.addElement(suit3.firstElement());
        asPung = scoreCombination(suit1, suit2, rest);
        this.handPungs.removeElement(this.handPungs.lastElement());
      }
      rest = takeSequence(suit3);
      if (rest.size() % 3 == 0) {
        this.handChows.addElement(suit3.firstElement());
        asChow = scoreCombination(suit1, suit2, rest);
        this.handChows.removeElementAt(this.handChows.size() - 1);
      }
    }

    return asPung || asChow;
  }

  /**
   * For a group with remainder two, the lowest rank whose two tiles leave a multiple of three is
   * taken as the pair; each group, pair removed, must then split into chows through canFormSets,
   * and the first failing group returns false.
   */
  private boolean checkWinHands(TileList[] groups)
  {
    for (int i = 0; i < 10; i++) {
      if (groups[i].size() % 3 == 2) {
        TileList rest = new TileList();
        // The loop body is empty: the condition does the removal and stops at the first fitting
        // rank, leaving rest as the last attempt when none fits.
        for (int j = 1; (j <= 9) && ((rest = removeUpToTwo(groups[i], j)).size() % 3 != 0); j++) {}
        if (!canFormSets(rest)) {
          return false;
        }
      }
      else if (!canFormSets(groups[i])) {
        return false;
      }
    }
    return true;
  }

  /**
   * Peels one pair off the front per step; when the first tile has no equal follower only it is
   * removed, the rest turns odd and the check fails. Needs ascending order. Example: 2,2,5,5
   * passes, 2,3,3,4 fails at once, and four equal tiles count as two pairs.
   */
  private boolean canFormPairChain(TileList tiles) {
    if (tiles.size() != 0) {
      TileList rest = tiles.copy();
      Tile first = (Tile)rest.firstElement();
      rest.removeElementAt(0);
      if ((rest.size() > 0) && (((Tile)rest.firstElement()).sameTile(first))) {
        rest.removeElementAt(0);
      }
      return (rest.size() % 2 == 0) && (canFormPairChain(rest));
    }
    return true;
  }

  /**
   * Chows only: at each step the lowest tile must start a chow, with no pung branch.
   */
  private boolean canFormSets(TileList tiles) {
    if (tiles.size() != 0) {
      boolean formed = false;
      TileList rest = takeSequence(tiles);
      if (rest.size() % 3 == 0) {
        formed = canFormSets(rest);
      }
      return formed;
    }
    return true;
  }

  /**
   * Same split as scoreCombination on one group but stops at the first success; the chow branch
   * runs only when the pung branch fails.
   */
  private boolean canWinRecursive(TileList tiles) {
    if (tiles.size() != 0) {
      boolean formed = false;
      TileList rest = takeTriplet(tiles);
      if (rest.size() % 3 == 0) {
        formed = canWinRecursive(rest);
      }
      if ((!formed) && ((rest = takeSequence(tiles)).size() % 3 == 0)) {
        formed = canWinRecursive(rest);
      }
      return formed;
    }
    return true;
  }

  /**
   * faceType 1 to 3 flags its suit and 4 to 10 flags honors; any other value sets nothing.
   */
  private static boolean[] suitFlags(TileList tiles)
  {
    boolean[] present = new boolean[4];
    for (int i = 0; i < tiles.size(); i++) {
      Tile tile = (Tile)tiles.elementAt(i);
      if (tile.faceType <= 3) {
        present[(tile.faceType - 1)] = true;
      }
      else if (tile.faceType <= 10) {
        present[3] = true;
      }
    }
    return present;
  }

  private int countSuitsPresent()
  {
    return (this.suitPresent[0] ? 1 : 0) + (this.suitPresent[1] ? 1 : 0) + (this.suitPresent[2] ? 1 : 0);
  }

  /**
   * Fails on any tile for which isTerminal holds, then on any chow kept by rank 7.
   */
  private static boolean isSimpleHand(TileList tiles, TileList chows)
  {
    for (int i = 0; i < tiles.size(); i++) {
      Tile tile = (Tile)tiles.elementAt(i);
      if (tile.isTerminal()) {
        return false;
      }
    }
    for (int j = 0; j < chows.size(); j++) {
      Tile chow = (Tile)chows.elementAt(j);
      if (chow.rank == 7) {
        return false;
      }
    }
    return true;
  }

  /**
   * Only suit-4 tiles can match; each call in this class passes 4 for suit.
   */
  private static boolean hasHonorTile(TileList pungs, int suit, int rank) {
    for (int i = 0; i < pungs.size(); i++) {
      Tile tile = (Tile)pungs.elementAt(i);
      if ((tile.suit == 4) && (tile.rank == rank)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Matches on faceType, not suit.
   */
  protected static TileList filterBySuit(TileList tiles, Tile tile)
  {
    TileList sameSuit = new TileList();
    for (int i = 0; i < tiles.size(); i++) {
      Tile other = (Tile)tiles.elementAt(i);
      if (tile.faceType == other.faceType) {
        sameSuit.addElement(other);
      }
    }
    return sameSuit;
  }

  /**
   * Claimed and kong melds weigh 3 per wind tile through windPungPoints and loose hand tiles 1
   * each, so computeScores can tell three or four wind pungs from the sum.
   */
  private int countWindPungs(TileList hand, TileList claimed, TileList kongs)
  {
    int points = windPungPoints(claimed) + windPungPoints(kongs);

    for (int j = 0; j < hand.size(); j++) {
      Tile tile = (Tile)hand.elementAt(j);
      if ((tile.suit == 4) && (tile.rank < 5)) {
        points++;
      }
    }
    return points;
  }

  /**
   * Same weighting as countWindPungs, for suit-4 tiles of rank 5 and up.
   */
  private int countDragonPungs(TileList hand, TileList claimed, TileList kongs)
  {
    int points = dragonPungPoints(claimed) + dragonPungPoints(kongs);

    for (int j = 0; j < hand.size(); j++) {
      Tile tile = (Tile)hand.elementAt(j);
      if ((tile.suit == 4) && (tile.rank >= 5)) {
        points++;
      }
    }
    return points;
  }

  /**
   * Honors (suit above 3) are skipped; a suited tile's code must lie in 0 to 26.
   */
  private static int[] countTilesPerIndex(TileList tiles)
  {
    int[] counts = new int[27];
    for (int i = 0; i < tiles.size(); i++) {
      Tile tile = (Tile)tiles.elementAt(i);
      if (tile.suit > 3) continue; counts[tile.code] += 1;
    }

    return counts;
  }

  /**
   * Looks for a slot i filled at i, i + 9 and i + 18, the same rank in each suit, e.g. 4, 13 and
   * 22.
   */
  private static boolean hasAllSuits(int[] counts) {
    for (int i = 0; i < 9; i++) {
      if ((counts[i] > 0) && (counts[(i + 9)] > 0) && (counts[(i + 18)] > 0)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Expects tiles sorted ascending, as the helpers peel from the front; resetting specialType
   * first leaves it 0 for a standard or failed hand.
   */
  protected final boolean checkWinPattern(TileList tiles)
  {
    TileList[] groups = splitBySuit(tiles);
    this.specialType = 0;

    // The special forms are tested only when more than 13 tiles are given.
    if (tiles.size() > 13) {
      // seven pairs
      int fits = 1;
      // Each honor group holds one kind, so an even size there is already pairs; only the suit
      // groups need canFormPairChain below.
      for (int i = 0; i < 10; i++) {
        if (groups[i].size() % 2 == 0)
          continue; fits = 0; break;
      }

      if (fits != 0)
      {
        fits = 1;
        for (int i = 0; i < 3; i++) {
          if (canFormPairChain(groups[i])) continue; fits = 0; break;
        }

        if (fits != 0) {
          this.specialType = 1;
          return true;
        }
      }

      // thirteen orphans: exactly one group holds the extra tile
      fits = 1;
      int extraGroup = -1;
      for (int k = 0; k < 10; k++) {
        // The orphans layout is two tiles per suit group and one per honor group, 13 in all; the
        // first group holding one more becomes extraGroup, and each later group must then match
        // exactly.
        int expected = k < 3 ? 2 : 1;
        if (extraGroup > -1)
        {
          if (groups[k].size() != expected) {
            fits = 0;
            break;
          }
        } else if (groups[k].size() == expected + 1) {
          extraGroup = k;
        }
        else if (groups[k].size() != expected) {
          fits = 0;
          break;
        }
      }

      if (fits != 0)
      {
        boolean orphans = true;
        // Read by position, so order matters: a suit group must be 1 then 9, and the extra suit
        // group 1,1,9 or 1,9,9; the extra honor group must hold two tiles.
        for (int k = 0; k < 10; k++) {
          if (extraGroup == k) {
            if (k < 3) {
              int low = ((Tile)groups[k].elementAt(0)).rank;
              int mid = ((Tile)groups[k].elementAt(1)).rank;
              int high = ((Tile)groups[k].elementAt(2)).rank;
              if ((low != 1) || ((mid != 1) && (mid != 9)) || (high != 9)) {
                orphans = false;
                break;
              }
            }
            else if (groups[k].size() != 2) {
              orphans = false;
              break;
            }
          } else if (k < 3) {
            if ((((Tile)groups[k].elementAt(0)).rank != 1) || (((Tile)groups[k].elementAt(1)).rank != 9)) {
              orphans = false;
              break;
            }
          }
          else if (groups[k].size() != 1) {
            orphans = false;
            break;
          }
        }

        if (orphans) {
          this.specialType = 2;
          return orphans;
        }
      }
    }

    // Standard form: no group may leave remainder one, and exactly one group may leave remainder
    // two, the pair.
    int pairs = 0;
    for (int i = 0; i < 10; i++) {
      int remainder = groups[i].size() % 3;
      if (remainder == 2) {
        if (++pairs > 1) {
          return false;
        }
      }
      else if (remainder != 0) {
        return false;
      }
    }

    if (pairs == 0) return false;

    // Only suit groups are searched, since an honor group of one kind with remainder zero is
    // already whole pungs; for the pair group each rank is tried as the pair until the rest
    // splits.
    for (int i = 0; i < 3; i++) {
      TileList group = groups[i];
      boolean splits = false;
      if (group.size() % 3 == 2) {
        for (int rank = 1; rank <= 9; rank++) {
          TileList rest = removeUpToTwo(group, rank);
          if ((rest.size() % 3 == 0) && (canWinRecursive(rest))) {
            splits = true;
            break;
          }
        }
      }
      else
      {
        splits = canWinRecursive(group);
      }
      if (!splits) {
        return false;
      }
    }

    return true;
  }
}

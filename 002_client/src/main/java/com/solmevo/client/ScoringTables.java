package com.solmevo.client;

/**
 * Sixteen items share one index across labels, counts and points.
 */
public final class ScoringTables
{
  static String[] labels;
  static int[] counts;
  static int[] points;

  static
  {
    // Every count starts at zero.
    counts = new int[16];

    // Entries 0 to 15 are item names. Item i has description lines at 16 + 2i and 17 + 2i, so item
    // 9 uses 34 and 35. Empty second lines keep this pairing intact.
    String[] arrayOfString = new String[48];
    arrayOfString[0] = "偷天换日";
    arrayOfString[1] = "移花接木";
    arrayOfString[2] = "随心所欲";
    arrayOfString[3] = "火眼金睛";
    arrayOfString[4] = "顺手牵羊";
    arrayOfString[5] = "幻境迷魂";
    arrayOfString[6] = "财大气粗";
    arrayOfString[7] = "一毛不拔";
    arrayOfString[8] = "雀神现世";

    arrayOfString[9] = "七小对";
    arrayOfString[10] = "大四喜";
    arrayOfString[11] = "大三元";
    arrayOfString[12] = "四暗刻";
    arrayOfString[13] = "清一色";
    arrayOfString[14] = "十三幺";
    arrayOfString[15] = "一条龙";

    arrayOfString[16] = "将手中的一张牌换为";
    arrayOfString[17] = "指定的牌";
    arrayOfString[18] = "将手中的一张牌换为";
    arrayOfString[19] = "随机的牌";
    arrayOfString[20] = "随机获得接近特殊牌面的牌";
    arrayOfString[21] = "";
    arrayOfString[22] = "想看谁的牌就看谁的牌";
    arrayOfString[23] = "";
    arrayOfString[24] = "和指定对手换指定一张牌";
    arrayOfString[25] = "";
    arrayOfString[26] = "和指定对手换整套牌";
    arrayOfString[27] = "";
    arrayOfString[28] = "本局获胜后把本局所得";
    arrayOfString[29] = "金钱加倍";
    arrayOfString[30] = "本局失败后扣金钱的一半";
    arrayOfString[31] = "";
    arrayOfString[32] = "当前局立即获胜";
    arrayOfString[33] = "";
    arrayOfString[34] = "得到与“七小对”相似的牌型";
    arrayOfString[35] = "";
    arrayOfString[36] = "得到与“大四喜”相似的牌型";
    arrayOfString[37] = "";
    arrayOfString[38] = "得到与“大三元”相似的牌型";
    arrayOfString[39] = "";
    arrayOfString[40] = "得到与“四暗刻”相似的牌型";
    arrayOfString[41] = "";
    arrayOfString[42] = "得到与“清一色”相似的牌型";
    arrayOfString[43] = "";
    arrayOfString[44] = "得到与“十三幺”相似的牌型";
    arrayOfString[45] = "";
    arrayOfString[46] = "得到与“一条龙”相似的牌型";
    arrayOfString[47] = "";
    labels = arrayOfString;

    // Uses the same item index: item 14 is worth 800.
    int[] arrayOfInt = new int[16];
    arrayOfInt[0] = 200;
    arrayOfInt[1] = 100;
    arrayOfInt[2] = 200;
    arrayOfInt[3] = 250;
    arrayOfInt[4] = 100;
    arrayOfInt[5] = 250;
    arrayOfInt[6] = 1000;
    arrayOfInt[7] = 500;
    arrayOfInt[8] = 2000;

    arrayOfInt[9] = 100;
    arrayOfInt[10] = 200;
    arrayOfInt[11] = 200;
    arrayOfInt[12] = 400;
    arrayOfInt[13] = 400;
    arrayOfInt[14] = 800;
    arrayOfInt[15] = 800;
    points = arrayOfInt;
  }
}

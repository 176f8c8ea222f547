/*
 * Static lookup data for sixteen entries, filled once when the class loads. labels 0 to 15 name
 * the entries, points gives each entry's value, and counts starts at 0 for all sixteen.
 */
package com.solmevo.client;

public final class ScoringTables
{
  static String[] labels;
  static int[] counts;
  static int[] points;

  static
  {
    counts = new int[16];

    labels = new String[48];
    labels[0] = "偷天换日";
    labels[1] = "移花接木";
    labels[2] = "随心所欲";
    labels[3] = "火眼金睛";
    labels[4] = "顺手牵羊";
    labels[5] = "幻境迷魂";
    labels[6] = "财大气粗";
    labels[7] = "一毛不拔";
    labels[8] = "雀神现世";

    labels[9] = "七小对";
    labels[10] = "大四喜";
    labels[11] = "大三元";
    labels[12] = "四暗刻";
    labels[13] = "清一色";
    labels[14] = "十三幺";
    labels[15] = "一条龙";

    // From here labels come two per entry, so entry i uses labels[16 + 2*i] and labels[17 + 2*i],
    // and entry 15 ends at index 47.
    labels[16] = "将手中的一张牌换为";
    labels[17] = "指定的牌";
    labels[18] = "将手中的一张牌换为";
    labels[19] = "随机的牌";
    labels[20] = "随机获得接近特殊牌面的牌";
    labels[21] = "";
    labels[22] = "想看谁的牌就看谁的牌";
    labels[23] = "";
    labels[24] = "和指定对手换指定一张牌";
    labels[25] = "";
    labels[26] = "和指定对手换整套牌";
    labels[27] = "";
    labels[28] = "本局获胜后把本局所得";
    labels[29] = "金钱加倍";
    labels[30] = "本局失败后扣金钱的一半";
    labels[31] = "";
    labels[32] = "当前局立即获胜";
    labels[33] = "";
    labels[34] = "得到与“七小对”相似的牌型";
    labels[35] = "";
    labels[36] = "得到与“大四喜”相似的牌型";
    labels[37] = "";
    labels[38] = "得到与“大三元”相似的牌型";
    labels[39] = "";
    labels[40] = "得到与“四暗刻”相似的牌型";
    labels[41] = "";
    labels[42] = "得到与“清一色”相似的牌型";
    labels[43] = "";
    labels[44] = "得到与“十三幺”相似的牌型";
    labels[45] = "";
    labels[46] = "得到与“一条龙”相似的牌型";
    labels[47] = "";

    // points uses the same indexing as labels 0 to 15; for example, entry 8 is worth 2000.
    points = new int[16];
    points[0] = 200;
    points[1] = 100;
    points[2] = 200;
    points[3] = 250;
    points[4] = 100;
    points[5] = 250;
    points[6] = 1000;
    points[7] = 500;
    points[8] = 2000;

    points[9] = 100;
    points[10] = 200;
    points[11] = 200;
    points[12] = 400;
    points[13] = 400;
    points[14] = 800;
    points[15] = 800;
  }
}

/*
 * Holds the fixed Chinese text of a mahjong game as static data: four lines per opponent, several
 * scripted sequences, result messages and short line pools. Every value is assigned once during
 * class initialization, and nothing here reads, computes or changes it afterwards. Each script is
 * an array of string arrays, and every entry starts with a command code followed by a varying
 * number of string arguments. Every field is static and mutable, so a reassignment or element
 * write by any caller is seen by all other readers.
 */
package com.solmevo.client;

/**
 * Declared final with only static members. Field initializers run first in textual order and then
 * the static block, all within class initialization, so any read from outside sees every field
 * already set.
 */
public final class MahjongDialogs {

    /**
     * The same 13 codes, in the same order as characterCodes, each wrapped in a one-element group.
     */
    public static String[][] characterCodeGroups = {{"xbc"}, {"ldy"}, {"sxy"}, {"qkq"}, {"xc"}, {"qj"}, {"yc"}, {"jyc"},
            {"my"}, {"lw"}, {"wxf"}, {"tc"}, {"lll"}};

    /**
     * Its length, 13, equals the row count of opponentTaunts, so any index valid here is also a
     * valid row there.
     */
    public static String[] characterCodes = {"xbc", "ldy", "sxy", "qkq", "xc", "qj", "yc", "jyc", "my", "lw", "wxf", "tc",
            "lll"};

    public static String[][] opponentTaunts;

    // Each script entry starts with a command code followed by its arguments.
    public static String[][] dialogScript;

    /**
     * Public and not final, so callers can replace the whole array or single entries, and every
     * later reader sees the change.
     */
    public static String[][] stageScript;

    /**
     * Package-private, like the fields below it, so only classes in com.solmevo.client can read it
     * directly.
     */
    static String[][] finalRoundScript;

    static String[][] endingScript;

    /**
     * A single message string, assigned in the static block.
     */
    static String failMessage;

    static String clearMessage;

    static String[] loseLines;

    static String[] winLines;

    static String[] waitLines;

    /**
     * Twelve lines, indices 0 to 11, with no empty slot at index 0.
     */
    static String[] tileLines;

    /**
     * Four lines, indices 0 to 3.
     */
    static String[] tipLines;

    static {
        // Thirteen rows, the same count as characterCodes and characterCodeGroups. Each row holds
        // exactly four lines.
        opponentTaunts = new String[13][];
        // Each row is built as its own local array and then stored. Rows are therefore distinct
        // arrays, and writing into one row never changes another.
        String[] enemy1 = {"你最近厉害许多呢", "诶呀呀，人家出错了啦", "果然我是最厉害的", "哪有运气这么好的？"};
        opponentTaunts[0] = enemy1;
        String[] enemy2 = {"让让人家嘛", "这样也可以哦=。=", "多亏姐姐们让着我", "咦……怎么可能"};
        opponentTaunts[1] = enemy2;
        String[] enemy3 = {"下次我不会手下留情了", "风水轮流转，我会赢回来的", "这奖品一定是我的了~ ", "难道你出千……"};
        opponentTaunts[2] = enemy3;
        String[] enemy4 = {"你怎么又赢了", "能不能重来……", "这是小意思", "不可以作弊哦"};
        opponentTaunts[3] = enemy4;
        String[] enemy5 = {"你好欺负人", "小心出错牌", "老虎不发威，当我是花猫吗", "奇怪，奇怪，真奇怪…"};
        opponentTaunts[4] = enemy5;
        String[] enemy6 = {"你赢了给我买好吃的", "也给人家一张需要的嘛", "谢谢大家，谢谢CCTV", "这样的牌都会出现？"};
        opponentTaunts[5] = enemy6;
        String[] enemy7 = {"恩恩，孺子可教", "轻点，轻点，桌子要塌了", "实力，这就是实力", "你无耻的样子有我当年风范"};
        opponentTaunts[6] = enemy7;
        String[] enemy8 = {"我出错牌了，555…", "都是一家人，不要这么狠啊", "发财喽", "这也太欺负人了吧"};
        opponentTaunts[7] = enemy8;
        String[] enemy9 = {"我也要努力了", "拿去，我有的是", "承让，承让", "罪过，罪过。"};
        opponentTaunts[8] = enemy9;
        String[] enemy10 = {"再输就回家种菜了", "来这套，小心牌不够数了", "真想高歌一曲啊", "诚信，我看不到诚信呐"};
        opponentTaunts[9] = enemy10;
        String[] enemy11 = {"我告诉老祖宗扣你零用钱", "有本事下一张你也拿走", "今晚大排筵宴，我请了", "欺人太甚，来人…捶背。"};
        opponentTaunts[10] = enemy11;
        String[] enemy12 = {"我忍……", "我这还有一张你要不要", "咦，真的是我胜了嗳", "有问题，绝对有问题"};
        opponentTaunts[11] = enemy12;
        // Row 12 is the last slot of the 13-row array. A fourteenth assignment would need the size
        // above raised.
        String[] enemy13 = {"你真是让老朽刮目相看", "吃多了就和我一样没牙齿喽", "看来我还是宝刀未老的嘛", "大家的眼睛是雪亮的，哼…"};
        opponentTaunts[12] = enemy13;

        String[] surrenderLines = {"我投降，输一半可不可以", "不会吧，这样都可以？", "我的钱，不要抢我的钱", "输的连老婆本都搭进去了",
                "啊，啊哈，输光了", "早知如此，何必当时出错牌啊"};

        // Entries vary in length. {"10"} and the closing {"26"} carry only the command code, so
        // argument slots must be checked against the length before reading. Code "1" entries hold
        // four strings: the code, a speaker name, a numeric string and the line.
        dialogScript = new String[][] {{"1", "小迪", "1", "喂，你醒醒……"},
                {"1", "文轩", "0", "这里是哪啊……我怎么会在这里"},
                {"1", "小迪", "1", "恭喜你，你穿越了。"},
                {"1", "文轩", "0", "什么？我穿越了?一定是还没睡醒，继续……"},
                {"1", "小迪", "1", "喂，喂……醒醒"},
                {"1", "文轩", "0", "哦，你还在啊，你是谁啊？"},
                {"1", "小迪", "1", "我不是说你穿越了么，穿越了当然要有人指引你了，你现在“俗套”的穿越到另一个世界啦"},
                {"1", "文轩", "0", "确实........很俗。"},
                {"1", "小迪", "1", "对了，你现在是在梦里了。并且是穿到文轩身上了哦。"},
                {"1", "文轩", "1", "（文轩？梦里？我的地盘？发了发了）那我要做什么吗？"},
                {"1", "小迪", "0", "恩……（沉吟）现在的这个世界正流行玩“麻将”，你应该会的吧，而且一年一次麻将大赛就要开始了，奖品丰厚哦。"},
                {"1", "文轩", "0", "麻将？（没想到梦里的人原来也爱玩这个……）奖品？（猥琐的笑……）"},
                {"1", "小迪", "1", "恩，就是麻将，这里的人对它可是痴迷的很呢"},
                {"1", "文轩", "1", "那什么时候开始啊……"},
                {"1", "小迪", "0", "人生如梦，梦如人生，现在你就是真正的“假文轩”了，开始你的寻梦之旅吧~ ~"},
                {"1", "文轩", "0", "哦，好……（我是山寨的......反正和他也不熟，客串一下……）那个奖品是……"},
                {"1", "？？？", "2", "文轩，文轩你怎么还在这儿啊，大家都在等你呢"},
                {"1", "文轩", "0", "等我？等我做什么，你是……？"},
                {"1", "婉儿", "2", "……我是婉儿啊，不要胡闹了，大家都在等你，快跟我去雀圣斋吧"},
                {"1", "文轩", "0", "（雀圣斋？婉儿？真的啊？）……"},
                {"1", "婉儿等众人", "-1", "文轩，你干嘛去了……"},
                {"1", "文轩", "0", "呵呵呵我去洗了个脸，刷了个牙，梳了个头，换了身衣服，嘿嘿……"},
                {"1", "婉儿等众人", "-1", "好了好了，别说了我们开始吧，等你好久了"},
                {"1", "文轩", "0", "等我？等我干什么？"},
                {"1", "婉儿等众人", "-1", "不是吧，你忘记了在去年的麻将大赛上你输的那么惨，让我们都觉得害羞，我们今年来给你补补课的。"},
                {"1", "文轩", "0", "（汗，正式版的文轩那么菜啊……）那我先谢谢各位姐姐妹妹了。"},
                {"1", "婉儿等众人", "0", "那我们开始吧。"}, {"10"}, {"1", "婉儿", "2", "好，那我们准备下，麻将比赛马上开始了"},
                {"21", "一年一度的梦世界麻将大赛现在正式开赛了"}, {"26"}};

        // Sized to exactly 42, and slots 0 to 41 are filled one by one. Adding a line means
        // raising this size, or the new assignment throws ArrayIndexOutOfBoundsException. A slot
        // left unassigned stays null.
        stageScript = new String[42][];
        // Entries 0 to 4 use the same four-slot code "1" form as dialogScript: speaker, numeric
        // string, line.
        String[] stageLine0 = {"1", "婉儿", "2", "现在我们开始麻将大赛的基本讲解，注意听哦。"};
        stageScript[0] = stageLine0;
        String[] stageLine1 = {"1", "婉儿", "2", "先讲胜利要求吧，每局开始每人有对应的金钱数。赢得的金钱在本场景累计，不能带到下一场景中。"};
        stageScript[1] = stageLine1;
        String[] stageLine2 = {"1", "婉儿", "2", "每场景中进行四圈对决，最后金钱最多的前两名晋级。如果在中途时任何一人输光金钱，本场牌局结束，金钱最多二者晋级。"};
        stageScript[2] = stageLine2;
        String[] stageLine3 = {"1", "婉儿", "2", "如果你的金钱作为第二名和我们中一个相同的话，本着女士优先的原则，你就会被淘汰。挑战失败的话你会退回到主界面，然后只能重新开始挑战。"};
        stageScript[3] = stageLine3;
        String[] stageLine4 = {"1", "婉儿", "2", "好了，基本玩法讲解完毕，我们来热热身吧"};
        stageScript[4] = stageLine4;
        // A command code with no arguments. Reading any slot past index 0 here would throw.
        String[] stageLine5 = {"15"};
        stageScript[5] = stageLine5;
        // Code "12" entries always carry exactly one numeric-string argument. Across this script
        // its values are 31, 11, 5, 9 and 22.
        String[] stageLine6 = {"12", "31"};
        stageScript[6] = stageLine6;
        String[] stageLine7 = {"12", "11"};
        stageScript[7] = stageLine7;
        String[] stageLine8 = {"1", "婉儿", "2", "每人面前是13张牌，自动摸牌，左/右或4/6选牌,确定或5出牌。打出的牌保留一轮，查看出过的牌按上/下或者2/8，再按一次返回游戏"};
        stageScript[8] = stageLine8;
        String[] stageLine9 = {"1", "婉儿", "2", "吃碰杠胡时是相关界面自动弹出，可以根据需要选择。如不合适使用“取消”跳过，并会自动摸牌,来来来，我们来打一局"};
        stageScript[9] = stageLine9;
        // Code "13" entries also take one numeric string. An entry with "0" directly follows one
        // with another value: "11" then "0" at entries 10–11, 30–31 and 34–35, and "5" then "0" at
        // 19–20.
        String[] stageLine10 = {"13", "11"};
        stageScript[10] = stageLine10;
        String[] stageLine11 = {"13", "0"};
        stageScript[11] = stageLine11;
        // The speaker is an empty string and the third slot is "-1". Stage 32 uses the same form.
        String[] stageLine12 = {"1", "", "-1", "左右软键对应着屏幕下方的菜单和商店"};
        stageScript[12] = stageLine12;
        // Slot 1 is null here, while the other code "2" entry (stage 23) has a string there. Code
        // that reads this command must accept null in that slot.
        String[] stageLine13 = {"2", null, "按右软键进入商店", "8"};
        stageScript[13] = stageLine13;
        String[] stageLine14 = {"13", "0"};
        stageScript[14] = stageLine14;
        String[] stageLine15 = {"12", "5"};
        stageScript[15] = stageLine15;
        // Code "21" entries hold two slots: the code and a single text line.
        String[] stageLine16 = {"21", "这里是道具购买界面，你可以随意选择你需要的道具，进行购买使用"};
        stageScript[16] = stageLine16;
        String[] stageLine17 = {"21", "每种道具在商店里都有功能说明，购买后有提示显示购买成功。使用道具时须在游戏界面按“#”键，进入使用道具界面，选择需要的道具使用即可"};
        stageScript[17] = stageLine17;
        String[] stageLine18 = {"21", "好，现在请您购买一个“偷天换日”"};
        stageScript[18] = stageLine18;
        String[] stageLine19 = {"13", "5"};
        stageScript[19] = stageLine19;
        String[] stageLine20 = {"13", "0"};
        stageScript[20] = stageLine20;
        String[] stageLine21 = {"21", "好现在我们回到游戏中"};
        stageScript[21] = stageLine21;
        String[] stageLine22 = {"12", "11"};
        stageScript[22] = stageLine22;
        // Same four-slot shape as entry 13, with a numeric string in the last slot: "7" here, "8"
        // there.
        String[] stageLine23 = {"2", "现在按“#”键进入道具使用界面", "按“#”键", "7"};
        stageScript[23] = stageLine23;
        String[] stageLine24 = {"13", "0"};
        stageScript[24] = stageLine24;
        String[] stageLine25 = {"12", "9"};
        stageScript[25] = stageLine25;
        String[] stageLine26 = {"21", "选中“偷天换日”后下面有相关说明，按确定使用"};
        stageScript[26] = stageLine26;
        // Another argument-less entry, like entries 5 and 41.
        String[] stageLine27 = {"9"};
        stageScript[27] = stageLine27;
        String[] stageLine28 = {"13", "9"};
        stageScript[28] = stageLine28;
        String[] stageLine29 = {"12", "11"};
        stageScript[29] = stageLine29;
        String[] stageLine30 = {"13", "11"};
        stageScript[30] = stageLine30;
        String[] stageLine31 = {"13", "0"};
        stageScript[31] = stageLine31;
        String[] stageLine32 = {"1", "", "-1", "好了，你会使用道具了，不明白的地方可以看看道具说明或者帮助，现在我送你2种道具，你再尝试一下吧，免费的哦"};
        stageScript[32] = stageLine32;
        // The only three-element entry in this script: code "16" followed by two numeric strings.
        String[] stageLine33 = {"16", "3", "4"};
        stageScript[33] = stageLine33;
        String[] stageLine34 = {"13", "11"};
        stageScript[34] = stageLine34;
        String[] stageLine35 = {"13", "0"};
        stageScript[35] = stageLine35;
        String[] stageLine36 = {"12", "22"};
        stageScript[36] = stageLine36;
        String[] stageLine37 = {"1", "婉儿", "2", "好，那我们准备下，麻将比赛马上开始了"};
        stageScript[37] = stageLine37;
        String[] stageLine38 = {"21", "一年一度的麻将大赛现在正式开赛了"};
        stageScript[38] = stageLine38;
        // Two consecutive code "22" entries differ only in their argument, "0" then "1".
        String[] stageLine39 = {"22", "0"};
        stageScript[39] = stageLine39;
        String[] stageLine40 = {"22", "1"};
        stageScript[40] = stageLine40;
        // Closing entry with code "26", the same closing code used by dialogScript.
        String[] stageLine41 = {"26"};
        stageScript[41] = stageLine41;

        // Like the other scripts, this one closes with an entry holding only a command code, here
        // "27".
        finalRoundScript = new String[][] {{"21", "最后一局"},
                {"1", "文轩", "0", "咦？人数不够了，最后一局没法比了，我们是不是……"},
                {"1", "众人", "0", "想得美，即使是猜拳，也要比完。"},
                {"1", "文轩", "0", "猜拳？太有创意了吧……"},
                {"1", "甄姨", "13",
                        "呦~这里这么热闹啊，咦？是一年一度的麻将大赛啊（手痒），正好我从外面那里出来，我也来凑凑凑热闹，各位不嫌弃吧。"},
                {"1", "众人", "0", "正好正好，现在正好三缺一，您来的也忒是时候了。"},
                {"1", "甄姨", "13", "（早手痒半天了）那好，那好咱们开始吧。"}, {"27"}};

        // Its five code "1" entries all use an empty speaker, like stage entries 12 and 32, but
        // carry "0" in the third slot where those carry "-1". The script closes with code "29".
        endingScript = new String[][] {{"21",
                "一年一度的麻将挑战赛结束了，文轩作为此次的冠军倍受大家青睐，就在大家忙着筹备庆祝时，在一个阴暗的角落，一只“罪”恶的黑手慢慢伸向了此次大赛的奖品……"},
                {"1", "", "0", "嘿嘿，奖品是我的了……"},
                {"1", "", "0", "（打开）咦？"},
                {"1", "", "0", "（又开）哦？"},
                {"1", "", "0", "（再开）哼！"},
                {"1", "", "0", "啊？怎么会，怎么会是这个，啊……"}, {"29"}};

        // Set in the static block rather than in a field initializer, so the field declarations
        // above hold no value in the source.
        failMessage = "您没有达到胜利条件，此次挑战没有成功，您可以继续游戏或者回到主菜单";
        clearMessage = "您已经完成3位自选人物的挑战，您可以继续挑战剩下的人物，也可以选择已经完成的人物进行娱乐游戏";
        // Index 0 is an empty string, so the six real lines sit at 1 through 6. The win array
        // below has the same seven-slot layout.
        loseLines = new String[] {"", "我不要明年再来过", "又失败了，难道真是我技不如人", "光看美女，出错牌了", "此景秀丽引我忘怀了许多……牌技",
                "此处不留爷，自有留爷处", "败在这里，我不亏"};
        // Same length, 7, as loseLines, so index i is valid in both for i from 0 to 6.
        winLines = new String[] {"", "打完，收工", "此景秀丽，牌技也出众了许多", "诸位姐妹多抬爱了，小胜而已", "换个地方，手气会更好",
                "前进，前进，前进进……", "我是天下第一，奖品我来了……"};
        // Six waiting lines, with no empty slot at index 0, unlike the lose and win arrays.
        waitLines = new String[] {"快一点啦，等的花都谢了", "时间宝贵，不要浪费小命", "大家都在等，小心引起公愤",
                "灰鸡都飞走了你还没出啊", "体验意境也不要在这个时候", "再让我们等，给你好看"};
        // Twelve lines with no empty slot at index 0, like waitLines.
        tileLines = new String[] {"这次牌不错唉", "希望你们没拿着我要的牌", "这牌打得太霸道了", "不会吧，丧失理智的前兆啊",
                "你的牌给我看一眼好不……", "你们先出着，我数下钱", "这次麻烦大了", "咦？哦？恩？……没事",
                "打这张，还是这张呢？", "这边景色独好", "杀气，我感觉到了杀气", "别用二筒眼神到处看"};
        // Four entries, the same count as each opponentTaunts row, but a separate array with no
        // link to those rows.
        tipLines = new String[] {"按“#”键进入道具界面", "每局每种道具只可使用一次", "不可使用道具直接胡牌", "自由模式中“*”键可查看胜利条件"};
    }
}

/**
 * Holds static tuning values and text read across the game. Fish keeps its top edge at or below
 * seaTop (80) and its bottom edge at or above mapBottom (180), and limits x to screenWidth minus
 * its width. teethTicks and shockTicks count renderMode calls before modes 1 and 3 end, and both
 * then reset the weapon type. OptionsScreen uses optionsStoreName as its record store name and the
 * screen size to clear and clip. scoreThresholds rises in eight steps from 2500 to 29500, and the
 * string arrays hold the help, control and credit text.
 */
public class GameConfig {

    public static int tickInterval = 20;
    public static String optionsStoreName = "erdofisho";          // 选项记录存储名
    public static String rankingStoreName = "erdofishr";
    public static int teethTicks = 900;                            // 模式1持续时间
    public static int timeLimitB = 1200;
    public static int shockTicks = 500;                             // 模式3持续时间
    public static int mapBottom = 180;                            // 鱼可到达的底部Y坐标

    public static int stepSizeA = 10;
    public static int stepSizeB = 10;

    public static int spawnIntervalA = 1000;
    public static int gameOverDelay = 1500;
    public static int creditsDelay = 1000;

    public static int groundTileWidth = 176;
    public static int groundY = 159;
    public static int seaPatternWidth = 176;
    public static int modeHeightB = 52;
    public static int grassTileWidth = 178;

    public static int screenWidth = 176;                           // 屏幕宽度
    public static int   screenHeight = 208;                           // 屏幕高度

    public static int seaTop = 80;
    public static final int[] scoreThresholds = {
        2500, 5000, 8000, 12000, 15000, 20000, 24000, 29500
    };

    // 游戏帮助信息
    public static String[] infoLines = {"", "", "-====帮助====-", "", "+++游戏简介+++", "多多鱼是大海里", "的一条小鱼，不", "过多多鱼和其他", "小鱼不同，生来",
                        "就胆大爱探险，", "他决心一定要长", "大成为受鱼群尊", "敬的大鱼，就这", "样多多鱼开始了", "他的冒险之旅……", "",
                        "+++游戏规则+++", "游戏开始时多多", "鱼只是一条小鱼,", "只能吃小虾，慢", "慢吃的多了，个", "头就变大了可以", "吃更大的鱼，并",
                        "可以吐出鱼骨头", "来射击比自己大", "的鱼，一路上还", "要躲避水面大船", "扔下的炸弹、鱼", "雷和潜水员的攻", "击，不过多多鱼",
                        "也会从海底的宝", "箱得到道具……", "",
                        "+++操作方法+++", "摇杆上", "---向上移动---", "摇杆下", "---向下移动---", "摇杆左",
                        "---向左移动---", "摇杆右", "---向右移动---", "数字键1", "-使用道具钢牙-", "数字键2",
                        "使用道具防护泡", "数字键3", "-使用道具电击-", "数字键4", "取消使用的道具", "数字键5", "OK键",
                        "---发射骨头---", "", "+++内容提供+++", "示例游戏有", "限责任公司", "www.game-studio.example", "游戏版本:1.0"};

    // 游戏操作控制帮助
    public static final String[] controlHelpLines = {"", "+++操作方法+++", "摇杆上", "---向上移动---", "摇杆下",
                        "---向下移动---", "摇杆左", "---向左移动---", "摇杆右", "---向右移动---",
                        "数字键1", "-使用道具钢牙-", "数字键2", "使用道具防护泡", "数字键3", "-使用道具电击-",
                        "数字键4", "取消使用的道具", "数字键5", "OK键", "---发射骨头---", ""};

    // 游戏制作人员
    public static final String[] creditLines = {"", "", "-=游戏制作=-", "", "=策划=", "Alex", "", "=程序=", "Ben",
                        "Carl", "", "=美术=", "Dora", "", "=音乐=", "Ethan", "", "=关卡=", "Ben", "",
                        "=移植=", "Ben", "", "2005 ACME"};
}

/*
 * Shared settings for the game: help text, character blurbs, theme names, item prices and shop
 * messages, screen-layout coordinates, screen identifiers, key codes and action codes. As
 * interface fields, all are implicitly public, static and final. They are set in textual order,
 * which is why itemDescriptions can read itemPrices and fontHeight can read font.
 */
import javax.microedition.lcdui.Font;

public interface GameConstants {
    public static String keyHelpText = "数字键5/确认键：确定/出牌\n数字键4/方向左键：向左移动/向左选牌\n数字键6/方向右键：向右移动/向右选\n数字键1：牌局中查看已经打出的牌\n左功能键：确认/游戏菜单\n右功能键：返回/购买道具";
    /**
     * Face 0, style 0 and size 8 are the MIDP system face, plain style and small size.
     */
    public static Font font = Font.getFont(0, 0, 8);
    public static String[] characterDescriptions = {
        "雪莉：事业有成的职业女性。关心时事，对各类热门话题均有涉猎。牌风稳健", 
        "佳仪：在娱乐圈中打拼多年，并成功打下了自己的事业。牌风华丽。", 
        "索菲：新生代女生的代表，性格开朗，活泼可人。牌风大胆。", 
        "嘉宝：人过中年仍风韵犹存的美女。别有一番成熟女性的美感。牌风诡异。", 
        "雪儿：热衷于购物的美女。总能敏锐的捕捉到时尚的潮流。牌风多变。", 
        "妮可：像追求完美身材一般追求完美爱情的女人。牌风谨慎。"
    };
    public static String[] themeNames = {"盛世奥运", "股海弄潮", "高屋广厦", "娱乐流行", "健美纤体", "珠光宝气", "时尚前沿", "情感男女"};
    public static int[] itemPrices = {2000, 2000, 5000};
    /**
     * The first three messages embed the matching itemPrices entry, so the first reads as needing
     * 2000 points. Entries 3 and 4 are the purchase-success and not-enough-points replies.
     */
    public static String[] itemDescriptions = {"换日符：选一张自己想要的牌,需积分" + itemPrices[0], "透视符：可以查看对手的牌,需积分" + itemPrices[1], "天牌符：开局能得到高番牌型,需积分" + itemPrices[2], "购买此神符成功", "积分不足，不能购买此神符"};
    public static int offsetX1 = 17;
    public static int offsetY1 = 27;
    public static int offsetX2 = 205;
    public static int offsetY2 = 210;
    public static int[][] points1 = {{80, 10}, {10, 113}, {200, 103}};
    public static int[][] points2 = {{5, 215}, {45, 115}, {160, 115}, {187, 190}};
    /**
     * Two-pixel steps in the order up, right, down, left.
     */
    public static int[][] directionOffsets = {{0, -2}, {2, 0}, {0, 2}, {-2, 0}};
    public static int[] separators = {20, 70};
    public static int[] panelRect = {30, 100, 112, 90};
    public static int[][] points3 = {{102, 240}, {40, 135}, {102, 100}, {174, 135}};
    public static int[] rowPositions = {20, 140, 260};
    public static int[][] points4 = {{151, 250}, {147, 5}, {147, 65}, {147, 120}};
    public static int[][] points5 = {{56, 274}, {50, 23}, {50, 93}, {50, 138}};
    public static int[] baseOffset = {17, 0};
    public static int[][] points6 = {{156, 240}, {20, 185}, {40, 30}, {195, 83}};
    public static int[][] points7 = {{113, 186}, {79, 153}, {113, 120}, {146, 153}};
    public static int[][] points8 = {{225, 295}, {0, 255}, {15, 0}, {224, 25}};
    public static int[][] moveOffsets = {{0, -2}, {0, -2}, {0, -2}, {0, -2}};
    public static byte cellWidth = 21;
    public static byte cellHeight = 30;
    public static byte cellPadding = 10;
    public static int textMargin = 11;
    /**
     * GraphicsUtil resets the clip to this full screen size after clipped drawing.
     */
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static int fontHeight = font.getHeight();
    public static int linkCode = 0xe7d227;
    /**
     * Eight rows of four equal values; row n holds (n + 1) × 10000.
     */
    public static int[][] scores = {
        {10000, 10000, 10000, 10000}, 
        {20000, 20000, 20000, 20000}, 
        {30000, 30000, 30000, 30000}, 
        {40000, 40000, 40000, 40000}, 
        {50000, 50000, 50000, 50000}, 
        {60000, 60000, 60000, 60000}, 
        {70000, 70000, 70000, 70000}, 
        {80000, 80000, 80000, 80000}
    };
    public static int screenPlay = 2;
    public static int screenMenu = 1;
    public static int screenLogo = 0;
    public static int screenHelp = 3;
    public static int screenShop = 6;
    public static int screenResult = 5;
    // key codes of the number pad
    public static byte KEY_NUM0 = 48;
    public static byte KEY_NUM1 = 49;
    public static byte KEY_NUM2 = 50;
    public static byte KEY_NUM3 = 51;
    public static byte KEY_NUM4 = 52;
    public static byte KEY_NUM5 = 53;
    public static byte KEY_NUM6 = 54;
    public static byte KEY_NUM7 = 55;
    public static byte KEY_NUM8 = 56;
    public static byte KEY_NUM9 = 57;
    /**
     * Like the digit keys above, these are character codes: 42 is '*' and 35 is '#'.
     */
    public static byte KEY_STAR = 42;
    public static byte KEY_POUND = 35;
    /**
     * Action codes run from 1 to 7 and none is 0; 6 is the left soft key and 7 the right.
     */
    public static int actionUp = 1;
    public static int actionDown = 2;
    public static int actionLeft = 3;
    public static int actionRight = 4;
    public static int actionFire = 5;
    public static int actionSoftRight = 7;
    public static int actionSoftLeft = 6;
}

/*
 * Builds and draws a paged or two-button message box on an MIDP canvas. The full constructor wraps
 * the title and body with wrapText using the small system font, then derives the title height,
 * lines per page and page count, and applies color scheme 2. onKey changes pageIndex or
 * selectedButton depending on mode, and key 0 cycles the colors. paint reads that shared state on
 * each frame to draw the background, title, the current page slice or buttons, and the page
 * indicator. Setters adjust layout after construction; updateHeight recomputes height from the
 * current bodyLines and mode.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MessageBox2 {
    /**
     * Derived once in the constructor from height; it is zero when the box is too short for one
     * line, and pageCount is then 0.
     */
    public byte itemsPerPage;      // 每页显示项目数
    public byte pageIndex;         // 当前页索引
    public byte pageCount;         // 总页数
    public byte itemCount;         // 总项目数
    public String[] titleLines;    // 标题按行保存
    public String[] bodyLines;     // 内容按行保存
    public byte lineSpacing;       // 行间距
    /**
     * Picks the branch taken in both onKey and paint; as a byte field it starts at 0, which is
     * MODE_PAGED.
     */
    public byte mode;              // 操作模式（分页、按钮选择、无正文）
    public byte alignment;         // 页数文本对齐方式（左、中、右）

    // 模式常量
    public static final byte MODE_PAGED = 0;        // 分页显示
    public static final byte MODE_BUTTONS = 1;      // 按钮选择
    public static final byte MODE_TOGGLE = 2;       // 不绘制正文

    // 对齐方式常量
    public static final byte ALIGN_LEFT = 0;
    public static final byte ALIGN_CENTER = 1;
    public static final byte ALIGN_RIGHT = 2;

    public int x;                  // 框体左上角X坐标
    public int y;                  // 框体左上角Y坐标
    public int width;              // 框体宽度
    public int height;             // 框体高度
    public int padding;            // 内边距
    public int titlePadding;       // 标题内边距
    public int titleLineCount;     // 标题行数
    public int titleHeight;        // 标题高度
    public Font font;              // 字体
    public int lineHeight;         // 行高
    /**
     * Width of one wide character, used as a margin in both wrap widths and as the button inset.
     */
    public int wideCharWidth;      // 宽字符宽度
    /**
     * Incremented on every paint call; drives the flashing color of the selected button.
     */
    public int frameCounter;       // 动态颜色计数器

    // 当前颜色设置
    public int bgColor;
    public int textColor;
    public int titleColor;
    public int titleTextColor;
    public int borderColor;
    /**
     * The constructor sets this to 0 while applying scheme 2, so the first press of key 0 switches
     * to scheme 1.
     */
    public int colorScheme;

    // 颜色方案（背景色, 正文色, 标题背景色, 标题文字色, 边框色）
    public int colorSchemes[][] = {
            {0xff6262, 0xffffff, 0xff8d8d, 0x870000, 0xec1584}, // 红色
            {0x141f77, 0xabb4ff, 0x235cca, 0xabb4ff, 0x1931f3}, // 蓝色
            {0xffd800, 0xb45b00, 0xffd800, 0xb45b00, 0x7a3d00}, // 黄色
            {0xb97eff, 0x6700b4, 0xb352ff, 0x6700b4, 0x45007a}  // 紫色
    };

    public boolean showPageIndicator; // 是否显示页数

    /**
     * paint computes exactly two x positions, so this array must keep two entries.
     */
    public String[] buttonLabels = {"确认", "退出"}; // 按钮标签
    public byte selectedButton; // 当前选中的按钮索引
    /**
     * setButtonLabels and setAlignment read this when they are called, so it must be set before
     * calling them.
     */
    public boolean isRtl; // 布局方向标志（影响按钮顺序与页数对齐）

    // 默认构造函数
    public MessageBox2() {}

    // 带参数的构造函数
    public MessageBox2(String title, String text, int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;

        padding = 5;
        titlePadding = 3;
        lineSpacing = 2;

        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        lineHeight = font.getHeight();
        // Measured once here and reused by paint for the button positions.
        wideCharWidth = font.stringWidth("宽");
        titleLineCount = 0;
        colorScheme = 0;

        // 计算标题部分
        if (title != null) {
            // The title wraps one wide character narrower than the box so text does not touch the
            // right edge.
            titleLines = wrapText(title, width - padding - font.stringWidth("宽"));
            titleLineCount = titleLines.length;
            // Example: 2 title lines with lineHeight 12 and lineSpacing 2 give 2*14 + 3*2 = 34.
            titleHeight = titleLineCount * (lineHeight + lineSpacing) + titlePadding * 2;
        }

        // 计算内容部分
        if (text != null) {
            // The body is narrower than the title by two more paddings, matching its inset inside
            // the frame.
            bodyLines = wrapText(text, width - padding - font.stringWidth("宽") - padding * 2);
        } else {
            // A single empty line keeps bodyLines non-null and is the shape updateHeight checks
            // for an empty body.
            bodyLines = new String[] {""}; // 空文本占位
        }

        // 初始化分页和按钮参数
        pageIndex = 0;
        itemCount = (byte) bodyLines.length;
        // Reserves two line heights plus spacing for the indicator area, then the title and both
        // paddings. Example: height 120, lineHeight 12, titleHeight 34 gives (120-24-2-34-10)/14 =
        // 3 lines per page.
        itemsPerPage = (byte) ((height - lineHeight * 2 - lineSpacing - titleHeight - padding * 2) / (lineHeight + lineSpacing));
        if (itemsPerPage == 0) {
            pageCount = 0;
        } else {
            // Rounds up: 7 lines at 3 per page give 2 full pages plus 1 partial page, so 3.
            pageCount = (byte) (itemCount / itemsPerPage);
            if (itemCount % itemsPerPage != 0) pageCount++;
        }

        // 默认设置
        alignment = ALIGN_CENTER;
        showPageIndicator = true;
        selectedButton = 0;
        applyColorScheme(2); // 默认方案
    }

    // 快速构造函数，仅需内容文本
    public MessageBox2(String[] text) {
        // Sets only the lines; font stays null, so wrapText cannot run until a font is assigned,
        // and all colors stay 0.
        bodyLines = text;
    }

    // 按键事件处理（1、3 与 2、4 为程序自定义键码）
    public void onKey(int key) {
        switch (key) {
            case 1:
            case 3:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM4:
                // In paged mode these keys step back, and pageIndex never drops below 0.
                switch (mode) {
                    case MODE_PAGED:
                        if (pageIndex > 0) pageIndex--;
                        break;
                    case MODE_BUTTONS:
                        // Both key groups advance the selection modulo the label count, so with
                        // two labels each press toggles between 0 and 1.
                        selectedButton = (byte) ((selectedButton + 1) % buttonLabels.length);
                        break;
                    case MODE_TOGGLE:
                        break;
                }
                break;
            case 2:
            case 4:
            case Canvas.KEY_NUM6:
            case Canvas.KEY_NUM8:
                switch (mode) {
                    case MODE_PAGED:
                        // Stops at the last page; when pageCount is 0 or 1 the index stays put.
                        if (pageIndex < pageCount - 1) pageIndex++;
                        break;
                    case MODE_BUTTONS:
                        selectedButton = (byte) ((selectedButton + 1) % buttonLabels.length);
                        break;
                    case MODE_TOGGLE:
                        break;
                }
                break;
            case Canvas.KEY_NUM0:
                // Cycles 0, 1, 2, 3, 0 and immediately copies that row into the live color fields.
                colorScheme = (colorScheme + 1) % 4; // 切换颜色方案索引
                applyColorScheme(colorScheme);
                break;
        }
    }

    // 绘制消息框
    public void paint(Graphics g) {
        frameCounter++;
        // 填充背景
        g.setColor(bgColor);
        g.fillRect(x, y, width, height);
        // 绘制边框
        g.setColor(borderColor);
        g.drawRect(x + 1, y + 1, width - 2, height - 2);

        // 绘制标题
        if (titleLines != null) {
            g.setColor(titleColor);
            // 标题背景
            g.fillRect(x, y, width, titleHeight);
            // 标题边框
            g.setColor(borderColor);
            g.drawRect(x + 1, y + 1, width - 2, titleHeight - 2);
            // 标题文字
            g.setColor(titleTextColor);
            for (int i = 0; i < titleLines.length; i++) {
                // Each title line is centered on its own, measured with the Graphics font rather
                // than the font field.
                int titleX = x + (width - g.getFont().stringWidth(titleLines[i])) / 2;
                g.drawString(titleLines[i], titleX, y + titlePadding + i * (lineHeight + lineSpacing) + 2, 0);
            }
        }

        // 设置正文颜色
        g.setColor(textColor);
        int count = 0;

        // 根据模式绘制内容
        switch (mode) {
            case MODE_PAGED:
                for (int i = pageIndex * itemsPerPage; i < pageIndex * itemsPerPage + itemsPerPage && i < bodyLines.length; i++) {
                    int lineWidth = g.getFont().stringWidth(bodyLines[i]);
                    int textX = x + (width - lineWidth) / 2;
                    // count restarts at 0 for each paint, so the first visible line always sits
                    // just under the title.
                    g.drawString(bodyLines[i], textX, y + titleHeight + padding + count * (lineHeight + lineSpacing), 0);
                    count++;
                }
                break;
            case MODE_BUTTONS:
                // The first label is inset from the left edge; the second is right-aligned using
                // the width of label 1.
                int[] btnX = {x + padding + wideCharWidth / 2,
                        x + width - (padding + wideCharWidth / 2 + g.getFont().stringWidth(buttonLabels[1]))};
                for (int i = 0; i < buttonLabels.length; i++) {
                    // count is never incremented here, so both buttons share one row.
                    int btnY = y + titleHeight + padding + count * (lineHeight + lineSpacing);
                    if (selectedButton == i) {
                        // The color depends on frameCounter modulo 8, so it changes on every frame
                        // across eight values.
                        g.setColor((textColor >> 8) * (frameCounter % 8));
                        g.drawString(buttonLabels[i], btnX[i], btnY, 0);
                    } else {
                        g.setColor(textColor);
                        g.drawString(buttonLabels[i], btnX[i], btnY, 0);
                    }
                }
                break;
        }

        // 绘制页数指示器
        if (showPageIndicator) {
            String pageInfo = "" + (pageIndex + 1) + " / " + pageCount;
            int pageInfoX = 0;
            switch (alignment) {
                case ALIGN_LEFT:
                    pageInfoX = x + padding;
                    break;
                case ALIGN_CENTER:
                    pageInfoX = x + (width - g.getFont().stringWidth(pageInfo)) / 2;
                    break;
                case ALIGN_RIGHT:
                    pageInfoX = x + width - g.getFont().stringWidth(pageInfo) - padding;
                    break;
            }
            // The indicator sits one font height plus 2 pixels above the bottom edge.
            g.drawString(pageInfo, pageInfoX, y + height - g.getFont().getHeight() - 2, 0);
        }
        // Resets the clip to the whole screen for whatever is drawn next.
        g.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
    }

    // 文本折行
    public String[] wrapText(String txt, int width) {
        int offset = 0;
        int stringPos = 0;
        int w = 0;
        Vector textVec = new Vector();
        // The appended newline makes the last segment go through the same flush branch as every
        // other line.
        String text = txt + '\n';
        for (int i = 0; i < text.length(); i++) {
            w += font.charWidth(text.charAt(i));
            // Breaks once the running width reaches the limit. Example: width 30 with 12-pixel
            // characters reaches 36 at the third one, so the first two form a line and w restarts
            // at 12.
            if (w >= width || (text.charAt(i) == '\n')) {
                textVec.addElement(new String(text.substring(offset, i)));
                offset = i;
                // The newline itself is skipped. A line broken for width keeps character i as the
                // start of the next line, and its width counts there.
                if (text.charAt(i) == '\n') offset++;
                w = text.charAt(i) == '\n' ? 0 : font.charWidth(text.charAt(i));
            }
        }
        // Copies the Vector into a plain array, keeping the line order.
        String[] _text = new String[textVec.size()];
        for (int i = 0; i < textVec.size(); i++) {
            _text[i] = (String) textVec.elementAt(i);
        }
        return _text;
    }

    // 设置背景颜色
    public void setBgColor(int color) {
        this.bgColor = color;
    }
    // 设置正文颜色
    public void setTextColor(int color) {
        this.textColor = color;
    }
    // 设置标题背景颜色
    public void setTitleColor(int color) {
        this.titleColor = color;
    }
    // 设置标题文字颜色
    public void setTitleTextColor(int color) {
        this.titleTextColor = color;
    }
    // 应用颜色方案
    public void applyColorScheme(int scheme) {
        // scheme must lie in 0 to 3, or the row lookup throws.
        bgColor = colorSchemes[scheme][0];
        textColor = colorSchemes[scheme][1];
        titleColor = colorSchemes[scheme][2];
        titleTextColor = colorSchemes[scheme][3];
        borderColor = colorSchemes[scheme][4];
    }
    // 将框体居中于指定区域
    public void centerAt(int _x, int _y) {
        x = _x - width >> 1;
        y = _y - height >> 1;
    }
    // 设置操作模式
    public void setMode(byte mode) {
        this.mode = mode;
    }
    // 设置是否显示页数指示器
    public void setShowPageIndicator(boolean show) {
        showPageIndicator = show;
    }
    // 设置按钮标签
    public void setButtonLabels(String label1, String label2) {
        // When isRtl is set, label1 goes to slot 0, drawn on the left; otherwise label1 goes to
        // slot 1, drawn on the right.
        if (isRtl) {
            buttonLabels[0] = label1;
            buttonLabels[1] = label2;
        } else {
            buttonLabels[1] = label1;
            buttonLabels[0] = label2;
        }
    }
    // 动态更新框体高度
    public void updateHeight() {
        // A lone empty line outside button mode shrinks the box to just the title band.
        if (bodyLines.length == 1 && mode != MODE_BUTTONS && bodyLines[0].equals("")) {
            height = titleHeight; // 无正文时仅保留标题高度
        } else {
            // Example: titleHeight 34 with 4 lines of 14 pixels and padding 5 gives 34 + 56 + 10 =
            // 100.
            height = titleHeight + bodyLines.length * (lineHeight + lineSpacing) + padding * 2; // 按正文行数计算高度
        }
    }
    // 设置文本对齐方式
    public void setAlignment(byte align) {
        // When isRtl is set, left and right swap, and ALIGN_CENTER leaves the current alignment
        // unchanged.
        if (isRtl) {
            if (align == ALIGN_LEFT) {
                alignment = ALIGN_RIGHT;
            } else if (align == ALIGN_RIGHT) {
                alignment = ALIGN_LEFT;
            }
        } else {
            alignment = align;
        }
    }
}

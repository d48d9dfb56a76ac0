/*
 * Holds one player character: a character index picks its name, sprite assets, quotes and dialogue
 * rows from static tables, and a SpriteAnimator plays the frame block that setState selects.
 * Instances come only from create or createFromTemplate, which map a name to its index and build
 * either a seat-positioned sprite (mode 0) or a fixed-position hand sprite (mode 1). draw runs
 * each frame: it advances the sprite, returns one-shot mode 0 states to idle once they finish, and
 * draws the speech overlay while talking. toggleTalk opens and closes that overlay, and drawBubble
 * and drawPanel render it with the shared static border images and scroll counters.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Character {
    /**
     * Rebuilt by switchSprite, so speed, repeat count and frame are set on it again afterwards,
     * which is why setReady and setAutoPlay reapply them.
     */
    private SpriteAnimator sprite;
    public byte characterIndex;
    /**
     * create sets it to -1 and createFromTemplate to the seat. Kind 3 shifts states 0 to 7 up by
     * eight in setState, and kind also picks the bubble position in toggleTalk.
     */
    private byte kind;
    /**
     * Set by setState and cleared in draw once the sprite reports finished, so it reads true while
     * an animation is still running.
     */
    private boolean pending;
    private int posX;
    private int posY;
    public String name;
    private byte state;
    private boolean autoPlay;
    /**
     * True only while switchSprite builds the new sprite; draw does nothing while it is set.
     */
    private boolean switching;
    public static final byte STATE_IDLE = 0;
    public static final byte STATE_WALK = 1;
    public static final byte STATE_DISCARD = 2;
    public static final byte STATE_CLAIM = 3;
    public static final byte STATE_CLAIMED = 4;
    public static final byte STATE_WIN = 5;
    public static final byte STATE_LOSE = 6;
    public static final byte STATE_SKILL = 7;
    public static final byte STATE_TALK = 8;
    public static final String[] characterNames = new String[]{"李四", "张三", "叶儿", "六妹", "王五麻子", "巡逻队队长"};
    /**
     * Indexed by characterIndex; in mode 1, draw sets this frame number whenever the sprite
     * finishes.
     */
    private static final byte[] followFrames = new byte[]{4, 10, 3, 2, 100, 100};
    public byte quoteIndex;
    public static final byte ACTION_PASS = 0;
    public static final byte ACTION_BET = 1;
    public static final byte ACTION_CALL = 2;
    public static final byte ACTION_RAISE = 3;
    public static final byte ACTION_FOLD = 4;
    public static final byte ACTION_SHOW = 5;
    public static final byte ACTION_ALLIN = 6;
    public static final String[][] dialogues = new String[][]{{"李四", "店伙计,老板娘情夫", "为什么呢", "好色狡黠，娘样男子", "三色同顺", "3000两"}, {"张三", "兵痞,杀手", "跟我斗?找死呢吧", "冷血、狠辣。杀人不眨眼", "清一色", "6000两"}, {"叶儿", "面馆老板娘", "饿地个神呀", "风情万种,追求自由", "一条龙", "12000两"}, {"六妹", "面店伙计(女)", "我老聪明了", "纯朴、天真,一副傻妞像", "小四喜", "9000两"}, {"王五麻子", "面馆老板", "你是我的人.死了也是我的人", "阴沉、自私。整天盘算别人", "小三元", "16000两"}, {"巡逻队队长", "边防巡逻队长", "本将军在此,还不下马受死?", "粗鲁、自负。自以为是", "大三元", "20000两"}};
    /**
     * Seven groups of three consecutive values, together covering 0 to 20.
     */
    public static byte[][] tileGroups = new byte[][]{{0, 1, 2}, {3, 4, 5}, {6, 7, 8}, {9, 10, 11}, {12, 13, 14}, {15, 16, 17}, {18, 19, 20}};
    public static final int[][] stakeRanges = new int[][]{{1000, 3000}, {2000, 6000}, {3000, 9000}, {4000, 12000}, {5000, 16000}, {6000, 20000}};
    /**
     * Three resource paths per character, indexed by characterIndex: two images and a .crd file,
     * passed together to SpriteAnimator. Used for mode 0 sprites and for the talk overlay.
     */
    private static final String[][] discardAssets = new String[][]{{"/sheny-tou.png", "/sheny-dp.png", "/sheny-dap.crd"}, {"/shl-tou.png", "/shl-dp.png", "/shl--dapai.crd"}, {"/yn-tou.png", "/yn-dp1.png", "/yn-dp1.crd"}, {"/mm-tou.png", "/mm-dp.png", "/mm-dp.crd"}, {"/ndh-tou.png", "/ndh-dp.png", "/ndh-dapai.crd"}, {"/zbs-tou.png", "/zbs-dp.png", "/zbs-dp.crd"}};
    /**
     * Same layout as discardAssets; used for mode 1 sprites and by switchSprite in every mode.
     */
    private static final String[][] handAssets = new String[][]{{"/sheny-tou.png", "/sheny-xr.png", "/sheny-xr.crd"}, {"/shl-tou.png", "/shl-xr.png", "/shl-xr.crd"}, {"/yn-tou.png", "/yn-xr1.png", "/yn-xr1.crd"}, {"/mm-tou.png", "/mm-xr.png", "/mm-xr.crd"}, {"/ndh-tou.png", "/ndh-xr.png", "/ndh-xr.crd"}, {"/zbs-tou.png", "/zbs-xr.png", "/zbs-xr.crd"}};
    /**
     * Seven lines per character; toggleTalk picks one by quoteIndex, drawBubble by state.
     */
    private static final String[][] quoteLines = new String[][]{{"眼一闭一睁，一天；一闭不睁，就一辈子了。", "别看我长得变态。 其实我老有才了！", " 你咋还不出呢？你藐视我是不？", "唉妈呀！你真敞亮！ 你太帅了！", "这是为什么呢？", "你们还打啊， 我胡牌了!!", "唉呀妈呀！你老霸道了！"}, {"出来混的，话可以说的不好听，但牌打得的不能不漂亮！", "牌局上用的最后一招：就是输光在牌桌上！", "太完美了， 就是不完美的。快出牌！", "我靠！够意思啊！", "牌桌上有三种人，活人、死人、我的人。你选哪个？", "这叫什么？这就叫霸气！", "在赢钱与道义面前，我选择道义。"}, {"选了额……还是很有挑战性地。", "魔镜魔镜告诉我他们到底胡什么？", "生个娃也该老死了，咋还不出牌呢？？", "额地个神哟，真主以及上帝哟。这牌太香了！", "不生气、不生气。", "额这是美得很。美得很！", "额地个神哟！你想要额地命呀？"}, {"洪湖水， 浪打浪。把我对手都拍在沙滩上。", "我姥爷给我打气呢。他叫闭门听。", "你快点出牌。我心情从多云就转晴了。", "我代表八辈祖宗都感谢你。", "我这辈子不会忘记你，我做鬼都不会放过你的。", "这把就这样吧。下把保证老贵了。等着掏钱吧。真的。", "卤子吃咸了吧！你？这牌你都胡？"}, {"我是老板，我说了算", "你们就使劲折腾吧！", "有的牌打没？！再不打就过了！", "大吉大利呀！", "你就不能下手轻点啊？！", "给钱给钱。概不赊账", "我的钱呀！你是在挖我的肉呀！"}, {"奉天……这字儿念啥来的？", "在这疙瘩本将军说了算！", "再不出牌，拖出去重打五十！", "看本将军大杀四方！", "你吃了熊心豹子胆了？！我的牌你都敢动？！", "交钱交钱！谁也跑不了！", "就说咱不差钱儿。你们也不能这么对俺呀。"}};
    /**
     * Set by setReady. While true, mode 1 keeps animating and setAutoPlay(false) leaves the
     * current sprite in place.
     */
    private boolean active = false;
    /**
     * 0 selects discardAssets and the caller's position, 1 selects handAssets and handPositions;
     * draw branches on it.
     */
    private int mode;
    private boolean paused;
    /**
     * Indexed by characterIndex; in mode 1 the constructor uses these instead of the passed
     * coordinates.
     */
    public static final int[][] handPositions = new int[][]{{180, 300}, {-8, 200}, {35, 290}, {85, 245}, {190, 150}, {0, 0}};
    private String[] wrappedLines;
    /**
     * Shared by all characters and loaded again on each construction. Index 0 is drawn at the
     * panel corners, 1 is tiled along the edges, and 2 is drawn at a fixed spot on screens 93 and
     * 94.
     */
    public static Image[] frameImages;
    /**
     * Flipped by toggleTalk; draw calls drawBubble only while it is set.
     */
    private boolean talking;
    /**
     * Exists only after toggleTalk has opened talk on screen 93 or 94; drawBubble draws nothing
     * without it.
     */
    private SpriteAnimator overlay;
    public static final int[][] secondaryPositions = new int[][]{{200, 165}, {27, 70}, {70, 160}, {103, 122}, {189, 52}, {0, 0}};
    public static Image introImage = null;
    /**
     * Start and stop y of the overlay's slide: it begins at 150 and moves up until it falls below
     * 90.
     */
    static int[] scrollLimits = new int[]{150, 90};
    /**
     * 0 while the overlay slides in, 1 once it has arrived and the text panel is drawn.
     */
    int scrollState;
    static int textTotalHeight;
    /**
     * Vertical shift of the wrapped text, shared by all characters; reset to 0 when the text is
     * first wrapped.
     */
    static int scrollOffset;
    /**
     * Number of text rows the bubble clip leaves visible.
     */
    static int visibleLines = 3;
    private int scrollY;

    /**
     * Rebuilds the sprite from handAssets, passing false when ready and true when not. It then
     * restores speed 2, a zero repeat count and the current state's frame on the new sprite.
     */
    public void setReady(boolean fs) {
        if(fs) {
            this.switchSprite(true);
            this.sprite.setRepeatCount((byte)0);
        } else {
            this.switchSprite(false);
            this.sprite.setRepeatCount((byte)0);
        }

        this.sprite.selectFrame(this.state);
        this.sprite.setSpeed((byte)2);
        this.active = fs;
    }

    public boolean isReady() {
        return this.active;
    }

    public boolean isBusy() {
        return this.paused;
    }

    public void setBusy(boolean flag) {
        this.paused = flag;
    }

    /**
     * Creates the shared array only once, but loads all three images on every call, replacing the
     * previous Image objects.
     */
    private void loadFrames() {
        if(frameImages == null) {
            frameImages = new Image[3];
        }

        for(int i = 0; i < frameImages.length; ++i) {
            frameImages[i] = GameCanvas.loadImage("/sayui0" + i + ".png");
        }

    }

    /**
     * Mode 0 takes the given position and discardAssets; mode 1 ignores posX and posY and uses
     * handPositions.
     */
    private Character(byte characterIndex, int mode, byte kind, int posX, int posY) {
        this.characterIndex = characterIndex;
        this.name = characterNames[this.characterIndex];
        this.mode = mode;
        switch(mode) {
            case 0:
                this.sprite = new SpriteAnimator(discardAssets[characterIndex], false);
                this.posX = posX;
                this.posY = posY;
                break;
            case 1:
                this.sprite = new SpriteAnimator(handAssets[characterIndex], true);
                this.posX = handPositions[characterIndex][0];
                this.posY = handPositions[characterIndex][1];
        }

        this.kind = kind;
        // Must come after the sprite is built and kind is stored: setState drives the sprite and
        // reads kind, so kind 3 starts at state 8.
        this.setState((byte)0);
        this.sprite.setSpeed((byte)2);
        this.sprite.setRepeatCount((byte)0);
        this.loadFrames();
    }

    public void setAnimation(byte speed) {
        this.sprite.setSpeed(speed);
    }

    /**
     * Builds a new sprite from handAssets even for mode 0 characters. The switching flag keeps
     * draw away from the sprite while it is replaced.
     */
    public void switchSprite(boolean fs) {
        this.switching = true;
        if(fs) {
            this.sprite = new SpriteAnimator(handAssets[this.characterIndex], false);
        } else {
            this.sprite = new SpriteAnimator(handAssets[this.characterIndex], true);
        }

        this.switching = false;
    }

    /**
     * Looks the name up in characterNames. An unknown name logs to stderr and returns null; a
     * known one gives kind -1, so no state shift and the (0, 0) bubble position.
     */
    public static Character create(String name, int mode, int posX, int posY) {
        byte index = findNameIndex(name);
        if(index == -1) {
            System.err.println("没有这个人物");
            return null;
        } else {
            return new Character(index, mode, (byte)-1, posX, posY);
        }
    }

    /**
     * Takes only the template's name. The new character is mode 0, uses the seat as its kind and
     * stands at TableSeat.seatCoords[seat], so seat 3 gets its states shifted by eight.
     */
    public static Character createFromTemplate(Character template, int seat) {
        if(template == null) {
            return null;
        } else {
            byte index = findNameIndex(template.name);
            if(index == -1) {
                System.err.println("没有这个人物");
                return null;
            } else {
                return new Character(index, 0, (byte)seat, TableSeat.seatCoords[seat][0], TableSeat.seatCoords[seat][1]);
            }
        }
    }

    /**
     * Does nothing; animation advances in draw instead.
     */
    public void onTick(int deltaTime) {
    }

    /**
     * Each call advances the sprite one step, so animation pace follows how often draw runs.
     */
    public void draw(Graphics g) {
        if(!this.switching) {
            switch(this.mode) {
                case 0:
                    this.sprite.setStartFrame(this.state);
                    this.sprite.update();
                    this.sprite.draw(g, this.posX, this.posY);
                    // States 0 and 8 loop (8 is also idle for kind 3). Any other mode 0 state
                    // plays once, clears pending and returns to idle, except lose (6, or 14 after
                    // the kind-3 shift), which is left as it is.
                    if(this.state != 0 && this.state != 8) {
                        if(this.sprite.isFinished()) {
                            this.pending = false;
                            if(this.state != 6 && this.state != 14) {
                                this.sprite.clampFrame();
                                this.setState((byte)0);
                            }
                        }
                    }
                    break;
                case 1:
                    // Without auto play or ready, mode 1 is held on frame 0 on every draw.
                    if(this.autoPlay || this.active) {
                        this.sprite.update();
                    } else {
                        this.sprite.clampFrame();
                        this.sprite.selectFrame(0);
                        this.sprite.update();
                    }

                    this.sprite.setStartFrame(this.state);
                    this.sprite.draw(g, this.posX, this.posY);
                    if(this.sprite.isFinished()) {
                        this.pending = false;
                        // After finishing, the sprite jumps to the frame from followFrames, for
                        // example frame 10 for character 1.
                        this.sprite.setFrameNumber(followFrames[this.characterIndex]);
                    }
            }

            if(this.talking) {
                this.drawBubble(g);
            }

        }
    }

    /**
     * Returns pending: true from setState until draw sees the animation end.
     */
    public boolean isFinished() {
        return this.pending;
    }

    /**
     * Also sets pending and restarts the sprite at the state's frame block. For example, kind 3
     * with state 6 stores 14; values above 7 are stored unchanged.
     */
    public void setState(byte state) {
        // kind 3 uses the frame block eight entries further on
        if(this.kind == 3) {
            if(state <= 7) {
                state += 8;
            }
        }

        this.state = state;
        this.pending = true;
        this.sprite.setStartFrame((short)state);
        this.sprite.update();
    }

    public byte getState() {
        return this.state;
    }

    /**
     * Changes only the stored state, with no kind-3 shift, no pending flag and no sprite restart;
     * draw applies it as the start frame on its next call.
     */
    public void setStateOnly(byte state) {
        this.state = state;
    }

    public void resetSprite() {
        this.sprite.clampFrame();
    }

    public boolean isAutoPlay() {
        return this.autoPlay;
    }

    /**
     * Turning auto play on always rebuilds the sprite; turning it off rebuilds only when the
     * character is not ready.
     */
    public void setAutoPlay(boolean flag) {
        if(flag) {
            this.switchSprite(true);
            this.sprite.setRepeatCount((byte)0);
        } else if(!this.active) {
            this.switchSprite(false);
            this.sprite.setRepeatCount((byte)0);
        }

        this.sprite.selectFrame(this.state);
        this.sprite.setSpeed((byte)2);
        this.autoPlay = flag;
    }

    /**
     * Linear search using name.equals, so a null name throws NullPointerException. Returns -1 when
     * the name is absent.
     */
    private static byte findNameIndex(String name) {
        for(byte index = 0; index < characterNames.length; ++index) {
            if(name.equals(characterNames[index])) {
                return index;
            }
        }

        return -1;
    }

    /**
     * Returns the sprite's own clip object, so changes to it reach the sprite.
     */
    public Rect getAnchor() {
        return this.sprite.clip;
    }

    /**
     * Loads the intro image on first use, then queues a list message showing this character's
     * dialogues row.
     */
    public void showIntroduction() {
        if(introImage == null) {
            introImage = GameCanvas.loadImage("/introduce.png");
        }

        MessageBox.enqueue(new ItemInfo(10, 80, introImage, MessageBox.LIST, dialogues[this.characterIndex]));
    }

    /**
     * Opening talk on screen 93 or 94 creates the overlay once, starting its slide at y 150.
     * Opening it on screen 6 queues a prompt bubble instead.
     */
    public void toggleTalk(byte quote) {
        this.quoteIndex = quote;
        // Each call toggles talking, so a second call closes the bubble and clears the wrapped
        // text and overlay.
        this.talking = !this.talking;
        if(this.talking && (GameCanvas.screenId == 93 || GameCanvas.screenId == 94) && this.overlay == null) {
            this.overlay = new SpriteAnimator(discardAssets[this.characterIndex], false);
            this.overlay.setStartFrame((short)8);
            this.overlay.setSpeed((byte)2);
            this.overlay.setRepeatCount((byte)0);
            this.scrollY = scrollLimits[0];
            this.scrollState = 0;
        }

        int textX;
        int textY;
        if(this.talking && GameCanvas.screenId == 6) {
            textX = 0;
            textY = 0;
            // Kinds 1 and 3 place the text at (40, 70), kind 2 at (40, 97), and any other kind at
            // (0, 0).
            switch(this.kind) {
                case 1:
                case 3:
                    textX = 40;
                    textY = 70;
                    break;
                case 2:
                    textX = 40;
                    textY = 97;
                    break;
            }

            ItemInfo bubble = new ItemInfo(textX, textY, quoteLines[this.characterIndex][this.quoteIndex], this.kind, MessageBox.PROMPT);
            // Drops the bubble when five or more messages are already queued, but visibleLines is
            // still set to 2.
            if(MessageBox.messageQueue.size() < 5) {
                MessageBox.enqueue(bubble);
            }

            MessageBox.visibleLines = 2;
        }

        if(!this.talking) {
            this.wrappedLines = null;
            this.overlay = null;
        }

    }

    /**
     * Does nothing until toggleTalk has created the overlay.
     */
    private void drawBubble(Graphics g) {
        if(this.overlay != null) {
            this.overlay.update();
            switch(this.scrollState) {
                case 0:
                    // slide the portrait in before showing the text
                    if(this.scrollY >= scrollLimits[1]) {
                        // Steps of 15 from 150 give 135, 120, 105, 90 and then 75. At 75, which is
                        // below 90, state 1 begins, so the portrait rests at y 75.
                        this.scrollY -= 15;
                    } else {
                        this.scrollState = 1;
                    }
                    break;
                case 1:
                    // Wrapped once at 140 pixels and kept until talk closes. The line is chosen by
                    // state, not quoteIndex.
                    if(this.wrappedLines == null) {
                        this.wrappedLines = GraphicsUtil.wrapText(quoteLines[this.characterIndex][this.state], 140);
                        textTotalHeight = this.wrappedLines.length * GraphicsUtil.lineHeight;
                        scrollOffset = 0;
                    }

                    drawPanel(g, 20, 18, 150, 55);
                    // The clip shows visibleLines rows; with a line height of 15 and 3 rows, it is
                    // 40 pixels tall.
                    g.setClip(25, 20, 160, GraphicsUtil.lineHeight * visibleLines - 5);

                    for(int i = 0; i < this.wrappedLines.length; ++i) {
                        g.setColor(0);
                        g.drawString(this.wrappedLines[i], 25, 22 + i * GraphicsUtil.lineHeight - scrollOffset, 0);
                    }

                    g.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
                    // scroll the text up and restart it from below once it has moved two lines
                    scrollOffset = scrollOffset++ > 2 * GraphicsUtil.lineHeight?-40:scrollOffset;
            }

            // Drawn every frame in both scroll states, at the slide's current y.
            this.overlay.draw(g, 200, this.scrollY);

            // Each dialogues entry gets its own row, 20 pixels apart, starting at y 80.
            for(int i = 0; i < dialogues[this.characterIndex].length; ++i) {
                g.setColor(0);
                g.drawString(dialogues[this.characterIndex][i], 50, 80 + i * 20, 0);
            }

            // Screens 93 and 94 draw different soft key labels.
            if(GameCanvas.screenId == 93) {
                Mahjong.instance.canvas.drawSoftKeys(g, 2, 1);
            }

            if(GameCanvas.screenId == 94) {
                Mahjong.instance.canvas.drawSoftKeys(g, 2, 4);
            }

        }
    }

    /**
     * y and height are widened by 5 first: drawBubble's (20, 18, 150, 55) becomes y 13 and height
     * 60, with a white fill at (24, 17) of 140 by 50. Edges are tiled from frameImages[1] under
     * clips that keep the corners clear, then the corners come from frameImages[0]. frameImages
     * must already be loaded, which any constructor does.
     */
    public static void drawPanel(Graphics g, int x, int y, int width, int height) {
        y -= 5;
        height += 5;
        g.setColor(16777215);
        g.fillRect(x + 4, y + 4, width - 10, height - 10);
        g.setClip(x + frameImages[0].getWidth(), y, width - frameImages[0].getHeight() * 2, height);

        // One extra tile covers the remainder of the division, and the clip trims the overflow.
        for(int i = 0; i < width / frameImages[1].getHeight() + 1; ++i) {
            GraphicsUtil.drawRegionIfFits(g, frameImages[1], 0, 0, frameImages[1].getWidth(), frameImages[1].getHeight(), 6, x + frameImages[1].getHeight() * i, y, 0);
            GraphicsUtil.drawRegionIfFits(g, frameImages[1], 0, 0, frameImages[1].getWidth(), frameImages[1].getHeight(), 5, x + frameImages[1].getHeight() * i, y + height - 10, 0);
        }

        g.setClip(x, y + frameImages[0].getHeight(), width, height - frameImages[0].getHeight() * 2);

        for(int i = 0; i < height / frameImages[1].getHeight() + 1; ++i) {
            GraphicsUtil.drawRegionIfFits(g, frameImages[1], 0, 0, frameImages[1].getWidth(), frameImages[1].getHeight(), 2, x, y + frameImages[1].getHeight() * i, 0);
            g.drawImage(frameImages[1], x + width - frameImages[1].getWidth(), y + frameImages[1].getHeight() * i, 0);
        }

        // The full-screen clip is restored before the corners, which lie outside the edge clips.
        g.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
        g.drawImage(frameImages[0], x, y, 0);
        GraphicsUtil.drawRegionIfFits(g, frameImages[0], 0, 0, frameImages[0].getWidth(), frameImages[0].getHeight(), 2, x + width - frameImages[0].getWidth(), y, 0);
        GraphicsUtil.drawRegionIfFits(g, frameImages[0], 0, 0, frameImages[0].getWidth(), frameImages[0].getHeight(), 6, x, y + height - frameImages[0].getWidth() - 4, 0);
        GraphicsUtil.drawRegionIfFits(g, frameImages[0], 0, 0, frameImages[0].getWidth(), frameImages[0].getHeight(), 3, x + width - frameImages[0].getWidth(), y + height - frameImages[0].getWidth() - 4, 0);
        if(GameCanvas.screenId == 93 || GameCanvas.screenId == 94) {
            g.drawImage(frameImages[2], 168, 40, 0);
        }

    }
}

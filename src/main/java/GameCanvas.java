/*
 * Runs the whole user interface of a four-seat mahjong game on a MIDP Canvas. A thread repaints it
 * and sleeps Mahjong.timeoutMs between frames, key presses go to whatever has focus, and each
 * screen (main menu, help, character choice, table, result, shop) is painted from shared fields. A
 * key goes first to a queued message box, then to the claim list, then to the table menu, and only
 * then to the handler of currentState. During a hand GameState and Settings call back into the
 * canvas (updateHand, onTileDrawn, showOptions, refresh, showResult), and the canvas answers
 * through dispatchAction or post on the GameState that Mahjong.instance holds. The table neither
 * paints nor takes keys until updateHand has supplied settings.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's screen: a repaint thread that counts frameCounter, the key handler and every
 * screen of the game (main menu, help, character choice, table, result, shop).
 */
public class GameCanvas extends Canvas implements Runnable, GameConstants {
    /**
     * Raised once per pass of run, so it counts frames since the repaint thread started.
     */
    public static long frameCounter;
    /** soundOptions[0]: background music on (1) or off (0) */
    public static int[] soundOptions = {1};
    /** Talk screens of Character: 93 before a game, 94 after a hand, 6 at the table */
    public static int screenId;
    /** Colour that getRGB gives for a transparent pixel */
    public static int[] transparentColors = {0};
    /**
     * The screen shown; onKey and paint switch on it. Only setState writes it, so the set-up work
     * for each screen runs first.
     */
    public static int currentState;
    public static int playerCharacter;
    /**
     * Indexed from 0, while winner and bankerSeat number seats from 1, so seat s is
     * seatCharacters[s - 1].
     */
    public static TableSeat[] seatCharacters = new TableSeat[4];
    /** Turn time in milliseconds */
    public static int[][] timerSettings = {{10000}};
    /**
     * Cache for loadImage, keyed by resource name; it holds only images that loaded.
     */
    private static Hashtable images = new Hashtable();
    /** The character choice */
    public static final int screenChoose = 4;
    public static final String[] softKeyLabels = {"菜单", "返回", "确定", "商店", "主菜单"};
    public static final String[] prompts = {"可以自摸胡牌了！"};
    /** Where each seat's discards, points and (for seats 2-4) melds are drawn */
    private static final int[][] discardAt = {{70, 196}, {16, 140}, {70, 20}, {150, 140}};
    /**
     * Each row is an x, y pair for seat index 0 to 3, and discardAt and meldsAt follow the same
     * layout; paintTable reads them.
     */
    private static final int[][] pointsAt = {{4, 236}, {16, 126}, {130, 50}, {190, 126}};
    private static final int[][] meldsAt = {{2, 254}, {16, 208}, {150, 20}, {170, 208}};
    public static final String[] mainMenuItems = {"开始游戏", "道具商店", "游戏帮助", "声音开关", "退出游戏"};
    public static final String[] tableMenuItems = {"返回牌局", "换日符", "透视符", "天牌符", "游戏帮助", "声音开关", "返回主菜单"};

    /**
     * The screen that showNotify enters the first time the canvas is shown.
     */
    public int startState;
    /**
     * Numbered from 1, with seat 1 as the player; paintTable compares it with seat + 1 to colour
     * the banker's points.
     */
    public byte bankerSeat = 1;
    public boolean canDeclareWin;
    public int[][] markedTiles = {{200, 200, 200}, {200, 200, 200}, {200, 200, 200}};
    /**
     * One row per opponent hand (state.hands[1] to [3]), holding the ids of its first three tiles;
     * 200 means not revealed, and paintOpponent checks only the first cell of a row.
     */
    public int[][] revealedTiles = {{200, 200, 200}, {200, 200, 200}, {200, 200, 200}};
    /**
     * The id of the tile the player last gave up in swapTile.
     */
    public int hiddenTileId;
    /** Each seat's points */
    public int[] points = new int[4];
    /** How many of each item the player owns */
    public int[] itemCounts = new int[3];
    /**
     * Null from startHand until updateHand hands over the Settings of the new hand.
     */
    public Settings settings;
    /** True from the player's turn until its discard */
    public boolean myTurn;
    public ListMenu menu;
    public ListMenu optionsMenu;
    public ListMenu tableMenu;
    public Vector options;
    public MenuItem[] items = new MenuItem[3];
    public Character[] figures;
    public int choice;
    public int cursor;
    public int shopIndex;
    /** The tile kind picked with the 换日符, -1 while it is not in use */
    public int pickIndex = -1;
    public boolean showDiscards;
    public MessageBox2 result;
    public String promptText;
    /**
     * The screen that help and the shop return to on the right soft key, saved by openHelp and
     * openShop.
     */
    private int returnState;
    private AudioPlayer music;
    /**
     * Doubles as the run flag: the loop goes on while this is non-null.
     */
    private Thread thread;

    public GameCanvas() {
        setFullScreenMode(true);
        // Copies the starting points from the first row of scores into this canvas's own array, so
        // later payouts change only points.
        System.arraycopy(scores[0], 0, points, 0, 4);
        MessageBox.loadImages();
        music = new AudioPlayer("/bg.mid", AudioPlayer.MIDI_MIME_TYPE, true);
        for (int i = 0; i < 3; i++) {
            // Icons sit at x 60, 110 and 160, 50 px apart; paintShop draws its 24 px frame 2 px up
            // and left of the selected one.
            items[i] = new MenuItem(60 + i * 50, 40, "/items.png", "/items.crd");
            items[i].setPose((byte) i, false);
        }
    }

    /**
     * Returns the cached image or loads and caches it. On failure it prints the name and returns
     * null, and because nothing is cached, the next call tries again.
     */
    public static Image loadImage(String name) {
        Image image = (Image) images.get(name);
        if (image == null) {
            try {
                image = Image.createImage(name);
                images.put(name, image);
            } catch (Exception e) {
                System.out.println(name + "!!");
            }
        }
        return image;
    }

    protected void showNotify() {
        // Reacts only to the first showing: later showNotify calls neither reset the screen nor
        // start a second thread.
        if (thread == null) {
            setState(startState);
            thread = new Thread(this);
            thread.start();
        }
    }

    public void run() {
        while (thread != null) {
            frameCounter++;
            repaint();
            // Waits for the paint to finish before sleeping, so a slow paint cannot pile up
            // repaint requests.
            serviceRepaints();
            try {
                Thread.sleep(Mahjong.timeoutMs);
            } catch (InterruptedException e) {
            }
        }
    }

    /** Enters a screen; the music plays at the table only. */
    public void setState(int state) {
        // Leaving the table stops the music; moving between screens that are not the table leaves
        // it alone.
        if (currentState == screenPlay && state != screenPlay) {
            music.stop();
        }
        if (state == 7) {
            menu = new ListMenu(null, mainMenuItems, 0, 120, mainMenuItems.length, 1);
            menu.centerX();
            for (int i = 0; i < 3; i++) {
                // The icons show the current counts, so purchases made in the shop appear on the
                // menu the next time it opens.
                items[i].value = itemCounts[i];
            }
        } else if (state == screenHelp) {
            menu = new ListMenu(null, GraphicsUtil.splitByChar(keyHelpText, '\n'), 0, 40, 6, 1);
        } else if (state == screenChoose) {
            figures = new Character[6];
            for (int i = 0; i < 6; i++) {
                // A fresh set of six figures each time the screen opens; figures[i] matches
                // characterNames[i], and newGame and showResult index it the same way.
                figures[i] = Character.create(Character.characterNames[i], 1, 0, 0);
            }
            choice = 0;
            figures[0].setAutoPlay(true);
        } else if (state == screenPlay) {
            // Makes the table's own talk screen the current one when play begins.
            screenId = 6;
            music.start();
        } else if (state == screenShop) {
            shopIndex = 0;
            items[0].setSelected(true);
        }
        currentState = state;
    }

    // ---------------------------------------------------------------
    // Keys
    // ---------------------------------------------------------------

    protected void keyPressed(int keyCode) {
        // The emulator's arrows, fire and soft keys are -1 to -7; the widgets take 1 to 7.
        onKey(keyCode < 0 && keyCode >= -7 ? -keyCode : keyCode);
    }

    public void onKey(int key) {
        // An open message takes every key and blocks all other handling. A confirm box closes on
        // fire or either soft key, and only the soft-right key skips the purchase.
        if (MessageBox.messageQueue.size() > 0) {
            ItemInfo message = (ItemInfo) MessageBox.messageQueue.firstElement();
            if (message.type == MessageBox.CONFIRM) {
                if (key == actionFire || key == actionSoftLeft || key == actionSoftRight) {
                    MessageBox.dismiss();
                    if (key != actionSoftRight) {
                        buy(shopIndex);
                    }
                }
            } else {
                MessageBox.scroll(key);
            }
            return;
        }
        // The claim list, then the table menu, take the key before the screen does, so play cannot
        // go on beneath an open list.
        if (optionsMenu != null) {
            optionsMenu.handleKey(key);
            return;
        }
        if (tableMenu != null) {
            // The right soft key closes the table menu without a choice; other keys go to the
            // list.
            if (key == actionSoftRight) {
                tableMenu = null;
            } else {
                tableMenu.handleKey(key);
            }
            return;
        }
        switch (currentState) {
        case 7:
            menu.handleKey(key);
            break;
        case 3:
            if (key == actionSoftRight) {
                setState(returnState);
            } else {
                menu.handleKey(key);
            }
            break;
        case screenChoose:
            chooseKey(key);
            break;
        case 2:
            tableKey(key);
            break;
        case 5:
            resultKey(key);
            break;
        case 6:
            shopKey(key);
            break;
        }
    }

    /**
     * Routes a chosen index by which list it came from. Each list field is set to null before
     * acting, so a list opened while acting, for example by showOptions, stays open.
     */
    public void notifyMenu(ListMenu list, int index) {
        if (list == optionsMenu) {
            optionsMenu = null;
            takeOption((ItemInfo) options.elementAt(index));
        } else if (list == tableMenu) {
            tableMenu = null;
            tableMenuChoice(index);
        } else if (currentState == 3) {
            setState(returnState);
        } else if (currentState == 7) {
            switch (index) {
            case 0:
                setState(screenChoose);
                break;
            case 1:
                openShop();
                break;
            case 2:
                openHelp();
                break;
            case 3:
                toggleSound();
                break;
            case 4:
                Mahjong.instance.notifyDestroyed();
                break;
            }
        }
    }

    private void openHelp() {
        returnState = currentState;
        setState(screenHelp);
    }

    private void openShop() {
        returnState = currentState;
        setState(screenShop);
    }

    public void toggleSound() {
        // Flips between 1 and 0.
        soundOptions[0] = 1 - soundOptions[0];
        if (soundOptions[0] == 0) {
            music.stop();
        } else if (currentState == screenPlay) {
            music.start();
        }
    }

    // ---------------------------------------------------------------
    // Character choice and the talk screens
    // ---------------------------------------------------------------

    private void chooseKey(int key) {
        Character chosen = figures[choice];
        // While the chosen figure talks (screenId 93), the left soft key starts a game as that
        // figure and the right one closes the talk. Other keys are ignored.
        if (screenId == 93) {
            if (key == actionSoftLeft) {
                chosen.toggleTalk((byte) 0);
                newGame(choice);
            } else if (key == actionSoftRight) {
                chosen.toggleTalk((byte) 0);
                screenId = 0;
            }
        } else if (key == actionLeft || key == actionRight || key == Canvas.KEY_NUM4 || key == Canvas.KEY_NUM6) {
            // Adding 5 modulo 6 steps back by one: from choice 0, left gives (0 + 5) % 6 = 5, and
            // right from 5 gives 0.
            int step = key == actionLeft || key == Canvas.KEY_NUM4 ? 5 : 1;
            chosen.setAutoPlay(false);
            choice = (choice + step) % 6;
            figures[choice].setAutoPlay(true);
        } else if (key == actionFire || key == Canvas.KEY_NUM5) {
            chosen.showIntroduction();
            screenId = 93;
            chosen.toggleTalk((byte) 0);
        } else if (key == actionSoftRight) {
            setState(7);
        }
    }

    /** Plays as the chosen character against the next three. */
    public void newGame(int chosen) {
        playerCharacter = chosen;
        for (int seat = 0; seat < 4; seat++) {
            seatCharacters[seat] = new TableSeat();
            // The player takes seat 0 with the chosen figure; seat s gets name (chosen + s) % 6,
            // so choosing 4 fills seats 1 to 3 with names 5, 0 and 1.
            seatCharacters[seat].setPlayer(seat == 0 ? figures[chosen] : Character.create(Character.characterNames[(chosen + seat) % 6], 1, 0, 0));
        }
        bankerSeat = 1;
        // Clearing the old GameState first means startHand finds no last state, so repeatCount and
        // roundIndex start from a new GameState's values.
        endGame();
        startHand();
    }

    /** Stops the hand being played, if any; the next game starts from round 0. */
    private void endGame() {
        if (Mahjong.instance.gameState != null) {
            Mahjong.instance.gameState.shutdown();
            Mahjong.instance.gameState = null;
        }
    }

    /** Deals a new hand; banker, repeatCount and roundIndex carry on from the last one. */
    public void startHand() {
        GameState last = Mahjong.instance.gameState;
        GameState state = new GameState();
        if (last != null) {
            // Stops the previous hand before its counters carry over, so the two states do not run
            // together.
            last.shutdown();
            state.repeatCount = last.repeatCount;
            state.roundIndex = last.roundIndex;
        }
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                // 200 marks a row as unrevealed, so opponents' hands are drawn face down again.
                revealedTiles[r][c] = 200;
            }
        }
        Mahjong.instance.gameState = state;
        Mahjong.instance.settings = new Settings();
        options = null;
        optionsMenu = null;
        tableMenu = null;
        pickIndex = -1;
        showDiscards = false;
        promptText = null;
        myTurn = false;
        canDeclareWin = false;
        settings = null;
        // Messages and lists from the last hand are dropped so none of them catches keys in the
        // new one.
        MessageBox.messageQueue.removeAllElements();
        MessageBox.lines = null;
        // Enters the table before the round starts, so callbacks from startRound find the table
        // screen already in place.
        setState(screenPlay);
        state.startRound();
    }

    // ---------------------------------------------------------------
    // What GameState and Settings call during a hand
    // ---------------------------------------------------------------

    public void onTileDrawn(int seat, Tile tile) {
        if (seat == 1) {
            // Only the player's draws move the cursor: it goes to the last tile, where recordDraw
            // appends the drawn tile.
            cursor = settings.playerHand.size() - 1;
        }
    }

    public void updateHand(Settings settings) {
        this.settings = settings;
        cursor = 0;
    }

    public void showPrompt(int index) {
        promptText = prompts[index];
    }

    /** Offers the player the choices in a list; see takeOption. */
    public void showOptions(Vector choices) {
        String[] labels = new String[choices.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = ((ItemInfo) choices.elementAt(i)).text;
        }
        options = choices;
        ListMenu list = new ListMenu(null, labels, 0, 0, labels.length, 1);
        list.centerX();
        // Sets the list's top so that its bottom edge sits at y 230, whatever the number of
        // choices.
        list.posY = 230 - list.getHeight();
        optionsMenu = list;
    }

    /** The player's turn has come. */
    public void refresh() {
        myTurn = true;
    }

    private void takeOption(ItemInfo option) {
        GameState state = Mahjong.instance.gameState;
        if (option.type == 0) {
            // passing on another seat's discard lets play go on; on its own turn the player discards
            if (state.currentTurnSeat != 1) {
                state.post(508);
            }
            return;
        }
        // Any claim ends the player's wait, so keys cannot also discard.
        myTurn = false;
        promptText = null;
        if (option.type == GameState.ACTION_CHOW) {
            // option.x is the index into chowSets that handleDiscard stored with the option; the
            // claimed tile is the first of that Tile[3].
            Tile[] chow = (Tile[]) settings.chowSets.elementAt(option.x);
            state.dispatchAction(chow[0], GameState.ACTION_CHOW, chow, 0);
        } else {
            // For a kong, option.x is the index into Settings' kong groups, and it is passed on
            // plus one; every other action passes 0.
            state.dispatchAction(null, option.type, null, option.type == GameState.ACTION_KONG ? option.x + 1 : 0);
        }
    }

    /** Round end: the result in a paged box, winner, fans and payouts. */
    public void showResult(int winner, boolean selfDrawn, ObjectList fans, int[] payouts) {
        String title;
        // Winner 0 means no one won; otherwise it is a seat from 1 to 4.
        if (winner == 0) {
            title = "流局";
        } else {
            title = seatCharacters[winner - 1].getPlayerName() + (selfDrawn ? " 自摸" : " 胡牌");
        }
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < fans.size(); i++) {
            Hashtable fan = (Hashtable) fans.elementAt(i);
            // Each fan entry is a Hashtable with a "name" and a "score"; one line per fan, then
            // one line per seat with its payout.
            text.append(fan.get("name")).append(' ').append(fan.get("score")).append('\n');
        }
        for (int seat = 0; seat < 4; seat++) {
            text.append(seatCharacters[seat].getPlayerName()).append(' ').append(payouts[seat]).append('\n');
        }
        result = new MessageBox2(title, text.toString().trim(), 20, 50, 200, 220);
        optionsMenu = null;
        tableMenu = null;
        myTurn = false;
        // The player's figure celebrates only when seat 1, the player, won.
        figures[playerCharacter].setState(winner == 1 ? Character.STATE_WIN : Character.STATE_LOSE);
        setState(screenResult);
    }

    private void resultKey(int key) {
        Character figure = figures[playerCharacter];
        // On the after-hand talk (screenId 94) the left soft key deals the next hand and the right
        // one ends the game and returns to the main menu.
        if (screenId == 94) {
            if (key == actionSoftLeft || key == actionSoftRight) {
                figure.toggleTalk((byte) 0);
                figure.setState((byte) 0);
                screenId = 0;
                if (key == actionSoftLeft) {
                    startHand();
                } else {
                    endGame();
                    setState(7);
                }
            }
        } else if (key == actionFire || key == Canvas.KEY_NUM5 || key == actionSoftLeft) {
            screenId = 94;
            figure.toggleTalk((byte) 0);
        } else {
            result.onKey(key);
        }
    }

    // ---------------------------------------------------------------
    // The table
    // ---------------------------------------------------------------

    private void tableKey(int key) {
        if (settings == null || settings.playerHand.size() == 0) {
            return;
        }
        ObjectList hand = settings.playerHand;
        // a claim takes tiles out of the hand
        cursor = Math.min(cursor, hand.size() - 1);
        if (showDiscards) {
            // While the discard view is open, any key only closes it.
            showDiscards = false;
        } else if (pickIndex >= 0) {
            pickKey(key);
        } else if (key == actionLeft || key == Canvas.KEY_NUM4) {
            // Adding size - 1 steps back with wrap-around: with 13 tiles, cursor 0 moves to (0 +
            // 12) % 13 = 12.
            cursor = (cursor + hand.size() - 1) % hand.size();
        } else if (key == actionRight || key == Canvas.KEY_NUM6) {
            cursor = (cursor + 1) % hand.size();
        } else if (key == actionFire || key == Canvas.KEY_NUM5) {
            if (myTurn) {
                Tile tile = (Tile) hand.elementAt(cursor);
                tile.setSelected(false);
                // myTurn is cleared before the action is dispatched, so a second press cannot
                // discard again.
                myTurn = false;
                promptText = null;
                Mahjong.instance.gameState.dispatchAction(tile, GameState.ACTION_DISCARD, null, 0);
            }
        } else if (key == Canvas.KEY_NUM1) {
            showDiscards = true;
        } else if (key == actionSoftLeft) {
            tableMenu = new ListMenu(null, tableMenuItems, 0, 60, tableMenuItems.length, 1);
            tableMenu.centerX();
        } else if (key == actionSoftRight) {
            openShop();
        }
    }

    private void tableMenuChoice(int index) {
        GameState state = Mahjong.instance.gameState;
        // Index 0 (back to the game) needs no case, since notifyMenu has already closed the menu.
        switch (index) {
        case 1:
            // Pick mode opens only on the player's own turn. The item is used up in swapTile, and
            // only if a tile is found.
            if (itemCounts[0] > 0 && myTurn) {
                pickIndex = 0;
            }
            break;
        case 2:
            if (itemCounts[1] > 0) {
                itemCounts[1]--;
                for (int r = 0; r < 3; r++) {
                    ObjectList hand = state.hands[r + 1];
                    for (int c = 0; c < 3; c++) {
                        // Records the ids of the first three tiles of each opponent hand, with 200
                        // padding a hand shorter than three.
                        revealedTiles[r][c] = c < hand.size() ? ((Tile) hand.elementAt(c)).index : 200;
                    }
                }
            }
            break;
        case 3:
            if (itemCounts[2] > 0) {
                itemCounts[2]--;
                GameState.riggedDeal = true;
            }
            break;
        case 4:
            openHelp();
            break;
        case 5:
            toggleSound();
            break;
        case 6:
            endGame();
            setState(7);
            break;
        }
    }

    /** 换日符: left/right picks the wanted kind, fire swaps it for the tile under the cursor. */
    private void pickKey(int key) {
        if (key == actionLeft || key == Canvas.KEY_NUM4) {
            // Adding 33 modulo 34 steps back through the 34 tile kinds: from 0 it goes to 33.
            pickIndex = (pickIndex + 33) % 34;
        } else if (key == actionRight || key == Canvas.KEY_NUM6) {
            pickIndex = (pickIndex + 1) % 34;
        } else if (key == actionSoftRight) {
            pickIndex = -1;
        } else if (key == actionFire || key == Canvas.KEY_NUM5) {
            swapTile(pickIndex);
            pickIndex = -1;
        }
    }

    /** Gives up the tile under the cursor for a tile of the wanted kind. */
    public void swapTile(int kind) {
        GameState state = Mahjong.instance.gameState;
        Tile given = (Tile) settings.playerHand.elementAt(cursor);
        // a copy that an opponent holds, else the first that the player does not hold
        int wanted = 0;
        // Kind k has ids k*4+1 to k*4+4, checked from the highest down; kind 2 checks 12, 11, 10
        // and 9. Since no id of any kind is 0, wanted = 0 can mean none found.
        for (int id = kind * 4 + 4; id > kind * 4; id--) {
            for (int seat = 1; seat < 4; seat++) {
                if (holds(state.hands[seat], id)) {
                    wanted = id;
                }
            }
            // A copy held by an opponent overwrites any earlier choice, so the lowest such id
            // wins. With none held, wanted is the highest id the player does not hold.
            if (wanted == 0 && !holds(settings.playerHand, id)) {
                wanted = id;
            }
        }
        if (wanted == 0) {
            // If every copy is in the player's hand, the swap is dropped and the item is kept.
            return;
        }
        itemCounts[0]--;
        hiddenTileId = given.index;
        given.setSelected(false);
        state.replaceTile(wanted);
        state.seats[0].removeFromHand(given);
        settings.playerHand.removeElement(given);
        cursor = settings.playerHand.size() - 1;
        // The new tile may allow a self-drawn win or a kong, so the same offers as after a draw
        // are checked.
        if (settings.hasOptions()) {
            showOptions(settings.getOptions());
        }
    }

    private static boolean holds(ObjectList tiles, int id) {
        // Matches by tile id, which tells the four copies of a kind apart.
        for (int i = 0; i < tiles.size(); i++) {
            if (((Tile) tiles.elementAt(i)).index == id) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------
    // The shop
    // ---------------------------------------------------------------

    private void shopKey(int key) {
        if (key == actionLeft || key == actionRight || key == Canvas.KEY_NUM4 || key == Canvas.KEY_NUM6) {
            items[shopIndex].setSelected(false);
            // Adding 2 modulo 3 steps back among the three items: from 0 it goes to 2.
            shopIndex = (shopIndex + (key == actionLeft || key == Canvas.KEY_NUM4 ? 2 : 1)) % 3;
            items[shopIndex].setSelected(true);
        } else if (key == actionFire || key == Canvas.KEY_NUM5 || key == actionSoftLeft) {
            // Asks for confirmation; onKey then calls buy(shopIndex) unless the answer is the
            // right soft key.
            MessageBox.enqueue(new ItemInfo(20, 100, itemDescriptions[shopIndex], (byte) 0, MessageBox.CONFIRM));
        } else if (key == actionSoftRight) {
            items[shopIndex].setSelected(false);
            setState(returnState);
        }
    }

    /** Pays for one item when the points are enough. */
    public void buy(int item) {
        // Enough points means at least the price. Otherwise nothing changes and the second of the
        // two messages is shown.
        if (points[0] >= itemPrices[item]) {
            points[0] -= itemPrices[item];
            itemCounts[item]++;
            MessageBox.enqueue(new ItemInfo(itemDescriptions[3], MessageBox.TEXT));
        } else {
            MessageBox.enqueue(new ItemInfo(itemDescriptions[4], MessageBox.TEXT));
        }
    }

    // ---------------------------------------------------------------
    // Painting
    // ---------------------------------------------------------------

    public void drawSoftKeys(Graphics g, int left, int right) {
        g.setColor(0xffffff);
        // The labels are anchored bottom-left at (2, 318) and bottom-right at (238, 318).
        g.drawString(softKeyLabels[left], 2, 318, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString(softKeyLabels[right], 238, 318, Graphics.RIGHT | Graphics.BOTTOM);
    }

    protected void paint(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setFont(font);
        g.setColor(0x103010);
        // Each frame clears the whole screen first, so every screen paints from scratch.
        g.fillRect(0, 0, screenWidth, screenHeight);
        switch (currentState) {
        case 7:
            g.setColor(0xffd100);
            g.drawString("积分 " + points[0], 120, 80, Graphics.HCENTER | Graphics.TOP);
            for (int i = 0; i < 3; i++) {
                items[i].paint(g);
            }
            menu.paint(g);
            break;
        case 3:
            menu.paint(g);
            drawSoftKeys(g, 2, 1);
            break;
        case screenChoose:
            paintChoice(g);
            break;
        case 2:
            paintTable(g);
            break;
        case 5:
            // The result screen shows either the player's talking figure or the paged result box,
            // never both.
            if (screenId == 94) {
                figures[playerCharacter].draw(g);
            } else {
                result.paint(g);
            }
            break;
        case 6:
            paintShop(g);
            break;
        }
        // Drawn after the screen, so a queued message overlays all screens.
        MessageBox.paintMessage(g);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    private void paintChoice(Graphics g) {
        for (int i = 0; i < 6; i++) {
            figures[i].draw(g);
        }
        g.setColor(0xffffff);
        g.drawString(Character.characterNames[choice], 120, 4, Graphics.HCENTER | Graphics.TOP);
        if (screenId != 93) {
            drawSoftKeys(g, 2, 1);
        }
    }

    private void paintShop(Graphics g) {
        for (int i = 0; i < 3; i++) {
            items[i].paint(g);
        }
        g.setColor(0xffffff);
        g.drawRect(58 + shopIndex * 50, 38, 24, 24);
        g.drawString("积分 " + points[0], 120, 10, Graphics.HCENTER | Graphics.TOP);
        String[] lines = GraphicsUtil.wrapText(itemDescriptions[shopIndex], 200);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], 20, 80 + i * GraphicsUtil.lineHeight, 0);
        }
        g.drawString("拥有 " + itemCounts[shopIndex], 20, 80 + lines.length * GraphicsUtil.lineHeight, 0);
        drawSoftKeys(g, 2, 1);
    }

    private void paintTable(Graphics g) {
        GameState state = Mahjong.instance.gameState;
        // Draws nothing until the deal has filled the last hand and updateHand has supplied
        // settings.
        if (state == null || state.hands[3] == null || settings == null) {
            return;
        }
        try {
            for (int seat = 1; seat < 4; seat++) {
                state.seats[seat].paint(g);
                paintOpponent(g, seat, state.hands[seat]);
            }
            if (showDiscards) {
                // The full discard view: one block per seat, 70 px tall, 18 tiles to a row. It
                // returns before the hand and menus are drawn.
                for (int seat = 0; seat < 4; seat++) {
                    g.setColor(0xffffff);
                    g.drawString(seatCharacters[seat].getPlayerName(), 4, 20 + seat * 70, 0);
                    paintTiles(g, settings.discards[seat], 4, 36 + seat * 70, 18);
                }
                return;
            }
            for (int seat = 0; seat < 4; seat++) {
                paintTiles(g, settings.discards[seat], discardAt[seat][0], discardAt[seat][1], 6);
                // seat is 0-based here and bankerSeat 1-based, hence seat + 1.
                g.setColor(seat + 1 == bankerSeat ? 0xffd100 : 0xffffff);
                g.drawString(String.valueOf(points[seat]), pointsAt[seat][0], pointsAt[seat][1], 0);
                ObjectList melds = settings.shownMelds[seat];
                for (int i = 0; i < melds.size(); i++) {
                    // the player's melds stand in one row, the others' one under another
                    int x = seat == 0 ? meldsAt[0][0] + i * 52 : meldsAt[seat][0];
                    int y = seat == 0 ? meldsAt[0][1] : meldsAt[seat][1] + i * 16;
                    paintTiles(g, (ObjectList) melds.elementAt(i), x, y, 4);
                }
            }
            ObjectList hand = settings.playerHand;
            for (int i = 0; i < hand.size(); i++) {
                Tile tile = (Tile) hand.elementAt(i);
                tile.setHovered(i == cursor);
                tile.setSelected(i == cursor);
                // Tiles sit 16 px apart from x -3, so with 14 tiles the last starts at -3 + 13 *
                // 16 = 205.
                tile.draw(g, (short) (tile.typeId + Tile.FRAME_71), -3 + i * 16, 270);
            }
            if (pickIndex >= 0) {
                // Shows the first copy of the picked kind (id pickIndex * 4 + 1), and the counter
                // counts kinds from 1.
                Tile wanted = new Tile(pickIndex * 4 + 1);
                wanted.draw(g, (short) (wanted.typeId + Tile.FRAME_1), 200, 230);
                g.setColor(0xffffff);
                g.drawString("换日符 " + (pickIndex + 1) + "/34", 130, 240, 0);
            }
            if (promptText != null) {
                g.setColor(0xffd100);
                g.drawString(promptText, 120, 246, Graphics.HCENTER | Graphics.TOP);
            }
            drawSoftKeys(g, 0, 3);
            if (tableMenu != null) {
                tableMenu.paint(g);
            }
            if (optionsMenu != null) {
                optionsMenu.paint(g);
            }
        } catch (RuntimeException e) {
            // the game thread changed a list while it was drawn; the next frame draws it again
        }
    }

    /**
     * The hand of an opponent (index 1 left, 2 top, 3 right), face down unless the 透视符
     * revealed it.
     */
    private void paintOpponent(Graphics g, int index, ObjectList hand) {
        boolean revealed = revealedTiles[index - 1][0] != 200;
        for (int i = 0; i < hand.size(); i++) {
            Tile tile = (Tile) hand.elementAt(i);
            if (index == 2) {
                // The top hand (index 2) runs across at 12 px steps; the side hands run down at 13
                // px steps, at x 2 for index 1 and x 227 for index 3.
                tile.draw(g, revealed ? (short) (tile.typeId + Tile.FRAME_106) : Tile.FRAME_176, 40 + i * 12, 2);
            } else {
                tile.draw(g, revealed ? (short) (tile.typeId + Tile.FRAME_106) : index == 1 ? Tile.FRAME_175 : Tile.FRAME_178, index == 1 ? 2 : 227, 20 + i * 13);
            }
        }
    }

    /** Tiles face up in rows of perRow small tiles. */
    private void paintTiles(Graphics g, ObjectList tiles, int x, int y, int perRow) {
        for (int i = 0; i < tiles.size(); i++) {
            Tile tile = (Tile) tiles.elementAt(i);
            // Tiles go 12 px across and wrap every perRow tiles into a new row 16 px lower; with
            // perRow 6, tile 7 lands at x + 12, y + 16.
            tile.draw(g, (short) (tile.typeId + Tile.FRAME_106), x + (i % perRow) * 12, y + (i / perRow) * 16);
        }
    }
}

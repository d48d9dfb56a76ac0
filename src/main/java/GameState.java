/*
 * Runs one Mahjong hand for four seats on its own message thread. The constructor builds and
 * shuffles a 136-tile deck and starts that thread. Player choices and AI moves become coded
 * messages through enqueue, and run handles them one at a time while holding this object's
 * monitor. After each discard, the other seats' claim codes are collected in actions.
 * resolveActions then applies the highest-priority claim, or the turn passes on and nextStep draws
 * for the next seat until only wallReserve tiles are left. startRound must deal the hands and
 * create the AiPlayer seats before any turn is played.
 */
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

public class GameState implements Runnable {
    /**
     * Indexed by seat number minus one. Seat 1 is the local player, and its entry is also an
     * AiPlayer created in startRound.
     */
    public AiPlayer[] seats;
    /**
     * Picked at random from 1 to 4 in startRound. It is kept apart from canvas.bankerSeat, which
     * decides who gets 14 tiles and who moves first.
     */
    public byte dealerSeat;
    public byte currentTurnSeat;
    /**
     * Seat taken from data[0] of the message being handled. While claims on a discard are
     * resolved, it still names the discarder.
     */
    public byte senderSeat;
    private Tile lastTile;
    private boolean claimPending;
    private ObjectList deck;
    /**
     * Number of tiles at the end of the deck that drawTile never hands out. It starts at 16 and
     * grows by 2 with each kong message.
     */
    private int wallReserve;
    /**
     * Per-seat tile lists built by startRound. hands[0] is the local player's hand, and
     * replaceTile searches hands[1] to hands[3].
     */
    public ObjectList[] hands;
    /**
     * Per-seat claim code on the current discard: 0 for none, otherwise one of the STATE_
     * constants. It is cleared after each resolution.
     */
    private int[] actions;
    /**
     * Tiles each seat offers with its claim. For a win by the local player, this holds its fan
     * list instead.
     */
    private ObjectList[] claimedGroups;
    /**
     * Seat whose claim resolveActions is applying. settleHand and the apply methods read it
     * instead of taking a parameter.
     */
    private byte actingSeat;
    /**
     * run keeps looping only while this field refers to the running thread, and shutdown sets it
     * to null to end the loop.
     */
    private Thread thread;
    /**
     * FIFO of Hashtables, each with a "code" and an optional "data" entry. It is guarded by this
     * object's monitor.
     */
    private Vector messageQueue;
    /**
     * seatWind derives the wind from this counter, and the wind advances once every four rounds.
     */
    public int roundIndex;
    public int repeatCount;
    private short tileCount;
    /**
     * Each row holds 14 tile ids counted from 0, one less than Tile ids. dealInitialHands copies
     * only the first 11 entries of the row it picks.
     */
    public final int[][] tileLayouts = {
            {
                    0, 4, 8, 36, 40, 44, 72, 76, 80, 20,
                    21, 12, 16, 20
            },
            {
                    12, 16, 20, 48, 52, 56, 84, 88, 92, 60,
                    61, 24, 28, 32
            },
            {
                    24, 28, 32, 60, 64, 68, 96, 100, 104, 107,
                    108, 123, 124, 125
            },
            {
                    0, 4, 8, 9, 10, 12, 13, 14, 16, 22,
                    27, 32, 34, 35
            },
            {
                    36, 40, 45, 41, 46, 49, 56, 60, 64, 57,
                    66, 68, 69, 70
            },
            {
                    72, 73, 74, 76, 80, 84, 88, 90, 92, 96,
                    100, 104, 105, 107
            },
            {
                    0, 4, 8, 12, 16, 21, 26, 30, 33, 41,
                    42, 115, 116, 117
            },
            {
                    39, 40, 47, 48, 52, 59, 61, 65, 70, 12,
                    16, 20, 76, 78
            },
            {
                    72, 76, 80, 84, 88, 92, 96, 100, 104, 40,
                    42, 60, 61, 63
            },
            {
                    107, 108, 109, 111, 112, 113, 115, 116, 117, 119,
                    120, 52, 56, 60
            },
            {
                    111, 112, 113, 115, 116, 117, 119, 120, 121, 107,
                    108, 8, 9, 10
            },
            {
                    107, 108, 109, 115, 116, 117, 119, 120, 121, 111,
                    112, 60, 61, 62
            },
            {
                    123, 124, 125, 127, 128, 129, 131, 132, 0, 4,
                    8, 45, 49, 52
            },
            {
                    123, 124, 126, 131, 132, 133, 127, 128, 40, 44,
                    48, 96, 97, 98
            },
            {
                    127, 123, 130, 131, 133, 134, 122, 124, 107, 108,
                    109, 12, 16, 20
            },
            {
                    123, 124, 125, 127, 128, 129, 131, 132, 133, 12,
                    13, 16, 17, 18
            },
            {
                    123, 124, 125, 127, 128, 129, 131, 132, 133, 111,
                    112, 56, 60, 64
            },
            {
                    123, 124, 125, 127, 128, 129, 131, 132, 133, 76,
                    77, 107, 108, 109
            }
    };

    /**
     * Choices passed to dispatchAction. These numbers differ from the STATE_ codes stored in
     * actions: a kong is action 5 but state 1.
     */
    public static final byte ACTION_DISCARD = 1;
    public static final byte ACTION_PON = 2;
    public static final byte ACTION_WIN = 3;
    public static final byte ACTION_CHOW = 4;
    public static final byte ACTION_KONG = 5;

    /**
     * nextSeat wraps from SEAT_EAST (1) to seat 4.
     */
    public static final byte SEAT_EAST = 1;
    public static final byte SEAT_SOUTH = 2;
    public static final byte SEAT_WEST = 3;
    /**
     * Holds the 11 preset tiles from tileLayouts. startRound tops this hand up with drawn tiles
     * for fixedSeat on the first deal.
     */
    private ObjectList fixedHand;
    /**
     * Zero-based seat index, compared with startRound's loop index, that receives fixedHand. It is
     * set to -1 once used.
     */
    private byte fixedSeat;
    private boolean firstRound;
    /**
     * When set, the next startRound always deals the preset hand to seat index 0. dealInitialHands
     * clears it.
     */
    public static boolean riggedDeal;

    /**
     * Claim codes stored in actions and returned by resolveActions. They rank win, pon, kong, chow
     * in resolveActions, not by value.
     */
    public static final byte STATE_WIN = 6;
    public static final byte STATE_PON = 2;
    public static final byte STATE_KAN = 1;
    public static final byte STATE_CHOW = 3;

    public GameState() {
        fixedHand = new ObjectList();
        tileCount = 136;
        seats = new AiPlayer[4];
        deck = new ObjectList();
        messageQueue = new Vector();
        currentTurnSeat = 1;
        senderSeat = 1;
        // Reserve tiles are counted from the end of the deck, because drawTile always takes index
        // 0.
        wallReserve = 16;
        hands = new ObjectList[4];
        actions = new int[4];
        claimedGroups = new ObjectList[4];

        // Tile ids run from 1 to tileCount, in order before shuffling.
        for (int index = 0; index < tileCount; index++) {
            deck.addElement(new Tile(index + 1));
        }

        // The shuffle works on a permutation of deck positions rather than on the tiles
        // themselves.
        int[] shuffleSeed = new int[tileCount];
        for (int n = 0; n < shuffleSeed.length; n++) {
            shuffleSeed[n] = n;
        }

        // Step j swaps the j-th slot from the end with a slot from randomInRange(0, tileCount).
        // Swaps never lose an entry, so every position still appears once.
        for (int j = 0; j < shuffleSeed.length; j++) {
            int swapIndex = GraphicsUtil.randomInRange(0, tileCount);
            int temp = shuffleSeed[tileCount - j - 1];
            shuffleSeed[tileCount - j - 1] = shuffleSeed[swapIndex];
            shuffleSeed[swapIndex] = temp;
        }

        // Reads the tiles in permutation order into a new list, which then replaces the ordered
        // deck.
        ObjectList shuffledDeck = new ObjectList();
        for (int k = 0; k < shuffleSeed.length; k++) {
            shuffledDeck.addElement(deck.elementAt(shuffleSeed[k]));
        }

        deck = shuffledDeck;
        System.gc();

        // start the message-processing thread
        thread = new Thread(this);
        // run begins waiting for messages at once, so later enqueue calls from any thread reach
        // it.
        thread.start();
    }

    /**
     * Turns the local player's menu choice into a queued message carrying seat 1. The game state
     * changes later on the message thread, in handleMessage.
     */
    public void dispatchAction(Tile selectedTile, int action, Tile[] chowTiles, int kanGroupType) {
        System.out.println("");
        switch (action) {
            case ACTION_DISCARD:
                requestClaim(selectedTile);
                break;
            case ACTION_PON:
                declarePon(selectedTile);
                break;
            case ACTION_WIN:
                declareWin();
                break;
            case ACTION_CHOW:
                declareChow(selectedTile, chowTiles);
                break;
            case ACTION_KONG:
                declareKong(kanGroupType);
                break;
            default:
                break;
        }
    }

    // ---------------------------------------------------------------
    // Private action helpers
    // ---------------------------------------------------------------

    /** Called when the human player discards a tile. */
    private void requestClaim(Tile discardTile) {
        // The first payload element is the acting seat. handleMessage copies it into senderSeat, and
        // seat 1 is the local player.
        enqueue(828, new Object[]{ new Integer(1), discardTile });
    }

    /** Called when the human player claims a pon. */
    private void declarePon(Tile discardTile) {
        // The pon group comes from settings, while the discard it claims is lastTile, stored by
        // the discard message.
        enqueue(818, new Object[]{ new Integer(1), Mahjong.instance.settings.getPonGroup() });
    }

    /** Called when the human player declares a win. */
    private void declareWin() {
        // Counts the steps from dealerSeat to seat 1 along Settings.nextSeat, starting at 1. If
        // the dealer is seat 1 it stays 1, and one step away gives 2.
        int seatDistance = 1;
        for (byte s = dealerSeat; s != 1; s = Settings.nextSeat(s)) {
            seatDistance++;
        }
        // The last argument is true when the live wall is empty.
        ObjectList fanPattern = Mahjong.instance.settings.evaluateWin(
                seatWind(),
                seatDistance,
                repeatCount,
                Mahjong.instance.canvas.bankerSeat,
                remainingTiles() == 0);
        enqueue(816, new Object[]{ new Integer(1), fanPattern });
    }

    /** Called when the human player declares a chow with the given tiles. */
    private void declareChow(Tile selectedTile, Tile[] tiles) {
        // Only tiles[1] and tiles[2] are sent as the chow group. The claimed discard is lastTile.
        ObjectList chowGroup = new ObjectList();
        chowGroup.addElement(tiles[1]);
        chowGroup.addElement(tiles[2]);
        enqueue(822, new Object[]{ new Integer(1), chowGroup });
    }

    /** Called when the human player declares a kong of the given group type. */
    private void declareKong(int groupType) {
        // groupType counts from 1 while settings counts from 0. handleMessage reads the kong type
        // in data[1]: 1 is a claim on a discard, 2 is recorded as concealed, and any other value
        // as added.
        enqueue(820, new Object[]{
                new Integer(1),
                new Integer(Mahjong.instance.settings.getKongType(groupType - 1)),
                Mahjong.instance.settings.getKongGroup(groupType - 1)
        });
    }

    // ---------------------------------------------------------------
    // Game-state helpers
    // ---------------------------------------------------------------

    /** Post a message without extra data. */
    public void post(int messageCode) {
        enqueue(messageCode, (Object[]) null);
    }

    /** Returns the current seat wind (1–4) based on round rotation index. */
    private int seatWind() {
        // Example: roundIndex 0–3 gives 1, 4–7 gives 2, and 16 wraps back to 1.
        return (roundIndex / 4) % 4 + 1;
    }

    /** Returns how many tiles remain in the live wall. */
    private int remainingTiles() {
        // After shutdown sets deck to null, a fixed non-zero count is returned, so declareWin does
        // not see an empty wall.
        if (deck == null) {
            return 10;
        }
        // Excludes the wallReserve tiles, which drawTile never hands out.
        return deck.size() - wallReserve;
    }

    public ObjectList[] getHands() {
        return hands;
    }

    /** Resolve pending claims; if there are none, pass the turn to the next seat. */
    private void advanceTurn() {
        // An applied claim has already moved play on through continueTurn, nextStep or
        // finishRound, so only the half-second pause follows here.
        byte resolved = resolveActions();
        // Clearing the codes keeps this discard's claims from being counted on the next one.
        resetActions();
        if (resolved != 0) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            return;
        }
        // With no claim, the seat after the discarder plays. nextSeat lowers the seat number, so
        // play runs 1, 4, 3, 2.
        currentTurnSeat = nextSeat(senderSeat);
        nextStep();
    }

    /** Draw a tile from the front of the deck, keeping the wall reserve. */
    private Tile drawTile() {
        // A null result means the live wall is exhausted, and isTurnReady turns that into a drawn
        // round.
        if (deck.size() <= wallReserve) {
            return null;
        }
        Tile drawn = (Tile) deck.elementAt(0);
        deck.removeElementAt(0);
        return drawn;
    }

    /** Stop all AI threads and clear the tile deck. */
    protected void shutdown() {
        // The AI threads are stopped before this object's monitor is taken: one of them may hold
        // its own monitor while it waits in enqueue() for this one.
        int idx = 0;
        do {
            if (seats[idx] != null) {
                seats[idx].stopThread();
            }
        } while (++idx < 4);
        synchronized (this) {
            // Setting thread to null makes run's loop condition fail. notifyAll wakes run from
            // wait() so that it can exit.
            thread = null;
            notifyAll();
            deck.removeAllElements();
            deck = null;
        }
    }

    /** Enqueue a message with the given code and optional extra data. */
    public synchronized void enqueue(int messageCode, Object[] data) {
        // Any thread may call this. notifyAll wakes run, which handles queued messages in order
        // once it holds the monitor. Non-null data must start with an Integer seat number, because
        // handleMessage casts data[0].
        Hashtable msg = new Hashtable();
        msg.put("code", new Integer(messageCode));
        if (data != null) {
            msg.put("data", data);
        }
        messageQueue.addElement(msg);
        notifyAll();
    }

    /** Return the seat before the given one, wrapping from 1 to 4. */
    private byte nextSeat(byte seat) {
        // Seats cycle 4 → 3 → 2 → 1 → 4.
        return (seat == SEAT_EAST) ? (byte) 4 : (byte) (seat - 1);
    }

    /** Scan the other seats for a win (code 6), return the first one found. */
    private byte findWinningSeat() {
        // Starts at the seat after currentTurnSeat and checks at most three seats along nextSeat,
        // never the current seat. With currentTurnSeat 1 it checks 4, 3 and 2, and the first match
        // wins.
        byte targetSeat = nextSeat(currentTurnSeat);
        int checked = 0;
        while (actions[targetSeat - 1] != STATE_WIN) {
            targetSeat = nextSeat(targetSeat);
            if (++checked >= 3) {
                return 0;
            }
        }
        return targetSeat;
    }

    /**
     * Runs on the message thread while run holds the monitor, so handlers never overlap each
     * other.
     */
    private void handleMessage(int code, Object[] data) {
        // A message without data keeps the senderSeat of the previous message.
        if (data != null) {
            senderSeat = ((Integer) data[0]).byteValue();
        }

        switch (code) {
            case 508: // reset claims and advance
                // Claims are cleared before advanceTurn, so resolveActions finds nothing and the
                // turn passes to the next seat.
                for (int i = 0; i < actions.length; i++) {
                    actions[i] = 0;
                }
                System.out.println("出牌 508");
                advanceTurn();
                break;

            case 816: // WIN
                System.out.println("出牌 816");
                // The action codes stored here feed resolveActions: 6 settles the hand, 2 calls
                // applyPon, 1 calls applyKong and 3 calls applyChow.
                actions[senderSeat - 1] = STATE_WIN;
                System.out.println(new StringBuffer().append("PlayerID:").append(senderSeat).toString());
                // A local win carries its fan list in data[1], and settleHand uses that list for
                // seat 1.
                if (data != null && data.length >= 2) {
                    claimedGroups[senderSeat - 1] = (ObjectList) data[1];
                }
                // A win on the seat's own turn is a self-draw and settles at once. A win on
                // someone's discard goes through advanceTurn, so resolveActions can rank it
                // against other claims.
                if (currentTurnSeat == senderSeat) {
                    actingSeat = senderSeat;
                    settleHand();
                } else {
                    advanceTurn();
                }
                break;

            case 818: // PON
                actions[senderSeat - 1] = STATE_PON;
                // A pon message must carry the group in data[1].
                claimedGroups[senderSeat - 1] = (ObjectList) data[1];
                advanceTurn();
                break;

            case 820: { // KAN
                int groupType = (Integer) data[1];
                ObjectList groupData = (ObjectList) data[2];
                // Every kong message, whatever its type, reserves two more tiles, so the live wall
                // shrinks by two.
                wallReserve += 2;
                // Type 1 claims the discard and competes with other claims. The other types are
                // declared on the seat's own turn and take effect at once, and nextStep then draws
                // a replacement tile.
                if (groupType == 1) {
                    actions[senderSeat - 1] = STATE_KAN;
                    claimedGroups[senderSeat - 1] = groupData;
                    advanceTurn();
                    break;
                }
                if (groupType == 2) {
                    Mahjong.instance.settings.recordConcealedKong(senderSeat, groupData);
                    seats[senderSeat - 1].addKong(groupData);
                } else {
                    Mahjong.instance.settings.recordAddedKong(senderSeat, groupData);
                    seats[senderSeat - 1].claimTile((Tile) groupData.elementAt(0));
                }
                nextStep();
                break;
            }

            case 822: // CHOW
                System.out.println("吃牌 822");
                actions[senderSeat - 1] = STATE_CHOW;
                claimedGroups[senderSeat - 1] = (ObjectList) data[1];
                advanceTurn();
                break;

            case 828: { // DISCARD
                // Marks the last tile as coming from a discard. settleHand passes !claimPending to
                // scoreWin.
                claimPending = true;
                // lastTile becomes the tile that every claim in this round targets.
                lastTile = (Tile) data[1];
                // An AI discarder is shown in its discard state and held for half a second. A
                // discard by seat 1 skips this.
                if (senderSeat != 1) {
                    seats[senderSeat - 1].setState(Character.STATE_DISCARD);
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
                boolean anyClaim = false;
                // Asks every seat but the discarder, in seat order, through checkWin. The first
                // seat with a non-zero code stops the scan, so later seats are not asked.
                for (int p = 1; p < 5; p++) {
                    if (p == senderSeat) continue;
                    actions[p - 1] = seats[p - 1].checkWin(lastTile);
                    // getSelected supplies the tiles that the seat picked for its claim.
                    claimedGroups[p - 1] = seats[p - 1].getSelected();
                    if (actions[p - 1] != 0) {
                        anyClaim = true;
                        break;
                    }
                }
                if (!anyClaim) {
                    // With no claim, only the seat that plays next after the discarder is offered
                    // a chow, recorded as code 3. The local player (seat 1) is skipped here.
                    byte chowSeat = nextSeat(senderSeat);
                    if (chowSeat != 1) {
                        actions[chowSeat - 1] = seats[chowSeat - 1].tryChow(lastTile) ? STATE_CHOW : 0;
                        claimedGroups[chowSeat - 1] = seats[chowSeat - 1].getSelected();
                    }
                }
                // A discard by the local player is taken out of seats[0]'s hand here.
                if (senderSeat == 1) {
                    seats[0].removeFromHand(lastTile);
                }
                // When handleDiscard returns false, the turn advances after 300 ms. When it
                // returns true, nothing advances here, and a later message such as 508 must clear
                // claims and move on.
                if (!Mahjong.instance.settings.handleDiscard(senderSeat, lastTile, anyClaim)) {
                    try {
                        Thread.sleep(300L);
                    } catch (InterruptedException ex) {
                    }
                    advanceTurn();
                }
                break;
            }

            default:
                break;
        }
    }

    /** Let the AI seat act, or hand the turn to the human player. */
    private void continueTurn() {
        // An AI seat acts on its own thread after wakeUp. For seat 1 only the screen is updated,
        // and the game waits for dispatchAction.
        if (currentTurnSeat != 1) {
            seats[currentTurnSeat - 1].wakeUp();
            return;
        }
        finishTurn();
    }

    /** Show the human player's options and redraw the table. */
    private void finishTurn() {
        // The options menu appears only when settings reports at least one option.
        if (Mahjong.instance.settings.hasOptions()) {
            Mahjong.instance.canvas.showOptions((Vector) Mahjong.instance.settings.getOptions());
        }
        Mahjong.instance.canvas.refresh();
    }

    /** Draw for the current seat and continue; end the round without a winner when the wall is empty. */
    private void nextStep() {
        // When no tile can be drawn, the round ends with no winner: seat 0, not a self-draw, an
        // empty fan list and all-zero payouts.
        if (!isTurnReady()) {
            int[] payouts = new int[4];
            Mahjong.instance.settings.finishRound(0, false, new ObjectList(), payouts);
            return;
        }
        continueTurn();
    }

    /** Draws a tile for the current seat; returns false when the wall is exhausted. */
    private boolean isTurnReady() {
        // skipDraw is set true right after the draw, and the checks that follow only set it true
        // again, so each call draws one tile.
        boolean skipDraw = false;
        while (!skipDraw) {
            Tile newTile = drawTile();
            if (newTile == null) {
                return false;
            }
            // Settings and the canvas record the tile before it reaches the seat through
            // discardTile.
            recordTile(currentTurnSeat, newTile);
            seats[currentTurnSeat - 1].discardTile(newTile);
            skipDraw = true;

            // Check the copy of the player's hand
            for (int i = 0; i < Mahjong.instance.settings.playerHand.size(); i++) {
                if (Mahjong.instance.settings.playerHand.elementAt(i) == newTile) {
                    skipDraw = true;
                }
            }

            // Check the marked tiles
            for (int r = 0; r < Mahjong.instance.canvas.markedTiles.length; r++) {
                for (int c = 0; c < 3; c++) {
                    if (Mahjong.instance.canvas.markedTiles[r][c] == newTile.index) {
                        skipDraw = true;
                    }
                }
            }

            // Check marked tiles that match the revealed tiles
            for (int r = 0; r < Mahjong.instance.canvas.markedTiles.length; r++) {
                for (int c = 0; c < 3; c++) {
                    // (id - 1) / 4 groups 1-based tile ids four to a typeId: ids 1–4 give 0 and
                    // ids 5–8 give 1. Entries equal to 200 never match.
                    if (Mahjong.instance.canvas.markedTiles[r][c] == Mahjong.instance.canvas.revealedTiles[r][c] &&
                            Mahjong.instance.canvas.markedTiles[r][c] != 200 &&
                            (Mahjong.instance.canvas.markedTiles[r][c] - 1) / 4 == newTile.typeId) {
                        skipDraw = true;
                    }
                }
            }
        }
        return true;
    }

    /** Take the tile with the given id out of the AI hands and give it to the current seat. */
    public boolean replaceTile(int targetIndex) {
        // done is set true at the start of each pass, so the body runs once.
        boolean done = false;
        while (!done) {
            done = true;
            Tile found = new Tile(targetIndex);
            Tile replacement = new Tile(0);
            // Searches hands[1] to hands[3]. Each tile with targetIndex is removed, and a tile
            // with canvas.hiddenTileId takes its slot.
            for (int seat = 1; seat < 4; seat++) {
                for (int slot = 0; slot < hands[seat].size(); slot++) {
                    Tile inHand = (Tile) hands[seat].elementAt(slot);
                    if (inHand.index == targetIndex) {
                        found = inHand;
                        hands[seat].removeElementAt(slot);
                        Tile newDrawn = new Tile(Mahjong.instance.canvas.hiddenTileId);
                        hands[seat].insertElementAt(newDrawn, slot);
                    }
                }
            }

            // Check the copy of the player's hand
            for (int i = 0; i < Mahjong.instance.settings.playerHand.size(); i++) {
                if (Mahjong.instance.settings.playerHand.elementAt(i) == found) {
                    done = true;
                }
            }

            // Check the marked tiles
            for (int r = 0; r < Mahjong.instance.canvas.markedTiles.length; r++) {
                for (int c = 0; c < 3; c++) {
                    if (Mahjong.instance.canvas.markedTiles[r][c] == found.index) {
                        done = true;
                    }
                }
            }

            // Check marked tiles that match the revealed tiles
            for (int r = 0; r < Mahjong.instance.canvas.markedTiles.length; r++) {
                for (int c = 0; c < 3; c++) {
                    if (Mahjong.instance.canvas.markedTiles[r][c] == Mahjong.instance.canvas.revealedTiles[r][c] &&
                            Mahjong.instance.canvas.markedTiles[r][c] != 200 &&
                            (Mahjong.instance.canvas.markedTiles[r][c] - 1) / 4 == found.typeId) {
                        done = true;
                    }
                }
            }

            if (found == null) {
                return false;
            }
            // The last matching tile found is given to the current seat. If nothing matched, found
            // is still the new Tile(targetIndex) created above.
            recordTile(currentTurnSeat, found);
            seats[currentTurnSeat - 1].discardTile(found);
        }
        return true;
    }

    /** Record a drawn tile into subsystems. */
    public void recordTile(int seat, Tile tile) {
        Mahjong.instance.settings.recordDraw(seat, tile);
        Mahjong.instance.canvas.onTileDrawn(seat, tile);
        // For seat 1, canWin(null) is checked again after every draw, and a prompt is shown when
        // it holds.
        if (seat == 1) {
            Mahjong.instance.canvas.canDeclareWin = Mahjong.instance.settings.canWin(null);
            if (Mahjong.instance.canvas.canDeclareWin) {
                Mahjong.instance.canvas.showPrompt(0);
            }
        }
    }

    private void syncHandlers(ObjectList playerHand, ObjectList hands) {
        // Settings keeps its own copy of the local hand, which isTurnReady and replaceTile scan.
        Mahjong.instance.settings.playerHand = playerHand.copy();
        Mahjong.instance.canvas.updateHand(Mahjong.instance.settings);
    }

    /**
     * Holds the monitor while it handles messages, so enqueue from another thread blocks until run
     * reaches wait(), which releases the monitor.
     */
    public synchronized void run() {
        Thread currentThread = Thread.currentThread();
        while (currentThread == thread) {
            while (messageQueue.size() > 0) {
                // The message is removed only after it has been handled. Messages that the handler
                // enqueues on this thread are added behind it.
                Hashtable msg = (Hashtable) messageQueue.firstElement();
                handleMessage((Integer) msg.get("code"), (Object[]) msg.get("data"));
                messageQueue.removeElementAt(0);
            }
            try {
                // Exceptions here, interruption included, are ignored, and the loop checks thread
                // again.
                wait();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Builds fixedHand from the first 11 ids of one tileLayouts row and takes those tiles out of
     * the deck, so they are not dealt twice. The row comes from Character.tileGroups for a
     * character and a random arrangement from 0 to 2 or 0 to 3, depending on randomInRange's
     * bounds.
     */
    public void dealInitialHands() {
        int riggedSeat = 0;
        // With riggedDeal set the preset goes to seat index 0. Otherwise randomInRange(0, 4) picks
        // the seat index.
        if (riggedDeal) {
            riggedSeat = 0;
        } else {
            riggedSeat = GraphicsUtil.randomInRange(0, 4);
        }

        riggedDeal = false;
        fixedSeat = (byte) riggedSeat;
        firstRound = true;
        // Seat index 0 uses GameCanvas.playerCharacter. Other seats use the seat value that
        // getSeat returns for their character.
        if (riggedSeat == 0) {
            int arrangement = GraphicsUtil.randomInRange(0, 3);
            System.err.println("给与玩家好牌");
            for (int n = 0; n < 11; n++) {
                int tileIndex = Character.tileGroups[GameCanvas.playerCharacter][arrangement];
                // Adding 1 turns the 0-based layout id into a Tile id.
                fixedHand.addElement(new Tile(tileLayouts[tileIndex][n] + 1));
            }
        } else {
            int arrangement = GraphicsUtil.randomInRange(0, 3);
            for (int n = 0; n < 11; n++) {
                fixedHand.addElement(new Tile(tileLayouts[Character.tileGroups[GameCanvas.seatCharacters[riggedSeat].getSeat()][arrangement]][n] + 1));
            }
        }
        removeTiles(fixedHand);
    }

    public void removeTiles(ObjectList toRemove) {
        // For each tile to remove, stores the position of the last deck tile with the same index.
        // Positions are then deleted from highest to lowest, so each removal leaves the positions
        // still to be deleted unchanged.
        int[] indices = new int[toRemove.size()];
        for (int d = 0; d < deck.size(); d++) {
            for (int r = 0; r < toRemove.size(); r++) {
                if (((Tile) deck.elementAt(d)).index == ((Tile) toRemove.elementAt(r)).index) {
                    indices[r] = d;
                    System.out.println(d);
                }
            }
        }
        int[] sorted = sortAscending(indices);
        // Example: positions {9, 2, 5} sort to {2, 5, 9} and are removed as 9, then 5, then 2.
        for (int i = sorted.length - 1; i >= 0; i--) {
            deck.removeElementAt(sorted[i]);
        }
    }

    public int[] sortAscending(int[] arr) {
        // Sorts in place by swapping any later smaller value forward, and returns the same array.
        for (int i = 0; i < arr.length; i++) {
            for (int j = i + 1; j < arr.length; j++) {
                if (arr[i] > arr[j]) {
                    int temp = arr[i];
                    arr[i] = arr[j];
                    arr[j] = temp;
                }
            }
        }
        return arr;
    }

    public void startRound() {
        // The preset deal happens when riggedDeal is set, or otherwise when randomInRange(0, 10)
        // returns 9.
        if (!riggedDeal && GraphicsUtil.randomInRange(0, 10) != 9) {
            // no-op
        } else {
            dealInitialHands();
        }

        dealerSeat = (byte) (Math.abs(new Random().nextInt()) % 4 + 1);
        int seatIndex = 0;
        do {
            hands[seatIndex] = new ObjectList();
            // The banker gets 14 tiles and every other seat 13. Hands are filled in seat-index
            // order from the front of the deck.
            int extraTiles = 13;
            if (seatIndex + 1 == Mahjong.instance.canvas.bankerSeat) {
                extraTiles = 14;
            }

            // On the first deal, the preset seat keeps fixedHand's 11 tiles and draws only the
            // rest. fixedSeat and firstRound are then cleared, so later deals draw every tile.
            if (firstRound) {
                if (seatIndex == fixedSeat) {
                    hands[seatIndex] = fixedHand;
                    for (int n = 11; n < extraTiles; n++) {
                        hands[seatIndex].addElement(drawTile());
                    }
                    fixedSeat = -1;
                    firstRound = false;
                } else {
                    for (int n = 0; n < extraTiles; n++) {
                        hands[seatIndex].addElement(drawTile());
                    }
                }
            } else {
                for (int n = 0; n < extraTiles; n++) {
                    hands[seatIndex].addElement(drawTile());
                }
            }
            Settings.sortTiles(hands[seatIndex]);
        } while (++seatIndex < 4);

        // The banker takes the first turn, not dealerSeat.
        currentTurnSeat = Mahjong.instance.canvas.bankerSeat;
        int aiIdx = 0;
        do {
            // AiPlayer seat numbers count from 1. The time value is timerSettings[0][0] divided by
            // 1000.
            seats[aiIdx] = new AiPlayer(
                    (byte) (aiIdx + 1),
                    hands[aiIdx],
                    GameCanvas.timerSettings[0][0] / 1000,
                    Character.createFromTemplate(GameCanvas.seatCharacters[aiIdx].getPlayer(), aiIdx));
        } while (++aiIdx < 4);

        syncHandlers(hands[0], null);
        // When an AI seat starts, the pause delays its first move.
        if (currentTurnSeat != 1) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException ex) {
            }
        }
        continueTurn();
    }

    // ---------------------------------------------------------------
    // Action-finder helpers
    // ---------------------------------------------------------------

    /** Scan the other seats for a pon (code 2), return the first one found. */
    private byte findPonSeat() {
        // Uses the same three-seat scan as findWinningSeat, looking for the pon code.
        byte targetSeat = nextSeat(currentTurnSeat);
        int checked = 0;
        while (actions[targetSeat - 1] != STATE_PON) {
            targetSeat = nextSeat(targetSeat);
            if (++checked >= 3) {
                return 0;
            }
        }
        return targetSeat;
    }

    /** Scan the other seats for a kong claim (code 1), return the first one found. */
    private byte findKongSeat() {
        // Uses the same three-seat scan as findWinningSeat, looking for the kong claim code.
        byte targetSeat = nextSeat(currentTurnSeat);
        int checked = 0;
        while (actions[targetSeat - 1] != STATE_KAN) {
            targetSeat = nextSeat(targetSeat);
            if (++checked >= 3) {
                return 0;
            }
        }
        return targetSeat;
    }

    /** Scan the other seats for a chow (code 3), return the first one found. */
    private byte findChowSeat() {
        // Uses the same three-seat scan as findWinningSeat, looking for the chow code.
        byte targetSeat = nextSeat(currentTurnSeat);
        int checked = 0;
        while (actions[targetSeat - 1] != STATE_CHOW) {
            targetSeat = nextSeat(targetSeat);
            if (++checked >= 3) {
                return 0;
            }
        }
        return targetSeat;
    }

    /** Score the winning hand of the acting seat and report the payouts. */
    private void settleHand() {
        // An AI winner's fan list comes from scoreWin. The local player's comes from the group
        // stored by message 816.
        int[] payouts = new int[4];
        ObjectList fanGroup;
        if (actingSeat != 1) {
            if (actingSeat != 1) {
                // An AI winner gets its win animation. An AI discarder gets the losing state, and
                // 800 ms pass before scoring.
                seats[actingSeat - 1].toggleTalk(Character.STATE_WIN);
                if (senderSeat != 1) {
                    seats[senderSeat - 1].setState(Character.STATE_LOSE);
                    seats[senderSeat - 1].toggleTalk(Character.STATE_LOSE);
                }
                seats[actingSeat - 1].setState(Character.STATE_WIN);
                pause(800L);
            }
            // Passes along whether the win was self-drawn (!claimPending) and whether the live
            // wall is exactly empty.
            fanGroup = seats[actingSeat - 1].scoreWin(
                    lastTile, senderSeat, seatWind(), dealerSeat,
                    repeatCount, Mahjong.instance.canvas.bankerSeat,
                    !claimPending, deck.size() == wallReserve);
        } else {
            fanGroup = claimedGroups[actingSeat - 1];
        }

        int fanScore = FanCalculator.sumScores(fanGroup);
        // On a self-draw each other seat pays 100 + 50·fan, and the banker also pays 50·(1 +
        // 2·repeatCount). For example, fan 2 and repeatCount 1 give -200, -200 and -350, and the
        // winner gets +750.
        if (actingSeat == currentTurnSeat) {
            int payoutSum = 0;
            int dealerBonus = 0;
            int idx = 0;
            do {
                if (idx + 1 != actingSeat) {
                    payouts[idx] = -100 - 50 * fanScore;
                    if (idx + 1 == Mahjong.instance.canvas.bankerSeat) {
                        dealerBonus = 1 + (repeatCount * 2);
                        payouts[idx] -= 50 * dealerBonus;
                    }
                    payoutSum += payouts[idx];
                }
            } while (++idx < 4);
            payouts[actingSeat - 1] = -payoutSum;
            int totalFan = fanScore * 3;
            // dealerBonus stays 0 unless the banker is one of the payers, so no bonus entry is
            // added when the banker self-draws.
            if (dealerBonus > 0) {
                totalFan += dealerBonus;
                // The fan-list entry names the banker bonus. When repeatCount > 0 it also shows the
                // streak count and the bonus total.
                String desc = "(庄家一番";
                if (repeatCount > 0) {
                    desc = new StringBuffer().append(desc).append("+连").append(repeatCount).append("拉").append(repeatCount).append("=").append(dealerBonus).append("番").toString();
                }
                fanGroup.addElement(FanCalculator.makeFanEntry(
                        new StringBuffer().append(desc).append(")").toString(),
                        dealerBonus));
            }
        } else {
            // On a discard win only the discarder, still currentTurnSeat, pays. For example, fan 3
            // gives +250 to the winner and -250 to the discarder.
            payouts[actingSeat - 1] = 100 + 50 * fanScore;
            payouts[currentTurnSeat - 1] = -payouts[actingSeat - 1];
        }
        Mahjong.instance.settings.finishRound(actingSeat, actingSeat == currentTurnSeat, fanGroup, payouts);
    }

    /** Apply a pon claim by the acting seat. */
    private void applyPon() {
        // A seat holding fewer than three tiles cannot pon, so nothing is applied.
        if (seats[actingSeat - 1].getTileCount() < 3) {
            return;
        }
        if (actingSeat != 1) {
            seats[actingSeat - 1].toggleTalk(Character.STATE_CLAIM);
            if (senderSeat != 1) {
                seats[senderSeat - 1].setState(Character.STATE_CLAIMED);
                seats[senderSeat - 1].toggleTalk(Character.STATE_CLAIMED);
            }
            seats[actingSeat - 1].setState(Character.STATE_CLAIM);
            pause(800L);
        }
        // The meld is added to the seat and recorded in settings before the turn moves.
        seats[actingSeat - 1].addExposedMeld(lastTile, claimedGroups[actingSeat - 1]);
        Mahjong.instance.settings.recordPon(actingSeat, lastTile, claimedGroups[actingSeat - 1]);
        // The claimer takes the turn and, through continueTurn, goes on to discard without
        // drawing.
        currentTurnSeat = actingSeat;
        continueTurn();
    }

    public void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    /** Apply a kong claim (action code 1) and draw a replacement tile. */
    private void applyKong() {
        if (actingSeat != 1) {
            seats[actingSeat - 1].toggleTalk(Character.STATE_CLAIM);
            if (senderSeat != 1) {
                seats[senderSeat - 1].setState(Character.STATE_CLAIMED);
                seats[senderSeat - 1].toggleTalk(Character.STATE_CLAIMED);
            }
            seats[actingSeat - 1].setState(Character.STATE_CLAIM);
            pause(800L);
        }
        // The kong is applied to the seat and recorded in settings as exposed.
        seats[actingSeat - 1].addPungTile(lastTile, claimedGroups[actingSeat - 1]);
        Mahjong.instance.settings.recordExposedKong(actingSeat, lastTile, claimedGroups[actingSeat - 1]);
        currentTurnSeat = actingSeat;
        // Unlike pon and chow, a kong continues through nextStep, so the claimer first draws a
        // replacement tile.
        nextStep();
    }

    /** Apply a chow claim (action code 3) by the acting seat. */
    private void applyChow() {
        // A seat holding fewer than three tiles cannot chow, so nothing is applied.
        if (seats[actingSeat - 1].getTileCount() < 3) {
            return;
        }
        if (actingSeat != 1) {
            seats[actingSeat - 1].toggleTalk(Character.STATE_CLAIM);
            if (senderSeat != 1) {
                seats[senderSeat - 1].setState(Character.STATE_CLAIMED);
                seats[senderSeat - 1].toggleTalk(Character.STATE_CLAIMED);
            }
            seats[actingSeat - 1].setState(Character.STATE_CLAIM);
            pause(800L);
        }
        seats[actingSeat - 1].addChow(lastTile, claimedGroups[actingSeat - 1]);
        Mahjong.instance.settings.recordChow(actingSeat, lastTile, claimedGroups[actingSeat - 1]);
        currentTurnSeat = actingSeat;
        continueTurn();
    }

    private void resetActions() {
        for (int i = 0; i < actions.length; i++) {
            actions[i] = 0;
        }
    }

    /** Apply the highest-priority pending claim and return its code, or 0 if there is none. */
    private byte resolveActions() {
        // Priority order is win, pon, kong, then chow. Within each, the seat search starts at
        // nextSeat(currentTurnSeat), so the first match in play order acts.
        actingSeat = findWinningSeat();
        if (actingSeat != 0) {
            settleHand();
            return STATE_WIN;
        }
        actingSeat = findPonSeat();
        if (actingSeat != 0) {
            applyPon();
            return STATE_PON;
        }
        actingSeat = findKongSeat();
        if (actingSeat != 0) {
            applyKong();
            return STATE_KAN;
        }
        actingSeat = findChowSeat();
        if (actingSeat != 0) {
            applyChow();
            return STATE_CHOW;
        }
        return 0;
    }
}

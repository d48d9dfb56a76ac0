import java.util.Vector;

/**
 * The player's side of the rules: seat 1's hand, its melds and the claims it may make, plus what
 * the table shows of every seat (discards and exposed melds). Like AiPlayer, it builds on the
 * hand rules of FanCalculator.
 */
public class Settings extends FanCalculator {
    /** Seat 1's hand: the same Tile objects as GameState's seat-1 hand, in a list of its own */
    public ObjectList playerHand = new ObjectList();
    /** Each seat's discards still on the table */
    public ObjectList[] discards = new ObjectList[4];
    /** Each seat's exposed melds, one ObjectList of tiles per meld */
    public ObjectList[] shownMelds = new ObjectList[4];
    /** The chows offered on the last discard, each a Tile[3] as findChows gives it */
    public Vector chowSets = new Vector();
    private ObjectList ponGroup;
    private Vector kongGroups = new Vector();
    private Vector kongTypes = new Vector();
    private Vector options = new Vector();
    private Tile lastDrawn;
    private Tile lastDiscard;
    private int lastDiscardSeat;

    public Settings() {
        for (int i = 0; i < 4; i++) {
            discards[i] = new ObjectList();
            shownMelds[i] = new ObjectList();
        }
    }

    /** The seat that plays after the given one: 1, 4, 3, 2 and round again. */
    public static byte nextSeat(byte seat) {
        // Seat 2's turn passes to 1 and seat 1's to 4.
        return seat == 1 ? (byte) 4 : (byte) (seat - 1);
    }

    /** Sorts the tiles by id, so tiles of one kind stand together in rank order. */
    public static void sortTiles(ObjectList tiles) {
        // Insertion by id that keeps equal ids in their order. Ids 9, 3, 5 become 3, 5, 9.
        for (int i = 1; i < tiles.size(); i++) {
            Tile tile = (Tile) tiles.elementAt(i);
            int j = i;
            while (j > 0 && ((Tile) tiles.elementAt(j - 1)).index > tile.index) {
                j--;
            }
            tiles.removeElementAt(i);
            tiles.insertElementAt(tile, j);
        }
    }

    /** Puts a hand back in order after a tile was added. */
    public static void refreshHand(ObjectList hand) {
        sortTiles(hand);
    }

    /** Up to two tiles of the hand, from index start on, of the same type as tile. */
    public static ObjectList matchingTiles(ObjectList hand, Tile tile, int start) {
        ObjectList result = new ObjectList();
        for (int i = start; i < hand.size() && result.size() < 2; i++) {
            Tile candidate = (Tile) hand.elementAt(i);
            // The tile itself is skipped by identity, so a tile from the hand never matches
            // itself.
            if (candidate != tile && candidate.sameType(tile)) {
                result.addElement(candidate);
            }
        }
        return result;
    }

    /** Inserts tile into the sorted list at its place by id. */
    public static void insertTile(ObjectList tiles, Tile tile) {
        int i = 0;
        // Goes in front of the first tile whose id is not smaller.
        while (i < tiles.size() && ((Tile) tiles.elementAt(i)).index < tile.index) {
            i++;
        }
        tiles.insertElementAt(tile, i);
    }

    public void recordDraw(int seat, Tile tile) {
        if (seat == 1) {
            playerHand.addElement(tile);
            lastDrawn = tile;
        }
    }

    /** Whether seat 1 wins with tile added, or with its hand as it stands when tile is null. */
    public boolean canWin(Tile tile) {
        // Works on a copy, so the real hand is left as it is. With no added tile it is sorted,
        // because a drawn tile sits unsorted at the end.
        ObjectList tiles = playerHand.copy();
        if (tile != null) {
            insertTile(tiles, tile);
        } else {
            sortTiles(tiles);
        }
        return isWinningHand(tiles, tile);
    }

    /** The tiles of seat 1's hand of the same type as tile. */
    private ObjectList sameTypeTiles(Tile tile) {
        ObjectList result = new ObjectList();
        for (int i = 0; i < playerHand.size(); i++) {
            if (((Tile) playerHand.elementAt(i)).sameType(tile)) {
                result.addElement(playerHand.elementAt(i));
            }
        }
        return result;
    }

    private void addKongOption(int type, ObjectList group) {
        // x is the index into kongGroups and kongTypes, which stay parallel. Type 1 claims a
        // discard, 2 is concealed, 3 adds to an exposed pon.
        options.addElement(new ItemInfo(kongGroups.size(), 0, "杠", GameState.ACTION_KONG, true));
        kongTypes.addElement(new Integer(type));
        kongGroups.addElement(group);
    }

    private void clearOptions() {
        // A new vector, not a cleared one, because the canvas keeps the old one as the claim list
        // it is showing.
        options = new Vector();
        chowSets.removeAllElements();
        kongGroups.removeAllElements();
        kongTypes.removeAllElements();
        ponGroup = null;
    }

    /**
     * Records a discard. On another seat's discard, offers seat 1 every claim it can make and
     * returns true so that GameState waits for the answer.
     */
    public boolean handleDiscard(int seat, Tile tile, boolean anyClaim) {
        discards[seat - 1].addElement(tile);
        lastDiscard = tile;
        lastDiscardSeat = seat;
        lastDrawn = null;
        clearOptions();
        if (seat == 1) {
            // The player's own discard offers nothing and only tidies the hand.
            playerHand.removeElement(tile);
            sortTiles(playerHand);
            concealed = true;
            claimed = false;
            return false;
        }
        if (canWin(tile)) {
            options.addElement(new ItemInfo("胡", GameState.ACTION_WIN));
        }
        ObjectList same = sameTypeTiles(tile);
        // Two tiles of the type allow a pon, and three also allow a kong. The pon uses only the
        // first two.
        if (same.size() >= 2) {
            ponGroup = matchingTiles(playerHand, tile, 0);
            options.addElement(new ItemInfo("碰", GameState.ACTION_PON));
        }
        if (same.size() == 3) {
            addKongOption(1, same);
        }
        // A chow is offered only on a discard by seat 2, the seat whose turn passes to seat 1.
        if (nextSeat((byte) seat) == 1) {
            // findChows reads the inherited hand, so it must point at the player's tiles first.
            hand = playerHand;
            Tile[][] sets = findChows(tile);
            for (int i = 0; i < sets.length; i++) {
                if (sets[i] != null) {
                    options.addElement(new ItemInfo(chowSets.size(), 0, "吃", GameState.ACTION_CHOW, true));
                    chowSets.addElement(sets[i]);
                }
            }
        }
        // With no claim to make, play goes on and no list is shown. 过 is added only next to a real
        // claim.
        if (options.size() == 0) {
            return false;
        }
        options.addElement(new ItemInfo("过", (byte) 0));
        Mahjong.instance.canvas.showOptions(options);
        return true;
    }

    /** After a draw: a self-drawn win, a concealed kong or an added kong. */
    public boolean hasOptions() {
        clearOptions();
        // lastDrawn is cleared by a claim or a discard, so a self-drawn win is offered only right
        // after a draw.
        if (lastDrawn != null && canWin(null)) {
            options.addElement(new ItemInfo("自摸", GameState.ACTION_WIN));
        }
        for (int i = 0; i < playerHand.size(); i++) {
            Tile tile = (Tile) playerHand.elementAt(i);
            ObjectList same = sameTypeTiles(tile);
            // The firstElement check offers a set of four once, not once for each of its tiles.
            if (same.size() == 4 && same.firstElement() == tile) {
                addKongOption(2, same);
            }
            if (matchesExposed(tile)) {
                ObjectList group = new ObjectList();
                group.addElement(tile);
                addKongOption(3, group);
            }
        }
        if (options.size() > 0) {
            options.addElement(new ItemInfo("过", (byte) 0));
        }
        return options.size() > 0;
    }

    public Vector getOptions() {
        return options;
    }

    public ObjectList getPonGroup() {
        return ponGroup;
    }

    public int getKongType(int i) {
        return ((Integer) kongTypes.elementAt(i)).intValue();
    }

    public ObjectList getKongGroup(int i) {
        return (ObjectList) kongGroups.elementAt(i);
    }

    /** Shows a claimed meld on the table: the discard leaves its seat's discards. */
    private void showMeld(int seat, Tile tile, ObjectList group) {
        ObjectList meld = group.copy();
        if (tile != null) {
            // The claimed discard leaves the discards of the seat that threw it, not those of the
            // claimer.
            discards[lastDiscardSeat - 1].removeElement(tile);
            insertTile(meld, tile);
        }
        shownMelds[seat - 1].addElement(meld);
        hand = playerHand;
        lastDrawn = null;
    }

    public void recordPon(int seat, Tile tile, ObjectList group) {
        showMeld(seat, tile, group);
        if (seat == 1) {
            addExposedMeld(tile, group);
        }
    }

    public void recordExposedKong(int seat, Tile tile, ObjectList group) {
        showMeld(seat, tile, group);
        if (seat == 1) {
            addPungTile(tile, group);
        }
    }

    public void recordChow(int seat, Tile tile, ObjectList group) {
        showMeld(seat, tile, group);
        if (seat == 1) {
            addChow(tile, group);
        }
    }

    public void recordConcealedKong(int seat, ObjectList group) {
        showMeld(seat, null, group);
        if (seat == 1) {
            addKong(group);
        }
    }

    /** The fourth tile joins the seat's exposed pon of its type. */
    public void recordAddedKong(int seat, ObjectList group) {
        Tile tile = (Tile) group.firstElement();
        for (int i = 0; i < shownMelds[seat - 1].size(); i++) {
            ObjectList meld = (ObjectList) shownMelds[seat - 1].elementAt(i);
            // Only a three-tile meld of the same type takes the fourth tile.
            if (meld.size() == 3 && tile.sameType(meld.firstElement())) {
                meld.addElement(tile);
            }
        }
        hand = playerHand;
        if (seat == 1) {
            claimTile(tile);
        }
    }

    /** Seat 1's fans, entries with "name" and "score", for a win by self-draw or on the last discard. */
    public ObjectList evaluateWin(int seatWind, int seatDistance, int repeatCount, int bankerSeat, boolean lastTile) {
        // A draw sets lastDrawn and a discard or claim clears it, so its presence tells a
        // self-draw from a win on a discard.
        boolean selfDrawn = lastDrawn != null;
        int discarded = 0;
        for (int i = 0; i < 4; i++) {
            discarded += discards[i].size();
        }
        hand = playerHand.copy();
        winTile = selfDrawn ? lastDrawn : lastDiscard;
        // A self-draw with no discard on the table yet is passed as its own flag. The player is
        // banker when bankerSeat is 1.
        return calculateFans(seatWind, seatDistance, repeatCount, bankerSeat == 1,
                !selfDrawn && lastDiscardSeat == bankerSeat, selfDrawn, selfDrawn && discarded == 0, lastTile);
    }

    /**
     * Ends the hand: the points change by the payouts, the banker stays after its own win
     * (one more repeat) and passes to the next seat otherwise, and the canvas shows the result.
     */
    public void finishRound(int winner, boolean selfDrawn, ObjectList fans, int[] payouts) {
        GameCanvas canvas = Mahjong.instance.canvas;
        GameState state = Mahjong.instance.gameState;
        for (int i = 0; i < 4; i++) {
            canvas.points[i] += payouts[i];
        }
        // The banker keeps the seat after its own win. Otherwise seat 1 passes to 4, the count of
        // repeats starts again, and the round index moves on.
        if (winner == canvas.bankerSeat) {
            state.repeatCount++;
        } else {
            canvas.bankerSeat = nextSeat(canvas.bankerSeat);
            state.repeatCount = 0;
            state.roundIndex++;
        }
        canvas.showResult(winner, selfDrawn, fans, payouts);
    }
}

/*
 * Plays at the table against the running GameState, either pressing keys on the canvas or calling
 * notifyMenu, then polling with short pauses until the other seats have acted. setUp seeds the
 * shared random source and starts a new game with character 0, so the player's 14-tile hand is the
 * first to move. tearDown shuts that game down and restores the random source and the rigged-deal
 * flag; both are static and would otherwise carry into later tests. The tests cover discarding, a
 * pon on another seat's discard, a whole hand up to the result screen and the next hand, the table
 * menu, and the items used from it.
 */
import static org.junit.Assert.*;

import java.util.Random;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Hands at the table, with the real GameState and the AI seats' threads. */
public class TableTest {
    private GameCanvas canvas;

    @Before
    public void setUp() {
        canvas = TestDevice.start().canvas;
        MessageBox.messageQueue.removeAllElements();
        // newGame is called from the character choice screen, the state a player picks a figure
        // from.
        canvas.setState(GameCanvas.screenChoose);
        // a seeded deck, whose opening hand offers no kong or win that would take the keys
        GraphicsUtil.random = new Random(1);
        // the player is the banker and holds 14 tiles: its turn, while the AI seats wait
        canvas.newGame(0);
    }

    @After
    public void tearDown() {
        // A test may end the game itself, as discardViewAndTableMenu does, so shutdown runs only
        // when a game is left.
        if (Mahjong.instance.gameState != null) {
            Mahjong.instance.gameState.shutdown();
            Mahjong.instance.gameState = null;
        }
        // Both are static; the random source goes back to an unseeded Random.
        GameState.riggedDeal = false;
        GraphicsUtil.random = new Random();
    }

    /** The game's draws of GraphicsUtil.random all give value. */
    private static void draws(final int value) {
        // Only the no-argument nextInt() is overridden; the other methods of Random keep drawing
        // from their own sequence.
        GraphicsUtil.random = new Random() {
            public int nextInt() {
                return value;
            }
        };
    }

    /** Whether hand holds the 11 preset tiles of layout row and no tile twice. */
    private boolean holdsPreset(ObjectList hand, int row) {
        // A hand holding the same tile index twice is rejected before the layout is checked.
        for (int i = 0; i < hand.size(); i++) {
            for (int j = i + 1; j < hand.size(); j++) {
                if (((Tile) hand.elementAt(i)).index == ((Tile) hand.elementAt(j)).index) {
                    return false;
                }
            }
        }
        // Layout entries are compared with index - 1, so an entry of 0 matches the tile whose
        // index is 1.
        for (int n = 0; n < 11; n++) {
            boolean held = false;
            for (int i = 0; i < hand.size(); i++) {
                held |= ((Tile) hand.elementAt(i)).index == state().tileLayouts[row][n] + 1;
            }
            if (!held) {
                return false;
            }
        }
        return true;
    }

    private GameState state() {
        return Mahjong.instance.gameState;
    }


    @Test
    public void discardsOnlyOnThePlayersTurn() {
        // The player is the banker after setUp, so the turn is already its own.
        assertTrue(canvas.myTurn);
        assertEquals(14, canvas.settings.playerHand.size());
        // -4 moves the cursor from tile 0 to tile 1, the tile expected to be discarded.
        canvas.keyPressed(-4);
        Tile tile = (Tile) canvas.settings.playerHand.elementAt(1);
        // The second -5 discards the tile under the cursor; the pause gives the game time to
        // record it in both hand lists.
        canvas.keyPressed(-5);
        canvas.keyPressed(-5);
        TestDevice.pause(600);
        assertEquals(13, canvas.settings.playerHand.size());
        // The canvas's hand and GameState's hand for seat index 0 shrink together, and the discard
        // kept is the same object.
        assertEquals(13, state().hands[0].size());
        assertEquals(1, canvas.settings.discards[0].size());
        assertSame(tile, canvas.settings.discards[0].firstElement());
    }

    @Test
    public void aPonOnAnotherSeatsDiscardIsOfferedAndTaken() {
        GameState state = state();
        Tile discard = (Tile) state.hands[1].firstElement();
        // the player gets two tiles of the discard's type in place of two of its own
        for (int i = 0; i < 2; i++) {
            Tile given = (Tile) canvas.settings.playerHand.elementAt(i);
            state.hands[0].removeElement(given);
            canvas.settings.playerHand.removeElement(given);
            // A new Tile with the discard's index makes a matching tile, added to both hand lists
            // so they stay equal.
            Tile same = new Tile(discard.index);
            state.hands[0].addElement(same);
            canvas.settings.playerHand.addElement(same);
        }
        // seat 2, the seat before the player, discards on its turn
        state.hands[1].removeElement(discard);
        // Seat 2 owns hands[1]: seats count from 1 while the hand array counts from 0.
        state.currentTurnSeat = 2;
        state.enqueue(828, new Object[] {new Integer(2), discard});
        // Waits at most 100 x 20 ms for the options menu to appear.
        for (int i = 0; i < 100 && canvas.optionsMenu == null; i++) {
            TestDevice.pause(20);
        }
        int pon = -1;
        // Takes the index of the option whose type is 2, which the test treats as the pon; with
        // several matches the last one is used.
        for (int i = 0; i < canvas.options.size(); i++) {
            if (((ItemInfo) canvas.options.elementAt(i)).type == 2) {
                pon = i;
            }
        }
        assertTrue(pon >= 0);
        // Cleared first, so the wait below ends only when taking the pon hands the turn back to
        // the player.
        canvas.myTurn = false;
        canvas.notifyMenu(canvas.optionsMenu, pon);
        // Waits at most 150 x 20 ms, three seconds.
        for (int i = 0; i < 150 && !canvas.myTurn; i++) {
            TestDevice.pause(20);
        }
        assertTrue(canvas.myTurn);
        assertEquals(1, state.currentTurnSeat);
        ObjectList meld = (ObjectList) canvas.settings.shownMelds[0].firstElement();
        assertEquals(3, meld.size());
        assertTrue(meld.contains(discard));
        // The player's 14 tiles, minus the two moved into the meld, leave 12, with no draw after
        // the pon.
        assertEquals(12, canvas.settings.playerHand.size());
        assertEquals(12, state.hands[0].size());
        // The claimed tile leaves seat index 1's row of discards.
        assertFalse(canvas.settings.discards[1].contains(discard));
    }

    @Test
    public void aWholeHandEndsWithThePayoutsAndTheNextHandKeepsTheBankerRule() {
        // Copies the points before the hand, so each seat's change can be checked against its
        // payout.
        int[] before = (int[]) canvas.points.clone();
        byte banker = canvas.bankerSeat;
        // The loop gives the hand at most ten minutes to reach the result screen.
        long end = System.currentTimeMillis() + 600000;
        while (GameCanvas.currentState != GameConstants.screenResult && System.currentTimeMillis() < end) {
            // the player takes the first choice offered and otherwise discards the tile under the cursor
            if (MessageBox.messageQueue.size() > 0 || canvas.optionsMenu != null || canvas.myTurn) {
                canvas.keyPressed(-5);
            }
            TestDevice.pause(30);
        }
        assertEquals(GameConstants.screenResult, GameCanvas.currentState);
        String[] lines = canvas.result.bodyLines;
        int winner = 0;
        for (int seat = 0; seat < 4; seat++) {
            // The number after the first space of each of the last four body lines is that seat's
            // payout, and points must have moved by exactly that.
            String line = lines[lines.length - 4 + seat];
            int payout = Integer.parseInt(line.substring(line.indexOf(' ') + 1));
            assertEquals(before[seat] + payout, canvas.points[seat]);
            // The winner is the seat whose player name starts the first title line; if none
            // matches, winner stays 0, which no seat number equals.
            if (canvas.result.titleLines[0].startsWith(GameCanvas.seatCharacters[seat].getPlayerName())) {
                winner = seat + 1;
            }
        }
        // Payouts only move points between seats, so the total is unchanged.
        assertEquals(before[0] + before[1] + before[2] + before[3], canvas.points[0] + canvas.points[1] + canvas.points[2] + canvas.points[3]);
        GameState last = state();
        // A banker win keeps the banker and sets repeatCount to 1; otherwise the banker passes to
        // the next seat, the count resets and roundIndex reaches 1.
        if (winner == banker) {
            assertEquals(banker, canvas.bankerSeat);
            assertEquals(1, last.repeatCount);
        } else {
            assertEquals(Settings.nextSeat(banker), canvas.bankerSeat);
            assertEquals(0, last.repeatCount);
            assertEquals(1, last.roundIndex);
        }
        // Select on the result screen opens screen 94; -6 then starts a new GameState that carries
        // repeatCount and roundIndex over.
        canvas.keyPressed(-5);
        assertEquals(94, GameCanvas.screenId);
        canvas.keyPressed(-6);
        assertEquals(GameConstants.screenPlay, GameCanvas.currentState);
        assertNotSame(last, state());
        assertEquals(last.repeatCount, state().repeatCount);
        assertEquals(last.roundIndex, state().roundIndex);
    }

    @Test
    public void discardViewAndTableMenu() {
        // Key code 49 turns on the discard view and -3 turns it off, leaving the cursor at 0.
        canvas.keyPressed(49);
        assertTrue(canvas.showDiscards);
        canvas.keyPressed(-3);
        assertFalse(canvas.showDiscards);
        assertEquals(0, canvas.cursor);
        // -6 opens the table menu; item 4 leads to help, item 0 closes the menu, and item 6 quits
        // to state 7 with the game cleared.
        canvas.keyPressed(-6);
        canvas.notifyMenu(canvas.tableMenu, 4);
        assertEquals(GameConstants.screenHelp, GameCanvas.currentState);
        canvas.keyPressed(-7);
        assertEquals(GameConstants.screenPlay, GameCanvas.currentState);
        canvas.keyPressed(-6);
        canvas.notifyMenu(canvas.tableMenu, 0);
        assertNull(canvas.tableMenu);
        canvas.keyPressed(-6);
        canvas.notifyMenu(canvas.tableMenu, 6);
        assertEquals(7, GameCanvas.currentState);
        assertNull(state());
    }

    @Test
    public void seeThroughShowsTheOpponentsTilesOnlyWhenOwned() {
        // Without the item, option 2 leaves 200 in the first revealed slot, not a tile index.
        canvas.itemCounts[1] = 0;
        canvas.keyPressed(-6);
        canvas.notifyMenu(canvas.tableMenu, 2);
        assertEquals(200, canvas.revealedTiles[0][0]);
        canvas.itemCounts[1] = 1;
        canvas.keyPressed(-6);
        canvas.notifyMenu(canvas.tableMenu, 2);
        // Using the item costs one and fills a 3x3 table: row r holds the first three tiles of
        // hands[r + 1].
        assertEquals(0, canvas.itemCounts[1]);
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                assertEquals(((Tile) state().hands[r + 1].elementAt(c)).index, canvas.revealedTiles[r][c]);
            }
        }
    }

    @Test
    public void heavenTalismanDealsAPresetHandNextTime() {
        // With one item 2, option 3 uses it and sets the static riggedDeal flag, which the next
        // startHand clears.
        canvas.itemCounts[2] = 1;
        canvas.keyPressed(-6);
        canvas.notifyMenu(canvas.tableMenu, 3);
        assertEquals(0, canvas.itemCounts[2]);
        assertTrue(GameState.riggedDeal);
        canvas.startHand();
        boolean dealt = false;
        // The player's character has three arrangements in tileGroups, and the deal must match one
        // of them.
        for (int a = 0; a < 3; a++) {
            dealt |= holdsPreset(canvas.settings.playerHand, Character.tileGroups[GameCanvas.playerCharacter][a]);
        }
        assertTrue(dealt);
        assertFalse(GameState.riggedDeal);
    }

    @Test
    public void swapTalismanTradesTheSelectedTileForTheWantedKind() {
        ObjectList hand = canvas.settings.playerHand;
        Tile given = (Tile) hand.elementAt(0);
        canvas.itemCounts[0] = 1;
        canvas.keyPressed(-6);
        // Option 1 with one item 0 opens a picker at 0; -3 moves it to 33 and -5 confirms, closing
        // the picker at -1.
        canvas.notifyMenu(canvas.tableMenu, 1);
        assertEquals(0, canvas.pickIndex);
        canvas.keyPressed(-3);
        assertEquals(33, canvas.pickIndex);
        canvas.keyPressed(-5);
        assertEquals(-1, canvas.pickIndex);
        assertEquals(0, canvas.itemCounts[0]);
        // Sizes stay at 14 and 13 because the first tile is replaced by one of typeId 33, not
        // added to.
        assertEquals(14, hand.size());
        assertEquals(14, state().hands[0].size());
        assertFalse(hand.contains(given));
        assertFalse(state().hands[0].contains(given));
        boolean wanted = false;
        for (int i = 0; i < hand.size(); i++) {
            wanted |= ((Tile) hand.elementAt(i)).typeId == 33;
        }
        assertTrue(wanted);
        for (int seat = 1; seat < 4; seat++) {
            assertEquals(13, state().hands[seat].size());
        }
    }

    @Test
    public void aPresetDealGoesWholeToItsSeat() {
        // 9: the preset deal happens, to seat index 1 (character 1), in its first arrangement
        draws(9);
        canvas.startHand();
        assertTrue(holdsPreset(state().hands[1], Character.tileGroups[1][0]));
        assertEquals(13, state().hands[1].size());
        // character 4's third arrangement, dealt to the player by the talisman
        GameState.riggedDeal = true;
        draws(2);
        // newGame deals at once, so the flag and the fixed draw set just before decide the
        // player's arrangement.
        canvas.newGame(4);
        assertTrue(holdsPreset(state().hands[0], Character.tileGroups[4][2]));
    }
}

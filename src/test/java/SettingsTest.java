/*
 * Builds the player's hand in a fresh Settings tile by tile and checks which claim options
 * handleDiscard and recordDraw offer, what recordPon and recordAddedKong move into the shown
 * melds, and which fans evaluateWin reports. Tiles come from tile(), which turns a suit, rank and
 * copy into a 1-based tile index, and hand() keeps the hand sorted after each addition. Offers are
 * compared as the joined text of their labels, and fans by their "name" entries.
 */
import static org.junit.Assert.*;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/** The player's claims and fans, on hands made tile by tile. */
public class SettingsTest {
    private Settings settings;

    @Before
    public void setUp() {
        TestDevice.start();
        settings = new Settings();
    }

    /** The copy-th tile (0-3) of a rank in suit 1-3, or of an honour (suit 4, rank 1-7). */
    static Tile tile(int suit, int rank, int copy) {
        // Each suit spans 36 indices, four per rank, starting at 1; e.g. tile(2, 5, 1) is 36 + 16
        // + 1 + 1 = 54, and tile(4, 1, 0) is 108 + 0 + 0 + 1 = 109.
        return new Tile((suit - 1) * 36 + (rank - 1) * 4 + copy + 1);
    }

    private void hand(Tile[] tiles) {
        for (int i = 0; i < tiles.length; i++) {
            settings.playerHand.addElement(tiles[i]);
        }
        // Sorting after each call makes a hand built over several calls end in the same order as
        // one built at once.
        Settings.sortTiles(settings.playerHand);
    }

    private static String labels(Vector options) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < options.size(); i++) {
            // Labels are joined in the order offered, so a whole offer compares as one string.
            text.append(((ItemInfo) options.elementAt(i)).text);
        }
        return text.toString();
    }

    private static boolean hasFan(Vector fans, String name) {
        for (int i = 0; i < fans.size(); i++) {
            // Each fan is a Hashtable whose "name" entry holds its label.
            if (name.equals(((Hashtable) fans.elementAt(i)).get("name"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void nextSeatFollowsTheTurnOrder() {
        // From seat 1 the turn passes to 4, then 3, then 2 and back to 1: nextSeat counts down and
        // wraps.
        assertEquals(4, Settings.nextSeat((byte) 1));
        assertEquals(3, Settings.nextSeat((byte) 4));
        assertEquals(2, Settings.nextSeat((byte) 3));
        assertEquals(1, Settings.nextSeat((byte) 2));
    }

    @Test
    public void chowOnlyOnTheDiscardOfTheSeatBefore() {
        hand(new Tile[] {tile(1, 2, 0), tile(1, 3, 0), tile(2, 5, 0), tile(3, 9, 0)});
        // The 4 fits the 2 and 3 in hand, but seat 3 is not the seat before seat 1, so nothing is
        // offered; from seat 2 the chow is.
        assertFalse(settings.handleDiscard(3, tile(1, 4, 0), false));
        assertEquals(0, settings.getOptions().size());
        assertTrue(settings.handleDiscard(2, tile(1, 4, 1), false));
        assertEquals("吃过", labels(settings.getOptions()));
        // Positions 1 and 2 of the chow hold the hand's 2 and 3.
        Tile[] chow = (Tile[]) settings.chowSets.firstElement();
        assertEquals(2, chow[1].rank);
        assertEquals(3, chow[2].rank);
    }

    @Test
    public void ponAndExposedKongOnAnotherSeatsDiscard() {
        hand(new Tile[] {tile(2, 5, 0), tile(2, 5, 1), tile(3, 1, 0), tile(3, 1, 1), tile(3, 1, 2)});
        // Two 5s in hand and a third from seat 3 offer a pon whose group is the two hand tiles.
        assertTrue(settings.handleDiscard(3, tile(2, 5, 2), false));
        assertEquals("碰过", labels(settings.getOptions()));
        assertEquals(2, settings.getPonGroup().size());
        // Three 1s and the fourth from seat 4 offer pon and kong, with kong type 1 and a group of
        // the three hand tiles.
        assertTrue(settings.handleDiscard(4, tile(3, 1, 3), false));
        assertEquals("碰杠过", labels(settings.getOptions()));
        assertEquals(1, settings.getKongType(0));
        assertEquals(3, settings.getKongGroup(0).size());
        // A discard with no match in hand offers nothing and returns false.
        assertFalse(settings.handleDiscard(4, tile(1, 7, 0), false));
    }

    @Test
    public void concealedAndAddedKongAfterADraw() {
        // Two of these go in the hand, the third is claimed below and the fourth is drawn later.
        Tile[] pung = {tile(4, 5, 0), tile(4, 5, 1), tile(4, 5, 2)};
        hand(new Tile[] {pung[0], pung[1], tile(1, 1, 0), tile(1, 1, 1), tile(1, 1, 2), tile(2, 9, 0)});
        ObjectList group = new ObjectList();
        group.addElement(pung[0]);
        group.addElement(pung[1]);
        // The discard is offered before recordPon takes it; the pon leaves 6 - 2 = 4 tiles in hand
        // and a three-tile meld.
        settings.handleDiscard(4, pung[2], false);
        settings.recordPon(1, pung[2], group);
        assertEquals(4, settings.playerHand.size());
        assertEquals(3, ((ObjectList) settings.shownMelds[0].firstElement()).size());
        assertFalse(settings.hasOptions());

        Tile fourth = tile(4, 5, 3);
        // Drawing the fourth tile of the shown pon offers a kong of type 3.
        settings.recordDraw(1, fourth);
        assertTrue(settings.hasOptions());
        assertEquals("杠过", labels(settings.getOptions()));
        assertEquals(3, settings.getKongType(0));
        // The added kong grows the meld to four tiles and takes the drawn tile out of the hand.
        settings.recordAddedKong(1, settings.getKongGroup(0));
        assertEquals(4, ((ObjectList) settings.shownMelds[0].firstElement()).size());
        assertFalse(settings.playerHand.contains(fourth));

        // The fourth 1 with three already in hand offers type 2, with all four hand tiles as its
        // group.
        settings.recordDraw(1, tile(1, 1, 3));
        assertTrue(settings.hasOptions());
        assertEquals(2, settings.getKongType(0));
        assertEquals(4, settings.getKongGroup(0).size());
    }

    private Tile[] waitingHand() {
        // Three runs, three Easts and a lone 9 of suit 1: only another 9 completes the hand, as
        // its pair.
        return new Tile[] {tile(1, 1, 0), tile(1, 2, 0), tile(1, 3, 0), tile(2, 4, 0), tile(2, 5, 0), tile(2, 6, 0),
                tile(3, 7, 0), tile(3, 8, 0), tile(3, 9, 0), tile(4, 1, 0), tile(4, 1, 1), tile(4, 1, 2), tile(1, 9, 0)};
    }

    @Test
    public void winOnADiscardCountsAClosedHand() {
        hand(waitingHand());
        // With no tile added the thirteen tiles do not win.
        assertFalse(settings.canWin(null));
        assertTrue(settings.handleDiscard(3, tile(1, 9, 1), false));
        assertEquals("胡过", labels(settings.getOptions()));
        // Won on seat 3's discard: the closed-hand fan counts, but neither the self-drawn nor the
        // banker fan, and the hand stays at 13 tiles.
        Vector fans = settings.evaluateWin(1, 2, 0, 2, false);
        assertTrue(hasFan(fans, "门清二番"));
        assertFalse(hasFan(fans, "门清自摸三番"));
        assertFalse(hasFan(fans, "庄家一番"));
        assertEquals(13, settings.playerHand.size());
    }

    @Test
    public void selfDrawnWinCountsTheDrawAndTheBanker() {
        hand(waitingHand());
        // The player's own discard comes first, so the 9 arrives as a draw, not a claim.
        settings.handleDiscard(1, tile(4, 7, 0), false);
        settings.recordDraw(1, tile(1, 9, 1));
        assertTrue(settings.hasOptions());
        assertEquals("自摸过", labels(settings.getOptions()));
        // Unlike the discard win above, the second and fourth arguments are 1 rather than 2, and
        // the banker fan appears with the self-drawn one.
        Vector fans = settings.evaluateWin(1, 1, 0, 1, false);
        assertTrue(hasFan(fans, "门清自摸三番"));
        assertTrue(hasFan(fans, "庄家一番"));
        assertFalse(hasFan(fans, "天听六四番"));
    }

    @Test
    public void outsideHandNeedsATerminalOrHonourInEverySet() {
        // 1-2-3, 7-8-9, three 9s, three Easts and a pair of 1s
        hand(new Tile[] {tile(1, 1, 0), tile(1, 2, 0), tile(1, 3, 0), tile(2, 7, 0), tile(2, 8, 0), tile(2, 9, 0),
                tile(3, 9, 0), tile(3, 9, 1), tile(3, 9, 2), tile(4, 1, 0), tile(4, 1, 1), tile(4, 1, 2), tile(3, 1, 0)});
        // The second 1 of suit 3 makes the pair, and every set then holds a 1, a 9 or an honour,
        // so the outside-hand fan counts.
        assertTrue(settings.handleDiscard(3, tile(3, 1, 1), false));
        assertTrue(hasFan(settings.evaluateWin(1, 2, 0, 2, false), "混全带么四番"));

        // a pair of Easts does not let 4-5-6 in
        settings = new Settings();
        hand(new Tile[] {tile(1, 1, 0), tile(1, 2, 0), tile(1, 3, 0), tile(1, 4, 0), tile(1, 5, 0), tile(1, 6, 0),
                tile(2, 7, 0), tile(2, 8, 0), tile(2, 9, 0), tile(3, 9, 0), tile(3, 9, 1), tile(3, 9, 2), tile(4, 1, 0)});
        // Here the 4-5-6 run holds no 1, 9 or honour, so even with the honour pair the fan is
        // absent.
        assertTrue(settings.handleDiscard(3, tile(4, 1, 1), false));
        assertFalse(hasFan(settings.evaluateWin(1, 2, 0, 2, false), "混全带么四番"));
    }

    @Test
    public void allClaimedHandScoresOnlyOnADiscard() {
        // Suit and rank of four pairs, each ponned below from seat 3's discard, leaving only the
        // lone 9 in hand.
        int[][] pons = {{1, 2}, {2, 5}, {3, 7}, {4, 5}};
        for (int i = 0; i < pons.length; i++) {
            hand(new Tile[] {tile(pons[i][0], pons[i][1], 0), tile(pons[i][0], pons[i][1], 1)});
        }
        hand(new Tile[] {tile(1, 9, 0)});
        for (int i = 0; i < pons.length; i++) {
            Tile discard = tile(pons[i][0], pons[i][1], 2);
            settings.handleDiscard(3, discard, false);
            // getPonGroup gives the two hand tiles of the offered pon, so each pass moves one pair
            // into a meld.
            settings.recordPon(1, discard, settings.getPonGroup());
        }
        assertEquals(1, settings.playerHand.size());
        // Won on a discard with every set claimed, the all-claimed fan counts.
        assertTrue(settings.handleDiscard(3, tile(1, 9, 1), false));
        assertTrue(hasFan(settings.evaluateWin(1, 2, 0, 2, false), "全求人六番"));
        // After a draw of the third 9 the same hand is self-drawn, and the fan is no longer
        // counted.
        settings.recordDraw(1, tile(1, 9, 2));
        assertFalse(hasFan(settings.evaluateWin(1, 2, 0, 2, false), "全求人六番"));
    }
}

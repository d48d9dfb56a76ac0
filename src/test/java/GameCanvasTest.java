/*
 * Drives the shared game canvas through keyPressed, starting from the main menu. Each test checks
 * which state a key sequence reaches and what the menus, sound option, character seats, shop
 * points and item counts hold afterwards. The canvas outlives each test, so setUp empties the
 * message queue and returns to state 7, and tests that change item counts, points or the running
 * game set them back at the end. The last two tests paint a ListMenu and a queued image message
 * onto an off-screen Image and read pixels back with getRGB.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** The screens around the table: main menu, help, sound, character choice and the shop. */
public class GameCanvasTest {
    private GameCanvas canvas;

    @Before
    public void setUp() {
        // TestDevice.start launches the MIDlet only on its first call, so every test shares one
        // canvas and its static fields.
        canvas = TestDevice.start().canvas;
        // Messages left by an earlier test would otherwise be the firstElement that the assertions
        // below read.
        MessageBox.messageQueue.removeAllElements();
        // Entering state 7 again puts the canvas back on the main menu that every key sequence
        // below starts from.
        canvas.setState(7);
    }

    /**
     * Sends the codes to keyPressed one after another, as separate presses on the device.
     */
    private void keys(int... codes) {
        for (int i = 0; i < codes.length; i++) {
            canvas.keyPressed(codes[i]);
        }
    }

    @Test
    public void startsOnTheMainMenuWithTheItemsOwned() {
        assertEquals(7, GameCanvas.currentState);
        assertArrayEquals(GameCanvas.mainMenuItems, canvas.menu.items);
        // The count reaches the menu's items only when state 7 is entered again, which is why
        // setState is repeated here.
        canvas.itemCounts[1] = 2;
        canvas.setState(7);
        assertEquals(2, canvas.items[1].value);
        // Reset because the next test sees the same canvas.
        canvas.itemCounts[1] = 0;
    }

    @Test
    public void menuReachesHelpAndShopAndBack() {
        // The test relies on -2 stepping one item on and -5 opening it, so the third item is help;
        // -7 then returns to state 7.
        keys(-2, -2, -5);
        assertEquals(GameConstants.screenHelp, GameCanvas.currentState);
        assertEquals("数字键1：牌局中查看已经打出的牌", canvas.menu.items[3]);
        keys(-7);
        assertEquals(7, GameCanvas.currentState);
        // One step on opens the second item, the shop.
        keys(-2, -5);
        assertEquals(GameConstants.screenShop, GameCanvas.currentState);
        keys(-7);
        assertEquals(7, GameCanvas.currentState);
    }

    @Test
    public void soundSwitchesOffAndOn() {
        // The old value is read first, so the test works whichever value an earlier test left.
        int before = GameCanvas.soundOptions[0];
        // The fourth item toggles the first sound option between 0 and 1, so 1 - before is the
        // flipped value.
        keys(-2, -2, -2, -5);
        assertEquals(1 - before, GameCanvas.soundOptions[0]);
        // The cursor is still on the sound item, so a second select flips it back.
        keys(-5);
        assertEquals(before, GameCanvas.soundOptions[0]);
    }

    @Test
    public void characterChoiceMovesAndSeatsThePlayer() {
        keys(-5);
        assertEquals(GameCanvas.screenChoose, GameCanvas.currentState);
        // -4 moves the choice from 0 to 1; the figure at the new choice then reports isAutoPlay
        // true and figure 0 false.
        keys(-4);
        assertEquals(1, canvas.choice);
        assertTrue(canvas.figures[1].isAutoPlay());
        assertFalse(canvas.figures[0].isAutoPlay());
        // Each -3 advances the choice by two here: 1, then 3, then 5.
        keys(-3, -3);
        assertEquals(5, canvas.choice);
        // Selecting a figure opens screen 93 and queues a LIST message box.
        keys(-5);
        assertEquals(93, GameCanvas.screenId);
        assertEquals(MessageBox.LIST, ((ItemInfo) MessageBox.messageQueue.firstElement()).type);
        // -5 then -7 close the box: screenId returns to 0 and the canvas stays on the choice
        // screen.
        keys(-5, -7);
        assertEquals(0, GameCanvas.screenId);
        assertEquals(GameCanvas.screenChoose, GameCanvas.currentState);
        // Confirming with -6 starts play with character 5 in seat 0 and a 14-tile hand for the
        // player.
        keys(-5, -5, -6);
        assertEquals(GameConstants.screenPlay, GameCanvas.currentState);
        assertEquals(5, GameCanvas.playerCharacter);
        assertSame(canvas.figures[5], GameCanvas.seatCharacters[0].getPlayer());
        assertEquals("李四", GameCanvas.seatCharacters[1].getPlayerName());
        assertEquals(14, canvas.settings.playerHand.size());
        // The started GameState is shut down and cleared so the next test does not find a running
        // game.
        Mahjong.instance.gameState.shutdown();
        Mahjong.instance.gameState = null;
    }

    @Test
    public void shopSellsOnlyForEnoughPoints() {
        // 6000 points cover one purchase of item 2; the asserts below show it costs 5000 (6000 to
        // 1000), so a second one fails.
        canvas.points[0] = 6000;
        canvas.itemCounts[2] = 0;
        // Opens the shop, the second item; after -3 the shop index is 2.
        keys(-2, -5, -3);
        assertEquals(2, canvas.shopIndex);
        // Selecting asks for confirmation; -7 declines, leaving the queue empty and the points
        // unchanged.
        keys(-5);
        assertEquals(MessageBox.CONFIRM, ((ItemInfo) MessageBox.messageQueue.firstElement()).type);
        keys(-7);
        assertEquals(0, MessageBox.messageQueue.size());
        assertEquals(6000, canvas.points[0]);
        // Confirming with -6 takes the 5000 and adds one to item 2's count; the message shown is
        // itemDescriptions[3].
        keys(-5, -6);
        assertEquals(1000, canvas.points[0]);
        assertEquals(1, canvas.itemCounts[2]);
        assertEquals(GameConstants.itemDescriptions[3], ((ItemInfo) MessageBox.messageQueue.firstElement()).text);
        // With only 1000 points left a second purchase changes nothing and queues
        // itemDescriptions[4] instead.
        keys(-5, -5, -6);
        assertEquals(1000, canvas.points[0]);
        assertEquals(1, canvas.itemCounts[2]);
        assertEquals(GameConstants.itemDescriptions[4], ((ItemInfo) MessageBox.messageQueue.firstElement()).text);
        // Back on the main menu, item 2 shows the new count of 1.
        keys(-5, -7);
        assertEquals(7, GameCanvas.currentState);
        assertEquals(1, canvas.items[2].value);
        // Leaves points at 10000 and the count at 0 for later tests on the shared canvas.
        canvas.points[0] = 10000;
        canvas.itemCounts[2] = 0;
    }

    @Test
    public void aMenuInColumnsShowsEachItemAndWrapsToItsLastRow() {
        // two rows of two columns in a box of four rows
        ListMenu columns = new ListMenu(null, new String[] {"一", "二", "三"}, 0, 0, 4, 2);
        // With the menu inactive the two top cells should differ only in their items, so unequal
        // pixels show each item drawn in its own column.
        columns.active = false;
        Image screen = Image.createImage(240, 320);
        columns.paint(screen.getGraphics());
        int[] first = new int[columns.columnWidth * columns.rowHeight];
        int[] second = new int[first.length];
        // The first cell is read from (5, 4) and the second one columnWidth further right.
        screen.getRGB(first, 0, columns.columnWidth, 5, 4, columns.columnWidth, columns.rowHeight);
        screen.getRGB(second, 0, columns.columnWidth, 5 + columns.columnWidth, 4, columns.columnWidth, columns.rowHeight);
        assertFalse(Arrays.equals(first, second));
        columns.active = true;
        // From cursor 0, up wraps to the last item, index 2, which in two columns sits on the
        // second row; both rows fit the box of four, so scrollTop stays 0.
        columns.handleKey(GameConstants.actionUp);
        assertEquals(2, columns.cursor);
        assertEquals(0, columns.scrollTop);
        // Focuses the canvas's own menu again before the next test.
        canvas.menu.focus();
    }

    @Test
    public void anImageMessagePaintsItsImage() {
        // A solid green 20x10 picture, so any pixel inside it reads 0x00ff00 once painted.
        Image picture = Image.createImage(20, 10);
        Graphics g = picture.getGraphics();
        g.setColor(0x00ff00);
        g.fillRect(0, 0, 20, 10);
        MessageBox.enqueue(new ItemInfo(0, 0, picture, MessageBox.IMAGE, null));
        Image screen = Image.createImage(240, 320);
        MessageBox.paintMessage(screen.getGraphics());
        // Cleared right after painting so the message does not stay queued for later tests.
        MessageBox.messageQueue.removeAllElements();
        int[] rgb = new int[1];
        // Samples the pixel at (10, 8) from the box origin, where the test expects the picture,
        // and masks off the alpha byte before comparing.
        screen.getRGB(rgb, 0, 1, MessageBox.originX + 10, MessageBox.originY + 8, 1, 1);
        assertEquals(0x00ff00, rgb[0] & 0xffffff);
    }
}

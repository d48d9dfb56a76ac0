import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The screens around the table: main menu, help, sound, character choice and the shop. */
public class GameCanvasTest {
    private GameCanvas canvas;

    @Before
    public void setUp() {
        canvas = TestDevice.start().canvas;
        MessageBox.messageQueue.removeAllElements();
        canvas.setState(7);
    }

    private void keys(int... codes) {
        for (int i = 0; i < codes.length; i++) {
            canvas.keyPressed(codes[i]);
        }
    }

    @Test
    public void startsOnTheMainMenuWithTheItemsOwned() {
        assertEquals(7, GameCanvas.currentState);
        assertArrayEquals(GameCanvas.mainMenuItems, canvas.menu.items);
        canvas.itemCounts[1] = 2;
        canvas.setState(7);
        assertEquals(2, canvas.items[1].value);
        canvas.itemCounts[1] = 0;
    }

    @Test
    public void menuReachesHelpAndShopAndBack() {
        keys(-2, -2, -5);
        assertEquals(GameConstants.screenHelp, GameCanvas.currentState);
        assertEquals("数字键1：牌局中查看已经打出的牌", canvas.menu.items[3]);
        keys(-7);
        assertEquals(7, GameCanvas.currentState);
        keys(-2, -5);
        assertEquals(GameConstants.screenShop, GameCanvas.currentState);
        keys(-7);
        assertEquals(7, GameCanvas.currentState);
    }

    @Test
    public void soundSwitchesOffAndOn() {
        int before = GameCanvas.soundOptions[0];
        keys(-2, -2, -2, -5);
        assertEquals(1 - before, GameCanvas.soundOptions[0]);
        keys(-5);
        assertEquals(before, GameCanvas.soundOptions[0]);
    }

    @Test
    public void characterChoiceMovesAndSeatsThePlayer() {
        keys(-5);
        assertEquals(GameCanvas.screenChoose, GameCanvas.currentState);
        keys(-4);
        assertEquals(1, canvas.choice);
        assertTrue(canvas.figures[1].isAutoPlay());
        assertFalse(canvas.figures[0].isAutoPlay());
        keys(-3, -3);
        assertEquals(5, canvas.choice);
        keys(-5);
        assertEquals(93, GameCanvas.screenId);
        assertEquals(MessageBox.LIST, ((ItemInfo) MessageBox.messageQueue.firstElement()).type);
        keys(-5, -7);
        assertEquals(0, GameCanvas.screenId);
        assertEquals(GameCanvas.screenChoose, GameCanvas.currentState);
        keys(-5, -5, -6);
        assertEquals(GameConstants.screenPlay, GameCanvas.currentState);
        assertEquals(5, GameCanvas.playerCharacter);
        assertSame(canvas.figures[5], GameCanvas.seatCharacters[0].getPlayer());
        assertEquals("李四", GameCanvas.seatCharacters[1].getPlayerName());
        assertEquals(14, canvas.settings.playerHand.size());
        Mahjong.instance.gameState.shutdown();
        Mahjong.instance.gameState = null;
    }

    @Test
    public void shopSellsOnlyForEnoughPoints() {
        canvas.points[0] = 6000;
        canvas.itemCounts[2] = 0;
        keys(-2, -5, -3);
        assertEquals(2, canvas.shopIndex);
        keys(-5);
        assertEquals(MessageBox.CONFIRM, ((ItemInfo) MessageBox.messageQueue.firstElement()).type);
        keys(-7);
        assertEquals(0, MessageBox.messageQueue.size());
        assertEquals(6000, canvas.points[0]);
        keys(-5, -6);
        assertEquals(1000, canvas.points[0]);
        assertEquals(1, canvas.itemCounts[2]);
        assertEquals(GameConstants.itemDescriptions[3], ((ItemInfo) MessageBox.messageQueue.firstElement()).text);
        keys(-5, -5, -6);
        assertEquals(1000, canvas.points[0]);
        assertEquals(1, canvas.itemCounts[2]);
        assertEquals(GameConstants.itemDescriptions[4], ((ItemInfo) MessageBox.messageQueue.firstElement()).text);
        keys(-5, -7);
        assertEquals(7, GameCanvas.currentState);
        assertEquals(1, canvas.items[2].value);
        canvas.points[0] = 10000;
        canvas.itemCounts[2] = 0;
    }
}

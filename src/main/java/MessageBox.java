import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Popup message box system for dialog/text/image/list overlays.
 *
 * Manages a queue of pending messages; key input scrolls long text
 * and dismisses a message once its end is reached. Categories:
 *   - TEXT    -- scrollable multi-line dialog
 *   - IMAGE   -- static image display
 *   - LIST    -- item list with descriptions
 *   - PROMPT  -- panel with a type marker and text
 *   - CONFIRM -- confirmation dialog
 */
public class MessageBox {
	/**
	 * Only element 0 is ever painted or dismissed, so messages show one at a time in enqueue
	 * order.
	 */
	static Vector messageQueue = new Vector();
	static Image[] borderImages = new Image[2];
	/**
	 * Null means the current TEXT, CONFIRM or PROMPT message is not wrapped yet; dismiss() resets
	 * it so the next message rewraps.
	 */
	static String[] lines = null;
	static String[][] wrappedLines;
	static int totalHeight;
	static int scrollOffset;
	static int visibleLines = 3;
	static int tempCounter;
	
    
    /** Plain text / dialog message */
	public static final byte TEXT = 0;
    /** Static image popup */
	public static final byte IMAGE = 1;
    /** Item list with descriptions */
	public static final byte LIST = 2;
    /** Panel with a type marker and text */
	public static final byte PROMPT = 3;
    /** Confirmation dialog with OK/Cancel */
	public static final byte CONFIRM = 4;
	
	public static int originX = 20;
	public static int originY = 50;

	public static void loadImages() {
		borderImages[0] = GameCanvas.loadImage("/ui0.png");
		borderImages[1] = GameCanvas.loadImage("/ui1.png");
	}
	
	public static void enqueue(ItemInfo item) {
		messageQueue.addElement(item);
	}

	public static int scratchA, scratchB, scratchC;
	static int loadCounter2;
	
	public static void paintMessage(Graphics g) {
		
		// The description lines for LIST are rewrapped on every paint because nothing caches them
		// between frames.
		if (messageQueue.size() > 0) {
			ItemInfo message = (ItemInfo)messageQueue.elementAt(0);
			switch(message.type) {
				case LIST:
					wrappedLines = new String[message.lines.length][];
					for(int i = 0; i < message.lines.length; i++)
						wrappedLines[i] = GraphicsUtil.wrapText(message.lines[i], 150);
					break;
			}
			
			switch(message.type) {
				case MessageBox.TEXT:
					if (lines == null) {
						lines = GraphicsUtil.wrapText(message.text, 180);
						// Pixel height of the whole wrapped text; scroll() compares the offset
						// against it to decide when to dismiss.
						totalHeight = lines.length * GraphicsUtil.lineHeight;		
						scrollOffset = 0;
					}
					
					// Cap visible lines
					int boxHeight =  (lines.length >= visibleLines ? visibleLines : lines.length) * GraphicsUtil.lineHeight + 5;			
					drawFrame(g, originX, originY, 200, boxHeight);
					g.setClip(originX, originY, 190, GraphicsUtil.lineHeight * visibleLines - 5);

					for (int i = 0; i < lines.length; i++) {
						g.setColor(0xffffff);
						g.drawString(lines[i], originX + 15, originY + 5 + i * GraphicsUtil.lineHeight - scrollOffset, 0);
					}
					break;
				case MessageBox.IMAGE:
					Image img = message.image;
					boxHeight =  img.getHeight() + 10;
					drawFrame(g, originX, originY, 200, boxHeight);
					g.setClip(originX, originY + 3, 180, boxHeight - 5);
					g.drawImage(img, originX + 5, originY + 5, 0);
					break;
				case MessageBox.LIST:
					boxHeight = message.image.getHeight() + 10;
					// For LIST, CONFIRM and PROMPT, the item's x and y are the box x and y on
					// screen.
					drawFrame(g, message.x, message.y, 220, boxHeight);
					g.setClip(message.x, message.y + 3, 210, boxHeight - 5);
					g.drawImage(message.image, message.x + 5, message.y + 5, 0);
					// Render wrapped description lines in white
					for (int i = 0; i < wrappedLines.length; i++) {
						int textX = message.x, rowSpacing = 37;
						g.setColor(0xffffff);
						// Rows 0 to 5 get fixed x offsets and row spacings; any later row keeps
						// the item's own x and spacing 37.
						switch(i) {
						case 0: case 1:
							textX += 50;rowSpacing=30;
							break;
						case 2:
							rowSpacing=30;
							textX += 65;
							break;
						case 3:
							rowSpacing=35;
							textX += 50;
							break;
						case 4: case 5:
							rowSpacing=36;
							textX += 85;
							break;
						default:
							break;
						}
						for (int j = 0 ; j < wrappedLines[i].length; j ++) {
							// Row i starts at i * rowSpacing below the box top, and each wrapped line
							// inside that row adds 20 pixels.
							g.drawString(wrappedLines[i][j], textX, message.y + 5 + i * rowSpacing + j * 20, 0);
						}
					}
					break;
				case MessageBox.CONFIRM:
					if (lines == null) {
						lines = GraphicsUtil.wrapText(message.text, 180);
						totalHeight = lines.length * GraphicsUtil.lineHeight;		
						scrollOffset = 0;
					}
					
					// Cap visible lines
					boxHeight =  (lines.length >= visibleLines ? visibleLines : lines.length) * GraphicsUtil.lineHeight + 5;			
					drawFrame(g, message.x, message.y, 200, boxHeight + 75);
					g.setClip(message.x, message.y, 190, GraphicsUtil.lineHeight * visibleLines - 5 + 75);

					for (int i = 0; i < lines.length; i++) {
						g.setColor(0xffffff);
						g.drawString(lines[i], message.x + 100, message.y + 5 + i * GraphicsUtil.lineHeight - scrollOffset, 17);
					}
					g.drawString("确定", message.x + 15, message.y + boxHeight + 35, 0);
					// The cancel label sits at a fixed x of 170 whatever the box x is.
					g.drawString("取消", 170, message.y + boxHeight + 35, 0);
					break;
				case MessageBox.PROMPT:
					if (lines == null) {
						lines = GraphicsUtil.wrapText(message.text, 140);
						totalHeight = lines.length * GraphicsUtil.lineHeight;		
						scrollOffset = 0;
					}
					
					boxHeight = visibleLines * GraphicsUtil.lineHeight + 5;
					Character.drawPanel(g, message.x, message.y, 160, boxHeight + 10);
					// Marker image placed according to the item type
					switch(message.style) {
					case 1:
						GraphicsUtil.drawClipped(g, Character.frameImages[2], 0, 0, Character.frameImages[2].getWidth(), Character.frameImages[2].getHeight(), 2, 33, 98);
						break;
					case 2:
						GraphicsUtil.drawClipped(g, Character.frameImages[2], 0, 0, Character.frameImages[2].getWidth(), Character.frameImages[2].getHeight(), 7, 120, 86);
						break;
					case 3:
						g.drawImage(Character.frameImages[2], 198, 98, 0);
						break;
					default:
						break;
					}
					g.setClip(message.x, message.y, 150, GraphicsUtil.lineHeight * visibleLines);

					for (int i = 0; i < lines.length; i++) {
						g.setColor(0x000000);
						g.drawString(lines[i], message.x + 5, message.y + 2 + i * GraphicsUtil.lineHeight - scrollOffset, 0);
					}
					break;
			}
		}
		
	}
	
	/**
	 * Handles key input for the message system: scrolls the text and
	 * dismisses the message once the end is reached. Keys 3 and 4 are ignored.
	 */
	public static void scroll(int keyInput) {
		switch(keyInput) {
	
		case 3:
		case 4:
			break;
		default:
			// The +10 slack ends scrolling slightly early. Text that fits in the view is dismissed
			// on the first key press.
			if (scrollOffset < totalHeight - GraphicsUtil.lineHeight * visibleLines + 10)
				scrollOffset += (GraphicsUtil.fontHeight >> 1);
			else
				dismiss();
			break;
		}
	}
	
	/** Removes the current message and resets scroll state */
	public static void dismiss() {
		// Throws ArrayIndexOutOfBoundsException if the queue is empty.
		messageQueue.removeElementAt(0);
		lines = null;
		totalHeight = 0;
		scrollOffset = 0;
	}
	
	/**
	 * Draws a bordered frame with a filled background and edge decorations.
	 * Uses tiled border images for the stretchy edges and rotation/flip combos for corners.
	 */
	public static void drawFrame(Graphics g, int x, int y, int width, int height) {
		 // The frame grows 5 pixels upward, so callers pass the top of the content and not of the
		 // border.
		 y -= 5;
		 height += 5;
		// Background fill
		g.setColor(0xb08bff);
		g.fillRect(x + 4, y + 4, width - 8, height - 4);
		
		// Draw horizontal border strips (top and bottom)
		g.setClip(x + borderImages[0].getWidth() - 5, y, width - borderImages[0].getHeight() * 2 + 20, height + 20);
		// Only whole tiles are drawn; a leftover under one tile height is left unfilled.
		for(int i = 0; i < width / borderImages[1].getHeight(); i++) {
			GraphicsUtil.drawRegionIfFits(g, borderImages[1], 0, 0, borderImages[1].getWidth(), borderImages[1].getHeight(), 5, x + borderImages[1].getHeight() * i, y, 0);
			GraphicsUtil.drawRegionIfFits(g, borderImages[1], 0, 0, borderImages[1].getWidth(), borderImages[1].getHeight(), 5, x + borderImages[1].getHeight() * i, y + height, 0);
		}
		
		// Draw vertical border strips (left and right)
		
		g.setClip(x, y + borderImages[0].getHeight() - 6, width + 20, height - borderImages[0].getHeight() * 2 + 20);
		for(int i = 0; i < height / borderImages[1].getHeight(); i++) {
			g.drawImage(borderImages[1], x, y + borderImages[1].getHeight() * i, 0);
			g.drawImage(borderImages[1], x + width - borderImages[1].getWidth(), y + borderImages[1].getHeight() * i, 0);
		}
		
		// Resets the clip to the full 240x320 screen so the corners can extend past the box, which
		// undoes any clip the caller had set.
		g.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
		g.drawImage(borderImages[0], x - 5, y - 6, 0);
		GraphicsUtil.drawRegionIfFits(g, borderImages[0], 0, 0, borderImages[0].getWidth(), borderImages[0].getHeight(), 2, x + width - borderImages[0].getWidth() + 5, y - 6, 0);
		GraphicsUtil.drawRegionIfFits(g, borderImages[0], 0, 0, borderImages[0].getWidth(), borderImages[0].getHeight(), 6, x - 6, y + height - borderImages[0].getWidth() + 9, 0);
		GraphicsUtil.drawRegionIfFits(g, borderImages[0], 0, 0, borderImages[0].getWidth(), borderImages[0].getHeight(), 3, x + width - borderImages[0].getWidth() + 5, y + height - borderImages[0].getWidth() + 6, 0);
	}
	
}

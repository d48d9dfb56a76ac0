import javax.microedition.lcdui.Graphics;

/**
 * Scrollable text list menu drawn in a box, with a highlighted cursor.
 *
 * Items are strings; the menu itself only handles navigation and
 * rendering, and reports selection to the canvas.
 */
public class ListMenu implements GameConstants {
    public String[] items;
    // Top-left corner coordinates
    public int posX;
    public int posY;
    // Rows visible at any given time
    public int visibleRows;
    // Number of columns
    public int columns;
    // Pixel width and height of a single column/row
    public int columnWidth;
    public int rowHeight;
    // Currently selected index
    int cursor = -1;
    // Index of the first visible row (scroll offset)
    int scrollTop;
    // Total number of pages (items.length / columns, rounded up)
    int pageCount;
    // Whether user input is processed
    public boolean active = true;
    // Visibility flag
    public boolean visible = true;
    // Set when the menu is built
    public boolean needsLayout;
    // Pending flag
    public boolean pending;
    // Vertical pixel offset subtracted when drawing items
    int scrollPixels;
    // Number of items
    public int itemCount;
    // Currently focused menu
    public static ListMenu focused;

    /**
     * Builds the menu from the option labels, sizes the columns to the
     * widest label and focuses it.
     */

    public ListMenu(String title, String[] options, int x, int y, int maxRows, int numColumns) {
        int widest = 0, index = 0;
        
        // With null options every field keeps its default and focus() is skipped, so this menu
        // never becomes focused.
        if (options == null)
        	return;
        for (int i = 0; i < options.length; i++)
        	if (options[i].length() > widest) {
        		widest = options[i].length();
        		index = i;
        	}
        
        items = options;        // the list of menu option labels
        if (items == null)
        	itemCount = 0;
        else
        	itemCount = items.length;
        posX = x;
        posY = y;
        visibleRows = maxRows;
        columns = numColumns;
        // For example 7 items in 2 columns gives 3, rounded up to 4 by the check below.
        pageCount = itemCount / numColumns; // count of whole and partial pages
        if ((pageCount * numColumns) < itemCount)
            pageCount++;          // round up to next full page

        // One extra glyph width of padding is added to the pixel width of the longest label.
        columnWidth = measureWidth(items[index]) + font.stringWidth("是") - 2;
        rowHeight = fontHeight + 2;
        needsLayout = true;
        reset();              // scrolled to top, select first option

        focus();

    }
    
    public void reset() {
        scrollTop = 0;          // index of the top visible row
        cursor = 0;           // point to first option
    }
    
    public void paint(Graphics g) {
    	if (GameCanvas.currentState != 3)
    		paintBackground(g);
    	int originx = posX, originy = posY;
		// Row i holds the items i * columns to i * columns + columns - 1; cells past the last
		// item stay empty.
		for (int i = scrollTop; i < scrollTop + visibleRows; ++i) {
    		for (int j = 0; j < columns; j++) {
    			int x = originx + columnWidth * j + 5;
    			int y = originy + rowHeight * (i - scrollTop) + 4;
    			if (items != null && i * columns + j < itemCount) {
    				g.setColor(0x790000);
    				// Two passes one pixel apart draw a dark shadow under the red text.
    				g.drawString(items[i * columns + j], x + 5, y - scrollPixels + 2, 0);
    				g.setColor(0xff1f1f);
    				g.drawString(items[i * columns + j], x + 4, y - scrollPixels + 1, 0);
    			}
    			if (focused == this && cursor == i * columns + j && active && GameCanvas.currentState != 3) {
    				g.drawRect(x, y, columnWidth - 4, rowHeight);
    			}
    		}

    	}

    }
    
	public void paintBackground(Graphics g) {
    	int width = columnWidth * columns + 10;
    	int height = rowHeight * visibleRows + 10;
		g.setColor(0xAA0000);
		g.fillRect(posX, posY - 1, width, height);
		
		g.setColor(0x000000);
		g.drawRect(posX, posY - 1, width, height);
		
		g.setColor(0xB355DE);
		g.drawRect(posX + 1, posY, width - 2, height - 2);
		
		g.setColor(0x6B0382);
		g.drawRect(posX + 2, posY + 1, width - 4, height - 4);
	}
	
    public int getCursor() {
        // Returns -1 when the list is empty or the cursor is past the end.
        return ((itemCount > 0) && (cursor < itemCount)) ? cursor : -1;
    }
	
	public void centerX() {
		posX = (screenWidth - getWidth()) / 2;
	}
	public void centerY() {
		posY = (screenHeight - getHeight()) / 2;
	}
	public int getWidth() {
		return columnWidth * columns + 8;
	}
	public int getHeight() {
		return rowHeight * visibleRows + 16;
	}
	public void handleKey(int key) {
		if (!active)
			return;
		// The selection keys report the current item to the canvas before any movement. They have
		// no case below, so the cursor stays put.
		if (isScrollKey(key) && getCursor() >= 0 && getCursor() < itemCount)
			notifyKey(getCursor());
        switch (key) {
        // Move the cursor back
        case 1:
        case 3:
        case 50:
        case 52:
            // A menu with one row or fewer ignores movement keys.
            if (pageCount > 1) {
                if (scrollTop > 0) {
                    // Scroll view upwards if cursor is in top half of view
                    if (cursor - scrollTop <= visibleRows / 2)
                        scrollTop--;
                }
                if (cursor >= columns)              // not on the first row?
                    cursor -= columns;              // move cursor up one row
                else {
                    // Wrap cursor to the first item of the last row
                    cursor = (pageCount - 1) * columns;
                    if (visibleRows > pageCount) // every row in view: no scroll
                    	scrollTop = 0;
                    else
                        scrollTop = pageCount - visibleRows;
                }
            }
            break;
        // Move the cursor forward
        case 2:
        case 4:
        case 54:
        case 56:
            if (pageCount > 1) {
                // If there are more than visibleRows lines after scrollTop, we
                //    are not at the end of the list.  Advance scrollTop?
                if (pageCount - scrollTop  > visibleRows)
                    // Scroll view downwards if cursor is in bottom half of view
                    if (cursor - scrollTop >= visibleRows / 2)
                        scrollTop++;
                // The cursor can only move down while it is above the last row; from there it
                // wraps to the top.
                if (cursor < ((pageCount-1) * columns))
                    cursor += columns;                  // down is +columns
                else {
                    // Wrap to top
                    cursor = 0;
                    scrollTop = 0;
                }
            }

            break;
            
        }
	}
	
	public int measureWidth(String s) {
		int width = 0;
		for(int i = 0; i < s.length(); i++) {
			width += font.charWidth(s.charAt(i));
		}
		return width;
	}
	
	/**
     * Whether the key selects the current item (keys 6, 53 and 5).
     * @param key key code
     * @return if the key selects the item
     */
	private boolean isScrollKey(int key) {
        switch (key) {
             case 6:
             case 53:
             case 5:
                return true;
        }
        return false;
	}
	
	private final void notifyKey(int keyCode) {
		Mahjong.instance.canvas.notifyMenu(this, keyCode);
	}
        
    public void focus() {
        focused = this;
    }
}

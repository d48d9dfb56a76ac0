import javax.microedition.lcdui.Graphics;

/**
 * A single interactive menu element with an associated animated sprite
 * whose pose follows the selection state.
 *
 * Two kinds:
 *   0 -- animates while selected, otherwise resets to its pose each frame
 *   1 -- always animates and switches to the paired pose (+5) when selected
 */
public class MenuItem {
	/** Animated sprite displayed for this menu option */
	SpriteAnimator sprite;
	private int left, top;
	/** Current visual pose index */
	private byte state;  // current pose
	/** Whether this item is currently highlighted/active */
	private boolean selected;
    /** Behavior type for this menu item */
    private byte kind;          // 0 or 1
	
	/**
	 * Pose indices 0 to 4 are paired with 5 to 9; setSelected moves between the pairs by adding or
	 * subtracting 5.
	 */
	public final static byte STATE_NORMAL = 0;
	public final static byte STATE_ACTIVE = 1;
	public final static byte STATE_PRESSED = 2;
    
    // Pose indices; the second set is the first set + 5
    public final static byte POSE_STAND = 0;
    public final static byte POSE_WALK = 1;
    public final static byte POSE_JUMP = 2;
    public final static byte POSE_SIT = 3;
    public final static byte POSE_HOLD = 4;
    public final static byte POSE_STAND_FLIP = 5;
    public final static byte POSE_WALK_FLIP = 6;
    public final static byte POSE_JUMP_FLIP = 7;
    public final static byte POSE_SIT_FLIP = 8;
    public final static byte POSE_HOLD_FLIP = 9;
	
	/** Number drawn beside the sprite while the canvas is in state 7 */
	public int value;
	
    /**
     * Creates a menu item at the given position with its sprite.
     *
     * @param x              X position on screen
     * @param y              Y position on screen
     * @param spriteFilePath First sprite resource argument
     * @param spriteName     Second sprite resource argument
     */
    public MenuItem(int x,int y, String spriteFilePath, String spriteName) {
    	left = x;
    	top = y;
        load(spriteFilePath, spriteName);
    }
    
    /** Loads the animated sprite and configures default speed */
    public void load(String spriteFilePath, String spriteName) {
    	sprite = new SpriteAnimator(spriteFilePath, spriteName);
    	sprite.setSpeed((byte)2);
    	sprite.setRepeatCount((byte)0);
    }
    
    /** Sets both the visual pose and selection state simultaneously */
    public void setPose(byte pose, boolean sel) {
    	setFrame(pose);
    	sprite.setStartFrame(pose);
    	sprite.update();
    	selected = sel;
    }
    
    /** Updates the current pose index and applies it to the sprite */
    public void setFrame(byte pose) {
    	state = pose;
    	sprite.setStartFrame(pose);
    }
    
    /** Whether this item is currently selected/highlighted */
    public boolean isSelected() {
    	return selected;
    }
    
    /**
     * Sets selection state and, for kind 1 items, toggles between
     * paired poses (e.g. STAND <-> STAND_FLIP).
     */
    public void setSelected(boolean sel) {
    	selected = sel;
    	switch(kind) {
    	    case 1:
                // The state < 5 and state > 4 checks keep repeated calls from shifting the pose
                // twice.
                if (sel && state < 5) {
                    sprite.clampFrame();
                    // For example POSE_WALK (1) becomes POSE_WALK_FLIP (6) when selected, and
                    // returns to 1 when deselected.
                    setFrame((byte)(state + 5));
                    sprite.update();
                }
                if (!sel && state > 4) {
                    sprite.clampFrame();
                    setFrame((byte)(state - 5));
                    sprite.update();
                }
                break;
    	    default:
    	        break;
    	}
    }
    
    /** Draws the menu item sprite at its current screen position */
    public void paint(Graphics g) {
    	switch(kind) {
    	// When not selected, a kind 0 item is forced back to its stored pose each frame, so it
    	// only animates while selected.
    	case 0:	
    			if (selected) {
    				sprite.update();
    			}
    			else if (!selected) {
    				sprite.clampFrame();
    				sprite.selectFrame(state);
    				sprite.update();
    			}
            sprite.draw(g, left, top);
        	// The red number is drawn only for kind 0 items.
        	if (GameCanvas.currentState == 7) {
        		g.setColor(0xff0000);
                g.drawString(value + "", left + 20, top, 0);
        	}
    		break;
    	case 1:
            sprite.update();
            sprite.draw(g, left, top);
    	    break;
    	default:
    	    break;
    	}
    }
    
    /** Returns the behavior type of this menu item */
    public byte getKind() {
        return kind;
    }

    /** Sets the behavior type of this menu item */
    public void setKind(byte item) {
        kind = item;
    }
}

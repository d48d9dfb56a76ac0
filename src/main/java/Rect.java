/**
 * Simple axis-aligned bounding box.
 */
public class Rect {
	public short posX, posY;
	public short width, height;
	
	public Rect(){}
	
	/** Constructs a rect with the given origin and dimensions. */
	public Rect(int px, int py, int w, int h) {
		// Values are truncated to 16 bits; anything outside -32768..32767 wraps.
		posX = (short)px;
		posY = (short)py;
		width = (short)w;
		height = (short)h;
	}
}

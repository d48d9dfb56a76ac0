/**
 * Per-frame animation data for a sprite: X/Y offsets, widths and heights,
 * plus one extra value per frame, two boxes and a looping flag.
 */
public class SpriteData {
	int size;
	/** Per-frame X and Y offsets */
	short[] xValues;
	short[] yValues;
	/** Per-frame width and height */
	short[] widthValues;
	short[] heightValues;
	/** Per-frame extra values */
	short[] extraValues;
	/** Hit box */
	public Rect hitBox;
	/** Draw box */
	public Rect drawBox;
	public boolean looping;
	
	/** Releases all array references to allow garbage collection */
	public void clearArrays() {
		// After this the object cannot be used until new arrays are assigned; size keeps its old
		// value.
		xValues = null;
 		yValues = null;
 		widthValues = null;
 		heightValues = null;
 		extraValues = null;
 		hitBox = null;
 		drawBox = null;
	}
	
	/**
	 * Every per-frame array holds numCels entries. The hit and draw boxes get fixed defaults,
	 * offset upward from the origin.
	 */
	public SpriteData(int numCels) {
		size = numCels;
		xValues = new short[numCels];
		yValues = new short[numCels];
		widthValues = new short[numCels];
		heightValues = new short[numCels];
		extraValues = new short[numCels];
 		hitBox = new Rect(0, -20, 15, 15);
 		drawBox = new Rect(-3, -25, 20, 20);
 		looping = false;
	}
}

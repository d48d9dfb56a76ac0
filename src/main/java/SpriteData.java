/**
 * The layout of one animation frame: for each part, the image, the clip rect in it, the
 * transform and the x/y offset, plus two boxes and a looping flag.
 */
public class SpriteData {
	int size;
	/** Per-part image and clip rect indices */
	short[] imageIndices;
	short[] clipIndices;
	/** Per-part transform and x/y offset */
	short[] transforms;
	short[] offsetsX;
	short[] offsetsY;
	/** Hit box */
	public Rect hitBox;
	/** Draw box */
	public Rect drawBox;
	public boolean looping;
	
	/** Releases all array references to allow garbage collection */
	public void clearArrays() {
		// After this the object cannot be used until new arrays are assigned; size keeps its old
		// value.
		imageIndices = null;
 		clipIndices = null;
 		transforms = null;
 		offsetsX = null;
 		offsetsY = null;
 		hitBox = null;
 		drawBox = null;
	}
	
	/**
	 * Every per-frame array holds numCels entries. The hit and draw boxes get fixed defaults,
	 * offset upward from the origin.
	 */
	public SpriteData(int numCels) {
		size = numCels;
		imageIndices = new short[numCels];
		clipIndices = new short[numCels];
		transforms = new short[numCels];
		offsetsX = new short[numCels];
		offsetsY = new short[numCels];
 		hitBox = new Rect(0, -20, 15, 15);
 		drawBox = new Rect(-3, -25, 20, 20);
 		looping = false;
	}
}

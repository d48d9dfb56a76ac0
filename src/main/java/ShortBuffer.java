/**
 * Fixed-capacity buffer of short values with a fill count, a flag
 * and a clear() method.
 */
public class ShortBuffer {
    int capacity;
    
    /** Backing array of short values */
    short[] data;
    
    int size;
    
    boolean dirty;

    public void clear() {
    	// After clear() the buffer has no array, while capacity and size keep their old values.
    	data = null;
    }
    
    public ShortBuffer (int maxSize) {
        capacity = maxSize;     // array size
        data = new short[capacity];
        size = 0;           // used count
    	dirty = false;
    }
}

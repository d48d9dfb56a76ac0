/*
 * Checks two helpers on the started device: that SpriteAnimator reads an LZSS-packed data file
 * into the same frames, clips and parts as the plain file, and that GraphicsUtil.splitImage cuts
 * an image into equal tiles.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** Helpers that the game carries without calling them yet. */
public class LibraryTest {
    @Before
    public void setUp() {
        TestDevice.start();
    }

    @Test
    public void lzssPackedAnimationDataReadsAsThePlainData() {
        // packed.crd is items.crd packed with back references into the ring buffer
        SpriteAnimator plain = new SpriteAnimator("/items.png", "/items.crd");
        SpriteAnimator packed = new SpriteAnimator("/items.png", "/packed.crd");
        assertEquals(3, packed.frames.length);
        assertEquals(plain.clips[0][0].width, packed.clips[0][0].width);
        assertEquals(plain.parts.length, packed.parts.length);
        assertEquals(plain.frames[2].capacity, packed.frames[2].capacity);
    }

    @Test
    public void splitImageCutsEveryTile() {
        // A 30x20 image in 10x10 tiles gives 3 columns by 2 rows, 6 tiles, and the last tile keeps
        // the full 10x10 size.
        Image[] tiles = GraphicsUtil.splitImage(Image.createImage(30, 20), 10, 10);
        assertEquals(6, tiles.length);
        assertEquals(10, tiles[5].getWidth());
        assertEquals(10, tiles[5].getHeight());
    }
}

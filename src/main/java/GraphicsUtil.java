/*
 * Static drawing and text helpers. A static block measures the small system font once. splitImage
 * cuts a sprite sheet into row-major tiles by one of three paths chosen from Mahjong.deviceCode,
 * and toGrayscaleMasked grays an image while keeping a mask color. wrapText and splitByChar break
 * strings into arrays of lines, and drawDigits renders numbers from a glyph strip. drawClipped and
 * drawDigits both end with the clip set to the full GameConstants screen, so a clip set by the
 * caller does not survive them.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GraphicsUtil {
    public static Random random = new Random();
    public static Font font = Font.getFont(0, 0, 8);
    public static int fontHeight;
    public static int charWidth;

    public static int lineHeight;
    /**
     * Opaque white in the ARGB form returned by getRGB; splitImage turns pixels equal to it fully
     * transparent.
     */
    static int ignoredColor;
    
    static {
    	fontHeight = font.getHeight();
    	charWidth = font.stringWidth("国");
		lineHeight = fontHeight + 3;
		ignoredColor = -1;
    }

    /**
     * Returns a value from min to min + range - 1; for example, randomInRange(3, 4) gives 3, 4, 5
     * or 6. A range of zero throws ArithmeticException from the modulo.
     */
    public static int randomInRange(int min, int range) {
        return Math.abs(random.nextInt()) % range + min;
    }

    /**
     * Cuts the image into tileWidth by tileHeight pieces in row-major order and drops any partial
     * column or row at the edges; a null image gives null on every path. Codes 80, E6 and 08 copy
     * pixels straight from the source, E2 makes sub-images, and any other code redraws each tile
     * through a white buffer.
     */
    public static Image[] splitImage(Image image, int tileWidth, int tileHeight) {
        if (!Mahjong.deviceCode.equals("80") && !Mahjong.deviceCode.equals("E6") && !Mahjong.deviceCode.equals("08")) {
            if (Mahjong.deviceCode.equals("E2")) {
                if (image == null) {
                    return null;
                } else {
                    int columns = image.getWidth() / tileWidth;
                    Image[] tiles = new Image[columns * (image.getHeight() / tileHeight)];

                    for (int i = 0; i < tiles.length; ++i) {
                        // Tile i comes from column i % columns and row i / columns; with 3
                        // columns, tile 4 is column 1, row 1.
                        tiles[i] = Image.createImage(image, i % columns * tileWidth, i / columns * tileHeight, tileWidth, tileHeight, 0);
                    }

                    return tiles;
                }
            } else if (image == null) {
                return null;
            } else {
                // Moves back by tileWidth per tile, so drawing the sheet at this negative offset
                // brings the wanted tile to the buffer origin. With a 60-pixel sheet and 20-pixel
                // tiles, offsets 0, -20 and -40 give x values of 0, -20 and -40 on row 0. Offset
                // -60 then gives x 0 and y of minus one tile height, which is the start of row 1.
                int offset = 0;
                int columns = image.getWidth() / tileWidth;
                int rows = image.getHeight() / tileHeight;
                Image[] tiles = new Image[columns * rows];
                int[] pixels = new int[tileWidth * tileHeight];
                Image buffer = Image.createImage(tileWidth, tileHeight);

                for (int index = 0; index < columns * rows; ++index) {
                    int x = offset % image.getWidth();
                    int y = offset / image.getWidth() * tileHeight;
                    Graphics graphics = buffer.getGraphics();
                    // The buffer is reused, so the white fill clears the previous tile and gives
                    // uncovered pixels the color that is made transparent below.
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
                    graphics.drawImage(image, x, y, 0);
                    buffer.getRGB(pixels, 0, tileWidth, 0, 0, tileWidth, tileHeight);

                    // make pixels of the ignored color transparent, ten at a time
                    int pos;
                    int c;
                    for (c = 0; c < pixels.length / 10; ++c) {
                        pos = c * 10;
                        if (pixels[pos] == ignoredColor) {
                            pixels[pos] = 0;
                        }

                        ++pos;
                        if (pixels[pos] == ignoredColor) {
                            pixels[pos] = 0;
                        }

                        ++pos;
                        if (pixels[pos] == ignoredColor) {
                            pixels[pos] = 0;
                        }

                        ++pos;
                        if (pixels[pos] == ignoredColor) {
                            pixels[pos] = 0;
                        }

                        ++pos;
                        if (pixels[pos] == ignoredColor) {
                            pixels[pos] = 0;
                        }

                        ++pos;
                        if (pixels[pos] == ignoredColor) {
                            pixels[pos] = 0;
                        }

                        ++pos;
                        if (pixels[pos] == ignoredColor) {
                            pixels[pos] = 0;
                        }

                        ++pos;
                        if (pixels[pos] == ignoredColor) {
                            pixels[pos] = 0;
                        }

                        ++pos;
                        if (pixels[pos] == ignoredColor) {
                            pixels[pos] = 0;
                        }

                        ++pos;
                        if (pixels[pos] == ignoredColor) {
                            pixels[pos] = 0;
                        }

                        ++pos;
                    }

                    // Handles the pixels.length % 10 trailing pixels that the unrolled loop above
                    // did not reach.
                    for (c = pixels.length / 10 * 10; c < pixels.length; ++c) {
                        if (pixels[c] == ignoredColor) {
                            pixels[c] = 0;
                        }
                    }

                    tiles[index] = Image.createRGBImage(pixels, tileWidth, tileHeight, true);
                    offset -= tileWidth;
                }

                return tiles;
            }
        } else if (image == null) {
            return null;
        } else {
            int columns = image.getWidth() / tileWidth;
            int rows = image.getHeight() / tileHeight;
            int[] pixels = new int[tileWidth * tileHeight];
            Image[] tiles = new Image[columns * rows];

            for (int i = 0; i < columns * rows; ++i) {
                image.getRGB(pixels, 0, tileWidth, i % columns * tileWidth, i / columns * tileHeight, tileWidth, tileHeight);
                tiles[i] = Image.createRGBImage(pixels, tileWidth, tileHeight, true);
            }

            return tiles;
        }
    }

    /**
     * On code 00 the pixels are read through a white-filled buffer; otherwise they are read
     * directly. Each pixel that differs from the mask color becomes an opaque gray taken from its
     * green channel, while mask pixels are kept. Example: 0xFF336699 becomes 0xFF666666.
     */
    public static Image toGrayscaleMasked(Image image) {
        Image result = null;
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        if (Mahjong.deviceCode.equals("00")) {
            Image buffer = Image.createImage(image.getWidth(), image.getHeight());
            Graphics graphics = buffer.getGraphics();
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
            graphics.drawImage(image, 0, 0, 0);
            buffer.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        } else {
            image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        }

        byte colorIndex = 0;

        int maskColor;
        if (Mahjong.deviceCode.equals("E2") || Mahjong.deviceCode.equals("00") || Mahjong.deviceCode.equals("08")) {
            maskColor = GameCanvas.transparentColors[colorIndex];
        } else {
            // Compared as a full ARGB value, so this matches only white pixels with zero alpha.
            maskColor = 16777215;
        }

        for (int i = 0; i < pixels.length; ++i) {
            if (pixels[i] != maskColor) {
                int red = (pixels[i] & 16711680) >> 16;
                int green = (pixels[i] & '\uff00') >> 8;
                int blue = pixels[i] & 255;
                // the gray level is taken from the green channel
                pixels[i] = green << 16 | green << 8 | green | -16777216;
                if (Mahjong.deviceCode.equals("E2")) {
                    // Opaque white produced by the conversion becomes transparent: zero-alpha
                    // white on E2, and zero on other codes.
                    if (pixels[i] == -1) {
                        pixels[i] = 16777215;
                    }
                } else if (pixels[i] == -1) {
                    pixels[i] = 0;
                }
            }
        }

        result = Image.createRGBImage(pixels, image.getWidth(), image.getHeight(), true);
        return result;
    }

    /**
     * Transform values 4 to 7 are the MIDP Sprite rotations by 90 or 270 degrees, so the clip
     * swaps width and height for them.
     */
    public static void drawClipped(Graphics graphics, Image image, int srcX, int srcY, int regionWidth, int regionHeight, int transform, int x, int y) {
        if (transform < 4) {
            graphics.setClip(x, y, regionWidth, regionHeight);
            graphics.clipRect(x, y, regionWidth, regionHeight);
        } else {
            graphics.setClip(x, y, regionHeight, regionWidth);
            graphics.clipRect(x, y, regionHeight, regionWidth);
        }

        drawRegionIfFits(graphics, image, srcX, srcY, regionWidth, regionHeight, transform, x, y, 0);
        graphics.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
    }

    public static void drawRegionIfFits(Graphics graphics, Image image, int srcX, int srcY, int regionWidth, int regionHeight, int transform, int x, int y, int anchor) {
        if (image != null && regionWidth - srcX <= image.getWidth() && regionHeight - srcY <= image.getHeight()) {
            graphics.drawRegion(image, srcX, srcY, regionWidth, regionHeight, transform, x, y, 0);
        }

    }

    /**
     * Appends a newline so the last line is flushed. It then adds up character widths and cuts
     * before the character that reaches maxWidth, or at a newline. With maxWidth 30 and 12-pixel
     * characters, "ABCD" gives "AB" (C brings the width to 36) and then "CD". Empty text gives one
     * empty line.
     */
    public static String[] wrapText(String text, int maxWidth) {
        int start = 0;
        int width = 0;
        Vector lines = new Vector();
        text = new StringBuffer().append(text).append('\n').toString();

        int index;
        for (index = 0; index < text.length(); ++index) {
            width += font.charWidth(text.charAt(index));
            if (width >= maxWidth || text.charAt(index) == '\n') {
                lines.addElement(new String(text.substring(start, index)));
                // After a width break, the current character opens the next line; after a newline,
                // that character is skipped.
                start = index;
                if (text.charAt(index) == '\n') {
                    start = index + 1;
                }

                width = 0;
            }
        }

        String[] result = new String[lines.size()];

        for (index = 0; index < lines.size(); ++index) {
            result[index] = (String) lines.elementAt(index);
        }

        return result;
    }

    /**
     * Appends the separator so the last part is emitted; "a,b" gives "a" and "b", while empty text
     * or adjacent separators give empty strings.
     */
    public static String[] splitByChar(String text, char separator) {
        int start = 0;
        Vector parts = new Vector();
        text = new StringBuffer().append(text).append(separator).toString();

        int index;
        for (index = 0; index < text.length(); ++index) {
            if (text.charAt(index) == separator) {
                parts.addElement(new String(text.substring(start, index)));
                start = index;
                if (text.charAt(index) == separator) {
                    start = index + 1;
                }
            }
        }

        String[] result = new String[parts.size()];

        for (index = 0; index < parts.size(); ++index) {
            result[index] = (String) parts.elementAt(index);
        }

        return result;
    }

    /**
     * The glyph cell width is the image width divided by 10, with glyphs in digit order. Each
     * character is drawn by clipping to one cell and drawing the whole strip shifted left. A
     * positive align shifts the text left by 5 pixels per character.
     */
    public static void drawDigits(Graphics graphics, Image image, String s, int x, int y, int anchor, int align) {
        if (image != null) {
            int shift = 0;
            if (align > 0) {
                shift = s.length() * 5;
            }
            int digitWidth = image.getWidth() / 10;

            for (int index = 0; index < s.length(); index++) {
                // For a one-character String, hashCode equals its character code, so '3' gives 51.
                int code = s.substring(index, index + 1).hashCode();
                int digitX = index * digitWidth + x;
                int digitY = y;
                // '*' uses the glyph after '9'
                if (code == 42) {
                    code = 58;
                }
                int digit = code - 48;
                graphics.setClip(digitX - shift, digitY, digitWidth, image.getHeight());
                // With 8-pixel cells, '3' at digitX 100 draws the strip at 76, which puts glyph 3
                // at pixels 100 to 107 inside the clip.
                graphics.drawImage(image, (digitX - digit * digitWidth) - shift, digitY, 0);
            }

            graphics.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
        }
    }

}

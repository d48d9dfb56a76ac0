/*
 * Constructors load one or more images and a tile-set resource through static caches, and loadData
 * copies the decoded GameData arrays into fields. readResource LZSS-decodes a resource whose
 * four-byte header matches HEADER_PLAIN and returns others as read, header included. Each update
 * picks a layout from the current sequence and advances or rewinds the frame. draw then blits that
 * layout's pieces.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Plays frame sequences from a tile-set resource over one or more images. Images and tile sets are
 * cached statically in arrays of 40; a 41st distinct name clears both caches and starts them over.
 */
public class SpriteAnimator {
	Image[] images;

	GameData tileData;

	SpriteData layout;

	ShortBuffer currentFrame;

	ShortBuffer[] frames;

	Rect[][] clips;

	SpriteData[] parts;

	public Rect clip = new Rect();

	short[] indices;

	int width;

	int height;

	int columns;

	int rows;

	int frameCount;

	int stride;

	int pages;

	int depth;

	int offsetX;

	int offsetY;

	int lastIndex;

	public int frameIndex;

	int layerIndex;

	public int activeLayer;

	byte tick;

	/**
	 * Updates per frame step; update takes tick modulo speed, so it must not be 0.
	 */
	public byte speed;

	/**
	 * -1 loops forever; otherwise it is the number of rewinds left before update holds at the end.
	 */
	public byte repeatCount;

	short startFrame;

	byte flags;

	byte phase;

	byte mode;

	static final byte FLAG_OFF = 0;

	static final byte FLAG_ON = 1;

	static byte stateFlag = 0;

	static boolean loaded = false;

	public static final byte[] HEADER_PLAIN = { 10, 11, 12, 0x21 };
	public static final byte[] HEADER_COMPRESSED = { 10, 11, 12, 0x2e };
	public static final byte[] TAG_MARKER = { 80, 76, 84, 69 }; // "PLTE"

	/**
	 * imageCount and nameCount are the used slots of the image and tile-set caches.
	 */
	static byte imageCount;

	static final byte CACHE_SIZE = 40;

	static String[] cachedNames = new String[40];

	static Image[] cachedImages = new Image[40];

	static byte nameCount;

	static String[] cachedPaths = new String[40];

	static GameData[] cachedTiles = new GameData[40];

	public void setRepeatCount(byte count) {
		repeatCount = count;
	}

	public void setSpeed(byte value) {
		speed = value;
	}

	public SpriteAnimator() {
		tick = 0;
		speed = 1;
		repeatCount = -1;
	}

	/**
	 * On a miss, loads the resource and, if the cache is full, clears both caches so the new entry
	 * lands in slot 0. A failed load returns null and caches nothing.
	 */
	private Image loadImage(String name, String prefix) {
		byte found = -1;

		for (int i = 0; i < imageCount; ++i) {
			if (cachedNames[i] != null && name.compareTo(cachedNames[i]) == 0) {
				found = -1;
				return cachedImages[i];
			}
		}

		if (found == -1) {
			try {
				if (prefix != null) {
					name = prefix + name;
				}

				Image image = Image.createImage(name);
				if (imageCount == CACHE_SIZE) {
					clearCache();
				}
				cachedNames[imageCount] = name;
				cachedImages[imageCount] = image;
				++imageCount;
				return image;
			} catch (Exception e) {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Same cache scheme as loadImage, keyed by path and built from readResource bytes.
	 */
	private GameData loadTileSet(String path) {
		byte found = -1;

		for (int i = 0; i < nameCount; ++i) {
			if (cachedPaths[i] != null && path.compareTo(cachedPaths[i]) == 0) {
				found = -1;
				return cachedTiles[i];
			}
		}

		if (found == -1) {
			byte[] bytes = readResource(path, "");
			if (nameCount == CACHE_SIZE) {
				clearCache();
			}
			cachedPaths[nameCount] = path;
			cachedTiles[nameCount] = new GameData(bytes);
			++nameCount;
			return cachedTiles[nameCount - 1];
		} else {
			return null;
		}
	}

	private byte[] readResource(String name, String prefix) {
		try {
			if (prefix != null) {
				name = prefix + name;
			}

			InputStream in = "o".getClass().getResourceAsStream(name);
			byte[] data = new byte[in.available()];
			in.read(data);
			byte format = 0;
			ByteArrayInputStream input = new ByteArrayInputStream(data);
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte[] header = new byte[4];
			input.read(header);

			// Any mismatch in the first three bytes marks the data as not plain; otherwise the
			// fourth byte tells the plain and compressed tags apart.
			for (int i = 2; i >= 0; --i) {
				if (header[i] != HEADER_PLAIN[i]) {
					format = 1;
				}
			}

			if (format == 0 && header[3] != HEADER_PLAIN[3]) {
				if (header[3] == HEADER_COMPRESSED[3]) {
					format = 2;
				} else {
					format = 1;
				}
			}

			// Only format 0 is decoded, starting after the four header bytes already read.
			if (format == 0) {
				lzssDecode(input, output, 0, 1);
				data = output.toByteArray();
			}

			output.close();
			input.close();
			in.close();
			return data;
		} catch (Exception e) {
			System.out.println(name + "!!");
			return null;
		}
	}

	// LZSS decoder: 4096-byte ring buffer, 12-bit match offsets, 4-bit match lengths
	private static int lzssDecode(ByteArrayInputStream in, ByteArrayOutputStream out, int written, int mode) {
		int windowSize = 4096;
		int maxMatch = 18;
		int threshold = 2;
		int state = 0;
		int flagBits = 0;
		int spare = 0;
		int pos = 0;
		int copied = 0;
		int length = 0;
		int matchPos = 0;
		byte[] buffer = new byte[windowSize + maxMatch - 1];
		int count = 0;
		if (state == 0) {
			pos = windowSize - maxMatch;
			flagBits = 0;
		}

		while (true) {
			// A match copies while copied <= length, which is length plus one bytes. A low nibble
			// of 0 therefore copies 3 bytes, and 15 copies 18, the maxMatch.
			if (state == 2 && copied <= length) {
				// + and - bind before &, so the source index wraps within the 4096-byte window.
				byte value = buffer[matchPos + copied & windowSize - 1];
				buffer[pos++] = value;
				out.write(value);
				++written;
				pos &= windowSize - 1;
				++copied;
				++count;
				continue;
			}

			// Flag bytes are ORed with 65280, so bit 8 clears after eight shifts and forces a new
			// flag byte. A set bit 0 means a literal, and a clear one a two-byte match.
			if (((flagBits >>>= 1) & 256) == 0) {
				int read;
				if ((read = in.read()) == -1) {
					break;
				}

				flagBits = read | 65280;
			}

			if ((flagBits & 1) == 1) {
				int read;
				if ((read = in.read()) != -1) {
					buffer[pos++] = (byte) read;
					pos &= windowSize - 1;
					out.write((byte) read);
					++written;
					++count;
					state = 1;
					continue;
				}
			} else {
				int low;
				int high;
				if ((low = in.read()) != -1 && (high = in.read()) != -1) {
					// Offset bits 8 to 11 come from the second byte's high nibble, and the length
					// from its low nibble plus threshold: a second byte of 0x35 gives 0x300 and
					// length 7.
					matchPos = low | (high & 240) << 4;
					length = (high & 15) + threshold;
					copied = 0;
					state = 2;
					continue;
				}
			}

			break;
		}

		// Returns the number of bytes written, or -1 when none were.
		if (count == 0) {
			return -1;
		}

		return count;
	}

	public SpriteAnimator(String imageName, String dataName) {
		this();

		images = new Image[1];
		images[0] = loadImage(imageName, "");
		tileData = loadTileSet(dataName);
		loadData(tileData);
	}

	public SpriteAnimator(String[] names, boolean grayscale) {
		this();

		// The last name is the tile-set path; the names before it are images.
		images = new Image[names.length - 1];

		for (int i = 0; i < images.length; ++i) {
			images[i] = null;
			if (grayscale) {
				images[i] = GraphicsUtil.toGrayscaleMasked(loadImage(names[i], ""));
			} else {
				images[i] = loadImage(names[i], "");
			}
		}

		tileData = loadTileSet(names[names.length - 1]);
		loadData(tileData);
	}

	public void applyFilter() {
		for (int i = 0; i < images.length; ++i) {
			images[i] = GraphicsUtil.toGrayscaleMasked(images[i]);
		}

	}

	/**
	 * Seeds clip and the size fields from the first layout's boxes, so the data must hold at least
	 * one layout.
	 */
	private void loadData(GameData data) {
		if (data != null) {
			width = data.groupCount;
			indices = data.groupSizes;
			clips = data.groups;
			height = data.layoutCount;
			parts = data.layouts;
			columns = data.sequenceCount;
			frames = data.sequences;
			stride = data.startType;
			pages = data.endType;
			clip.posX = parts[0].drawBox.posX;
			clip.posY = parts[0].drawBox.posY;
			clip.width = parts[0].drawBox.width;
			clip.height = parts[0].drawBox.height;
			offsetY = parts[0].drawBox.width;
			lastIndex = parts[0].drawBox.width;
			depth = parts[0].hitBox.width;
			offsetX = parts[0].hitBox.height;
		}

	}

	/**
	 * Each piece is drawn at its offset with the clip narrowed to it, then the full-screen clip is
	 * restored. An exception is printed and ends drawing for this call.
	 */
	public void draw(Graphics g, int x, int y) {
		try {
			if (layout != null && images != null) {
				for (int i = 0; i < layout.size; ++i) {
					short imageIndex = layout.imageIndices[i];
					short clipIndex = layout.clipIndices[i];
					Rect rect = clips[imageIndex][clipIndex];
					g.setClip(x + layout.offsetsX[i], y + layout.offsetsY[i], rect.width, rect.height);
					GraphicsUtil.drawClipped(g, images[imageIndex], rect.posX, rect.posY, rect.width, rect.height, layout.transforms[i], x + layout.offsetsX[i], y + layout.offsetsY[i]);
					g.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * startFrame is reselected on every call, so a change takes effect on the next update. Past
	 * the end of the data the last layout stays.
	 */
	public void update() {
		selectFrame(startFrame);
		if (currentFrame != null) {
			if (frameIndex < currentFrame.data.length) {
				layerIndex = currentFrame.data[frameIndex];
				layout = parts[layerIndex];
				activeLayer = currentFrame.capacity;
			}

			++tick;
			if (tick % speed == 0) {
				++frameIndex;
				tick = 0;
			}

			// With repeatCount 2 the sequence plays three times. At each end the count drops to 1
			// and rewinds, then to 0 and rewinds, then below 0, where it is held at 0 with
			// frameIndex at capacity.
			if (isFinished()) {
				if (repeatCount == -1) {
					clampFrame();
				} else {
					--repeatCount;
					if (repeatCount < 0) {
						repeatCount = 0;
						frameIndex = (byte)currentFrame.capacity;
					} else {
						clampFrame();
					}
				}
			}

		}
	}

	/**
	 * Throws until selectFrame or update has set currentFrame.
	 */
	public boolean isFinished() {
		return frameIndex >= currentFrame.capacity;
	}

	/**
	 * Out-of-range values fall back to sequence 0; frames must already be loaded.
	 */
	public void setStartFrame(short frame) {
		if (frame >= 0 && frame < frames.length) {
			startFrame = frame;
		} else {
			startFrame = 0;
		}

	}

	public void selectFrame(int index) {
		if (frames == null) {
			return;
		} else {
			if (index < 0 || index >= frames.length) {
				index = 0;
			}

			currentFrame = frames[index];
		}
	}

	/**
	 * phase is capped at the capacity before frameIndex rewinds to it; with phase at its default
	 * 0, playback restarts from the first frame.
	 */
	public void clampFrame() {
		if (phase >= currentFrame.capacity) {
			phase = (byte)currentFrame.capacity;
		}

		frameIndex = phase;
	}

	public void setFrameNumber(int index) {
		if (index > currentFrame.capacity) {
			index = currentFrame.capacity;
		}

		frameIndex = index;
	}

	/**
	 * Drops this instance's references; the static caches still hold the images and tile sets.
	 */
	public void release() {
		tileData = null;
		layout = null;
		currentFrame = null;
		clips = null;
		parts = null;
		frames = null;
		images = null;
	}

	/**
	 * Empties both caches together and asks for garbage collection; instances keep their own image
	 * arrays.
	 */
	public static void clearCache() {
		for (int i = 0; i < cachedPaths.length; ++i) {
			cachedPaths[i] = null;
			cachedTiles[i] = null;
		}

		for (int i = 0; i < cachedNames.length; ++i) {
			cachedNames[i] = null;
			cachedImages[i] = null;
		}

		nameCount = 0;
		imageCount = 0;
		System.gc();
	}
}

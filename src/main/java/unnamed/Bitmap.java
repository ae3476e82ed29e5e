/*
 * Wraps an lcdui Image, and every new bitmap is built through the static factories or a new Image.
 * Pixel work reads ARGB through getRGB, which goes through transferPixels, and writes a fresh
 * image with fromRGB. So faded and scaled return copies, while setSize swaps the held image.
 * isOpaque scans the pixels once and caches the answer in opaque until setSize clears it.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * An image over an lcdui Image. The members a subclass overrides (LazyWeakDelegate) are the ones
 * every other member goes through: getWidth/getHeight, draw, transferPixels (reading pixels),
 * getGraphics (drawing onto it), transformed, faded (copy at an opacity), rotate, scaled, setSize
 * (scale in place), isMutable and isOpaque.
 */
public class Bitmap {
	private Image image;
	/**
	 * -1 means not yet scanned, 1 means opaque, and 0 means some pixel is below full alpha.
	 */
	private int opaque = -1;

	protected Bitmap(Object image) {
		this.image = (Image) image;
	}

	/**
	 * A new mutable bitmap, white.
	 */
	public static Bitmap create(int width, int height) {
		// Sizes below 1 are raised to 1, since Image.createImage rejects sizes of zero or less.
		return new Bitmap(Image.createImage(Math.max(1, width), Math.max(1, height)));
	}

	/**
	 * Decodes PNG bytes; null when they are no image.
	 */
	public static Bitmap decode(byte[] data, int offset, int length) {
		try {
			return new Bitmap(Image.createImage(data, offset, length));
		} catch (IllegalArgumentException e) {
			// Bytes that cannot be decoded make createImage throw IllegalArgumentException, which
			// becomes null here.
			return null;
		}
	}

	public static Bitmap load(InputStream in) throws IOException {
		return new Bitmap(Image.createImage(in));
	}

	/**
	 * A bitmap of ARGB pixels, alpha kept.
	 */
	public static Bitmap fromRGB(int[] argb, int width, int height) {
		return new Bitmap(Image.createRGBImage(argb, width, height, true));
	}

	public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}

	/**
	 * True once there are pixels to show.
	 */
	public boolean isLoaded() {
		return getWidth() > 0 && getHeight() > 0;
	}

	/**
	 * Drawing onto this bitmap; null for a decoded (immutable) one.
	 */
	public Graphics2 getGraphics() {
		if (!isMutable()) {
			return null;
		}
		return new Graphics2(image.getGraphics());
	}

	/**
	 * True when the bitmap can be drawn on (created, not decoded).
	 */
	public boolean isMutable() {
		return image != null && image.isMutable();
	}

	/**
	 * All pixels, ARGB, row by row.
	 */
	public int[] getRGB() {
		int w = getWidth();
		int h = getHeight();
		int[] pixels = new int[w * h];
		// One call copies every row: a stride of w and w * h pixels make h rows.
		transferPixels(pixels, 0, w, 0, 0, w * h);
		return pixels;
	}

	/**
	 * Copies pixelCount pixels into buffer from bufferOffset: rows scanlineStride wide, starting
	 * at srcX, srcY of this bitmap.
	 */
	void transferPixels(int[] buffer, int bufferOffset, int scanlineStride, int srcX, int srcY, int pixelCount) {
		// The row count is pixelCount / scanlineStride, e.g. 40 pixels at stride 10 read 4 rows;
		// any remainder is dropped.
		image.getRGB(buffer, bufferOffset, scanlineStride, srcX, srcY, scanlineStride, pixelCount / scanlineStride);
	}

	/**
	 * Draws this bitmap on g at x, y; opacity, when an Integer, is the opacity 0-255.
	 */
	protected void draw(Graphics2 g, Object opacity, int x, int y) {
		if (opacity instanceof Integer) {
			int alpha = ((Integer) opacity).intValue();
			// An opacity of 0 or less draws nothing.
			if (alpha <= 0) {
				return;
			}
			// A faded copy is built on every call, even at 255.
			Bitmap faded = faded(alpha);
			g.getGraphics().drawImage(faded.image, x, y, Graphics.TOP | Graphics.LEFT);
		} else {
			g.getGraphics().drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * A copy whose pixels have their opacity multiplied by alpha/255.
	 */
	public Bitmap faded(int alpha) {
		int[] pixels = getRGB();
		for (int i = 0; i < pixels.length; i++) {
			// e.g. a fully opaque pixel at alpha 128 gets 255 * 128 / 255 = 128; the colour bits
			// are kept as they are.
			int a = (pixels[i] >>> 24) * alpha / 255;
			pixels[i] = (a << 24) | (pixels[i] & 0xffffff);
		}
		return fromRGB(pixels, getWidth(), getHeight());
	}

	/**
	 * A copy under a Sprite transform (Sprite.TRANS_ROT90, TRANS_MIRROR, ...).
	 */
	public Bitmap transformed(int transform) {
		return new Bitmap(Image.createImage(image, 0, 0, getWidth(), getHeight(), transform));
	}

	/**
	 * A copy turned by degrees, a multiple of 90; positive is clockwise.
	 */
	public Bitmap rotate(int degrees) {
		// The extra + 4 keeps negative turns in range, e.g. -90 gives -1, then 3, a 270 turn,
		// while 450 gives 1. Degrees are truncated to whole quarter turns.
		int turn = ((degrees / 90) % 4 + 4) % 4;
		switch (turn) {
		case 1:
			return transformed(Sprite.TRANS_ROT90);
		case 2:
			return transformed(Sprite.TRANS_ROT180);
		case 3:
			return transformed(Sprite.TRANS_ROT270);
		default:
			return transformed(Sprite.TRANS_NONE);
		}
	}

	/**
	 * A copy scaled to width x height (nearest pixel).
	 */
	public Bitmap scaled(int width, int height) {
		int w = getWidth();
		int h = getHeight();
		// A size of zero or less returns this bitmap itself, not a copy.
		if (width <= 0 || height <= 0) {
			return this;
		}
		int[] src = getRGB();
		int[] dst = new int[width * height];
		for (int y = 0; y < height; y++) {
			int sy = y * h / height;
			for (int x = 0; x < width; x++) {
				// Each target pixel takes the source pixel at the proportional position, e.g.
				// source width 4 and target width 8 map x 5 to 5 * 4 / 8 = 2.
				dst[y * width + x] = src[sy * w + x * w / width];
			}
		}
		return fromRGB(dst, width, height);
	}

	/**
	 * A copy scaled to width; a height of 0 or less keeps the aspect ratio (and likewise for
	 * width).
	 */
	public Bitmap scale(int width, int height) {
		if (height <= 0 && width > 0) {
			// e.g. a 200 x 100 bitmap at width 50 gets height 100 * 50 / 200 = 25; a result below
			// 1 becomes 1.
			height = Math.max(1, getHeight() * width / Math.max(1, getWidth()));
		} else if (width <= 0 && height > 0) {
			width = Math.max(1, getWidth() * height / Math.max(1, getHeight()));
		}
		return scaled(width, height);
	}

	/**
	 * Scales this bitmap in place.
	 */
	public void setSize(int width, int height) {
		image = scaled(width, height).image;
		// The new pixels need a fresh opacity scan.
		opaque = -1;
	}

	/**
	 * True when no pixel is even partly transparent.
	 */
	public boolean isOpaque() {
		if (opaque < 0) {
			int[] pixels = getRGB();
			opaque = 1;
			for (int i = 0; i < pixels.length; i++) {
				// The scan stops at the first pixel whose alpha is not 0xff.
				if ((pixels[i] >>> 24) != 0xff) {
					opaque = 0;
					break;
				}
			}
		}
		return opaque == 1;
	}
}

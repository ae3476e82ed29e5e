/*
 * Holds a pixel array with its width and height. The array is stored and returned as given,
 * without a copy, so writing into getPixels changes what the next draw shows.
 */
package unnamed;

/**
 * A copy of a bitmap's ARGB pixels, drawn with Graphics2.drawSnapshot; the pixels may be changed
 * in place between draws.
 */
public class Snapshot {
	private final int[] pixels;
	private final int width;
	private final int height;

	public Snapshot(int[] pixels, int width, int height) {
		this.pixels = pixels;
		this.width = width;
		this.height = height;
	}

	public int[] getPixels() {
		return pixels;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}

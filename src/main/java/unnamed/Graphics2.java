/*
 * Wraps an lcdui Graphics and adds what it lacks: an opacity kept in alpha, applied to fills by
 * drawing an ARGB image and to bitmaps by passing it along, plus linear and radial gradients drawn
 * line by line or circle by circle, and text through either a platform or a sprite Typeface.
 * Colour, clip and translation pass straight through to the wrapped Graphics, which holds that
 * state.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing over an lcdui Graphics: top-left anchored text and images, a global alpha for images
 * (drawn through RGB copies), translucent fills and gradients. Fonts are Typefaces: a platform
 * font is set on the Graphics, a sprite font draws its own glyphs.
 */
public class Graphics2 {
	private static final int TOP_LEFT = Graphics.TOP | Graphics.LEFT;

	private final Graphics g;
	private Typeface font;
	private int alpha = 255;

	public Graphics2(Graphics g) {
		this.g = g;
	}

	public Graphics getGraphics() {
		return g;
	}

	public void setColor(int rgb) {
		// The top byte is dropped, so an ARGB value sets only the colour; opacity comes from
		// setAlpha.
		g.setColor(rgb & 0xffffff);
	}

	public void setFont(Typeface font) {
		this.font = font;
		// Any other handle, including a sprite font's, leaves the platform default font set;
		// drawString then lets the sprite font draw its own glyphs.
		if (font != null && font.getHandle() instanceof Font) {
			g.setFont((Font) font.getHandle());
		} else {
			g.setFont(Font.getDefaultFont());
		}
	}

	public void translate(int x, int y) {
		g.translate(x, y);
	}

	public int getTranslateX() {
		return g.getTranslateX();
	}

	public int getTranslateY() {
		return g.getTranslateY();
	}

	public void setClip(int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
	}

	public void clipRect(int x, int y, int w, int h) {
		g.clipRect(x, y, w, h);
	}

	public int getClipX() {
		return g.getClipX();
	}

	public int getClipY() {
		return g.getClipY();
	}

	public int getClipWidth() {
		return g.getClipWidth();
	}

	public int getClipHeight() {
		return g.getClipHeight();
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		g.drawLine(x1, y1, x2, y2);
	}

	public void drawRect(int x, int y, int w, int h) {
		g.drawRect(x, y, w, h);
	}

	public void fillRect(int x, int y, int w, int h) {
		// Uses the setAlpha opacity, so after setAlpha(0x80) a plain fillRect is half transparent.
		fillRect(x, y, w, h, alpha);
	}

	/**
	 * Fills with the current colour at the given opacity (0-255; a byte such as (byte)0x80 is
	 * read as its unsigned value).
	 */
	public void fillRect(int x, int y, int w, int h, int alpha) {
		// (byte)0x80 arrives as -128, and -128 & 0xff is 128.
		alpha = alpha & 0xff;
		if (alpha == 255) {
			g.fillRect(x, y, w, h);
			return;
		}
		if (alpha == 0 || w <= 0 || h <= 0) {
			return;
		}
		// Only the clipped part is drawn.
		int x0 = Math.max(x, g.getClipX());
		int y0 = Math.max(y, g.getClipY());
		int x1 = Math.min(x + w, g.getClipX() + g.getClipWidth());
		int y1 = Math.min(y + h, g.getClipY() + g.getClipHeight());
		if (x1 <= x0 || y1 <= y0) {
			return;
		}
		// lcdui fills are opaque, so the clipped area is filled through an ARGB buffer drawn as an
		// image: with a clip of 0,0,100,50, a rect at 80,40 of size 40x40 becomes a 20x10 buffer
		// at 80,40.
		int[] row = new int[(x1 - x0) * (y1 - y0)];
		int argb = (alpha << 24) | (g.getColor() & 0xffffff);
		for (int i = 0; i < row.length; i++) {
			row[i] = argb;
		}
		g.drawImage(Image.createRGBImage(row, x1 - x0, y1 - y0, true), x0, y0, TOP_LEFT);
	}

	public void fillRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
		g.fillRoundRect(x, y, w, h, arcW, arcH);
	}

	public void drawRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
		g.drawRoundRect(x, y, w, h, arcW, arcH);
	}

	public void drawString(String s, int x, int y) {
		if (font instanceof SpriteFont) {
			char[] chars = s.toCharArray();
			font.drawTo(this, chars, x, y, 0, chars.length);
		} else {
			g.drawString(s, x, y, TOP_LEFT);
		}
	}

	public void drawChar(char c, int x, int y) {
		drawString(String.valueOf(c), x, y);
	}

	/**
	 * Draws the bitmap with its top-left at x,y, at the opacity set by setAlpha.
	 */
	public void drawImage(Bitmap image, int x, int y) {
		if (image == null) {
			return;
		}
		// The opacity is passed as an Integer only when below 255, and as null otherwise.
		image.draw(this, alpha < 255 ? new Integer(alpha) : null, x, y);
	}

	public void drawSnapshot(Snapshot snapshot, int x, int y) {
		// Pixels are drawn with their own alpha channel; the setAlpha opacity is not applied here.
		g.drawRGB(snapshot.getPixels(), 0, snapshot.getWidth(), x, y, snapshot.getWidth(), snapshot.getHeight(), true);
	}

	/**
	 * A linear gradient from startColor to endColor, left to right when horizontal, else top to
	 * bottom.
	 */
	public void drawGradient(int startColor, int endColor, int x, int y, int w, int h, boolean horizontal) {
		int steps = horizontal ? w : h;
		// Saved and restored because every line changes the colour.
		int color = g.getColor();
		for (int i = 0; i < steps; i++) {
			// With 4 steps from 0x000000 to 0xff0000, step 2 gives red 255 * 2 / 4 = 127.
			g.setColor(mix(startColor, endColor, i, steps));
			if (horizontal) {
				g.drawLine(x + i, y, x + i, y + h - 1);
			} else {
				g.drawLine(x, y + i, x + w - 1, y + i);
			}
		}
		g.setColor(color);
	}

	/**
	 * A radial gradient: startColor at the centre (relX, relY as parts of w and h), endColor at the
	 * radius relSize * max(w, h) and beyond.
	 */
	public void drawGradient(int startColor, int endColor, int x, int y, int w, int h, float relX, float relY, float relSize) {
		int color = g.getColor();
		g.setColor(endColor);
		// Filled with endColor first, so everything outside the radius shows endColor.
		g.fillRect(x, y, w, h);
		int radius = (int) (relSize * Math.max(w, h));
		int cx = x + (int) (relX * w);
		int cy = y + (int) (relY * h);
		// The caller's clip is saved so the circles can be bounded to the rectangle and the clip
		// restored afterwards.
		int[] clip = {g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()};
		g.clipRect(x, y, w, h);
		// Largest circle first, each smaller one painted over it: r = radius gives endColor, and r
		// = 1 comes nearest to startColor.
		for (int r = radius; r > 0; r--) {
			g.setColor(mix(startColor, endColor, r, radius));
			g.fillArc(cx - r, cy - r, 2 * r, 2 * r, 0, 360);
		}
		g.setClip(clip[0], clip[1], clip[2], clip[3]);
		g.setColor(color);
	}

	/**
	 * True: alpha drawing is done here through RGB copies.
	 */
	public boolean isAlphaSupported() {
		return true;
	}

	public void setAlpha(int alpha) {
		// Clamped rather than masked: 300 becomes 255 and -1 becomes 0.
		this.alpha = Math.max(0, Math.min(255, alpha));
	}

	private static int mix(int from, int to, int step, int steps) {
		if (steps <= 0) {
			return from;
		}
		// Each channel is interpolated separately in integers, and the division truncates toward
		// zero.
		int r = ((from >> 16) & 0xff) + (((to >> 16) & 0xff) - ((from >> 16) & 0xff)) * step / steps;
		int gr = ((from >> 8) & 0xff) + (((to >> 8) & 0xff) - ((from >> 8) & 0xff)) * step / steps;
		int b = (from & 0xff) + ((to & 0xff) - (from & 0xff)) * step / steps;
		return (r << 16) | (gr << 8) | b;
	}
}

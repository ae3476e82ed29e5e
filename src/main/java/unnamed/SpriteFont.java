/*
 * Measures and draws text from one bitmap that holds every glyph side by side. A character's
 * position in charset indexes offsets and widths. Measuring sums the widths. Drawing blits the
 * whole sheet, shifted so that only the glyph's strip falls inside a clip set for that glyph.
 */
package unnamed;

/**
 * A font drawn from a sprite sheet: glyph i of the charset is the strip of the sheet starting
 * at offsets[i], widths[i] wide, the sheet's full height tall. Characters outside the charset
 * measure and draw as nothing.
 */
class SpriteFont extends Typeface {
	private final Bitmap sheet;
	private final int[] offsets;
	private final int[] widths;
	private final String charset;

	SpriteFont(Bitmap sheet, int[] offsets, int[] widths, String charset) {
		this.sheet = sheet;
		this.offsets = offsets;
		this.widths = widths;
		this.charset = charset;
	}

	private int glyphWidth(char c) {
		int i = charset.indexOf(c);
		// A character whose index lies beyond the widths array also counts as zero width.
		return i < 0 || i >= widths.length ? 0 : widths[i];
	}

	public int countChars(char[] chars, int offset, int length) {
		int w = 0;
		for (int i = offset; i < offset + length; i++) {
			w += glyphWidth(chars[i]);
		}
		return w;
	}

	public int countSubstring(String s, int offset, int length) {
		// The whole string becomes an array, so offset and length index into it exactly as into s.
		return countChars(s.toCharArray(), offset, length);
	}

	public int countString(String s) {
		return countChars(s.toCharArray(), 0, s.length());
	}

	public int countChar(char c) {
		return glyphWidth(c);
	}

	public int getLength() {
		// Every glyph is as tall as the sheet, so that height serves as both the line length and
		// the ascent, with no descent or leading.
		return sheet.getHeight();
	}

	public int getAscent() {
		return sheet.getHeight();
	}

	public int getDescent() {
		return 0;
	}

	public int getLeading() {
		return 0;
	}

	void drawTo(Graphics2 g, char[] chars, int x, int y, int offset, int length) {
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		int h = sheet.getHeight();
		for (int i = offset; i < offset + length; i++) {
			int index = charset.indexOf(chars[i]);
			if (index < 0 || index >= widths.length) {
				continue;
			}
			int w = widths[index];
			// clipRect only narrows the clip, so the caller's clip is restored before each glyph;
			// otherwise the second glyph would be clipped to the first.
			g.setClip(cx, cy, cw, ch);
			g.clipRect(x, y, w, h);
			// Drawing the sheet at x minus the glyph's offset puts the glyph's strip at x. For
			// example, offset 10, width 4 and x 20 draw the sheet from 10, and the clip 20..23
			// shows sheet columns 10..13.
			g.drawImage(sheet, x - offsets[index], y);
			x += w;
		}
		g.setClip(cx, cy, cw, ch);
	}
}

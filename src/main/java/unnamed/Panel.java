/*
 * Abstract base of the platform layer. Subclasses supply the screen, back buffer, keys, input mode
 * and native text box, while this class implements fonts on top of lcdui Font. Font handles are
 * plain Objects: createFont and loadFontNamed return lcdui Fonts, and every measuring method turns
 * a handle back with font(). loadFont reads a name from a stream, and loadFontNamed parses it part
 * by part over the default font's face, style and size.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

/**
 * The platform under App: the screen it draws on, its keys and pointer, native text entry, and
 * the fonts (lcdui Fonts, named "face-style-size", e.g. "proportional-bold-small").
 */
public abstract class Panel {

	/**
	 * Takes the MIDlet's display and shows the panel's canvas.
	 */
	public abstract void init(MIDlet midlet);

	public abstract int getWidth();

	public abstract int getHeight();

	/**
	 * Drawing on the screen's back buffer; flush shows it.
	 */
	public abstract Graphics2 getGraphics();

	public abstract void flush();

	/**
	 * Shows the area x, y, w, h of the back buffer.
	 */
	public abstract void flush(int x, int y, int w, int h);

	/**
	 * The MIDP game action of a key code (UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8), 0 for none.
	 */
	public abstract int getGameAction(int keyCode);

	/**
	 * 1 keys only, 2 keys and pointer, 3 pointer only.
	 */
	public abstract int getInputMode();

	public abstract int getSoftKeyCount();

	/**
	 * Edits the text of target in the platform's own text box; returns when the box closes.
	 */
	public abstract void openTextBox(TextInput target);

	public Object createFont(int face, int style, int size) {
		// face, style and size are lcdui Font constants, as loadFontNamed passes them.
		return Font.getFont(face, style, size);
	}

	/**
	 * True when the device offers fonts to draw with.
	 */
	public boolean hasFontSupport() {
		return Font.getDefaultFont().getHeight() > 0;
	}

	/**
	 * True when text is drawn with the device's fonts, not a sprite font registered under the
	 * main font's name.
	 */
	public boolean usesSystemFont() {
		String name = Feature.getString("main_font");
		// With no main_font feature, or no Typeface registered under that name, text falls back to
		// system fonts.
		return name == null || Typeface.lookup(name) == null;
	}

	/**
	 * Reads a font name (see loadFontNamed) from the stream.
	 */
	public Object loadFont(InputStream stream) throws IOException {
		StringBuffer name = new StringBuffer();
		int c;
		// Reading stops at the first byte at or below a space, which includes -1 at the end of the
		// stream; the name therefore ends at whitespace or EOF, and each byte becomes one char.
		while ((c = stream.read()) > ' ') {
			name.append((char) c);
		}
		return loadFontNamed(name.toString());
	}

	/**
	 * "face-style-size" with face system, monospace or proportional, style plain or any of bold,
	 * italic, underlined joined by '+', size small, medium or large; missing parts are the
	 * default font's.
	 */
	public Object loadFontNamed(String name) {
		Font def = Font.getDefaultFont();
		int face = def.getFace();
		int style = def.getStyle();
		int size = def.getSize();
		// A null or empty name yields the default font; lower-casing makes the parts
		// case-insensitive.
		String rest = name == null ? "" : name.toLowerCase();
		// Parts may come in any order, and a later part of the same kind overrides an earlier one.
		// For example, "Proportional-Bold+Italic-small" gives a proportional, bold italic, small
		// font.
		while (rest.length() > 0) {
			int dash = rest.indexOf('-');
			String part = dash < 0 ? rest : rest.substring(0, dash);
			rest = dash < 0 ? "" : rest.substring(dash + 1);
			if (part.equals("system")) {
				face = Font.FACE_SYSTEM;
			} else if (part.equals("monospace")) {
				face = Font.FACE_MONOSPACE;
			} else if (part.equals("proportional")) {
				face = Font.FACE_PROPORTIONAL;
			} else if (part.equals("small")) {
				size = Font.SIZE_SMALL;
			} else if (part.equals("medium")) {
				size = Font.SIZE_MEDIUM;
			} else if (part.equals("large")) {
				size = Font.SIZE_LARGE;
			} else if (part.equals("plain")) {
				style = Font.STYLE_PLAIN;
			} else if (part.length() > 0) {
				// A part that is no known face, size or "plain" is searched for style words; one
				// with none of them leaves the style as it was.
				style = parseStyle(part, style);
			}
		}
		return createFont(face, style, size);
	}

	private static int parseStyle(String part, int style) {
		int parsed = 0;
		if (part.indexOf("bold") >= 0) {
			parsed |= Font.STYLE_BOLD;
		}
		if (part.indexOf("italic") >= 0) {
			parsed |= Font.STYLE_ITALIC;
		}
		if (part.indexOf("underlined") >= 0) {
			parsed |= Font.STYLE_UNDERLINED;
		}
		return parsed == 0 ? style : parsed;
	}

	private static Font font(Object handle) {
		// Any handle that is not a Font, null included, measures with the default font.
		return handle instanceof Font ? (Font) handle : Font.getDefaultFont();
	}

	public int measureChars(Object handle, char[] chars, int offset, int length) {
		return font(handle).charsWidth(chars, offset, length);
	}

	public int measureString(Object handle, String s) {
		return font(handle).stringWidth(s);
	}

	public int measureChar(Object handle, char c) {
		return font(handle).charWidth(c);
	}

	/**
	 * The line height.
	 */
	public int getFontLength(Object handle) {
		return font(handle).getHeight();
	}

	public int getFontAscent(Object handle) {
		return font(handle).getBaselinePosition();
	}

	/**
	 * Below the baseline, without the leading.
	 */
	public int getFontDescent(Object handle) {
		Font f = font(handle);
		// For example, with height 18 and baseline 15 there are 3 px below the baseline, a leading
		// of 1, and so a descent of 2.
		return f.getHeight() - f.getBaselinePosition() - getFontLeading(handle);
	}

	/**
	 * The gap under the glyphs: lcdui counts it in the height below the baseline; a third of it.
	 */
	public int getFontLeading(Object handle) {
		Font f = font(handle);
		return (f.getHeight() - f.getBaselinePosition()) / 3;
	}
}

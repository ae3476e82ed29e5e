/*
 * Reads /theme.txt once into a table when the singleton is first asked for. Style and box lookups
 * then read keys of the form name.property from that table. Styles are built on first request and
 * cached per name, so changes to a returned Style are seen by every later caller. Boxes are built
 * anew on every getBox call. Properties missing from the theme leave the Style or Box defaults
 * untouched.
 */
package unnamed;

import java.util.Hashtable;

/**
 * The look and feel: styles and boxes by name from the theme (/theme.txt, lines NAME.prop=value
 * for styles and TYPE.STATE.prop=value for boxes; colours as 0xRRGGBB, fonts by name), the paint
 * that draws buttons and scroll bars, the strings bundle and the reading direction.
 */
public class AppContext {
	private static AppContext instance;

	private final Hashtable theme;
	private final Hashtable styles = new Hashtable();

	private AppContext() {
		theme = Resources.readTable("/theme.txt");
	}

	public static synchronized AppContext getInstance() {
		if (instance == null) {
			instance = new AppContext();
		}
		return instance;
	}

	/**
	 * Right to left when the property "rtl" is on.
	 */
	public boolean isRTL() {
		// Read on every call, not cached.
		return Feature.isEnabled("rtl");
	}

	/**
	 * The style of the name, made once from the theme's NAME.color, NAME.bgColor, NAME.font and
	 * NAME.opaque.
	 */
	public synchronized Style getStyle(String name) {
		Style style = (Style) styles.get(name);
		if (style == null) {
			style = new Style();
			String value = get(name, "color");
			if (value != null) {
				style.setColor(parseInt(value));
			}
			value = get(name, "bgColor");
			if (value != null) {
				style.setBgColor(parseInt(value));
			}
			value = get(name, "font");
			if (value != null) {
				style.setFont(Resources.getFont(value));
			}
			value = get(name, "opaque");
			if (value != null) {
				style.setOpaque(value.equals("true"));
			}
			styles.put(name, style);
		}
		return style;
	}

	/**
	 * A new box for a component type in a state (e.g. "Button", "press"), from the theme's
	 * TYPE.STATE.color, .alpha, .type, .font, .image, .insets (top,left,bottom,right); never
	 * null.
	 */
	public Box getBox(String typeName, String state) {
		Box cb = new Box();
		String prefix = typeName + "." + state;
		String value = get(prefix, "color");
		if (value != null) {
			cb.setColor(parseInt(value));
		}
		value = get(prefix, "alpha");
		if (value != null) {
			cb.setAlpha(parseInt(value));
		}
		value = get(prefix, "type");
		if (value != null) {
			cb.setType(parseInt(value));
		}
		value = get(prefix, "font");
		if (value != null) {
			cb.setFont(Resources.getFont(value));
		}
		value = get(prefix, "image");
		if (value != null) {
			cb.setImage(Resources.getImage(value), false);
		}
		value = get(prefix, "insets");
		if (value != null) {
			int[] v = parseList(value);
			// A shorter list leaves the remaining insets at 0.
			cb.setInsets(v[0], v[1], v[2], v[3]);
		}
		return cb;
	}

	/**
	 * The paint that draws buttons, measures them and draws scroll bars.
	 */
	public Paint getPainter() {
		return Paint.getDefault();
	}

	/**
	 * Display texts by key: the strings table.
	 */
	public Hashtable getResourceBundle() {
		return Resources.getStrings();
	}

	private String get(String name, String property) {
		return (String) theme.get(name + "." + property);
	}

	/**
	 * "#1A" and "0x1A" both give 26, while "26" is read as decimal. A malformed value is logged
	 * and becomes 0.
	 */
	private static int parseInt(String value) {
		value = value.trim();
		try {
			if (value.startsWith("0x") || value.startsWith("#")) {
				return Integer.parseInt(value.substring(value.startsWith("#") ? 1 : 2), 16);
			}
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			System.out.println("theme: not a number: " + value);
			return 0;
		}
	}

	/**
	 * Reads up to four comma-separated numbers: "2,4" gives {2, 4, 0, 0}, and extra entries are
	 * ignored.
	 */
	private static int[] parseList(String value) {
		int[] v = new int[4];
		int i = 0;
		while (i < 4 && value.length() > 0) {
			int comma = value.indexOf(',');
			v[i++] = parseInt(comma < 0 ? value : value.substring(0, comma));
			value = comma < 0 ? "" : value.substring(comma + 1);
		}
		return v;
	}
}

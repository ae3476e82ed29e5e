/*
 * Static loader and cache for localized strings, PNG images and fonts, plus helpers for sign-in
 * and button alignment. The strings table is read once, on the first lookup. Images and fonts are
 * cached per name in their own tables, all guarded by the class monitor. Raw resource bytes come
 * from getResourceBytes, which getImage and PreviewRequest share.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * Strings, images and fonts by name, and the sign-in. Strings come from /strings.txt (lines
 * key=value, UTF-8), images from /img/NAME.png, fonts from names like "proportional-bold-small".
 */
public class Resources {
	/**
	 * The only instance method, goBack, needs this object; everything else is static.
	 */
	private static Resources instance = new Resources();
	private static Hashtable strings;
	private static Hashtable images = new Hashtable();
	private static Hashtable fonts = new Hashtable();

	public static Resources getInstance() {
		return instance;
	}

	/**
	 * Returns the key itself when the strings file has no entry for it.
	 */
	public static String getString(String key) {
		String value = (String) getStrings().get(key);
		return value == null ? key : value;
	}

	static synchronized Hashtable getStrings() {
		if (strings == null) {
			// Loaded once. An absent file gives an empty table that is cached too, so every lookup
			// then returns its key and the file is not searched again.
			strings = readTable("/strings.txt");
		}
		return strings;
	}

	/**
	 * A lazily decoded image over the bytes of /img/NAME.png, or null when there is no such
	 * resource. The same name gives the same object.
	 */
	public static synchronized Bitmap getImage(String name) {
		Bitmap image = (Bitmap) images.get(name);
		if (image == null) {
			byte[] data = getResourceBytes("/img/" + name + ".png");
			if (data == null) {
				return null;
			}
			image = LazyWeakDelegate.wrap(data);
			// A missing image is not cached, so each call for that name reads the resource path
			// again.
			images.put(name, image);
		}
		return image;
	}

	/**
	 * The address of a named resource of the application: the application property NAME_url
	 * when set, else the resource path /NAME.
	 */
	public static String getResource(String name) {
		String url = Feature.getString(name + "_url");
		return url != null ? url : "/" + name;
	}

	/**
	 * A font by name, shared: a sprite font registered under the name, else a platform font.
	 */
	public static synchronized Typeface getFont(String name) {
		// A null name is cached under the empty key, so null and "" share one font.
		String key = name == null ? "" : name;
		Typeface font = (Typeface) fonts.get(key);
		if (font == null) {
			font = loadFont(name);
			fonts.put(key, font);
		}
		return font;
	}

	/**
	 * Builds the font for a name anew (see getFont).
	 */
	public static Typeface loadFont(String name) {
		if (name != null) {
			Typeface registered = Typeface.lookup(name);
			if (registered != null) {
				return registered;
			}
		}
		// A null name reaches the platform lookup as "", the same as in getFont's cache.
		return Typeface.fromName(name == null ? "" : name);
	}

	/**
	 * Signs in through the open connection (packet 14) and waits for the reply. The revision
	 * travels as the request's id, user and password as its token "user:password".
	 */
	public static boolean authenticate(String username, String password, String revision) {
		RemoteConnection connection = RemoteConnection.getInstance();
		// No sign-in is attempted without a connection or a username. A null password sends
		// nothing after the colon, e.g. "ann:".
		if (connection == null || username == null || username.length() == 0) {
			return false;
		}
		String credentials = username + ":" + (password == null ? "" : password);
		Result r = connection.authenticate(revision, credentials);
		// getValue blocks until the reply or a disconnect fills the Result; on the UI thread it
		// waits through App.invokeAndBlock.
		r.getValue();
		return r.isSuccessful();
	}

	/**
	 * Places a button's icon and text by anchor bits (lcdui Graphics): HCENTER 1, VCENTER 2,
	 * LEFT 4, RIGHT 8, TOP 16, BOTTOM 32 (a centre bit wins over an edge bit), and 64 text below
	 * the icon, 128 text right of it.
	 */
	public static void setAlignment(ActionButton b, int anchors) {
		// Centre is checked first, so HCENTER|LEFT (1|4 = 5) gives hAlign 4. With no horizontal
		// bit, the button keeps its current horizontal alignment.
		if ((anchors & Graphics.HCENTER) != 0) {
			b.setHAlign(4);
		} else if ((anchors & Graphics.LEFT) != 0) {
			b.setHAlign(1);
		} else if ((anchors & Graphics.RIGHT) != 0) {
			b.setHAlign(3);
		}
		// VCENTER|TOP (2|16 = 18) gives vAlign 4. With no vertical bit, the vertical alignment is
		// left as it was.
		if ((anchors & Graphics.VCENTER) != 0) {
			b.setVAlign(4);
		} else if ((anchors & Graphics.TOP) != 0) {
			b.setVAlign(0);
		} else if ((anchors & Graphics.BOTTOM) != 0) {
			b.setVAlign(2);
		}
		// 64 wins when both 64 and 128 are set; with neither, the text position is unchanged.
		if ((anchors & 64) != 0) {
			b.setTextPosition(2);
		} else if ((anchors & 128) != 0) {
			b.setTextPosition(3);
		}
	}

	/**
	 * Prepares a button for a menu of buttons: its content placed by anchors (see setAlignment)
	 * and not focusable on its own (the menu moves the selection).
	 */
	public static void prepareMenuButton(ActionButton b, int anchors) {
		setAlignment(b, anchors);
		b.setFocusable(false);
	}

	/**
	 * Returns to the screen shown before the current one.
	 */
	public void goBack() {
		App.getInstance().goBack();
	}

	/**
	 * Reads the whole resource into memory in 1024-byte chunks. It returns null for an absent
	 * resource or a read error, so callers can fall back.
	 */
	static byte[] getResourceBytes(String path) {
		InputStream in = Resources.class.getResourceAsStream(path);
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		} finally {
			try {
				// The stream is closed on every path; a failure to close is ignored.
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Reads lines key=value (UTF-8; lines starting with # and lines without = are skipped) into
	 * a table; an absent resource gives an empty table.
	 */
	static Hashtable readTable(String path) {
		Hashtable table = new Hashtable();
		InputStream in = Resources.class.getResourceAsStream(path);
		if (in == null) {
			return table;
		}
		try {
			InputStreamReader reader = new InputStreamReader(in, "UTF-8");
			StringBuffer line = new StringBuffer();
			int c;
			// Reads one character at a time. '\r' is dropped so CRLF files parse like LF ones, and
			// end of stream flushes a last line that has no trailing newline.
			do {
				c = reader.read();
				if (c == '\n' || c == -1) {
					addLine(table, line.toString());
					line.setLength(0);
				} else if (c != '\r') {
					line.append((char) c);
				}
			} while (c != -1);
		} catch (IOException e) {
			// A read error keeps the lines parsed so far.
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		return table;
	}

	private static void addLine(Hashtable table, String line) {
		int eq = line.indexOf('=');
		// eq <= 0 also skips a line starting with '=', whose key would be empty. Only the first
		// '=' splits, so "a=b=c" maps a to "b=c". A repeated key keeps its last value.
		if (line.startsWith("#") || eq <= 0) {
			return;
		}
		table.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
	}
}

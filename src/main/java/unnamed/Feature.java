/*
 * Looks up a setting by key in three sources, where the first non-null value wins, and turns it
 * into a string, flag or int. A flag that no source sets is answered by the device.
 */
package unnamed;

import java.util.Hashtable;

import me.pavo.Main;

/**
 * Flags and values of the application: the MIDlet's application properties (JAD or manifest)
 * first, then Java system properties, then the defaults shipped in /features.txt. The flags
 * "touchscreen", "smallscreen" and "shortscreen" fall back to what the device reports.
 */
public class Feature {
	private static Hashtable defaults;

	public static String getString(String key) {
		String value = null;
		if (Main.instance != null) {
			value = Main.instance.getAppProperty(key);
		}
		if (value == null) {
			try {
				value = System.getProperty(key);
			} catch (SecurityException e) {
				value = null;
			}
		}
		if (value == null) {
			value = (String) getDefaults().get(key);
		}
		return value;
	}

	public static boolean isEnabled(String key) {
		String value = getString(key);
		if (value == null) {
			// Only an absent value falls back to the device. A value outside isTrue's list is
			// false, even for the three device flags.
			return isDeviceFlag(key);
		}
		return isTrue(value);
	}

	public static int getInt(String key) {
		return toInt(getString(key));
	}

	/**
	 * "true", "yes", "on" and "1" are true.
	 */
	static boolean isTrue(String value) {
		// Trimmed and lower-cased first, so " Yes " is true; a null value is not handled here.
		value = value.trim().toLowerCase();
		return value.equals("true") || value.equals("yes") || value.equals("on") || value.equals("1");
	}

	/**
	 * 0 when the value is absent or not a number.
	 */
	static int toInt(String value) {
		if (value == null) {
			return 0;
		}
		try {
			// Trimmed before parsing: " 12 " gives 12, while "12px" gives 0.
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * What the device itself says about a flag nobody set: pointer input, a narrow or a short
	 * screen. Any other flag is off.
	 */
	private static boolean isDeviceFlag(String key) {
		App app = App.getInstance();
		// Before the App exists, every device flag reads false.
		if (app == null) {
			return false;
		}
		if (key.equals("touchscreen")) {
			return app.getPlatform().getInputMode() > 1;
		}
		if (key.equals("smallscreen")) {
			return app.getScreenWidth() < 176;
		}
		if (key.equals("shortscreen")) {
			return app.getScreenHeight() < 208;
		}
		return false;
	}

	private static synchronized Hashtable getDefaults() {
		if (defaults == null) {
			// Read once on first use and then kept; synchronized so two first callers don't both
			// read the file.
			defaults = Resources.readTable("/features.txt");
		}
		return defaults;
	}
}

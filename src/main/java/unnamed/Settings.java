/*
 * Keeps the user's settings in an in-memory Hashtable, loaded lazily from a single record in a
 * record store, and provides a form to edit them. Every read goes through getStored, which loads
 * the table on first use. put changes only memory, and save writes the whole table back as one
 * record. The form fills one TextInput per key from getString. On Save it puts every field's text
 * before saving, so emptying a field drops its stored value.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The user's settings. The static getters read a stored value (the record store "settings", one
 * record holding every key and value), and for a key never stored the application property of
 * the same name (Feature). An instance is the form that edits them: Save stores the fields and
 * returns to the screen shown before, Back returns without storing.
 */
public class Settings extends Screen implements ActionListener {
	/** The settings the form edits, in its order. */
	static final String[] KEYS = {"host", "username", "password", "load_avatars", "avatar_cache_size",
			"avatar_fetch_time", "avatar_fetch_size", "scale_photos", "poll_interval", "autosave_interval"};

	/** Values of settings that neither the store nor the application properties give. */
	private static final String[] DEFAULTS = {"load_avatars", "true", "avatar_cache_size", "30",
			"avatar_fetch_time", "1200", "avatar_fetch_size", "10", "poll_interval", "30",
			"autosave_interval", "60"};

	private static final String STORE = "settings";

	/**
	 * Null until the first getStored call; afterwards it is the one table shared by put, save and
	 * the getters.
	 */
	private static Hashtable stored;

	/**
	 * One field per entry of KEYS, at the same index, so onEvent can pair each text with its key.
	 */
	private TextInput[] fields;
	private MenuItem saveItem;
	private MenuItem backItem;
	/**
	 * The screen to return to; it stays null when the form was already the current screen the
	 * first time it was shown.
	 */
	private Screen previous;

	public Settings() {
		setTitle(Resources.getString("settings"));
		setLayout(new LayoutManager(1));
		setScrollable(true);
		fields = new TextInput[KEYS.length];
		for (int i = 0; i < KEYS.length; i++) {
			String label = Resources.getString("setting_" + KEYS[i]);
			addChild(new Cell(label));
			// Prefilled with the effective value (stored, property or default), then cut to 200
			// characters by TextInput.
			fields[i] = new TextInput(getString(KEYS[i]), 200);
			fields[i].setHint(label);
			addChild(fields[i]);
		}
		saveItem = new MenuItem(Resources.getString("save"), 1);
		backItem = new MenuItem(Resources.getString("back"), 2);
		addCommand(saveItem);
		addCommand(backItem);
		setBackCommand(backItem);
		addCommandListener(this);
	}

	/**
	 * Shows the form; Save or Back return to the screen shown before it.
	 */
	public void show() {
		Screen current = App.getInstance().getScreen();
		// Showing the form again while it is current keeps the earlier previous, so the form never
		// returns to itself.
		if (current != this) {
			previous = current;
		}
		super.show();
	}

	public void onEvent(ActionEvent e) {
		MenuItem item = e.getCommand();
		if (item == saveItem) {
			for (int i = 0; i < KEYS.length; i++) {
				put(KEYS[i], fields[i].getText());
			}
			save();
		} else if (item != backItem) {
			return;
		}
		e.consume();
		if (previous != null) {
			previous.show();
		} else {
			// With no screen remembered, App.goBack decides where to go.
			App.getInstance().goBack();
		}
	}

	// ---- the stored values

	/**
	 * The stored value, else the application property, else the default; null when none is there.
	 */
	public static String getString(String key) {
		String value = (String) getStored().get(key);
		if (value == null) {
			value = Feature.getString(key);
		}
		// DEFAULTS holds key/value pairs, so the loop steps by two and stops once a value is
		// found. For example, poll_interval with nothing stored or set gives "30".
		for (int i = 0; value == null && i < DEFAULTS.length; i += 2) {
			if (DEFAULTS[i].equals(key)) {
				value = DEFAULTS[i + 1];
			}
		}
		return value;
	}

	/**
	 * 0 when the value is absent or not a number.
	 */
	public static int getInt(String key) {
		return Feature.toInt(getString(key));
	}

	/**
	 * As Feature.isTrue; a key with no value at all is Feature's (device) flag.
	 */
	public static boolean getBoolean(String key) {
		String value = getString(key);
		// Null only when the store, the properties and DEFAULTS all lack the key.
		if (value == null) {
			return Feature.isEnabled(key);
		}
		return Feature.isTrue(value);
	}

	/**
	 * Sets a value in memory (save() stores it); null or "" forgets it, so the application
	 * property counts again.
	 */
	static synchronized void put(String key, String value) {
		// Removing the key, rather than storing an empty string, lets getString fall through to
		// the property and the default.
		if (value == null || value.length() == 0) {
			getStored().remove(key);
		} else {
			getStored().put(key, value);
		}
	}

	/**
	 * The current value of every setting of the form (password left out), as sent to the server.
	 */
	static Params toCommand() {
		Params c = new Params();
		for (int i = 0; i < KEYS.length; i++) {
			if (!KEYS[i].equals("password")) {
				c.setParam(KEYS[i], getString(KEYS[i]));
			}
		}
		return c;
	}

	private static synchronized Hashtable getStored() {
		// Loaded once. This method, put and save all lock the class, so concurrent first calls
		// load only once.
		if (stored == null) {
			stored = load();
		}
		return stored;
	}

	private static Hashtable load() {
		Hashtable table = new Hashtable();
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(STORE, true);
			RecordEnumeration records = rs.enumerateRecords(null, null, false);
			// Only the first record is read. It holds an int count followed by that many key/value
			// pairs written with writeUTF, which is the format save writes.
			if (records.hasNextElement()) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(records.nextRecord()));
				int count = in.readInt();
				for (int i = 0; i < count; i++) {
					String key = in.readUTF();
					table.put(key, in.readUTF());
				}
			}
			records.destroy();
		} catch (RecordStoreException e) {
			System.out.println("Settings: can't read the store: " + e);
		} catch (IOException e) {
			System.out.println("Settings: bad record: " + e);
		} finally {
			close(rs);
		}
		return table;
	}

	/**
	 * Writes every value held in memory to the record store.
	 */
	static synchronized void save() {
		Hashtable table = getStored();
		RecordStore rs = null;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// Pairs are written in the table's enumeration order, which load does not depend on.
			out.writeInt(table.size());
			for (Enumeration e = table.keys(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				out.writeUTF(key);
				out.writeUTF((String) table.get(key));
			}
			byte[] data = bytes.toByteArray();
			rs = RecordStore.openRecordStore(STORE, true);
			RecordEnumeration records = rs.enumerateRecords(null, null, false);
			// The first record is overwritten when one exists, so repeated saves reuse that record
			// instead of adding more.
			if (records.hasNextElement()) {
				rs.setRecord(records.nextRecordId(), data, 0, data.length);
			} else {
				rs.addRecord(data, 0, data.length);
			}
			records.destroy();
		} catch (RecordStoreException e) {
			System.out.println("Settings: can't store: " + e);
		} catch (IOException e) {
			System.out.println("Settings: can't store: " + e);
		} finally {
			close(rs);
		}
	}

	private static void close(RecordStore rs) {
		if (rs != null) {
			try {
				rs.closeRecordStore();
			} catch (RecordStoreException e) {
			}
		}
	}
}

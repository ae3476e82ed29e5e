/*
 * A file browser Screen that lists only folders and image files, using JSR-75 FileSystemRegistry
 * and FileConnection. list rebuilds the panel for a folder URL and keeps names in step with the
 * buttons: the button for names[i] carries MenuItem id i, while Select and Cancel use -1 and -2.
 * onEvent turns a button press, or Select on the focused button, into open. open either relists
 * one level up or down, or reads the chosen file and hands the result to the ResultListener.
 * Errors from listing or reading are shown as cells instead of being thrown.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * Lets the user choose an image file on the phone's file system (JSR-75): the roots first, then
 * folders; a folder opens, ".." goes up, a file is chosen. The result is {result: 1, snapshot:
 * the file's bytes, name} or, on cancel, {result: 2}.
 */
public class PhotoPicker extends Screen implements Job, ActionListener {
	/**
	 * Matched against lower-cased names, so these suffixes must stay lower case.
	 */
	private static final String[] IMAGE_TYPES = {".jpg", ".jpeg", ".png", ".gif"};

	private ResultListener listener;
	/** The folder listed ("file:///root1/dir/"), null while the roots are listed. */
	private String folder;
	/**
	 * Indexed like the entry buttons' MenuItem ids.
	 */
	private Vector names = new Vector();
	private MenuItem selectItem;
	private MenuItem cancelItem;

	public PhotoPicker() {
		this(Resources.getString("choose_photo"));
	}

	PhotoPicker(String title) {
		setTitle(title);
		setLayout(new LayoutManager(1));
		setScrollable(true);
		selectItem = new MenuItem(Resources.getString("select"), -1);
		cancelItem = new MenuItem(Resources.getString("cancel"), -2);
		addCommand(selectItem);
		addCommand(cancelItem);
		// Back works as Cancel.
		setBackCommand(cancelItem);
		addCommandListener(this);
		// Browsing starts at the list of roots.
		list(null);
	}

	public void setListener(ResultListener listener) {
		this.listener = listener;
	}

	/**
	 * Whether a file of this name is offered.
	 */
	boolean accepts(String name) {
		return endsWithAny(name, IMAGE_TYPES);
	}

	static boolean endsWithAny(String name, String[] suffixes) {
		String lower = name.toLowerCase();
		for (int i = 0; i < suffixes.length; i++) {
			if (lower.endsWith(suffixes[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The result for the chosen file: its bytes as "snapshot".
	 */
	Params chosen(String url, String name) throws IOException {
		FileConnection file = (FileConnection) Connector.open(url, Connector.READ);
		try {
			InputStream in = file.openInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// read returns -1 at the end of the file, which ends the loop.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			return new Params().setIntParam("result", 1).setParam("snapshot", out.toByteArray())
					.setParam("name", name);
		} finally {
			file.close();
		}
	}

	/**
	 * Shows the entries of a folder (null: the roots): "..", the subfolders and the files
	 * accepted.
	 */
	private void list(String url) {
		folder = url;
		names.removeAllElements();
		getPanel().removeAll();
		String error = null;
		try {
			Enumeration e;
			if (url == null) {
				e = FileSystemRegistry.listRoots();
			} else {
				// ".." is always index 0 inside a folder and never appears among the roots.
				names.addElement("..");
				FileConnection dir = (FileConnection) Connector.open(url, Connector.READ);
				try {
					e = dir.list();
				} finally {
					dir.close();
				}
			}
			while (e.hasMoreElements()) {
				String name = (String) e.nextElement();
				// Folder entries end with "/" and are always shown; files must pass accepts.
				if (name.endsWith("/") || accepts(name)) {
					names.addElement(name);
				}
			}
		} catch (IOException ex) {
			error = ex.getMessage();
		} catch (SecurityException ex) {
			error = ex.getMessage();
		}
		Cell place = new Cell(url == null ? Resources.getString("file_roots") : url.substring(7));
		addChild(place);
		for (int i = 0; i < names.size(); i++) {
			String name = (String) names.elementAt(i);
			Bitmap icon = Resources.getImage(name.endsWith("/") || name.equals("..") ? "folder16" : "file16");
			addChild(new ActionButton(new MenuItem(name, icon, i)));
		}
		if (error != null) {
			addChild(new Cell(Resources.getString("file_error") + " " + error));
		} else if (names.size() == 0 || (url != null && names.size() == 1)) {
			addChild(new Cell(Resources.getString("no_files")));
		}
		revalidate();
		// Child 0 is the place cell, so the first entry is child 1.
		setFocus(names.size() > 0 ? getPanel().getChildAt(1) : null);
	}

	public void onEvent(ActionEvent e) {
		MenuItem item = e.getCommand();
		if (item == null) {
			return;
		}
		e.consume();
		if (item == cancelItem) {
			report(new Params().setIntParam("result", 2));
			return;
		}
		if (item == selectItem) {
			Component f = getFocused();
			// Select acts on the focused button's item; focus on anything else does nothing.
			item = f instanceof Cell ? ((Cell) f).getItem() : null;
			if (item == null) {
				return;
			}
		}
		int index = item.getId();
		// Select and Cancel ids (-1, -2) and stale ids fall outside names and are ignored.
		if (index < 0 || index >= names.size()) {
			return;
		}
		open((String) names.elementAt(index));
	}

	private void open(String name) {
		if (name.equals("..")) {
			// up one folder; from a root back to the list of roots
			String path = folder.substring(0, folder.length() - 1);
			int slash = path.lastIndexOf('/');
			list(slash <= "file://".length() ? null : path.substring(0, slash + 1));
		} else if (name.endsWith("/")) {
			list((folder == null ? "file:///" : folder) + name);
		} else {
			try {
				report(chosen(folder + name, name));
			} catch (IOException ex) {
				// The error is added below the current list, which stays shown.
				addChild(new Cell(Resources.getString("file_error") + " " + ex.getMessage()));
				revalidate();
			}
		}
	}

	private void report(Params result) {
		if (listener != null) {
			listener.onResult(result);
		}
	}
}

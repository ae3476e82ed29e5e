/*
 * Shows one message list: first a loading text, then the list once it arrives. reload starts a
 * thread on run. Off the UI thread, run connects a ListNavigator, parks it in loaded and queues
 * itself with callSerially. On the UI thread, the same run takes the parked result and either
 * shows an error text or builds a ListView with a ViewScreen that the navigator populates.
 * selected stays set after a select until it is cleared, and getSelectedItem falls back to the
 * focused message.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * The screen of one list of messages (kind and name, e.g. "home" and a user name): Desktop's
 * current view. It loads the list off the UI thread (ListNavigator.connect) and puts the
 * timeline in place on it (a ViewScreen in a ListView, populated). Select (FIRE, a double tap)
 * on a message selects it and opens its details; Menu opens the popup of actions; Back the main
 * menu.
 */
class TimelineScreen extends Screen implements ActionListener, Runnable {
	private final String kind;
	private final String name;
	private ListNavigator navigator;
	/**
	 * Null while a text is shown instead of the list, so clear() then leaves the view alone.
	 */
	private ViewScreen list;
	private ChatMessage selected;
	/** A load that ended and waits to be put in place on the UI thread. */
	private ListNavigator loaded;
	private boolean loadedOk;
	private MenuItem selectItem;
	private MenuItem menuItem;
	private MenuItem backItem;

	TimelineScreen(String kind, String name) {
		this.kind = kind;
		this.name = name;
		setTitle(kind.equals("home") ? Resources.getString("timeline") : kind + ": " + name);
		setLayout(new Layout());
		selectItem = new MenuItem(Resources.getString("select"), 1);
		menuItem = new MenuItem(Resources.getString("menu"), 3);
		backItem = new MenuItem(Resources.getString("back"), 2);
		addCommand(menuItem);
		addCommand(backItem);
		setBackCommand(backItem);
		addCommandListener(this);
		// Nothing loads until reload is called.
		showText(Resources.getString("loading"));
	}

	String getKind() {
		return kind;
	}

	String getListName() {
		return name;
	}

	/**
	 * The list's id as the server's ping names it: "kind:name".
	 */
	String getListId() {
		return kind + ":" + name;
	}

	/**
	 * Loads the list again on a thread of its own; the old messages stay until it is in.
	 */
	void reload() {
		new Thread(this).start();
	}

	/**
	 * Off the UI thread: loads, then has itself run on the UI thread to put the result in place.
	 */
	public void run() {
		// The same run serves both threads; isEdt tells which side is running.
		if (!App.getInstance().isEdt()) {
			ListNavigator nav = new ListNavigator(kind, name);
			boolean ok = nav.connect();
			// The navigator and its flag are stored under one lock, so the UI side reads a
			// matching pair.
			synchronized (this) {
				loaded = nav;
				loadedOk = ok;
			}
			App.getInstance().callSerially(this);
			return;
		}
		ListNavigator nav;
		boolean ok;
		synchronized (this) {
			nav = loaded;
			ok = loadedOk;
			// Cleared when taken, so a queued run with nothing pending stops at the null check.
			loaded = null;
		}
		if (nav == null) {
			return;
		}
		if (!ok) {
			String error = nav.getErrorMessage();
			// The navigator's error is appended when it gives one, and the text replaces the old
			// list.
			showText(Resources.getString("load_failed") + (error != null ? " " + error : ""));
			return;
		}
		ViewScreen l = new ViewScreen();
		l.setHandler(nav);
		ListView view = new ListView();
		view.add("Center", l);
		// The old view is removed only here, so the previous messages stay visible while the load
		// runs.
		getPanel().removeAll();
		add("Center", view);
		navigator = nav;
		list = l;
		// The selection and focus belonged to the old messages.
		selected = null;
		setFocus(null);
		revalidate();
		nav.populate(view, l);
		// Layout is redone after populate has filled the view.
		revalidate();
	}

	private void showText(String text) {
		getPanel().removeAll();
		Cell cell = new Cell(text);
		cell.setHAlign(4);
		add("Center", cell);
		list = null;
		revalidate();
	}

	/**
	 * Takes every message out of the view (until the next load).
	 */
	void clear() {
		if (list != null) {
			setFocus(null);
			list.removeAll();
			revalidate();
		}
		selected = null;
	}

	/**
	 * The message the user selected, else the focused one; null when there is none.
	 */
	ChatMessage getSelectedItem() {
		return selected != null ? selected : getHoveredItem();
	}

	/**
	 * The message of the focused item, or null.
	 */
	ChatMessage getHoveredItem() {
		Component f = getFocused();
		return f instanceof TweetView ? ((TweetView) f).getData() : null;
	}

	void clearSelection() {
		selected = null;
	}

	/**
	 * Removes the selected (else focused) message from the list, here and on the server.
	 */
	void removeSelected() {
		ChatMessage m = getSelectedItem();
		// Does nothing before the first successful load, while navigator is still null.
		if (m != null && navigator != null) {
			navigator.removeItem(m);
			selected = null;
		}
	}

	/**
	 * FIRE on a message selects it.
	 */
	public void keyPressed(int keyCode) {
		if (App.getInstance().getKeyAction(keyCode) == Canvas.FIRE && getFocused() instanceof TweetView) {
			// Runs the select command, which onEvent handles in its id 1 branch.
			runCommand(selectItem);
			return;
		}
		super.keyPressed(keyCode);
	}

	public void onEvent(ActionEvent e) {
		MenuItem item = e.getCommand();
		// Events without a command, and commands not handled below, are left unconsumed.
		if (item == null) {
			return;
		}
		if (item == menuItem) {
			e.consume();
			Desktop.getInstance().openActions();
		} else if (item == backItem) {
			e.consume();
			Desktop.getInstance().reset();
		} else if (item.getId() == 1) {
			// select (also what a double tap on a message dispatches)
			e.consume();
			ChatMessage m = getHoveredItem();
			if (m != null) {
				// The hovered message becomes the selection before dispatching, so getSelectedItem
				// returns it while action 1013 runs.
				selected = m;
				new ActionDispatcher().onCommand(new Params().withInt("action", 1013));
			}
		}
	}
}

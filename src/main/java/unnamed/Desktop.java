/*
 * Keeps the app-wide UI state in a lazily created singleton: a main menu built once, the timeline
 * screen in view and the Poller. Methods touching these fields synchronize on the instance, while
 * loading and showing a screen happen outside that lock. The popup of actions runs on the UI
 * thread; the chosen action is queued in pending, and callSerially later calls run, which drains
 * the queue into new ActionDispatchers.
 */
package unnamed;

import java.util.Vector;

/**
 * The desktop of ActionDispatcher: the main menu, the current view (the timeline screen of one
 * list), the Poller, the popup of actions and the modal questions.
 */
public class Desktop implements Runnable {
	/** Main menu: the action of each slot 1, 3, 4, 5, 7 of the cross. */
	private static final int[] MENU_POSITIONS = {1, 3, 4, 5, 7};
	/**
	 * The three menu arrays match by index: the slot, action number and name at index i belong
	 * together.
	 */
	private static final int[] MENU_ACTIONS = {1008, 1010, 1001, 1018, 1007};
	private static final String[] MENU_NAMES = {"settings", "photo", "timeline", "audio", "exit"};

	/** The popup: the actions not on the main menu (1017 does nothing and is left out). */
	private static final int[] POPUP_ACTIONS = {1013, 1014, 1020, 1016, 1021, 1005, 1012, 1003, 1004, 1002, 1009,
			1011, 1015, 1019, 1006};
	/**
	 * Paired by index with POPUP_ACTIONS; each name is passed twice to makeItem.
	 */
	private static final String[] POPUP_NAMES = {"details", "hovered_details", "show_again", "clear", "remove",
			"user_list", "poll", "pause", "resume", "stop", "autosave", "macro", "reconnect", "help", "main_menu"};

	private static Desktop instance;

	private MainMenuScreen mainMenu;
	private TimelineScreen currentView;
	private Poller poller;
	/**
	 * Actions chosen in the popup, waiting for run; guarded by its own monitor, not the Desktop's.
	 */
	private Vector pending = new Vector();

	public static synchronized Desktop getInstance() {
		if (instance == null) {
			instance = new Desktop();
		}
		return instance;
	}

	/**
	 * The server's address: the setting "host" (first the application property), as a socket
	 * URL ("socket://" is put in front when it has no scheme); null when not set.
	 */
	public static String getHost() {
		String host = Settings.getString("host");
		if (host != null && host.indexOf("://") < 0) {
			host = "socket://" + host.trim();
		}
		return host;
	}

	/**
	 * A modal question: returns true when the user chooses yes.
	 */
	public static boolean confirm(String text, String yes, String no) {
		Dialog dialog = new Dialog();
		dialog.setTitle(Resources.getString("confirm"));
		dialog.setLayout(new Layout());
		dialog.add("Center", new Cell(text));
		MenuItem yesItem = new MenuItem(yes, 1);
		MenuItem noItem = new MenuItem(no, 2);
		dialog.addMenuItem(yesItem);
		dialog.addMenuItem(noItem);
		// Cancelling the dialog counts as choosing no.
		dialog.setCancelItem(noItem);
		// Blocks until the dialog closes; only the yes item makes this true.
		return dialog.open("Center", true) == yesItem;
	}

	/**
	 * Tells the user something and waits for OK.
	 */
	static void inform(String text) {
		Dialog dialog = new Dialog();
		dialog.setTitle(Resources.getString("info"));
		dialog.setLayout(new Layout());
		dialog.add("Center", new Cell(text));
		MenuItem ok = new MenuItem(Resources.getString("ok"), 1);
		dialog.addMenuItem(ok);
		dialog.setCancelItem(ok);
		dialog.open("Center", true);
	}

	/**
	 * Shows the main menu, building it the first time: five actions in the slots of the cross
	 * ("position"), run by an ActionDispatcher.
	 */
	public synchronized void reset() {
		if (mainMenu == null) {
			ButtonModel model = new ButtonModel(new ActionDispatcher());
			for (int i = 0; i < MENU_ACTIONS.length; i++) {
				// Each item uses its name for both text arguments and carries its cross slot in
				// "position".
				Params action = model.buildAction(MENU_ACTIONS[i], MENU_NAMES[i], MENU_NAMES[i]);
				action.putInt("position", MENU_POSITIONS[i]);
				model.toItem(action);
			}
			mainMenu = new MainMenuScreen(model);
		}
		mainMenu.show();
	}

	/**
	 * The timeline screen of the list in view; the first call opens the signed-in user's home
	 * list (loading, not shown).
	 */
	public synchronized TimelineScreen getCurrentView() {
		if (currentView == null) {
			currentView = new TimelineScreen("home", username());
			// The first view is loaded but not shown; callers decide when to show it.
			currentView.reload();
		}
		return currentView;
	}

	/**
	 * The timeline screen when one is open, else null.
	 */
	synchronized TimelineScreen getOpenView() {
		return currentView;
	}

	/**
	 * Loads the current list again and shows it (the first time: opens the home list).
	 */
	public void refresh() {
		TimelineScreen view;
		synchronized (this) {
			// The field is read under the lock, while reload and show run outside it.
			view = currentView;
		}
		if (view == null) {
			getCurrentView().show();
		} else {
			view.reload();
			view.show();
		}
	}

	/**
	 * Opens the list of the user's messages (the signed-in user's when user is null).
	 */
	public void selectUser(String user) {
		// An empty name counts like null and opens the signed-in user's list.
		open("user", user != null && user.length() > 0 ? user : username());
	}

	private void open(String kind, String name) {
		TimelineScreen view = new TimelineScreen(kind, name);
		synchronized (this) {
			// The new view replaces the current one before it loads.
			currentView = view;
		}
		view.reload();
		view.show();
	}

	/**
	 * Empties the current view.
	 */
	public void clear() {
		TimelineScreen view = getOpenView();
		if (view != null) {
			view.clear();
		}
	}

	private static String username() {
		return Settings.getString("username");
	}

	// ---- the Poller

	/**
	 * A new Poller takes over: the one running before is ended.
	 */
	synchronized void setPoller(Poller p) {
		// Setting the same Poller again keeps it running.
		if (poller != null && poller != p) {
			poller.stop();
		}
		poller = p;
	}

	public synchronized void stop() {
		if (poller != null) {
			poller.stop();
			// Clearing the field makes pause and resume do nothing until a new Poller is set.
			poller = null;
		}
	}

	public synchronized void pause() {
		if (poller != null) {
			poller.pause();
		}
	}

	public synchronized void resume() {
		if (poller != null) {
			poller.resume();
		}
	}

	// ---- the popup of actions

	/**
	 * Opens the popup of actions (on the UI thread, from the timeline's Menu command) and runs the
	 * chosen one once the popup has gone.
	 */
	void openActions() {
		ButtonModel model = new ButtonModel();
		for (int i = 0; i < POPUP_ACTIONS.length; i++) {
			model.makeItem(POPUP_ACTIONS[i], POPUP_NAMES[i], POPUP_NAMES[i]);
		}
		Params action = new ActionMenuScreen(model, null, true).openActionMenu();
		// A dismissed popup queues nothing.
		if (action == null) {
			return;
		}
		if (action.getInt("action") == 1005) {
			// the list of the selected message's sender
			ChatMessage m = currentView != null ? currentView.getSelectedItem() : null;
			// With no view or no selected message, the user entry is null.
			action.putString("user", m != null ? m.getSender() : null);
		}
		synchronized (pending) {
			pending.addElement(action);
		}
		// after the popup's screen change, which is queued before this
		App.getInstance().callSerially(this);
	}

	/**
	 * Runs the actions chosen in the popup, on the UI thread.
	 */
	public void run() {
		while (true) {
			Params action;
			// Each action is taken out under the lock and run outside it, so more can be queued
			// while one runs.
			synchronized (pending) {
				if (pending.isEmpty()) {
					return;
				}
				action = (Params) pending.elementAt(0);
				pending.removeElementAt(0);
			}
			// Every action gets a new dispatcher of its own.
			new ActionDispatcher().onCommand(action);
		}
	}
}

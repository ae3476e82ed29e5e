/*
 * Boots the client and drives its first sign-in. startApp builds the UI runtime once, then starts
 * a worker thread whose run connects, signs in and reports the outcome. The same run method also
 * serves the failure screen: queued on the EDT, it replays the command picked from that screen's
 * Menu through onEvent. The connection and connectedHost fields persist across retries. A retry
 * therefore reuses the open connection and reconnects only when the host setting changed.
 */
package me.pavo;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;
import javax.microedition.midlet.MIDlet;

import unnamed.App;
import unnamed.AppHolder;
import unnamed.AvatarCache;
import unnamed.BackgroundJob;
import unnamed.Cell;
import unnamed.ChoiceDialogs;
import unnamed.Params;
import unnamed.Screen;
import unnamed.Resources;
import unnamed.ActionEvent;
import unnamed.ActionListener;
import unnamed.Feature;
import unnamed.ImageCache;
import unnamed.Layout;
import unnamed.MenuItem;
import unnamed.Panel;
import unnamed.RemoteConnection;
import unnamed.Desktop;
import unnamed.ResultListener;
import unnamed.Settings;

/**
 * The MIDlet. startApp sets up the image cache and the UI runtime over the panel AppHolder
 * gives, then (on a thread of its own) connects to the server named by the "host" property,
 * signs in with the stored credentials and shows the main menu; a failed sign-in or connection
 * is told on a screen from which the settings can be opened and the sign-in retried.
 */
public class Main extends MIDlet implements Runnable, ResultListener, ActionListener {
	public static Main instance;

	/**
	 * Command ids carried by the failure screen's MenuItems and switched on in onEvent.
	 */
	private static final int SETTINGS = 1;
	private static final int RETRY = 2;
	private static final int EXIT = 3;
	private static final int MENU = 4;

	private App app;
	private RemoteConnection connection;
	/** The host the connection was made to. */
	private String connectedHost;
	/** The command chosen in the failure screen's Menu. */
	private MenuItem chosen;

	public Main() {
		instance = this;
	}

	protected void startApp() {
		instance = this;
		if (app != null) {
			// resumed after pauseApp
			app.repaint();
			return;
		}
		// The image cache must exist before the panel and App are built, so it is made first.
		new ImageCache();
		Panel panel = AppHolder.getInstance().createPanel();
		panel.init(this);
		app = new App(panel);
		// This thread is never the EDT, so run takes its connect-and-sign-in path.
		new Thread(this).start();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		if (connection != null) {
			connection.sendDisconnect();
		}
	}

	/**
	 * Connects (again when the host setting changed) and signs in; the answer comes to onResult.
	 * On the UI thread, runs the command chosen in the failure screen's Menu.
	 */
	public void run() {
		// The EDT gets here only through callSerially in onEvent. A null chosen makes onEvent
		// return at once, because ActionEvent.getItem gives null.
		if (App.getInstance().isEdt()) {
			onEvent(new ActionEvent(chosen));
			return;
		}
		try {
			String host = Desktop.getHost();
			// The field is set only after connect succeeds, so a first connect that fails leaves
			// it null and a retry builds a fresh connection. AvatarCache is initialized only once,
			// on that first success.
			if (connection == null) {
				RemoteConnection c = new RemoteConnection(host);
				c.connect();
				connection = c;
				AvatarCache.initialize(c);
			} else if (!host.equals(connectedHost)) {
				connection.connect(host);
			}
			// Recorded only after success, so a failed reconnect to a new host is attempted again
			// on retry.
			connectedHost = host;
		} catch (Throwable t) {
			showFailure(Resources.getString("connect_failed") + " " + Desktop.getHost());
			return;
		}
		try {
			// A missing MIDlet-Version property is sent as revision "0".
			String revision = Feature.getString("MIDlet-Version");
			BackgroundJob job = new BackgroundJob(Settings.getString("username"),
					Settings.getString("password"), revision == null ? "0" : revision);
			job.setListener(this);
			// The job runs on this worker thread, not on a new one, so its exceptions reach the
			// catch below.
			job.run();
		} catch (Throwable t) {
			// a failure while signing in or building the menu is told, with its reason
			showFailure(t.toString());
		}
	}

	/**
	 * The sign-in's answer: result 1 opens the main menu, 2 tells the user.
	 */
	public void onResult(Params r) {
		// Any result other than 1, not only 2, counts as a failed sign-in.
		if (r.getInt("result") == 1) {
			Desktop.getInstance().reset();
		} else {
			showFailure(Resources.getString("signin_failed"));
		}
	}

	private void showFailure(String text) {
		Screen screen = new Screen();
		screen.setLayout(new Layout());
		screen.add("Center", new Cell(text));
		MenuItem exit = new MenuItem(Resources.getString("exit"), EXIT);
		// Settings and Retry are in the Menu: two soft keys hold two commands
		screen.addCommand(new MenuItem(Resources.getString("menu"), MENU));
		screen.addCommand(exit);
		screen.setBackCommand(exit);
		screen.setEventHandler(this);
		screen.show();
	}

	public void onEvent(ActionEvent e) {
		MenuItem item = e.getItem();
		if (item == null) {
			return;
		}
		switch (item.getId()) {
		case MENU:
			Vector commands = new Vector();
			commands.addElement(new MenuItem(Resources.getString("settings"), SETTINGS));
			commands.addElement(new MenuItem(Resources.getString("retry"), RETRY));
			// The choice's text is the Menu item's own label. The returned item is kept in chosen
			// for run to read on the EDT.
			chosen = (MenuItem) ChoiceDialogs.showChoice(item.getText(), commands);
			// the chosen one runs (in run) after the choice's change of screen, queued before it
			App.getInstance().callSerially(this);
			break;
		case SETTINGS:
			new Settings().show();
			break;
		case RETRY:
			// A new non-EDT thread makes run connect and sign in again.
			new Thread(this).start();
			break;
		case EXIT:
			// Sends the disconnect through destroyApp before telling the platform the MIDlet is
			// gone.
			exit();
			break;
		}
	}

	public void exit() {
		destroyApp(true);
		notifyDestroyed();
	}

	public SocketConnection openSocket(String host) throws IOException {
		// The third argument asks Connector for timeout exceptions; host must be a full connection
		// string.
		return (SocketConnection) Connector.open(host, Connector.READ_WRITE, true);
	}

	/**
	 * A size for a screen designed "design_width" (240) pixels wide, scaled to this screen's
	 * width; at least 1 when size is positive.
	 */
	public static int scale(int size) {
		App app = App.getInstance();
		int design = Feature.getInt("design_width");
		if (app == null || design <= 0 || app.getScreenWidth() <= 0) {
			return size;
		}
		// Integer math: size 10 on a 480-wide screen with design 240 gives 10 * 480 / 240 = 20.
		// Size 1 on a 120-wide screen gives 0, which the next line raises to 1.
		int scaled = size * app.getScreenWidth() / design;
		return size > 0 && scaled < 1 ? 1 : scaled;
	}
}

/*
 * Re-establishes a lost connection on its own thread. It queues a connect marker, reconnects and
 * waits until the writer reaches that marker. It then schedules the marker's release and signs in
 * again with the stored username and password. The outcome, with the error text on failure, is
 * shown through Desktop.inform.
 */
package unnamed;

/**
 * Connects again after the connection was lost: holds the queue of requests with a connect
 * marker, opens the socket again and signs in with the stored credentials; a ScheduledTask puts
 * the marker back in the queue, which releases it (the sign-in first among what waits behind it,
 * unless the user asked for something meanwhile). The user is told how it went.
 */
public class Reconnector implements TaskOwner, Runnable {
	/** Milliseconds before the queue is released. */
	private static final long RELEASE_DELAY = 100;

	public void start() {
		new Thread(this).start();
	}

	public void run() {
		RemoteConnection connection = RemoteConnection.getInstance();
		if (connection == null) {
			return;
		}
		// the marker goes first, so the writer holds what comes after it on the new socket too
		Result marker = connection.sendConnectRequest();
		String failure = null;
		try {
			connection.connect();
			// completes once the writer has met the marker (the writer that connect started, when
			// the old one ended with the socket)
			marker.getValue();
		} catch (Throwable t) {
			// Throwables with no message still yield readable text through toString.
			failure = t.getMessage() != null ? t.getMessage() : t.toString();
		}
		// The release is scheduled after a failure too, so requests held behind the marker are let
		// go either way.
		App.getInstance().getTimer().schedule(new ScheduledTask(this, marker), RELEASE_DELAY);
		if (failure == null) {
			// The application's version property is sent as the revision, or "0" when it is not
			// set.
			String revision = Feature.getString("MIDlet-Version");
			if (Resources.authenticate(Settings.getString("username"), Settings.getString("password"),
					revision == null ? "0" : revision)) {
				Desktop.inform(Resources.getString("reconnected"));
				return;
			}
			// A refused sign-in is reported with the signin_failed text in place of an exception
			// message.
			failure = Resources.getString("signin_failed");
		}
		Desktop.inform(Resources.getString("reconnect_failed") + " " + failure);
	}
}

/*
 * On a DISCONNECTED event from the connection that is still current, shows a reconnect or later
 * question and, on reconnect, hands action 1015 to a new ActionDispatcher.
 */
package unnamed;

/**
 * Tells the user when the connection is lost and offers to reconnect (action 1015, the
 * Reconnector). Only the listener of the current connection asks, and one question at a time.
 */
public class ConnectionListener implements Listener {

    /**
     * Class-wide, so the listeners of all connections share it; read and written only under the
     * class lock.
     */
    private static boolean asking = false;

    private final RemoteConnection connection;

    public ConnectionListener(RemoteConnection connection) {
        this.connection = connection;
    }

    public void onEvent(Event e) {
        if (e.type != Event.DISCONNECTED || connection != RemoteConnection.getInstance()) {
            return;
        }
        synchronized (ConnectionListener.class) {
            if (asking) {
                return;
            }
            asking = true;
        }
        try {
            if (Desktop.confirm(Resources.getString("connection_lost_reconnect"),
                    Resources.getString("reconnect"), Resources.getString("later"))) {
                new ActionDispatcher().onCommand(new Params().withInt("action", 1015));
            }
        } finally {
            synchronized (ConnectionListener.class) {
                // Cleared in finally, so a failing dialog does not block later questions.
                asking = false;
            }
        }
    }
}

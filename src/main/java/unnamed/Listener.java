/*
 * A single callback through which a connection delivers unsolicited events.
 */
package unnamed;

/**
 * Receives the events of a RemoteConnection that answer no request: pushed events (type 26) and
 * the loss of the connection (Event.DISCONNECTED).
 */
public interface Listener {
    void onEvent(Event e);
}

/*
 * Handles one dispatched item on a thread of its own. A request's Result is completed with the
 * reply event, or with null for a connect marker; an unsolicited event goes to the shared
 * listeners. A DISCONNECTED event first empties the pending table and clears the connection's
 * writer under connection.lock. It then fails each waiting Result with the event's data as the
 * reason, before the listeners hear of the disconnect.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs on its own thread for one dispatched item: a reply completes its Result; a connect marker
 * (a Result with no Event) completes with no value; an event that answers no request goes to the
 * connection's listeners. When the connection is lost every waiting Result fails first, and so
 * does every request made until the next connect.
 */
class ResponseHandler implements Runnable {

    private final RemoteConnection connection;
    private final Result request;
    private final Event response;

    ResponseHandler(RemoteConnection connection, Result request, Event response) {
        this.connection = connection;
        this.request = request;
        this.response = response;
    }

    public void run() {
        try {
            if (request != null) {
                request.complete(response);
            } else if (response != null) {
                if (response.type == Event.DISCONNECTED) {
                    // Failing first means listeners reacting to the disconnect find every pending
                    // Result already done.
                    failPending(String.valueOf(response.data));
                }
                RemoteConnection.getListeners().fireEvent(response);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Takes every registered request off the table and fails it with the reason; the connection
     * is down from here (its writer ends).
     */
    private void failPending(String reason) {
        Vector waiting = new Vector();
        Hashtable pending = RemoteConnection.getPendingRequests();
        // Only the copy, the clear and the writer reset happen under the lock; the Results are
        // failed after it is released.
        synchronized (connection.lock) {
            Enumeration e = pending.elements();
            while (e.hasMoreElements()) {
                waiting.addElement(e.nextElement());
            }
            pending.clear();
            connection.writer = null;
        }
        for (int i = 0; i < waiting.size(); i++) {
            ((Result) waiting.elementAt(i)).fail(reason);
        }
    }
}

/*
 * Holds the outcome of one request for three kinds of consumers: threads blocked in getValue or
 * isSuccessful, Actionable listeners, and a single Receiver. finish, reached through complete or
 * fail, sets value, success and done under the object's monitor and wakes the waiters. It takes
 * out the listener list and receiver and then notifies them outside the lock. Anyone registering
 * after done is served at once on the caller's thread, so no registration misses the answer.
 */
package unnamed;

import java.util.Vector;

/**
 * The answer to one request, filled in by a ResponseHandler when the reply arrives (or the
 * connection drops). getValue and isSuccessful wait for it; listeners added before or after are
 * told once it is there. A failed request's value is the error text.
 */
public class Result {

    /** The request id (the packet's id; -1 for a connect marker). */
    public Integer id;
    /** Set on a connect marker (RemoteConnection.sendConnectRequest). */
    public Object marker;
    /** Whatever the caller wants back in its listener (TweetPager keeps the edge it fetched from). */
    public Object userData;

    private Object value;
    private boolean done;
    private boolean successful;
    /**
     * Replaced by a fresh Vector in finish, so each listener collected before the reply is told
     * once.
     */
    private Vector listeners = new Vector();
    /**
     * Only one receiver is held; a second setListener before the reply replaces the first.
     */
    private Receiver receiver;

    public Result(Integer id) {
        this.id = id;
    }

    /**
     * Waits for the reply, then returns its value (the error text when it failed). On the UI
     * thread the wait lets the UI go on (App.invokeAndBlock).
     */
    public Object getValue() {
        waitForReply();
        synchronized (this) {
            return value;
        }
    }

    /**
     * Waits for the reply; true unless the server answered with a failure or the connection was
     * lost first.
     */
    public boolean isSuccessful() {
        waitForReply();
        synchronized (this) {
            return successful;
        }
    }

    public synchronized boolean isDone() {
        return done;
    }

    /**
     * The listener is told (onResponse) once the reply is there, at once if it already is.
     */
    public void addListener(Actionable listener) {
        synchronized (this) {
            if (!done) {
                listeners.addElement(listener);
                return;
            }
        }
        // As in finish, the listener runs outside this object's monitor.
        notifyListener(listener);
    }

    /**
     * Keeps userData on this result, then adds the listener.
     */
    public void setCallback(Actionable listener, Object userData) {
        // userData is stored before the listener is registered, so even an immediate call sees it.
        this.userData = userData;
        addListener(listener);
    }

    /**
     * The receiver gets the value (deliver, then complete) once the reply is there.
     */
    public void setListener(Receiver receiver) {
        synchronized (this) {
            if (!done) {
                this.receiver = receiver;
                return;
            }
        }
        new ResultDelivery(receiver, this).run();
    }

    /**
     * Fills in the reply; a null event (a dispatched connect marker) succeeds with no value.
     */
    void complete(Event response) {
        if (response == null) {
            // A connect marker completes successfully with a null value.
            finish(null, true);
        } else {
            // FAILED and DISCONNECTED both count as failure, and their data becomes the value.
            finish(response.data, response.type != Event.FAILED && response.type != Event.DISCONNECTED);
        }
    }

    void fail(String reason) {
        finish(reason, false);
    }

    private void finish(Object value, boolean successful) {
        Vector toTell;
        Receiver toDeliver;
        synchronized (this) {
            this.value = value;
            this.successful = successful;
            this.done = true;
            toTell = listeners;
            // Swapping the vector means a later finish finds no listeners already told; listeners
            // added after done are served directly by addListener.
            listeners = new Vector();
            toDeliver = receiver;
            receiver = null;
            // Wakes threads in waitHere, including a ResultWait running under invokeAndBlock.
            notifyAll();
        }
        for (int i = 0; i < toTell.size(); i++) {
            notifyListener((Actionable) toTell.elementAt(i));
        }
        if (toDeliver != null) {
            try {
                // A throwing receiver is printed and does not stop finish from returning.
                new ResultDelivery(toDeliver, this).run();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    private void notifyListener(Actionable listener) {
        try {
            listener.onResponse(this);
        } catch (Throwable t) {
            // One failing listener must not keep the others from their answer.
            t.printStackTrace();
        }
    }

    private void waitForReply() {
        // Once done, the value is returned without blocking or a UI hand-off.
        if (isDone()) {
            return;
        }
        App app = App.getInstance();
        if (app != null && app.isEdt()) {
            app.invokeAndBlock(new ResultWait(this));
        } else {
            waitHere();
        }
    }

    synchronized void waitHere() {
        // Loops on done so that a wake-up without a reply goes back to waiting; the only way out
        // is a finish.
        while (!done) {
            try {
                wait();
            } catch (InterruptedException e) {
                // keep waiting: the caller needs the value
            }
        }
    }
}

/*
 * Bridges a timer tick and the server replies. The timer thread calls run to send the requests.
 * deliver collects valid replies under the object's lock, and complete swaps the list out and
 * stores each pair in the cache. Only a String name with a byte[] image is accepted; anything else
 * is dropped silently.
 */
package unnamed;

import java.util.TimerTask;
import java.util.Vector;

/**
 * Scheduled by AvatarCache when avatars were asked for: asks the server for the queued ones
 * (AvatarCache.fetchPending, through sendCommand) and receives each reply (a Params {username,
 * image}) through ResultDelivery: deliver keeps it, complete puts it into the cache. Replies come
 * on their own threads, so the kept ones are put by whichever complete runs first.
 */
class AvatarFetchTask extends TimerTask implements Receiver {

    private final AvatarCache cache;
    private Vector received = new Vector();

    AvatarFetchTask(AvatarCache cache) {
        this.cache = cache;
    }

    public void run() {
        cache.fetchPending(this);
    }

    /**
     * A failed request (unknown user, lost connection) gives no map and is left out; the name is
     * queued again the next time its avatar is asked for.
     */
    public void deliver(Object value) {
        if (!(value instanceof Params)) {
            return;
        }
        Params reply = (Params) value;
        Object user = reply.get("username");
        Object image = reply.get("image");
        if (user instanceof String && image instanceof byte[]) {
            synchronized (this) {
                // Names are lowercased, so the cache is keyed without regard to case.
                received.addElement(new Object[] {((String) user).toLowerCase(), image});
            }
        }
    }

    public void complete() {
        Vector toPut;
        synchronized (this) {
            // Swapping in a fresh list lets putAvatar run outside the lock. A later complete finds
            // only replies that arrived after this point.
            toPut = received;
            received = new Vector();
        }
        for (int i = 0; i < toPut.size(); i++) {
            Object[] entry = (Object[]) toPut.elementAt(i);
            cache.putAvatar((String) entry[0], (byte[]) entry[1]);
        }
    }
}

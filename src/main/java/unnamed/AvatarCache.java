/*
 * Serves avatar bitmaps by user name from a size-bounded in-memory cache, returning a shared
 * placeholder whenever no image is at hand. A miss queues the name with its first request time and
 * schedules one timer task; fetchPending then requests names that have waited a second through
 * RemoteConnection, with the task as listener. putAvatar stores decoded images, evicts the least
 * recently used one and schedules a refresh. State is guarded by the instance monitor, and
 * initialize must run before getInstance returns non-null.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.Vector;

public class AvatarCache {

    private static AvatarCache instance = null;
    private Hashtable cache;
    private RemoteConnection connection;
    private int cacheSize;
    /**
     * Cache keys ordered most recently used first; the last element is the one evicted.
     */
    private Vector recentKeys;
    private int fetchTime;
    /**
     * Parallel to pendingTimes: index i in both describes the same name, so every insert or
     * removal touches both.
     */
    private Vector pendingKeys;
    private int fetchSize;
    /**
     * True from scheduling an AvatarFetchTask until fetchPending runs, so a burst of misses
     * schedules only one task.
     */
    private boolean fetchScheduled = false;
    private Vector pendingTimes;
    private Bitmap placeholderImage;

    private AvatarCache(RemoteConnection connection) {
        this.connection = connection;
        cacheSize = Settings.getInt("avatar_cache_size");
        fetchTime = Settings.getInt("avatar_fetch_time");
        fetchSize = Settings.getInt("avatar_fetch_size");
        cache = new Hashtable();
        pendingKeys = new Vector();
        pendingTimes = new Vector();
        recentKeys = new Vector();
        placeholderImage = Resources.getImage("avatar_small");
    }

    public synchronized static void initialize(RemoteConnection connection) {
        instance = new AvatarCache(connection);
    }

    public static synchronized AvatarCache getInstance() {
        return instance;
    }

    public synchronized Bitmap getAvatar(ChatMessage message) {
        return getAvatarImage(message.getSenderName());
    }

    public synchronized Bitmap getAvatarImage(String username) {
        username = username.toLowerCase();
        if (!Settings.getBoolean("load_avatars")) {
            return placeholderImage;
        }
        if (cache.containsKey(username)) {
            recentKeys.removeElement(username);
            recentKeys.insertElementAt(username, 0);
            return (Bitmap) cache.get(username);
        } else if (username.equals("~#renderproto#~")) {
            return placeholderImage;
        } else {
            // A repeat miss moves the name to the front but keeps its first request time, so
            // asking again does not postpone the one-second wait in fetchPending.
            if (pendingKeys.contains(username)) {
                int idx = pendingKeys.indexOf(username);
                Long l = (Long) pendingTimes.elementAt(idx);
                pendingKeys.removeElementAt(idx);
                pendingTimes.removeElementAt(idx);
                pendingKeys.insertElementAt(username, 0);
                pendingTimes.insertElementAt(l, 0);
            } else {
                pendingKeys.insertElementAt(username, 0);
                pendingTimes.insertElementAt(new Long(System.currentTimeMillis()), 0);
            }
            if (!fetchScheduled) {
                App.getInstance().getTimer().schedule(new AvatarFetchTask(this), fetchTime);
                fetchScheduled = true;
            }
            return placeholderImage;
        }
    }

    public synchronized void putAvatar(String username, byte[] data) {
        Bitmap img = null;
        try {
            img = Bitmap.load(new ByteArrayInputStream(data));
        } catch (Exception e) {
        }
        if (img != null) {
            cache.put(username, img);
            recentKeys.removeElement(username);
            recentKeys.insertElementAt(username, 0);
            // Only one entry can be added per call, so removing the single element at index
            // cacheSize restores the bound: with cacheSize 2 and recentKeys [c, b, a], a is
            // dropped from both the list and the cache.
            if (recentKeys.size() > cacheSize) {
                cache.remove(recentKeys.elementAt(cacheSize));
                recentKeys.removeElementAt(cacheSize);
            }
            if (pendingKeys.contains(username)) {
                int k = pendingKeys.lastIndexOf(username);
                pendingKeys.removeElementAt(k);
                pendingTimes.removeElementAt(k);
            }
            App.getInstance().invokeLater(new RefreshRunnable(this));
        }
    }

    /**
     * Requests up to fetchSize queued avatars that have waited at least a
     * second, then clears the queue.
     */
    public synchronized void fetchPending(AvatarFetchTask source) {
        for (int i = 0; i < pendingKeys.size() && i < fetchSize; i++) {
            String key = (String) pendingKeys.elementAt(i);
            Long t = ((Long) pendingTimes.elementAt(i));
            if (System.currentTimeMillis() - t.longValue() >= 1000) {
                connection.sendCommand(key).setListener(source);
            }
        }
        // Names skipped above, whether beyond fetchSize or younger than a second, are dropped and
        // are queued again, with a new time, only when getAvatarImage is next called for them.
        pendingKeys = new Vector();
        pendingTimes = new Vector();
        fetchScheduled = false;
    }
}

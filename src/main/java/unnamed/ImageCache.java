/*
 * A static least-recently-used cache in which entries holds the values and accessOrder keeps the
 * keys oldest first; each read or write of a key moves it to the top.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Stack;

public class ImageCache {
	private static Stack accessOrder=new Stack();
	private static Hashtable entries=new Hashtable();
	private static int maxSize;

	public ImageCache() {
		// The limit is shared by all users. Before any instance exists, maxSize is 0, so every new
		// put is evicted at once.
		maxSize=Feature.getInt("image_cache_size");
	}
	
	public static boolean isCached(Object key) {
		return (entries.containsKey(key));
	}

	public static Object getCached(Object key) {
		if (entries.containsKey(key)) {
			accessOrder.removeElement(key);
			accessOrder.push(key);
			return entries.get(key);
		}
		return null;
	}

	public static void putCached(Object key, Object value) {
		// An existing key keeps its old value; only its recency is refreshed.
		if (entries.containsKey(key)) {
			accessOrder.removeElement(key);
			accessOrder.push(key);
		} else {
			entries.put(key, value);
			accessOrder.push(key);
			if (accessOrder.size()>maxSize) {
				entries.remove(accessOrder.firstElement());
				accessOrder.removeElement(accessOrder.firstElement());
			}
		}
	}
}

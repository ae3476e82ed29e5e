package unnamed;

import java.util.Vector;

/**
 * Minimal listener multicaster used by the UI framework.
 * Supports firing events to multiple listeners synchronously.
 */
public class EventMulticaster {
	private Vector listeners;

	/**
	 * Fires an event to all registered listeners.
	 * Takes a snapshot of the listener list under lock, then dispatches
	 * outside the lock.
	 * Does nothing if no listeners are registered or the list is empty.
	 */
	public void fireEvent(Event event) {
		if (this.listeners != null && this.listeners.size() != 0) {
			Listener[] eventListeners;
			// The copy is made under the lock that addListener also takes. Listeners then run
			// without the lock, and an add during dispatch only affects later events.
			synchronized(this) {
				eventListeners = new Listener[this.listeners.size()];

				for(int idx = 0; idx < eventListeners.length; ++idx) {
					// addListener accepts any Object, so an element that is not a Listener throws
					// ClassCastException here.
					eventListeners[idx] = (Listener)this.listeners.elementAt(idx);
				}
			}

			this.notifyListeners(eventListeners, event);
		}
	}

	/**
	 * Dispatches an event to all listeners in the provided array.
	 * Called outside the synchronized block.
	 */
	private void notifyListeners(Listener[] eventListeners, Event event) {
		for(int i = 0; i < eventListeners.length; ++i) {
			Listener listener = eventListeners[i];
			// An exception from one listener stops delivery to the rest.
			listener.onEvent(event);
		}

	}

	/**
	 * Adds a listener. Lazily allocates the listener list on first registration.
	 */
	public synchronized void addListener(Object listener) {
		if (this.listeners == null) {
			this.listeners = new Vector();
		}

		this.listeners.addElement(listener);
	}
}

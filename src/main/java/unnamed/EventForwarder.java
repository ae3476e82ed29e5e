package unnamed;

class EventForwarder implements EventHandler2 {
	private final ActionButton callback;
	private final Screen owner;

	EventForwarder(Screen owner, ActionButton callback) {
		this.owner=owner;
		this.callback=callback;
	}

	/**
	 * Ignores the event's contents; every event runs the same callback on owner.
	 */
	public void onEvent(Event2 event) {
		Screen.handleAction(owner, callback);
	}
}

package unnamed;

class EventForwarder implements ActionListener {
	private final ActionButton callback;
	private final VirtualKeyboard owner;

	EventForwarder(VirtualKeyboard owner, ActionButton callback) {
		this.owner=owner;
		this.callback=callback;
	}

	/**
	 * Ignores the event's contents; every event runs the same callback on owner.
	 */
	public void onEvent(ActionEvent event) {
		VirtualKeyboard.handleAction(owner, callback);
	}
}

package unnamed;

class EventForwarder implements ActionListener {
	private final ActionButton button;
	private final VirtualKeyboard owner;

	EventForwarder(VirtualKeyboard owner, ActionButton button) {
		this.owner=owner;
		this.button=button;
	}

	/**
	 * Ignores the event's contents; every event hands the same button to owner.
	 */
	public void onEvent(ActionEvent event) {
		VirtualKeyboard.handleAction(owner, button);
	}
}

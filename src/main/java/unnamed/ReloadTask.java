package unnamed;

class ReloadTask implements Runnable {
	private final Screen owner;

	ReloadTask(Screen owner) {
		this.owner=owner;
	}

	/**
	 * The button action runs before the pending state is shown.
	 */
	public void run() {
		Screen.handleAction(owner, Screen.findButton(owner));
		owner.showPendingState();
	}
}

/*
 * Runnable that handles the owner's due key, then shows its pending state.
 */
package unnamed;

class ReloadTask implements Runnable {
	private final VirtualKeyboard owner;

	ReloadTask(VirtualKeyboard owner) {
		this.owner=owner;
	}

	public void run() {
		VirtualKeyboard.handleAction(owner, VirtualKeyboard.findDueKey(owner));
		owner.showPendingState();
	}
}

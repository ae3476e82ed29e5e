/*
 * Runnable that handles the due key, puts the applyShift result of the pending text into the
 * input, then resets the transitions and refreshes the owner's layout.
 */
package unnamed;

class SyncTask implements Runnable {
	private final VirtualKeyboard owner;

	SyncTask(VirtualKeyboard owner) {
		this.owner=owner;
	}

	public void run() {
		VirtualKeyboard.handleAction(owner, VirtualKeyboard.findDueKey(owner));
		VirtualKeyboard.getTextInput(owner).setText(VirtualKeyboard.applyShift(owner, VirtualKeyboard.getPendingText(owner)));
		owner.setTransition(ViewTransition.createEmpty());
		owner.startTransition(ViewTransition.createEmpty());
		VirtualKeyboard.finishTransition(owner);
		owner.refreshLayout();
	}
}

package unnamed;

class SyncTask implements Runnable {
	private final Screen owner;

	SyncTask(Screen owner) {
		this.owner=owner;
	}

	public void run() {
		Screen.handleAction(owner, Screen.findButton(owner));
		// The pending text is translated and applied only after the button action has run.
		Screen.getTextInput(owner).setText(Screen.translate(owner, Screen.getPendingText(owner)));
		// Both transitions are empty, and the transition finishes before the layout refresh.
		owner.setTransition(ViewTransition.createEmpty());
		owner.startTransition(ViewTransition.createEmpty());
		Screen.finishTransition(owner);
		owner.refreshLayout();
	}
}

package unnamed;

/**
 * The back command of a screen: running it (its soft key or the back key) shows the parent
 * screen, or the screen shown before when there is no parent.
 */
public class BackCommand extends MenuItem {
	private Component2 parent;

	public BackCommand(Component2 screen, String label, Component2 parent) {
		super(label, 2);
		this.parent = parent;
		screen.setBackCommand(this);
	}

	public void onEvent(Event2 e) {
		e.consume();
		if (parent != null) {
			parent.show();
		} else {
			App.getInstance().goBack();
		}
	}
}

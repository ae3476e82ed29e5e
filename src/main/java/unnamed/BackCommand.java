/*
 * Ties a back action to a screen: the constructor registers the command with that screen, and
 * running it shows the given parent or, without one, asks the App to go back.
 */
package unnamed;

/**
 * The back command of a screen: running it (its soft key or the back key) shows the parent
 * screen, or the screen shown before when there is no parent.
 */
public class BackCommand extends MenuItem {
	private Screen parent;

	public BackCommand(Screen screen, String label, Screen parent) {
		super(label, 2);
		this.parent = parent;
		screen.setBackCommand(this);
	}

	public void onEvent(ActionEvent e) {
		e.consume();
		if (parent != null) {
			parent.show();
		} else {
			App.getInstance().goBack();
		}
	}
}

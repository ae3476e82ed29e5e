/*
 * Builds a scrollable one-column screen of focusable labels, one per help string read from
 * consecutive numbered keys until the first missing one, with a back command to the screen that
 * was showing when the window was built.
 */
package unnamed;

/**
 * The help text: the strings help_1, help_2, ... (up to the first one missing), one label each,
 * with a back command to the screen shown before.
 */
public class HelpWindow extends Screen {

	public HelpWindow() {
		setTitle(Resources.getString("help"));
		setLayout(new LayoutManager(1));
		setScrollable(true);
		for (int i = 1;; i++) {
			String key = "help_" + i;
			String line = Resources.getString(key);
			// getString gives the key itself when there is no such string
			if (line.equals(key)) {
				break;
			}
			Cell cell = new Cell(line);
			cell.setFocusable(true);
			cell.setPadding(4);
			addChild(cell);
		}
		addCommand(new BackCommand(this, Resources.getString("back"), App.getInstance().getScreen()));
	}
}

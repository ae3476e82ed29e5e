/*
 * Builds a grid of action buttons from a model's items and shows it inside a popup menu. The
 * button that was last selected is then turned back into an action through the model. Each button
 * is scaled up from its preferred size, and all buttons are widened so the widest one sets a
 * column width that fills the screen. onItemSelected remembers the chosen button, which both
 * openActionMenu and paint read. openActionMenu captures the screen into a background that onEvent
 * resets.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public class ActionMenuScreen extends Container implements Renderer, ActionListener, ItemListener {

	/**
	 * Supplies the items to build and converts a chosen button's label back into action
	 * parameters.
	 */
	private ButtonModel menuModel;
	/**
	 * Null until onItemSelected sees an ActionButton, so openActionMenu returns null and paint
	 * draws no key until then.
	 */
	private ActionButton selectedButton;
	private ScaledElement menu;
	private int menuY;
	private Screen screen;
	private PaintOnce background;
	/**
	 * Maps action names to key codes for the hint bubble; the three-argument constructor passes an
	 * empty Params.
	 */
	private Params keyMap;

	public ActionMenuScreen(ButtonModel model, ItemListener target, boolean centered) {
		this(model, target, centered, new Params());
	}

	public ActionMenuScreen(ButtonModel model, ItemListener target, boolean centered, Params map) {
		menuModel = model;
		keyMap = map;
		Vector items = model.getItems();
		// Buttons grow by 20% when centered and by 10% otherwise. Their height also adds the
		// inner box's top inset.
		float scaling = centered ? 1.2f : 1.1f;
		int maxHeight = 0, maxWidth = 0;
		Vector buttons = new Vector();
		for (Enumeration e = items.elements(); e.hasMoreElements(); ) {
			ActionButton b = new ActionButton((MenuItem) e.nextElement());
			b.setContentWidth((int) (b.getPreferredSize().getWidth() * scaling));
			b.setContentHeight((int) (b.getPreferredSize().getHeight() * scaling)
							+ b.getBox().getInner().getTop());
			b.setFocusable(false);
			b.setPaddingTop(4);
			b.setPaddingLeft(2);
			b.setTag("ExMenuButton");
			if (target != null) {
				b.setItemListener(target);
			}
			Resources.prepareMenuButton(b, 187);
			buttons.addElement(b);
			maxHeight = Math.max(b.getHeight(), maxHeight);
			maxWidth = Math.max(b.getWidth(), maxWidth);
		}
		// Example: screen width 240 and widest button 70 give 3 buttons per row.
		int itemsPerRow = App.getInstance().getScreenWidth() / maxWidth;
		// Ceiling division: 7 items at 3 per row give (7 + 2) / 3 = 3 rows.
		int rowCount = (items.size() + (itemsPerRow - 1)) / itemsPerRow;
		int extraPadding = 2;
		// Each button takes an equal share of the screen minus 2 px, but never less than the
		// widest button. With the example above, max(70, 80 - 2) = 78.
		int widthPerButton = Math.max(maxWidth, (App.getInstance().getScreenWidth() / itemsPerRow) - extraPadding);
		for (Enumeration e = buttons.elements(); e.hasMoreElements(); ) {
			Component b = (ActionButton) e.nextElement();
			b.setWidth(widthPerButton);
			addChild(b);
		}
		// Centered menus reserve the height of every row plus 10 and the full screen width, and do
		// not scroll. Otherwise the container is one row tall and scrollable.
		if (centered) {
			setCentered(true);
			setScrollable(false);
			setContentHeight((maxHeight * rowCount + 10));
			setContentWidth(App.getInstance().getScreenWidth());
		} else {
			setContentHeight(maxHeight);
			setScrollable(true);
			setCentered(false);
			setSelectable(false);
		}
	}

	public Params openActionMenu() {
		screen = App.getInstance().getScreen();
		// Places the menu above this container, after subtracting the top and bottom bar heights.
		menuY = App.getInstance().getScreenHeight() - getHeight()
						- App.getInstance().getScreen().getTopBar().getHeight() - App.getInstance().getScreen().getBottomBar().getHeight();
		// The screen is captured before the menu opens, and onEvent resets this capture on each
		// event from the menu.
		background = new PaintOnce(App.getInstance().getScreen());
		background.prepare();
		menu = new ScaledElement();
		menu.setStyle(new MenuStyle());
		menu.setEnabled(false);
		menu.setFocusable(true);
		menu.getContent().setSelectable(false);
		setFullScreen(false);
		MenuItem cancelItem = new MenuItem(Resources.getString("cancel"));
		MenuItem ok = new MenuItem(Resources.getString("select"));
		MenuItem editItem = new MenuItem(Resources.getString("select") + " ");
		// The cancel entry is added only when the app has more than one screen, yet it is always
		// the menu's default. The two select entries are separate objects, so neither can equal
		// cancelItem.
		if (App.getInstance().getScreenCount() > 1) {
			menu.addItem(ok);
			menu.addItem(editItem);
			menu.addItem(cancelItem);
		} else {
			menu.addItem(ok);
			menu.addItem(editItem);
		}
		menu.setDefault(cancelItem);
		menu.setContent(this);
		menu.addItemListener(this);
		if (!Feature.isEnabled("touchscreen")) {
			// Without the touchscreen feature, this container also serves as the menu's backdrop.
			menu.setBackdrop(this);
		}
		menu.addEventListener(this);
		MenuItem cmd = menu.show(menuY, 0, 0, 0, false, true);
		screen.prepare();
		// Any result except cancel chooses the button selected through onItemSelected; with none
		// selected there is no action.
		if (cmd != cancelItem && selectedButton != null) {
			return menuModel.toAction(selectedButton.getLabel());
		}
		return null;
	}

	public void onItemSelected(Component item) {
		// Other components are ignored, so the last ActionButton selected stays chosen.
		if (item instanceof ActionButton) {
			selectedButton = (ActionButton) item;
		}
	}

	public void onItemDeselected(Component item) {}

	/**
	 * First fills the whole screen with the current color, then draws a 36×20 bubble starting 67
	 * from the right edge, with the selected button's key, if any.
	 */
	public void paint(Graphics2 g, Bounds bounds) {
		int iconTopPadding = 2;
		int bubbleRightOffset = 67;
		int iconLeftPadding = 2;
		int bubbleWidth = 36;
		int bubbleHeight = 20;
		int cornerRadius = 10;
		Typeface f = Resources.getFont(Feature.getString("main_font"));
		// No color is set before this fill, so the screen is cleared with whatever color g already
		// holds.
		g.fillRect(0, 0, App.getInstance().getScreenWidth(), App.getInstance().getScreenHeight());
		g.setColor(0xffffff);
		g.fillRoundRect(App.getInstance().getScreenWidth() - bubbleRightOffset, iconTopPadding, bubbleWidth, bubbleHeight, cornerRadius,
						cornerRadius);
		g.drawImage(Resources.getImage("keypad16"), App.getInstance().getScreenWidth() - bubbleRightOffset + iconLeftPadding, iconTopPadding + iconTopPadding);
		g.setColor(0x000000);
		g.drawRoundRect(App.getInstance().getScreenWidth() - bubbleRightOffset, iconTopPadding, bubbleWidth, bubbleHeight, cornerRadius,
						cornerRadius);
		// show the key bound to the selected button's action next to the keypad icon
		if (selectedButton != null && keyMap.containsKey(menuModel.toAction(selectedButton.getLabel()).get("action"))) {
			char chr = (char) keyMap.getKeyCode(menuModel.toAction(selectedButton.getLabel()).get("action"));
			// A key code of 0 draws no character. Example at screen width 240: the bubble starts
			// at x 173, the icon at 175 and the character at 191. The character is centred in the
			// 20 px bubble by the font's length.
			if (chr != 0) {
				g.setColor(0x000000);
				g.setFont(f);
				g.drawChar(chr,
								App.getInstance().getScreenWidth() - bubbleRightOffset + iconLeftPadding + iconLeftPadding + 16,
								iconTopPadding + ((bubbleHeight - f.getLength()) / 2));
			}
		}
		// Only the bubble's rectangle is pushed to the display, not the whole screen that was
		// filled.
		App.getInstance().flushArea(App.getInstance().getScreenWidth() - bubbleRightOffset, iconTopPadding, bubbleWidth,
						bubbleHeight);
	}

	public void onEvent(ActionEvent evt) {
		background.reset();
	}

}

/*
 * Builds a menu screen with one borderless, text-less button per ButtonModel item and places each
 * button by its action's position value into a cross of slots 1, 3, 4, 5 and 7. Two layouts
 * arrange the same slot components differently, and empty slots get blank cells. Selecting a
 * button shows its label as the screen text; the select command then sends an event built from
 * that label to the model.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public class MainMenuScreen
    extends ScaledScreen implements ActionListener, ItemListener {


  /**
   * Keys are position Integers; values are either buttons or the placeholder Cells that slotFor
   * creates.
   */
  private Hashtable buttonsByPosition;
  private MenuItem selectItem;
  private ButtonModel menuModel;
  private ActionButton selectedButton;

  public MainMenuScreen(final ButtonModel menuModel) {
    this.menuModel = menuModel;
    getPanel().setSpacing(0);

    buttonsByPosition = new Hashtable();
    // one button per menu item, keyed by the item's "position" value
    for (Enumeration p = menuModel.getItems().elements(); p
        .hasMoreElements();) {
      MenuItem item = (MenuItem) p.nextElement();

      // small screens use the icon variant with the suffix "48"
      if (Feature.isEnabled("smallscreen") || Feature.isEnabled("shortscreen")) {
        final Params action = menuModel.toAction(item);
        final String iconKey = action.getString("icon_name")+"48";
        final Bitmap image = Resources
            .getImage(iconKey);
        // The replacement keeps the original id, so the toAction call below still finds the same
        // stored action.
        item = new MenuItem(item.getText(), image, item.getId());
      }

      final ActionButton b = new ActionButton(item);
b.setBorderVisible(false);
      b.setText("");
      b.setStyleClass("ExMenuButton");
      b.setPadding(4);
      b.setItemListener(this);
      Resources.setAlignment(b, 119);

      // A button whose position is none of the five slot numbers is stored here but never laid
      // out.
      buttonsByPosition.put(menuModel.toAction(item).get(
          "position"), b);
    }

    final GroupLayout container = new GroupLayout(this);
    container.setScrollHorizontal(false);
    container.setScrollVertical(false);

    // Slot 4 sits in the middle row in both layouts; the primary puts 1 above and 7 below, and the
    // secondary puts 3 above and 5 below.
    container.setPrimaryLayout(container.createColumn().addSpacer(0, 1, 1000)
        .addChild(slotFor(1)).addChild(
            container.createRow().addChild(slotFor(3))
                .addChild(
                    slotFor(4))
                .addChild(slotFor(5))
            ).addChild(
                slotFor(7)).addSpacer(0, 1, 1000));
    container.setSecondaryLayout(container.createColumn().addSpacer(0, 1, 1000)
        .addChild(slotFor(3)).addChild(
            container.createRow().addChild(slotFor(1))
                .addChild(
                    slotFor(4))
                .addChild(slotFor(7))
            ).addChild(
                slotFor(5)).addSpacer(0, 1, 1000));

    setLayout(container);

    setFocus(slotFor(4));

    final MenuItem back = menuModel.makeItem(
        1006,
        Resources.getString("back"), null);
    selectItem = new MenuItem(
        Resources.getString("select")
            + " ");

    addCommand(selectItem);
    // The back item is always the back command, but it is added as a visible command only when
    // there is more than one soft key.
    if (App
        .getInstance().getPlatform().getSoftKeyCount() > 1) {
      addCommand(back);
    }
    setBackCommand(back);

    setEventHandler(this);
    setEventHandler(menuModel);
  }

  public void openMenu() {
    new PaintOnce(App.getInstance().getScreen()).show();

    setRegion(0, 1, 0, 0, false, false,
        false);
  }

  private Component slotFor(final int position) {
    final Integer slot = new Integer(position);
    // A Cell is created only once per empty slot, so repeated calls return the same component,
    // which both layouts and setFocus share.
    if (!buttonsByPosition.containsKey(slot)) {
      buttonsByPosition.put(slot,
          new Cell());
    }
    return (Component) buttonsByPosition.get(slot);
  }

  /**
   * @see ItemListener#onItemSelected
   */
  public void onItemSelected(final Component caller) {
    if (caller instanceof ActionButton) {
      setText(((ActionButton) caller).getLabel().getText());
      selectedButton = (ActionButton) caller;
    }
  }

  /**
   * @see ItemListener#onItemDeselected
   */
  public void onItemDeselected(final Component caller) {
    // do nothing
  }

  /**
   * Turns the select command into an event for the selected button.
   */
  public void onEvent(final ActionEvent ev) {
    // The select command is consumed and re-sent to menuModel as an event for the last selected
    // button's label; before any button is selected it does nothing.
    if (ev.getItem() != null
        && ev.getItem().equals(
            selectItem)) {
      // The command is consumed even when no button has been selected yet.
      ev.consume();
      if (selectedButton != null) {
        menuModel.onEvent(new ActionEvent(
            selectedButton.getLabel()));
      }
    }
  }

}

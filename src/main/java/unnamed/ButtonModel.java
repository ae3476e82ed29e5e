package unnamed;

import java.util.Vector;

/**
 * A button model stores MenuItems and suplies them for click events. It also
 * associates an integer action id with each item. Clicking an item passes its
 * action to the listener.
 */
public class ButtonModel
implements ActionListener {
  private MapList items = new MapList();
  private CommandSink listener;

  public ButtonModel() {
    this(null);
  }

  public ButtonModel(final CommandSink listener) {
    this.listener = listener;
  }

  /**
   * The action is appended, so the item's id is the position toItem got back from the list.
   */
  public MenuItem makeItem(final int action, final String label, final String iconName) {
    final Params act = buildAction(action, label, iconName);
    return toItem(act);
  }

  /**
   * Builds the action and appends it to the list, so the ids of items made before stay their
   * positions; no item is returned.
   */
  public void addItem(final int action, final String label, final String iconName) {
    appendAction(buildAction(action, label, iconName));
  }

  public MenuItem toItem(final Params action) {
    final int position = items.addMap(action);
    return toItemAt(action, position);
  }

  public void appendAction(final Params action) {
    items.addMap(action);
  }

  public Params buildAction(final int actionId, final String caption, final String iconKey) {
    final Params action = new Params();
    action.putInt("action", actionId);
    action.putString("name", caption);
    action.putString("icon_name", iconKey);
    return action;
  }

  public MenuItem toItemAt(final Params action, final int position) {
    final String caption = Resources.getString(action.getString("name"));

    // The icon stays null when the action has no "icon_name" key.
    final Bitmap icon = action.hasKey("icon_name") ? Resources
        .getImage(action.getString("icon_name"))
        : null;

    return new MenuItem(caption, icon, position);
  }

  public boolean containsItem(final String caption, final int actionId) {
    return items.hasEntry(caption, actionId);
  }

  public Vector getItems() {
    final Vector result = new Vector();
    // iterate through action list in ascending position
    for (int j = 0; j < items.size(); j++) {
      result.addElement(toItemAt(items.getMap(j), j));
    }
    return result;
  }

  /**
   * Returns the action stored for the given menu item.
   */
  public Params toAction(final MenuItem item) {
    // The item's id is used directly as the list index.
    return items.getMap(item.getId());
  }

  public void onEvent(final ActionEvent ev) {
    // The no-argument constructor leaves listener null, so events need a listener given to the
    // other constructor.
    listener.onCommand(toAction(ev.getItem()));
  }

  public int size() {
    return items.size();
  }

  /**
   * Returns the action whose "action" value equals the given id.
   */
  public Params actionFor(final Integer pos) {
    // The argument is matched against the "action" value, not a list position.
    return items.findMap("action", pos);
  }
}

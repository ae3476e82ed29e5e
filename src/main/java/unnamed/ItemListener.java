/*
 * Receives a component when it becomes selected or when it is deselected.
 */
package unnamed;

public interface ItemListener {
  void onItemSelected(Component component);
  void onItemDeselected(Component component);
}

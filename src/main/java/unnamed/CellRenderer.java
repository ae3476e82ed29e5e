package unnamed;

/**
 * Gives a ListView the component that draws one of its items. The same component may be
 * returned for every item, so the list paints each row before asking for the next.
 */
public interface CellRenderer {
    /**
     * Returns the component set up to draw value, the item at index; selected tells whether it
     * is the list's selected item.
     */
    Component getRendererComponent(ListView list, Object value, int index, boolean selected);

    /**
     * Returns the component painted behind the selected item, or null for none.
     */
    Component getFocusComponent(ListView list);
}

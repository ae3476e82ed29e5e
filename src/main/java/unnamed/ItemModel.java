/*
 * Holds a shared Vector of items and a selected index that is clamped into range rather than
 * rejected. A selection change fires the move listeners only when the index really changes.
 */
package unnamed;

import java.util.Vector;

/**
 * A list model over a Vector of items with one selected index. Move listeners hear of a change
 * of the selection; the items are fixed, so size listeners are only kept.
 */
public class ItemModel implements ListModel {
    private Vector items;
    private int selectedIndex;
    private ListenerList changeListeners = new ListenerList();
    private ListenerList moveListeners = new ListenerList();

    /**
     * The vector is used as it is, not copied; the first item starts selected.
     */
    public ItemModel(Vector items) {
        // A null vector becomes an empty one, so size() and getItem never see null.
        this.items = items != null ? items : new Vector();
        // The index starts at 0 even for an empty list, and setSelectedIndex never changes it
        // then, so getSelectedIndex returns 0 with no item there.
        selectedIndex = 0;
    }

    public Object getItem(int index) {
        // Out-of-range indexes give null instead of the Vector's exception, e.g. getItem(-1) or
        // getItem(size()).
        if (index < 0 || index >= items.size()) {
            return null;
        }
        return items.elementAt(index);
    }

    public int size() {
        return items.size();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Move listeners get the old and the new index.
     */
    public void setSelectedIndex(int index) {
        if (items.size() == 0) {
            return;
        }
        // With 5 items, -3 selects 0 and 9 selects 4.
        if (index < 0) {
            index = 0;
        } else if (index >= items.size()) {
            index = items.size() - 1;
        }
        int old = selectedIndex;
        selectedIndex = index;
        // Setting the index that is already selected fires nothing.
        if (old != index) {
            moveListeners.fireMove(old, index);
        }
    }

    public void addChangeListener(SizeListener l) {
        changeListeners.addListener(l);
    }

    public void removeChangeListener(SizeListener l) {
        changeListeners.removeListener(l);
    }

    public void addItemListener(MoveListener l) {
        moveListeners.addListener(l);
    }

    public void removeItemListener(MoveListener l) {
        moveListeners.removeListener(l);
    }
}

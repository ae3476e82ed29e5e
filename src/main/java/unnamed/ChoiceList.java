/*
 * Draws and scrolls a list of a ListModel's items. The selection lives in the model, and offset
 * holds how far the list is scrolled. Every row height comes from asking the renderer for that
 * row's component again, so sizing, painting, hit testing and scrolling all sum the same heights.
 * select changes the model and scrolls, and pick closes the hosting Dialog.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * A list of a ListModel's items, each drawn by the CellRenderer, the selected one over the
 * renderer's focus component. UP and DOWN move the selection; FIRE, a digit key 1-9 or a tap on
 * the selected item picks it, which ends the dialog the list is in.
 */
public class ChoiceList extends ListView {
    private final ListModel model;
    private CellRenderer renderer;
    private boolean selectable = true;
    /**
     * A lower bound for the preferred width, set through setWidth.
     */
    private int preferredWidth;
    /**
     * Pixels scrolled from the top; select keeps it between 0 and the content height minus the
     * list height.
     */
    private int offset;

    public ChoiceList(ListModel model) {
        this.model = model;
        setFocusable(true);
    }

    public boolean isFocusable() {
        return true;
    }

    public void setRenderer(CellRenderer renderer) {
        this.renderer = renderer;
        repaint();
    }

    /**
     * When false the selection is not shown and keys do not move it.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public Object getSelectedItem() {
        return model.getItem(model.getSelectedIndex());
    }

    /**
     * Also kept as the preferred width.
     */
    public void setWidth(int width) {
        preferredWidth = width;
        super.setWidth(width);
    }

    private Component rowAt(int index) {
        // A list that is not selectable marks no row as selected.
        boolean selected = selectable && index == model.getSelectedIndex();
        return renderer.getRendererComponent(this, model.getItem(index), index, selected);
    }

    /**
     * The widest item's preferred width.
     */
    public int getContentWidth() {
        int w = 0;
        if (renderer != null) {
            for (int i = 0; i < model.size(); i++) {
                // The size is read right away, since the renderer may hand back the same component
                // for the next item.
                w = Math.max(w, rowAt(i).getPreferredSize().getWidth());
            }
        }
        return w;
    }

    int getContentHeight() {
        int h = 0;
        if (renderer != null) {
            for (int i = 0; i < model.size(); i++) {
                h += rowAt(i).getPreferredSize().getHeight();
            }
        }
        return h;
    }

    public Dimension getPreferredSize() {
        int w = Math.max(preferredWidth, getContentWidth());
        // The height is capped at two thirds of the screen, e.g. a screen height of 320 gives 213.
        int h = Math.min(getContentHeight(), App.getInstance().getHeight() * 2 / 3);
        return new Dimension(w, h);
    }

    public void paint(Graphics2 g) {
        if (renderer == null) {
            return;
        }
        int w = getWidth();
        int y = -offset;
        int selectedIndex = model.getSelectedIndex();
        for (int i = 0; i < model.size(); i++) {
            Component row = rowAt(i);
            int h = row.getPreferredSize().getHeight();
            // Rows wholly above or below the visible area are skipped, but their heights still
            // advance y.
            if (y + h > 0 && y < getHeight()) {
                if (selectable && i == selectedIndex) {
                    // The focus component is painted first so the row draws over it.
                    Component focus = renderer.getFocusComponent(this);
                    if (focus != null) {
                        place(focus, y, w, h);
                        focus.paintComponent(g, true);
                    }
                }
                place(row, y, w, h);
                row.paintComponent(g, true);
            }
            y += h;
        }
    }

    private void place(Component c, int y, int w, int h) {
        // Bounds are set right before each paint, since one shared component may move from row to
        // row.
        c.setX(0);
        c.setY(y);
        c.setWidth(w);
        c.setHeight(h);
    }

    /**
     * The index of the item at y (relative to the list), or -1.
     */
    private int indexAt(int y) {
        int top = -offset;
        for (int i = 0; i < model.size(); i++) {
            int h = rowAt(i).getPreferredSize().getHeight();
            if (y >= top && y < top + h) {
                return i;
            }
            top += h;
        }
        return -1;
    }

    /**
     * Selects index and scrolls it into sight.
     */
    private void select(int index) {
        if (index < 0 || index >= model.size()) {
            return;
        }
        model.setSelectedIndex(index);
        int top = 0;
        for (int i = 0; i < index; i++) {
            top += rowAt(i).getPreferredSize().getHeight();
        }
        int h = rowAt(index).getPreferredSize().getHeight();
        int y = offset;
        // e.g. rows 20 high, a list 60 high, offset 0 and index 4: top 80 and bottom 100 go past
        // 60, so y becomes 40.
        if (top + h > y + getHeight()) {
            y = top + h - getHeight();
        }
        if (top < y) {
            y = top;
        }
        // When the content is shorter than the list the limit is negative, so the offset falls
        // back to 0.
        offset = Math.max(0, Math.min(y, getContentHeight() - getHeight()));
        repaint();
    }

    /**
     * Ends the modal dialog this list is in with its first command (select).
     */
    private void pick() {
        Screen host = getHost();
        if (host instanceof Dialog) {
            ((Dialog) host).closeWith(null);
        }
    }

    public void onKeyDown(int keyCode) {
        // Digit keys select and pick at once, even when the list is not selectable, e.g. '3' picks
        // index 2.
        if (keyCode >= '1' && keyCode <= '9') {
            int index = keyCode - '1';
            if (index < model.size()) {
                select(index);
                pick();
            }
            return;
        }
        int action = App.getInstance().getKeyAction(keyCode);
        if (!selectable) {
            return;
        }
        int n = model.size();
        if (action == Canvas.UP && n > 0) {
            // Adding n before the modulo lets the step wrap from index 0 to the last item, e.g. to
            // 4 of 5.
            select((model.getSelectedIndex() + n - 1) % n);
        } else if (action == Canvas.DOWN && n > 0) {
            select((model.getSelectedIndex() + 1) % n);
        }
    }

    public void onKeyUp(int keyCode) {
        // Picking happens when the key is released, not when it is pressed.
        if (App.getInstance().getKeyAction(keyCode) == Canvas.FIRE) {
            pick();
        }
    }

    /**
     * A tap selects an item; a tap on the selected one picks it.
     */
    public void onMouseUp(int x, int y) {
        int index = indexAt(y);
        // A tap outside every row does nothing.
        if (index < 0) {
            return;
        }
        if (index == model.getSelectedIndex()) {
            pick();
        } else {
            select(index);
        }
    }
}

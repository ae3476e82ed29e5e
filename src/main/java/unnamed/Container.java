/*
 * Keeps children in a Vector in paint order and hands their placement to a Layout that is either
 * set or built on demand from the style. Any change to the children, the size or the layout
 * options clears valid and the cached sizes; doLayout runs the layout, clamps the scroll and
 * recurses into child containers, and paint lays out first when needed. Scroll offsets shift
 * painting and hit testing, and clampScroll keeps them within the content's overhang on the one
 * axis the container scrolls.
 */
package unnamed;

import java.util.Vector;

/**
 * A component holding children, placed by its Layout. With no layout set, a style of kind 2 stacks
 * the children top to bottom and any other lets them flow in rows (one row when scrollable). A
 * scrollable container scrolls over content larger than itself.
 */
public class Container extends Component {
    /**
     * Order here is paint order; hit testing walks it backwards so the last child wins on overlap.
     */
    private Vector children = new Vector();
    private Layout layout;
    /**
     * Built by getLayout when no layout is set and dropped on a style change, so it follows the
     * style's kind.
     */
    private LayoutManager defaultLayout;
    private boolean scrollable;
    private boolean centered;
    private boolean selectable = true;
    private boolean fullScreen;
    private int spacing = 2;
    /**
     * False after any change to children or size; paint calls layoutIfNeeded, which lays out again
     * while it is false.
     */
    private boolean valid;

    public Container() {
    }

    public Container(Layout layout) {
        this.layout = layout;
    }

    public void addChild(Component c) {
        insertChild(children.size(), c);
    }

    void insertChild(int index, Component c) {
        Container old = c.getParent();
        // A component has one parent, so it leaves any old one first, which also drops it from
        // that parent's layout.
        if (old != null) {
            old.removeChild(c);
        }
        // Example: insertChild(0, c) puts c first, so it paints under its siblings.
        children.insertElementAt(c, index);
        c.setParent(this);
        invalidateLayout();
    }

    public void add(String constraint, Component c) {
        addComponent(constraint, c);
    }

    public void addComponent(Object constraint, Component c) {
        addChild(c);
        // The child joins the children before the layout records its constraint.
        getLayout().addLayoutComponent(constraint, c);
    }

    public void addCell(Component c) {
        addChild(c);
    }

    public void removeChild(Component c) {
        // Removing a component that is not a child does nothing.
        if (children.removeElement(c)) {
            c.setParent(null);
            getLayout().removeLayoutComponent(c);
            invalidateLayout();
        }
    }

    public void removeAll() {
        while (children.size() > 0) {
            // Removes from the end, so no element shifts while the loop runs.
            removeChild((Component) children.elementAt(children.size() - 1));
        }
    }

    /**
     * Puts neu where old was, under the given constraint or, when null, under old's.
     */
    public void replaceChild(Component old, Component neu, Object constraint) {
        int i = children.indexOf(old);
        if (constraint == null) {
            // The old constraint is read before removeChild, which drops old from the layout.
            constraint = getLayout().getConstraint(old);
        }
        if (i < 0) {
            // When old is not a child, neu is simply appended under the constraint.
            addComponent(constraint, neu);
            return;
        }
        removeChild(old);
        // neu takes old's index, keeping its place in paint order.
        insertChild(i, neu);
        if (constraint != null) {
            getLayout().addLayoutComponent(constraint, neu);
        }
    }

    public int getChildCount() {
        return children.size();
    }

    public Component getChildAt(int i) {
        return (Component) children.elementAt(i);
    }

    public int indexOf(Component c) {
        return children.indexOf(c);
    }

    // List-style access to the children, for containers that hold a list of items.
    public void addItem(Component c) {
        addChild(c);
    }

    public void insertItem(int index, Component c) {
        insertChild(index, c);
    }

    public void removeItem(Component c) {
        removeChild(c);
    }

    public Component get(int index) {
        return getChildAt(index);
    }

    public int size() {
        return children.size();
    }

    public Layout getLayout() {
        if (layout != null) {
            return layout;
        }
        if (defaultLayout == null) {
            // Kind 2 gives axis 1, stacking the children; every other kind gives axis 0.
            defaultLayout = new LayoutManager(getStyle().getKind() == 2 ? 1 : 0);
        }
        return defaultLayout;
    }

    public void setLayout(Layout layout) {
        this.layout = layout;
        // constraints given before go to the new layout
        invalidateLayout();
    }

    public void setStyle(Style style) {
        super.setStyle(style);
        // Dropping the default layout lets the next getLayout build one for the new style's kind.
        defaultLayout = null;
        invalidateLayout();
    }

    void invalidateLayout() {
        valid = false;
        setChanged(true);
    }

    /**
     * Lays the children out again now, and their children.
     */
    public void relayout() {
        doLayout();
        repaint();
    }

    public void revalidate() {
        doLayout();
        repaint();
    }

    void doLayout() {
        getLayout().layoutContainer(this);
        valid = true;
        // Clamping after the layout keeps the scroll inside the new content size.
        clampScroll();
        // Child containers lay out in turn; plain components have no children to place.
        for (int i = 0; i < children.size(); i++) {
            Component c = (Component) children.elementAt(i);
            if (c instanceof Container) {
                ((Container) c).doLayout();
            }
        }
    }

    void layoutIfNeeded() {
        if (!valid) {
            doLayout();
        }
    }

    /**
     * The size of the content: what the layout wants plus this container's insets.
     */
    public Dimension getContentSize() {
        Dimension d = getLayout().getPreferredSize(this);
        int w = d.getWidth();
        if (fullScreen) {
            // A full-screen container is at least as wide as the app's screen.
            w = Math.max(w, App.getInstance().getScreenWidth());
        }
        return new Dimension(w, d.getHeight());
    }

    protected Dimension computeSize() {
        return getContentSize();
    }

    public void setWidth(int width) {
        if (width != this.width) {
            // A new width forces a new layout and drops the cached sizes; a new height below only
            // forces the layout.
            valid = false;
            setChanged(true);
        }
        super.setWidth(width);
    }

    public void setHeight(int height) {
        if (height != this.height) {
            valid = false;
        }
        super.setHeight(height);
    }

    void place(int x, int y, int width, int height) {
        super.place(x, y, width, height);
        valid = false;
    }

    public boolean isScrollable() {
        return scrollable;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
        invalidateLayout();
    }

    /**
     * Whether a scrollable container scrolls sideways: only when its children flow in one row.
     */
    public boolean isScrollableX() {
        return scrollable && getLayout() instanceof LayoutManager && ((LayoutManager) getLayout()).getAxis() != 1;
    }

    public boolean isScrollableY() {
        // A scrollable container scrolls on exactly one axis: vertically whenever it does not
        // scroll sideways.
        return scrollable && !isScrollableX();
    }

    public boolean isCentered() {
        return centered;
    }

    public void setCentered(boolean centered) {
        this.centered = centered;
        invalidateLayout();
    }

    public boolean isSelectable() {
        return selectable;
    }

    /**
     * Whether the container itself is selectable (a one-row popup is not); the focused child is drawn
     * highlighted either way.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        invalidateLayout();
    }

    public int getSpacing() {
        return spacing;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
        invalidateLayout();
    }

    /**
     * An opaque background color for this container.
     */
    public void setBackground(int color) {
        getStyle().setBgColor(color);
    }

    public void scrollBy(int dx, int dy) {
        if (isScrollableX()) {
            scrollX += dx;
        }
        if (isScrollableY()) {
            scrollY += dy;
        }
        clampScroll();
        repaint();
    }

    private void clampScroll() {
        Dimension d = getPreferredSize();
        // Example: content 300 high in a view 100 high allows scrollY from 0 to 200; content that
        // fits allows only 0.
        int maxX = Math.max(0, d.getWidth() - getWidth());
        int maxY = Math.max(0, d.getHeight() - getHeight());
        if (!isScrollableX()) {
            maxX = 0;
        }
        if (!isScrollableY()) {
            maxY = 0;
        }
        scrollX = Math.max(0, Math.min(scrollX, maxX));
        scrollY = Math.max(0, Math.min(scrollY, maxY));
    }

    /**
     * Sets the height of the content the view scrolls over, moving the scroll position by the
     * change so items in view stay in place when items are added or removed above them.
     */
    public void setScrolledContentHeight(int contentHeight) {
        // Example: content growing from 500 to 560 while scrolled to 100 moves scrollY to 160; a
        // shrink never takes it below 0.
        int delta = contentHeight - getContentHeight();
        scrollY = Math.max(0, scrollY + delta);
        invalidateLayout();
    }

    /**
     * Scrolls this container (and scrollable containers above it) so the child is in view.
     */
    public void scrollComponentToVisible(Component c) {
        // The child's position in content coordinates: its offset from this container plus the
        // current scroll.
        int cy = c.getAbsoluteY() - getAbsoluteY() + scrollY;
        int cx = c.getAbsoluteX() - getAbsoluteX() + scrollX;
        if (isScrollableY()) {
            // Scrolls to the child's top when it sits above the view, or aligns its bottom with
            // the view's bottom when it runs below.
            if (cy < scrollY) {
                scrollY = cy;
            } else if (cy + c.getHeight() > scrollY + getHeight()) {
                scrollY = cy + c.getHeight() - getHeight();
            }
        }
        if (isScrollableX()) {
            if (cx < scrollX) {
                scrollX = cx;
            } else if (cx + c.getWidth() > scrollX + getWidth()) {
                scrollX = cx + c.getWidth() - getWidth();
            }
        }
        clampScroll();
        Container p = getParent();
        if (p != null) {
            // Passing the child itself on lets every ancestor bring it into its own view.
            p.scrollComponentToVisible(c);
        }
    }

    /**
     * Paints the children that are in view, scrolled.
     */
    public void paint(Graphics2 g) {
        // Laying out here gives children their positions before they are tested and painted.
        layoutIfNeeded();
        // Children are placed in content coordinates, so the graphics shift by the scroll before
        // painting them and back after.
        g.translate(-scrollX, -scrollY);
        for (int i = 0; i < children.size(); i++) {
            Component c = (Component) children.elementAt(i);
            // Only children overlapping the visible window are painted; touching its edge counts
            // as overlapping.
            if (c.getX() + c.getWidth() >= scrollX && c.getX() <= scrollX + getWidth()
                    && c.getY() + c.getHeight() >= scrollY && c.getY() <= scrollY + getHeight()) {
                c.paintComponent(g, true);
            }
        }
        g.translate(scrollX, scrollY);
    }

    public void paintWithHandler(Graphics2 g) {
        paint(g);
        // Painted after the children, so the scroll bar sits on top of them.
        paintScrollbar(g);
    }

    /**
     * Paints over the children, in view coordinates: the scroll bar of a scrolled container.
     */
    protected void paintScrollbar(Graphics2 g) {
        int content = getContentHeight();
        if (isScrollableY() && content > getHeight() && content > 0) {
            // Passes the scroll position and the visible part as fractions of the content; e.g.
            // scrollY 100, height 200 and content 800 give 0.125 and 0.25.
            AppContext.getInstance().getPainter().drawScrollbar(g, this, (float) scrollY / content,
                    (float) getHeight() / content);
        }
    }

    /**
     * The deepest visible child at the point (relative to this container), or this container.
     */
    public Component getComponentAt(int px, int py) {
        // Converts the point to content coordinates before testing the children.
        int sx = px + scrollX;
        int sy = py + scrollY;
        // Walks backwards so the child painted last, on top, wins on overlap.
        for (int i = children.size() - 1; i >= 0; i--) {
            Component c = (Component) children.elementAt(i);
            if (c.isShown() && c.contains(sx - c.getX(), sy - c.getY())) {
                if (c instanceof Container) {
                    // Recurses with the point relative to the child container.
                    return ((Container) c).getComponentAt(sx - c.getX(), sy - c.getY());
                }
                return c;
            }
        }
        return this;
    }
}

/*
 * Holds a widget's geometry, look and state, and draws it through paintComponent, which saves the
 * clip, translates to x and y, clips to the width and height, then paints the backgrounds and
 * calls paintWithHandler. Sizes are lazy: until a setter marks the component sized, getWidth and
 * getHeight fall back to the cached preferred size, and setChanged clears that cache up the whole
 * parent chain. Absolute positions walk the parent chain, subtracting each parent's scroll
 * offsets. Focus moves through the hosting Screen, found by climbing the parents, and key events
 * bubble to the parents below that Screen.
 */
package unnamed;

/**
 * Base widget. x, y, width and height are relative to the parent. paint(g) draws the
 * component's own content with the origin at its top-left corner; paintComponent(g, background)
 * translates to the component, clips to it, paints the backgrounds, the content and (for a Container)
 * the children.
 */
public class Component {
    /**
     * Position relative to the parent; width and height only count once sized is true.
     */
    int x;
    int y;
    int width;
    int height;
    /** True once a layout or a caller gave the component a size. */
    boolean sized;
    /**
     * Offsets of the content view; children subtract them in getAbsoluteX and getAbsoluteY, and
     * Container keeps them in range.
     */
    int scrollX;
    int scrollY;

    private Container parent;
    private Style style;
    private Box box;
    private String name;
    private boolean focusable;
    private boolean focused;
    private boolean selected;
    private boolean visible = true;
    private boolean enabled = true;
    /**
     * A value of -1 means no fixed content size, so getPreferredSize uses computeSize for that
     * axis.
     */
    private int prefWidth = -1;
    private int prefHeight = -1;
    /**
     * Cached result of getPreferredSize; null means it must be computed again on the next read.
     */
    private Dimension cachedSize;
    /**
     * Created on the first addItemListener, so a component without listeners carries no list.
     */
    private ListenerList itemListeners;

    public Component() {
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    /**
     * Before any size was given, the preferred width.
     */
    public int getWidth() {
        // Example: a component never sized whose computeSize gives 40x20 reports width 40 until
        // setWidth, setBounds or place runs.
        return sized ? width : getPreferredSize().getWidth();
    }

    public int getHeight() {
        return sized ? height : getPreferredSize().getHeight();
    }

    public void setWidth(int width) {
        // a new width measures the component again (a wrapped text fills it)
        if (width != this.width) {
            setChanged(true);
        }
        this.width = width;
        // From here on getWidth returns the stored field instead of the preferred width.
        sized = true;
    }

    public void setHeight(int height) {
        this.height = height;
        sized = true;
    }

    public void setSize(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        setWidth(width);
        setHeight(height);
    }

    /**
     * Sets position and size directly, past any overriding setter (a scaling screen takes
     * already scaled values here).
     */
    void place(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        sized = true;
        // The cached sizes up the parent chain are still dropped, so the next measure sees the new
        // bounds.
        setChanged(true);
    }

    /**
     * The height the component takes in a list: its laid out height.
     */
    public int getItemHeight() {
        // Before any size was given this is the preferred height, through getHeight.
        return getHeight();
    }

    public int getAbsoluteX() {
        if (parent == null) {
            return x;
        }
        // Example: a child at x 10 inside a parent at absolute x 50 scrolled by 30 lands at 50 +
        // 10 - 30 = 30.
        return parent.getAbsoluteX() + x - parent.getScrollX();
    }

    public int getAbsoluteY() {
        if (parent == null) {
            return y;
        }
        return parent.getAbsoluteY() + y - parent.getScrollY();
    }

    /**
     * The left and top edge in paint coordinates: paint draws with the origin at the component.
     */
    public int getLeft() {
        return 0;
    }

    public int getTop() {
        return 0;
    }

    public int getScrollX() {
        return scrollX;
    }

    public int getScrollY() {
        return scrollY;
    }

    public Container getParent() {
        return parent;
    }

    void setParent(Container parent) {
        this.parent = parent;
    }

    /**
     * The screen this component is on, or null while it is not in one.
     */
    public Screen getHost() {
        // The walk starts at this component itself, so a Screen returns itself.
        Component c = this;
        while (c != null) {
            if (c instanceof Screen) {
                return (Screen) c;
            }
            c = c.parent;
        }
        return null;
    }

    public Screen getComponentForm() {
        return getHost();
    }

    public boolean isAttached() {
        return getHost() != null;
    }

    public Style getStyle() {
        // Created on first read, so getStyle never returns null.
        if (style == null) {
            style = new Style();
        }
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
        setChanged(true);
    }

    /**
     * The box the component is drawn in; it holds the margin, and getInner() the padding.
     */
    public Box getBox() {
        // Created on first read; getPadding and getMargin build the same Box, so all three share
        // one object.
        if (box == null) {
            box = new Box();
        }
        return box;
    }

    public Box getInner() {
        return getPadding();
    }

    public Box getPadding() {
        if (box == null) {
            box = new Box();
        }
        // The padding is the inner box of the margin box, so margin and padding always come from
        // the one Box.
        return box.getInner();
    }

    /**
     * The margin is the Box itself, the same object getBox returns.
     */
    public Box getMargin() {
        if (box == null) {
            box = new Box();
        }
        return box;
    }

    public void setPadding(int padding) {
        getPadding().setInsets(padding, padding, padding, padding);
        // Marking the component changed makes its preferred size and every parent's be computed
        // again with the new padding.
        setChanged(true);
    }

    public void setPaddingTop(int padding) {
        getPadding().setInset(0, padding);
        setChanged(true);
    }

    public void setPaddingLeft(int padding) {
        getPadding().setInset(1, padding);
        setChanged(true);
    }

    /**
     * Margin, border and padding on the left; the content starts here.
     */
    public int getInsetLeft() {
        // Example: margin left 2, a border of thickness 1 and padding left 3 put the content at x
        // 6.
        return getMargin().getLeft() + borderWidth() + getPadding().getLeft();
    }

    public int getInsetTop() {
        return getMargin().getTop() + borderWidth() + getPadding().getTop();
    }

    public int getInsetsWidth() {
        return getMargin().getHorizontal() + getPadding().getHorizontal();
    }

    public int getInsetsHeight() {
        return getMargin().getVertical() + getPadding().getVertical();
    }

    private int borderWidth() {
        Border b = getMargin().getBorder();
        // With no border set, the border adds nothing to the insets.
        return b == null ? 0 : b.getThickness();
    }

    public String getTypeName() {
        // Without a name set, the type name falls back to a fixed label.
        return name != null ? name : "Component";
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Names the component's style class and takes the look the theme gives that name.
     */
    public void setStyleName(String name) {
        this.name = name;
        // The look is the theme's box for this name in its normal state; focusChanged later
        // switches it between the focused and normal states.
        getBox().copyLook(AppContext.getInstance().getBox(name, "normal"));
        setChanged(true);
    }

    public void setUIID(String name) {
        setStyleName(name);
    }

    public void setStyleClass(String name) {
        setStyleName(name);
    }

    public void setTag(String name) {
        setStyleName(name);
    }

    /**
     * Marks the cached preferred size stale, here and in every parent.
     */
    public void setChanged(boolean changed) {
        // Passing false does nothing; only true clears caches.
        if (changed) {
            Component c = this;
            while (c != null) {
                // Each ancestor's cached preferred size goes too, since a container's size is
                // computed from its children's.
                c.cachedSize = null;
                c = c.parent;
            }
        }
    }

    /**
     * The size the component wants: content width and height when set, else what computeSize gives.
     */
    public Dimension getPreferredSize() {
        if (cachedSize == null) {
            Dimension d = computeSize();
            // Each axis takes the fixed content size when it is 0 or more, else computeSize's
            // value; e.g. prefWidth 100 with computeSize 40x20 caches 100x20.
            cachedSize = new Dimension(prefWidth >= 0 ? prefWidth : d.getWidth(),
                    prefHeight >= 0 ? prefHeight : d.getHeight());
        }
        return cachedSize;
    }

    protected Dimension computeSize() {
        // A plain component is as large as its margin and padding, with no content of its own.
        return new Dimension(getInsetsWidth(), getInsetsHeight());
    }

    public void setContentWidth(int w) {
        prefWidth = w;
        setChanged(true);
        // An already sized component takes the new width at once; an unsized one picks it up
        // through getPreferredSize.
        if (sized) {
            setWidth(w);
        }
    }

    public void setContentHeight(int h) {
        prefHeight = h;
        setChanged(true);
        if (sized) {
            setHeight(h);
        }
    }

    int getContentWidth() {
        return getPreferredSize().getWidth();
    }

    int getContentHeight() {
        return getPreferredSize().getHeight();
    }

    public void setPreferredWidth(int w) {
        setContentWidth(w);
    }

    public int getPreferredWidth() {
        return getPreferredSize().getWidth();
    }

    /**
     * Draws the box's own background (a pressed tint, an image); subclasses draw content.
     */
    public void paint(Graphics2 g) {
        // Draws at the origin, since paintComponent has already translated to the component.
        getBox().paintBackground(g, 0, 0, getWidth(), getHeight());
    }

    /**
     * Paints the style background (renderer or opaque color) and the border, at the origin.
     */
    public void paintBackgrounds(Graphics2 g) {
        Style s = getStyle();
        int w = getWidth();
        int h = getHeight();
        // A background renderer wins over the opaque color; a style that is neither paints no
        // fill.
        if (s.getBgRenderer() != null) {
            s.getBgRenderer().paint(g, new Bounds(0, 0, w, h));
        } else if (s.isOpaque()) {
            g.setColor(s.getBgColor());
            g.fillRect(0, 0, w, h);
        }
        Box m = getMargin();
        if (m.getBorder() != null) {
            // The border sits inside the margin: the rectangle shrinks by the margin on each side.
            m.getBorder().paint(g, m.getLeft(), m.getTop(), w - m.getLeft() - m.getRight(),
                    h - m.getTop() - m.getBottom());
        }
    }

    /**
     * Translates to the component, clips to it, and paints background (when asked) and content.
     */
    public void paintComponent(Graphics2 g, boolean background) {
        if (!visible) {
            return;
        }
        // The clip is saved so it can be put back after clipRect narrows it to this component.
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.translate(x, y);
        g.clipRect(0, 0, getWidth(), getHeight());
        // A component wholly outside the current clip paints nothing, but the translate and clip
        // are still undone below.
        if (g.getClipWidth() > 0 && g.getClipHeight() > 0) {
            if (background) {
                paintBackgrounds(g);
            }
            paintWithHandler(g);
        }
        // Undoing the translate and clip leaves the graphics in the parent's coordinates for the
        // siblings painted after this one.
        g.translate(-x, -y);
        g.setClip(cx, cy, cw, ch);
    }

    /**
     * The content pass of paintComponent.
     */
    public void paintWithHandler(Graphics2 g) {
        paint(g);
    }

    public void repaint() {
        // Asks the app for a repaint as a whole, not of this component's area alone.
        App.getInstance().repaint();
    }

    /**
     * Drops cached sizes, lays the screen out again and repaints.
     */
    public void refresh() {
        setChanged(true);
        Screen host = getHost();
        // Without a host only the caches are dropped and a repaint asked; no layout runs.
        if (host != null) {
            host.revalidate();
        }
        repaint();
    }

    public boolean isRTL() {
        return AppContext.getInstance().isRTL();
    }

    public boolean hasFocus() {
        return focused;
    }

    /**
     * Sets the focused look; screens call it when focus moves.
     */
    public void setFocus(boolean focused) {
        this.focused = focused;
    }

    public boolean isHighlighted() {
        // Highlight follows focus; there is no separate flag.
        return focused;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    protected boolean isFocusable() {
        // A component takes focus only while marked focusable, enabled and visible.
        return focusable && enabled && visible;
    }

    /**
     * Focus in or out from the screen: sets the look and tells the item listeners.
     */
    void focusChanged(boolean gained) {
        // Gaining focus also selects the component; losing it clears both.
        setFocus(gained);
        setSelected(gained);
        if (name != null) {
            // a style class takes the theme's focused state while focused, its normal one after
            getBox().copyLook(AppContext.getInstance().getBox(name, gained ? "focused" : "normal"));
        }
        if (itemListeners != null) {
            // Listeners hear of both gaining and losing focus, with this component passed.
            itemListeners.fireItemChanged(this);
        }
        repaint();
    }

    public void addItemListener(ItemListener l) {
        if (itemListeners == null) {
            itemListeners = new ListenerList();
        }
        itemListeners.addListener(l);
    }

    public void setItemListener(ItemListener l) {
        addItemListener(l);
    }

    public boolean isShown() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        if (enabled) {
            enable();
        } else {
            disable();
        }
    }

    void enable() {
        enabled = true;
        repaint();
    }

    void disable() {
        enabled = false;
        repaint();
    }

    /**
     * True when the point, relative to this component, lies inside it.
     */
    public boolean contains(int px, int py) {
        // Example: a 40x20 component contains (39, 19) but not (40, 0).
        return px >= 0 && py >= 0 && px < getWidth() && py < getHeight();
    }

    public void onKeyDown(int keyCode) {
        Container p = getParent();
        // Keys pass up through parent containers and stop below the Screen, so a Screen never
        // receives a bubbled key.
        if (p != null && !(p instanceof Screen)) {
            p.onKeyDown(keyCode);
        }
    }

    public void onKeyUp(int keyCode) {
        Container p = getParent();
        if (p != null && !(p instanceof Screen)) {
            p.onKeyUp(keyCode);
        }
    }

    /**
     * A press focuses a focusable component.
     */
    public void onMouseDown(int x, int y) {
        Screen host = getHost();
        if (host != null && isFocusable()) {
            // The host Screen moves focus here; a detached or unfocusable component ignores the
            // press.
            host.setFocus(this);
        }
    }

    public void onMouseUp(int x, int y) {
        repaint();
    }

    public void onMouseDrag(int x, int y) {
        repaint();
    }
}

/*
 * Full-screen container that splits its area into a title bar, a content panel and a soft-key bar.
 * Content calls such as addChild, setLayout, setStyle and setScrollable go to the panel. doLayout
 * sizes each bar only when it has something to show and gives the rest to the panel. Commands live
 * in an ordered Vector with an optional back command, and updateSoftKeys relabels both soft keys
 * whenever these change. Input moves focus by geometry, scrolls the nearest scrollable ancestor
 * when nothing lies ahead, and dispatches commands to the listeners before the item itself.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * A full screen: a title bar, the content panel and a soft-key bar with the command labels. The
 * content methods (addChild, add, setLayout, ...) go to the panel. Keys and pointer events from
 * App move focus among the focusable components (the nearest in the key's direction) and run
 * commands: the left soft key runs the first command, the right soft key and the back key the back
 * command (or the second command). Command handlers get an ActionEvent carrying the MenuItem.
 */
public class Screen extends Container {
    private String title = "";
    private Cell topBar;
    private Container panel;
    private Container bottomBar;
    private Cell leftSoft;
    private Cell rightSoft;
    private Vector commands = new Vector();
    private MenuItem backCommand;
    private ListenerList commandListeners = new ListenerList();
    private ListenerList focusListeners;
    /**
     * Set by setFocus; while it is null, doLayout focuses the first focusable panel component.
     */
    private Component focused;
    /**
     * The component under the last pointer press, so release and drag reach it even after the
     * pointer moves off it. It is null after a press on the soft-key bar.
     */
    private Component pressed;
    private boolean closable = true;
    /**
     * Last pointer position in screen coordinates; pointerDragged scrolls by the difference from
     * it.
     */
    private int lastX;
    private int lastY;

    public Screen() {
        topBar = new Cell("");
        topBar.getStyle().setBgColor(0x1f4e79);
        topBar.getStyle().setColor(0xffffff);
        topBar.getPadding().setInsets(3, 4, 3, 4);
        topBar.setHAlign(4);
        panel = new Container();
        panel.setStyle(new Style(2));
        bottomBar = new Container(new Layout());
        bottomBar.getStyle().setBgColor(0x202020);
        leftSoft = new Cell("");
        rightSoft = new Cell("");
        leftSoft.getStyle().setColor(0xffffff);
        rightSoft.getStyle().setColor(0xffffff);
        leftSoft.getPadding().setInsets(3, 4, 3, 4);
        rightSoft.getPadding().setInsets(3, 4, 3, 4);
        bottomBar.add("West", leftSoft);
        bottomBar.add("East", rightSoft);
        // The three parts go through super.addChild, because this class's addChild sends children
        // to the panel.
        super.addChild(topBar);
        super.addChild(panel);
        super.addChild(bottomBar);
        getStyle().setBgColor(0xffffff);
    }

    // Content goes to the panel.
    public void addChild(Component c) {
        panel.addChild(c);
    }

    public void addComponent(Object constraint, Component c) {
        panel.addComponent(constraint, c);
    }

    public void removeChild(Component c) {
        // Only the bars are direct children, so anything else is removed from the panel.
        if (c.getParent() == this) {
            super.removeChild(c);
        } else {
            panel.removeChild(c);
        }
    }

    public void replaceChild(Component old, Component neu, Object constraint) {
        panel.replaceChild(old, neu, constraint);
    }

    public void setLayout(Layout layout) {
        // While panel is still null, before this constructor has assigned it, the layout goes to
        // the screen itself; setStyle and setScrollable check the same way.
        if (panel == null) {
            super.setLayout(layout);
        } else {
            panel.setLayout(layout);
        }
    }

    public void setStyle(Style style) {
        super.setStyle(style);
        if (panel != null) {
            panel.setStyle(style);
        }
    }

    public void setScrollable(boolean scrollable) {
        if (panel != null) {
            panel.setScrollable(scrollable);
        }
    }

    public Container getPanel() {
        return panel;
    }

    public Component getTopBar() {
        return topBar;
    }

    public Component getBottomBar() {
        return bottomBar;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        // A null title is stored as "", which also makes doLayout hide the title bar.
        this.title = title == null ? "" : title;
        topBar.setText(this.title);
        repaint();
    }

    /**
     * The text of the title bar.
     */
    public void setText(String text) {
        setTitle(text);
    }

    public void show() {
        App.getInstance().show(this);
    }

    /**
     * Sizes the screen to the display and lays it out, so it can be painted before it is shown.
     */
    public void prepare() {
        // Keeps the current position and only resizes to the display.
        place(getX(), getY(), App.getInstance().getScreenWidth(), App.getInstance().getScreenHeight());
        doLayout();
    }

    void doLayout() {
        // A screen never placed takes the whole display at the origin.
        if (!sized) {
            place(0, 0, App.getInstance().getScreenWidth(), App.getInstance().getScreenHeight());
        }
        int w = getWidth();
        int h = getHeight();
        // A bar takes its preferred height only when it has content: the title bar for a non-empty
        // title, the soft-key bar for any command or back command. Otherwise it gets 0 and is
        // hidden. E.g. h 320, th 20 and bh 24 put the panel at y 20 with height 276.
        int th = getTitle().length() > 0 ? topBar.getPreferredSize().getHeight() : 0;
        int bh = commands.size() > 0 || backCommand != null ? bottomBar.getPreferredSize().getHeight() : 0;
        topBar.setBounds(0, 0, w, th);
        topBar.setVisible(th > 0);
        bottomBar.setBounds(0, h - bh, w, bh);
        bottomBar.setVisible(bh > 0);
        // A screen shorter than its bars gets a panel of height 0: h 30 with bars of 20 and 24
        // gives 0, not -14.
        panel.setBounds(0, th, w, Math.max(0, h - th - bh));
        panel.doLayout();
        bottomBar.doLayout();
        // Only when nothing has focus, so a relayout keeps the user's current focus.
        if (focused == null) {
            Component first = findFocusable(panel);
            if (first != null) {
                setFocus(first);
            }
        }
    }

    public Dimension getContentSize() {
        Dimension p = panel.getPreferredSize();
        // Same bar rule as doLayout, added to the panel's preferred height; the width is the
        // panel's alone.
        int th = getTitle().length() > 0 ? topBar.getPreferredSize().getHeight() : 0;
        int bh = commands.size() > 0 || backCommand != null ? bottomBar.getPreferredSize().getHeight() : 0;
        return new Dimension(p.getWidth(), p.getHeight() + th + bh);
    }

    /**
     * Paints the whole screen: title bar, content and soft-key bar.
     */
    public void paintAll(Graphics2 g) {
        layoutIfNeeded();
        g.setColor(0xffffff);
        // The whole area is filled before the children paint, so gaps between them show the fill
        // and not earlier content.
        g.fillRect(getX(), getY(), getWidth(), getHeight());
        paintComponent(g, true);
    }

    public void revalidate() {
        doLayout();
        repaint();
    }

    public void invalidate(Component c) {
        c.setChanged(true);
        revalidate();
    }

    /**
     * A button's item that no listener consumed: run it as a command of this screen.
     */
    public void runButtonCommand(MenuItem item) {
        // Unlike runCommand, it skips the isEnabled check, and it repaints afterwards.
        dispatch(item, new ActionEvent(item));
        repaint();
    }

    // Commands
    public void addCommand(MenuItem item) {
        // contains compares with equals, so an equal item added twice keeps one entry.
        if (!commands.contains(item)) {
            commands.addElement(item);
        }
        updateSoftKeys();
    }

    /**
     * addMenuItem and addItem are plain aliases of addCommand.
     */
    public void addMenuItem(MenuItem item) {
        addCommand(item);
    }

    public void addItem(MenuItem item) {
        addCommand(item);
    }

    public Vector getCommands() {
        return commands;
    }

    public void setBackCommand(MenuItem item) {
        // When the back command is not among the commands, the right soft key runs the second
        // command if there is one, and goes back only otherwise.
        backCommand = item;
        updateSoftKeys();
    }

    public MenuItem getBackCommand() {
        return backCommand;
    }

    public void addCancelItem(MenuItem item) {
        setBackCommand(item);
    }

    public void setCancelItem(MenuItem item) {
        setBackCommand(item);
    }

    public boolean isClosable() {
        return closable;
    }

    /**
     * Whether back with no back command leaves this screen for the one shown before it.
     */
    public void setClosable(boolean closable) {
        this.closable = closable;
    }

    public MenuItem getLeftCommand() {
        // E.g. commands [Back, Send] with back command Back give Send.
        for (int i = 0; i < commands.size(); i++) {
            MenuItem m = (MenuItem) commands.elementAt(i);
            // an item equal to the back command (a second "Back") is back too
            if (!m.equals(backCommand)) {
                return m;
            }
        }
        return null;
    }

    /**
     * The back command when it is among the commands, else the second command.
     */
    public MenuItem getRightCommand() {
        if (backCommand != null && commands.contains(backCommand)) {
            return backCommand;
        }
        MenuItem left = getLeftCommand();
        // Skipping the left command keeps the two soft keys different: commands [Send, Edit] with
        // no back command give Send left and Edit right.
        for (int i = 0; i < commands.size(); i++) {
            MenuItem m = (MenuItem) commands.elementAt(i);
            if (m != left && m != backCommand) {
                return m;
            }
        }
        return null;
    }

    private void updateSoftKeys() {
        MenuItem l = getLeftCommand();
        MenuItem r = getRightCommand();
        leftSoft.setText(l == null ? "" : l.getText());
        rightSoft.setText(r == null ? "" : r.getText());
        // New labels change the soft-key bar's size, and the bar may appear or vanish, so the
        // layout is marked stale.
        invalidateLayout();
        repaint();
    }

    public int getSoftButtonCount() {
        int n = 0;
        if (getLeftCommand() != null) {
            n++;
        }
        if (getRightCommand() != null) {
            n++;
        }
        return n;
    }

    public Component getSoftButton(int i) {
        // With no left command, index 0 gives the right soft key, matching getSoftButtonCount,
        // which counts only the keys present.
        if (i == 0 && getLeftCommand() != null) {
            return leftSoft;
        }
        return rightSoft;
    }

    public void setEventHandler(ActionListener handler) {
        commandListeners.addListener(handler);
    }

    public void addCommandListener(ActionListener handler) {
        commandListeners.addListener(handler);
    }

    public void addListener(ActionListener handler) {
        commandListeners.addListener(handler);
    }

    /**
     * Hands the event to the command handlers in order until one consumes it, then to the item.
     */
    public void dispatch(MenuItem item, ActionEvent ev) {
        commandListeners.fireEvent(ev);
        if (!ev.isConsumed() && item != null) {
            item.onEvent(ev);
        }
    }

    public void runCommand(MenuItem item) {
        // A null or disabled item is ignored, so a soft key with no command does nothing.
        if (item != null && item.isEnabled()) {
            dispatch(item, new ActionEvent(item));
        }
    }

    /**
     * Back: the back command, or when there is none and the screen is closable, the screen shown
     * before this one.
     */
    public void goBack() {
        if (backCommand != null) {
            runCommand(backCommand);
        } else if (closable) {
            Vector screens = App.getInstance().getScreens();
            int i = screens.indexOf(this);
            // The previous screen in App's list is shown; the first screen (i == 0) stays put. A
            // screen missing from the list shows the last listed screen.
            if (i > 0) {
                ((Screen) screens.elementAt(i - 1)).show();
            } else if (i < 0 && screens.size() > 0 && screens.lastElement() != this) {
                ((Screen) screens.lastElement()).show();
            }
        }
    }

    // Focus
    public Component getFocused() {
        return focused;
    }

    public void addFocusListener(ItemListener l) {
        if (focusListeners == null) {
            focusListeners = new ListenerList();
        }
        focusListeners.addListener(l);
    }

    /**
     * Moves focus to the component; both it and the one that had focus tell their item listeners.
     */
    public void setFocus(Component c) {
        // Re-focusing the current component does nothing, so listeners are not told twice.
        if (c == focused) {
            return;
        }
        Component old = focused;
        focused = c;
        // The old component hears of losing focus before the new one gains it.
        if (old != null) {
            old.focusChanged(false);
            if (focusListeners != null) {
                focusListeners.fireItemChanged(old);
            }
        }
        if (c != null) {
            c.focusChanged(true);
            if (focusListeners != null) {
                focusListeners.fireItemChanged(c);
            }
            Container p = c.getParent();
            if (p != null) {
                // The parent scrolls the new component into view, so focus moved by keys stays
                // visible inside a scrolled panel.
                p.scrollComponentToVisible(c);
            }
        }
        repaint();
    }

    /**
     * Depth-first in child order, skipping hidden subtrees; a focusable container is returned
     * itself without looking inside it.
     */
    private Component findFocusable(Container c) {
        for (int i = 0; i < c.getChildCount(); i++) {
            Component k = c.getChildAt(i);
            if (!k.isShown()) {
                continue;
            }
            if (k.isFocusable()) {
                return k;
            }
            if (k instanceof Container) {
                Component f = findFocusable((Container) k);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * Unlike findFocusable, it also descends into focusable containers, so a container and its
     * children can both be candidates.
     */
    private void collectFocusable(Container c, Vector into) {
        for (int i = 0; i < c.getChildCount(); i++) {
            Component k = c.getChildAt(i);
            if (!k.isShown()) {
                continue;
            }
            if (k.isFocusable()) {
                into.addElement(k);
            }
            if (k instanceof Container) {
                collectFocusable((Container) k, into);
            }
        }
    }

    /**
     * The focusable component nearest to the focused one in the direction of the game action
     * (Canvas.UP, DOWN, LEFT or RIGHT), or null.
     */
    public Component findNext(int action) {
        Vector all = new Vector();
        collectFocusable(panel, all);
        // With nothing focused, any direction picks the first candidate in tree order.
        if (focused == null) {
            return all.isEmpty() ? null : (Component) all.elementAt(0);
        }
        int fx = focused.getAbsoluteX() + focused.getWidth() / 2;
        int fy = focused.getAbsoluteY() + focused.getHeight() / 2;
        Component best = null;
        int bestScore = Integer.MAX_VALUE;
        for (int i = 0; i < all.size(); i++) {
            Component c = (Component) all.elementAt(i);
            if (c == focused) {
                continue;
            }
            int dx = c.getAbsoluteX() + c.getWidth() / 2 - fx;
            int dy = c.getAbsoluteY() + c.getHeight() / 2 - fy;
            int along;
            int across;
            if (action == Canvas.UP) {
                along = -dy;
                across = Math.abs(dx);
            } else if (action == Canvas.DOWN) {
                along = dy;
                across = Math.abs(dx);
            } else if (action == Canvas.LEFT) {
                along = -dx;
                across = Math.abs(dy);
            } else {
                along = dx;
                across = Math.abs(dy);
            }
            // Only candidates strictly ahead in the key's direction count; a centre level with the
            // focused one is skipped.
            if (along <= 0) {
                continue;
            }
            // Sideways distance weighs double. For DOWN, a candidate 40 below and 0 across scores
            // 40, and one 10 below and 20 across scores 50, so the one straight below wins. On a
            // tie the earlier candidate stays.
            int score = along + 2 * across;
            if (score < bestScore) {
                bestScore = score;
                best = c;
            }
        }
        return best;
    }

    private Container scrollableAncestor(Component c) {
        // Starts at the component itself when it is a container and stops before the screen; null
        // when no ancestor scrolls.
        Container p = c instanceof Container ? (Container) c : c.getParent();
        while (p != null && p != this) {
            if (p.isScrollable()) {
                return p;
            }
            p = p.getParent();
        }
        return null;
    }

    // Input from App
    public void keyPressed(int keyCode) {
        int action = App.getInstance().getKeyAction(keyCode);
        // -6 is also what a press on the left half of the soft-key bar sends, and it runs the left
        // command.
        if (keyCode == -6) {
            runCommand(getLeftCommand());
            return;
        }
        if (keyCode == -7) {
            MenuItem r = getRightCommand();
            // The right key runs its own command unless that is the back command or there is none;
            // then goBack decides.
            if (r != null && r != backCommand) {
                runCommand(r);
            } else {
                goBack();
            }
            return;
        }
        // -11 and -8 always go back, whatever the soft keys show.
        if (keyCode == -11 || keyCode == -8) {
            goBack();
            return;
        }
        // Fire acts as the left soft key when nothing focusable holds focus.
        if (action == Canvas.FIRE && (focused == null || !focused.isFocusable())) {
            runCommand(getLeftCommand());
            return;
        }
        if (focused != null) {
            // The focused component sees every other key, arrows included, before focus moves.
            focused.onKeyDown(keyCode);
        }
        if (action == Canvas.UP || action == Canvas.DOWN || action == Canvas.LEFT || action == Canvas.RIGHT) {
            Component next = findNext(action);
            if (next != null) {
                setFocus(next);
            } else {
                Container s = scrollableAncestor(focused != null ? focused : panel);
                if (s != null) {
                    // The step is a quarter of the container's height, at least 10: a 200-pixel
                    // container scrolls 50, a 30-pixel one 10. UP and LEFT negate it, and the same
                    // step is passed for both axes.
                    int step = Math.max(10, s.getHeight() / 4);
                    if (action == Canvas.UP || action == Canvas.LEFT) {
                        step = -step;
                    }
                    s.scrollBy(step, step);
                }
            }
        }
    }

    public void keyReleased(int keyCode) {
        // Soft and back keys act on press only, so their release does not reach the focused
        // component.
        if (keyCode == -6 || keyCode == -7 || keyCode == -11 || keyCode == -8) {
            return;
        }
        if (focused != null) {
            focused.onKeyUp(keyCode);
        }
    }

    public void keyRepeated(int keyCode) {
        // A held key repeats the full press handling, including commands and focus moves.
        keyPressed(keyCode);
    }

    /**
     * Screen coordinates. A press on the soft-key bar runs that key's command.
     */
    public void pointerPressed(int px, int py) {
        lastX = px;
        lastY = py;
        int rx = px - getAbsoluteX();
        int ry = py - getAbsoluteY();
        // The bar test uses coordinates relative to the screen: the left half acts as the left
        // soft key, the right half as the right one.
        if (bottomBar.isShown() && ry >= bottomBar.getY() && ry < bottomBar.getY() + bottomBar.getHeight()) {
            // Clearing pressed makes the following release and drags ignore this press.
            pressed = null;
            if (rx < getWidth() / 2) {
                keyPressed(-6);
            } else {
                keyPressed(-7);
            }
            return;
        }
        Component c = getComponentAt(rx, ry);
        pressed = c;
        if (c != null && c != this) {
            if (c.isFocusable()) {
                setFocus(c);
            }
            // The component receives coordinates relative to its own origin.
            c.onMouseDown(px - c.getAbsoluteX(), py - c.getAbsoluteY());
        }
    }

    public void pointerReleased(int px, int py) {
        Component c = pressed;
        pressed = null;
        if (c != null && c != this) {
            c.onMouseUp(px - c.getAbsoluteX(), py - c.getAbsoluteY());
        }
    }

    public void pointerDragged(int px, int py) {
        Component c = pressed;
        if (c != null && c != this) {
            Container s = scrollableAncestor(c);
            if (s != null) {
                // Scrolls by the pointer's movement reversed: moving from y 100 to 85 passes 15 to
                // scrollBy.
                s.scrollBy(lastX - px, lastY - py);
            }
            c.onMouseDrag(px - c.getAbsoluteX(), py - c.getAbsoluteY());
        }
        // Updated on every drag, even with no pressed component, so each step scrolls only by its
        // own movement.
        lastX = px;
        lastY = py;
    }

    // Placement on the display
    public void setScaledX(int x) {
        setX(x);
    }

    public void setScaledY(int y) {
        setY(y);
    }

    public void setScaledSize(int size) {
        // Square area: width and height both become size.
        place(getX(), getY(), size, size);
        doLayout();
    }

    /**
     * Places the screen inside the display with the given distances from its top, bottom, left
     * and right edges; scrollX and scrollY make the content scroll that way, and now lays it out
     * and repaints at once.
     */
    public void setRegion(int top, int bottom, int left, int right, boolean scrollX, boolean scrollY,
                          boolean now) {
        int sw = App.getInstance().getScreenWidth();
        int sh = App.getInstance().getScreenHeight();
        // E.g. a 240x320 display with top 20, bottom 0, left 10 and right 10 gives a 220x300 area
        // at (10, 20). Margins larger than the display give 0 rather than a negative size.
        place(left, top, Math.max(0, sw - left - right), Math.max(0, sh - top - bottom));
        // Either flag turns on the panel's scrolling through its single setting.
        panel.setScrollable(scrollX || scrollY);
        // Without now, the layout is only marked stale and is redone when next needed, e.g. by
        // paintAll's layoutIfNeeded.
        invalidateLayout();
        if (now) {
            doLayout();
            repaint();
        }
    }
}

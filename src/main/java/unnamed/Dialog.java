/*
 * Shows a panel as a popup over whatever screen was current, sizes and places it from its content,
 * and lets a caller wait for the user's command. openAt records the owner screen and the region,
 * shows the dialog and, when modal, blocks in run on a shared lock until choose or close clears
 * the open flag. dispatch and goBack both lead to choose. close shows the owner again, and
 * paintAll repaints the owner under a dim veil on every frame.
 */
package unnamed;

/**
 * A dialog over the current screen: title area, content pane and soft buttons, drawn over the
 * screen it was opened from, veiled (by the backdrop renderer at half opacity when one is set).
 * open() blocks, when modal, until a command is chosen and returns it; choosing a command of the
 * dialog, or an item from a button inside it, closes it. Back chooses the cancel (default) item.
 */
public class Dialog extends Screen implements Runnable {
    /**
     * The screen that was current when the dialog opened; it is shown again on close and painted
     * beneath the dialog.
     */
    private Screen owner;
    private Renderer backdrop;
    private ListenerList itemListeners;
    private boolean modal = true;
    private boolean open;
    /**
     * The top, bottom, left and right distances last passed to openAt, kept so relayout can apply
     * them again.
     */
    private int[] region;
    /**
     * Set by choose and returned by openAt; null when nothing was chosen.
     */
    private MenuItem chosen;
    /**
     * Guards open and chosen between the thread waiting in run and the thread that calls choose or
     * close.
     */
    private final Object lock = new Object();

    public Dialog() {
        getStyle().setBgColor(0xf4f4f4);
        getMargin().setBorder(Border.create(1, 0x404040));
    }

    public Container getContentPane() {
        return getPanel();
    }

    public Container getContent() {
        return getPanel();
    }

    public Component getTitleArea() {
        return getTopBar();
    }

    public Style getTitleStyle() {
        return getTopBar().getStyle();
    }

    public void setModal(boolean modal) {
        this.modal = modal;
    }

    /**
     * The item returned when the dialog is left with back.
     */
    public void setDefault(MenuItem item) {
        setBackCommand(item);
    }

    /**
     * Shows the component as the dialog's content.
     */
    public void setContent(Component content) {
        getPanel().removeAll();
        // A fresh Layout is set before the add, so "Center" places the content whatever layout the
        // panel had before.
        getPanel().setLayout(new Layout());
        getPanel().add("Center", content);
    }

    /**
     * Listeners told when focus moves between components inside the dialog.
     */
    public void addItemListener(ItemListener l) {
        addFocusListener(l);
    }

    public void addEventListener(ActionListener l) {
        addCommandListener(l);
    }

    /**
     * Paints over the screen behind the dialog instead of the veil.
     */
    public void setBackdrop(Renderer backdrop) {
        this.backdrop = backdrop;
    }

    public Screen getOwnerScreen() {
        return owner;
    }

    /**
     * The screen under a dialog or popup (it is still current until its owner's show runs), else
     * the screen itself.
     */
    static Screen screenUnder(Screen screen) {
        if (screen instanceof Dialog && ((Dialog) screen).getOwnerScreen() != null) {
            return ((Dialog) screen).getOwnerScreen();
        }
        return screen;
    }

    /**
     * Opens the dialog at "North", "South", "Center" (or any other: centred) at its preferred size,
     * and when modal waits for the choice.
     */
    public MenuItem open(String position, boolean modal) {
        int sw = App.getInstance().getScreenWidth();
        int sh = App.getInstance().getScreenHeight();
        Dimension d = getContentSize();
        // Width is at least three quarters of the screen and at most the screen less 8: on a 240
        // wide screen, content 100 plus insets 10 gives max(110, 180) = 180, and min(232, 180) =
        // 180.
        int w = Math.min(sw - 8, Math.max(d.getWidth() + getInsetsWidth(), sw * 3 / 4));
        // measured again at that width, where a wrapped text takes more lines
        place(0, 0, w, sh);
        doLayout();
        d = getContentSize();
        // Height is the content's height at that width, capped at the screen less 8: content 200
        // plus insets 10 on a 320 high screen gives 210, so a centred dialog has top (320 - 210) /
        // 2 = 55.
        int h = Math.min(sh - 8, d.getHeight() + getInsetsHeight());
        int top;
        if ("North".equals(position)) {
            top = 0;
        } else if ("South".equals(position)) {
            top = sh - h;
        } else {
            top = (sh - h) / 2;
        }
        int left = (sw - w) / 2;
        // Bottom and right are whatever remains, so the region is exactly w by h: top 55 and h 210
        // on 320 leave a bottom of 55.
        return openAt(top, sh - top - h, left, sw - left - w, modal);
    }

    /**
     * Opens the dialog as a popup with the given distances from the display edges; scrollable lets
     * the content scroll. Returns the chosen item when modal.
     */
    public MenuItem show(int top, int bottom, int left, int right, boolean scrollable, boolean modal) {
        getPanel().setScrollable(scrollable);
        return openAt(top, bottom, left, right, modal);
    }

    /**
     * Opens the dialog with the given distances from the display edges.
     */
    MenuItem openAt(int top, int bottom, int left, int right, boolean modal) {
        this.modal = modal;
        App app = App.getInstance();
        // a popup taller than the display is cut to it
        top = Math.max(0, top);
        Screen current = app.getScreen();
        // Opening a dialog that is already current keeps its earlier owner instead of making the
        // dialog its own owner.
        if (current != this) {
            owner = current;
        }
        region = new int[] {top, bottom, left, right};
        setRegion(top, bottom, left, right, false, getPanel().isScrollable(), false);
        doLayout();
        // Reset under the lock before show, so a choice made as soon as the dialog appears is
        // neither lost nor mixed up with an earlier opening's.
        synchronized (lock) {
            chosen = null;
            open = true;
        }
        show();
        if (!modal) {
            return null;
        }
        // On the event thread the wait is handed to invokeAndBlock rather than blocking that
        // thread; any other caller's thread waits here itself.
        if (app.isEdt()) {
            app.invokeAndBlock(this);
        } else {
            run();
        }
        // choose on a modal dialog only wakes the wait; the owner screen is restored here.
        close();
        return chosen;
    }

    /**
     * Keeps the region the dialog was opened with when the runtime sizes it as a screen.
     */
    public void relayout() {
        if (region != null) {
            setRegion(region[0], region[1], region[2], region[3], getPanel().isScrollable(), false, false);
        }
        super.relayout();
    }

    /**
     * Waits until a choice is made (run off the EDT by invokeAndBlock).
     */
    public void run() {
        synchronized (lock) {
            while (open) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    // An interrupt ends the wait with open still true; openAt then closes the
                    // dialog and returns chosen, which is null when nothing was chosen.
                    return;
                }
            }
        }
    }

    /**
     * Ends the dialog with the item as its choice.
     */
    public void choose(MenuItem item) {
        synchronized (lock) {
            chosen = item;
            open = false;
            lock.notifyAll();
        }
        // A modal dialog is closed by openAt after its wait returns; a non-modal one has nobody
        // waiting, so it closes itself here.
        if (!modal) {
            close();
        }
    }

    /**
     * Ends a running open() with the item, or with the first command when item is null.
     */
    public void closeWith(MenuItem item) {
        // Both a null item and an empty command list fall through to choose(null).
        if (item == null && getCommands().size() > 0) {
            item = (MenuItem) getCommands().elementAt(0);
        }
        choose(item);
    }

    /**
     * Returns to the screen the dialog was opened from.
     */
    public void close() {
        synchronized (lock) {
            if (open) {
                open = false;
                lock.notifyAll();
            }
        }
        App app = App.getInstance();
        // The owner is shown only while the dialog is still current, so a close that comes after
        // another screen was shown leaves that screen in place.
        if (owner != null && app.getScreen() == this) {
            owner.show();
        }
    }

    /**
     * Handlers see the event first; unless one consumed it, the item ends the dialog.
     */
    public void dispatch(MenuItem item, ActionEvent ev) {
        super.dispatch(item, ev);
        // open is already false after a choice, so an item dispatched after that does not choose a
        // second time.
        if (open && !ev.isConsumed()) {
            choose(item);
        }
    }

    public void goBack() {
        MenuItem back = getBackCommand();
        // A back command is run like any other command; with none set, a closable dialog ends with
        // null as its choice.
        if (back != null) {
            runCommand(back);
        } else if (isClosable()) {
            choose(null);
        }
    }

    public void paintAll(Graphics2 g) {
        layoutIfNeeded();
        int sw = App.getInstance().getScreenWidth();
        int sh = App.getInstance().getScreenHeight();
        // A dialog with no owner paints only itself, with nothing veiled behind it.
        if (owner != null) {
            owner.paintAll(g);
            g.setColor(0x000000);
            // 0x80 is half opacity. It applies to the backdrop's painting as well as to the black
            // fill, and is reset to opaque before the dialog is painted.
            g.setAlpha(0x80);
            if (backdrop != null) {
                backdrop.paint(g, new Bounds(0, 0, sw, sh));
            } else {
                g.fillRect(0, 0, sw, sh);
            }
            g.setAlpha(255);
        }
        paintComponent(g, true);
    }
}

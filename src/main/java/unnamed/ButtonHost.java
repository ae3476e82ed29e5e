package unnamed;

/**
 * A key of the on-screen keyboard. Its characters are typed by tapping it, several taps in a
 * row stepping through them (multi-tap). A press and a release go through two TimedItems:
 * id 2 shows the pressed state, id 1 records the tap time, clears the flags and shows the
 * normal state, which fires the button's action (its EventForwarder calls VirtualKeyboard.handleAction).
 * Kind 0 types its characters; the others are the keyboard's function keys.
 */
class ButtonHost extends ActionButton {
    static final int CHARS = 0;
    static final int SHIFT = 1;
    static final int DELETE = 2;
    static final int PAGE = 3;
    static final int DONE = 4;

    private final int kind;
    private String keys;
    private long tapTime;
    private boolean active;
    private boolean pending;
    private final TimedItem releaseItem;
    private final TimedItem pressItem;

    ButtonHost(int kind, String keys) {
        super(keys);
        this.kind = kind;
        this.keys = keys;
        setStyleName("VKBButton");
        getStyle().setBgColor(0xeeeeee);
        setHAlign(4);
        setBorderVisible(true);
        releaseItem = new TimedItem(this, keys, 1);
        pressItem = new TimedItem(this, keys, 2);
    }

    static int getKind(ButtonHost host) {
        return host.kind;
    }

    static String getKeys(ButtonHost host) {
        return host.keys;
    }

    /**
     * Changes the characters (a page or case change) and the shown label.
     */
    static void setKeys(ButtonHost host, String keys, String label) {
        host.keys = keys;
        host.setText(label);
    }

    static void setTapTime(ButtonHost host, long time) {
        host.tapTime = time;
    }

    static long getTapTime(ButtonHost host) {
        return host.tapTime;
    }

    static void setActive(ButtonHost host, boolean active) {
        host.active = active;
    }

    static void setPending(ButtonHost host, boolean pending) {
        host.pending = pending;
    }

    static boolean isPending(ButtonHost host) {
        return host.pending;
    }

    private void press() {
        active = true;
        pressItem.onEvent(new ActionEvent(pressItem));
        Screen host = getHost();
        if (host instanceof VirtualKeyboard) {
            VirtualKeyboard.showTooltip((VirtualKeyboard) host, this);
        }
    }

    private void release() {
        // A release without a press (focus moved in between) does nothing.
        if (active) {
            releaseItem.onEvent(new ActionEvent(releaseItem));
        }
    }

    public void onKeyDown(int keyCode) {
        if (App.getInstance().getKeyAction(keyCode) == 8) {
            press();
        }
    }

    public void onKeyUp(int keyCode) {
        if (App.getInstance().getKeyAction(keyCode) == 8) {
            release();
        }
    }

    public void onMouseDown(int x, int y) {
        press();
    }

    public void onMouseUp(int x, int y) {
        release();
    }
}

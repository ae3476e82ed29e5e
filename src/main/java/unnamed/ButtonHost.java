/*
 * Routes FIRE key presses and touches to press and release, which fire the two TimedItems directly
 * with fresh ActionEvents. The active flag links the two: press sets it, and release acts only
 * while it holds. The other state (characters, tap time, pending) is read and written through
 * static accessors that take the host.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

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
    private String characters;
    private long tapTime;
    /**
     * Set by press; release does nothing unless it is true.
     */
    private boolean active;
    private boolean pending;
    private final TimedItem releaseItem;
    private final TimedItem pressItem;

    ButtonHost(int kind, String characters) {
        super(characters);
        this.kind = kind;
        this.characters = characters;
        setStyleName("VKBButton");
        getStyle().setBgColor(0xeeeeee);
        setHAlign(4);
        setBorderVisible(true);
        releaseItem = new TimedItem(this, characters, 1);
        pressItem = new TimedItem(this, characters, 2);
    }

    static int getKind(ButtonHost host) {
        return host.kind;
    }

    static String getCharacters(ButtonHost host) {
        return host.characters;
    }

    /**
     * Changes the characters (a page or case change) and the shown label.
     */
    static void setCharacters(ButtonHost host, String characters, String label) {
        host.characters = characters;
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
        // The pressed state is shown at once through the item's own onEvent.
        pressItem.onEvent(new ActionEvent(pressItem));
        Screen host = getHost();
        if (host instanceof VirtualKeyboard) {
            // The tooltip appears only when the button's host is a VirtualKeyboard.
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
        if (App.getInstance().getKeyAction(keyCode) == Canvas.FIRE) {
            press();
        }
    }

    public void onKeyUp(int keyCode) {
        if (App.getInstance().getKeyAction(keyCode) == Canvas.FIRE) {
            release();
        }
    }

    public void onMouseDown(int x, int y) {
        // The tap position is not used; any touch on the button presses it.
        press();
    }

    public void onMouseUp(int x, int y) {
        release();
    }
}

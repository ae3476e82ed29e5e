/*
 * Gives a list a border-laid container whose visible size can be asked for before layout, falling
 * back to the whole application area, and sends focus changes through the screen that hosts it.
 * The view is repainted after every setFocus, whichever path was taken.
 */
package unnamed;

/**
 * A view over a list: its content (the child added to it, e.g. the timeline's scrollable
 * ViewScreen) fills it. The visible area is known before the first layout, so a caller can
 * build about one screen of items first; setFocus moves the screen's focus to an item, which
 * scrolls it into sight. ChoiceList draws model items in it instead of a child.
 */
public class ListView extends Container {

    public ListView() {
        setLayout(new Layout());
    }

    /**
     * The size of the visible part. Until the view is laid out it is taken to fill the
     * screen.
     */
    public Dimension getVisibleArea() {
        // sized alone is not enough: a width or height of 0 still falls back to the screen size.
        if (sized && getWidth() > 0 && getHeight() > 0) {
            return new Dimension(getWidth(), getHeight());
        }
        return new Dimension(App.getInstance().getWidth(), App.getInstance().getHeight());
    }

    /**
     * Gives c the focus on the screen this view is on (the screen scrolls it into sight).
     */
    public void setFocus(Component c) {
        Screen host = getHost();
        if (host != null) {
            host.setFocus(c);
        } else {
            // Without a host screen, the component is only flagged as focused.
            c.setFocus(true);
        }
        repaint();
    }
}

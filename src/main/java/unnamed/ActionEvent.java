/*
 * Wraps an action's source with a consumed flag. getItem and getCommand give the same MenuItem
 * view of that source.
 */
package unnamed;

/**
 * A command or action event. The source is a MenuItem (a command) or a Component. Handlers stop
 * seeing it once one consumes it.
 */
public class ActionEvent {
    private Object source;
    private boolean consumed;

    public ActionEvent(Object source) {
        this.source = source;
    }

    /**
     * The command this event carries, or null when the source is not a MenuItem.
     */
    public MenuItem getItem() {
        return source instanceof MenuItem ? (MenuItem) source : null;
    }

    /**
     * Same as getItem: null whenever the source is a Component.
     */
    public MenuItem getCommand() {
        return getItem();
    }

    public void consume() {
        consumed = true;
    }

    public boolean isConsumed() {
        return consumed;
    }
}

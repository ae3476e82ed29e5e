/*
 * Holds one decoded server frame as plain public fields, read directly by whoever handles it.
 */
package unnamed;

/**
 * One frame from the server as PacketReader decoded it: the id of the request it answers (0 for
 * pushed events), its type and its value.
 */
public class Event {

    /** A reply whose request succeeded; data is the result. */
    public static final int REPLY = 1;
    /** A reply whose request failed; data is the error text. */
    public static final int FAILED = 2;
    /** Pushed: a list gained messages; data is a Params {kind, name, count}. */
    public static final int NEW_MESSAGES = 26;
    /** Made by PacketReader when the connection ends; data is the reason. */
    public static final int DISCONNECTED = -1;

    public int requestId;
    public int type;
    /**
     * Its type depends on type, as the constants say, so readers cast it after checking type.
     */
    public Object data;

    public Event(int requestId, int type, Object data) {
        this.requestId = requestId;
        this.type = type;
        this.data = data;
    }

    public String toString() {
        return "Event[" + requestId + "," + type + "," + data + "]";
    }
}

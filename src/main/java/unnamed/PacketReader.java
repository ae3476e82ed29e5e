/*
 * Runs on its own thread and reads length-prefixed frames from the server stream until the stream
 * fails or ends. Each frame is decoded into an Event and queued on the RemoteConnection with
 * addReply. decode reads the frame header, then readValue reads the one tagged value, recursing
 * for maps and lists and using readMessage and readCount for messages and counts. A value that
 * fails to parse becomes an Event.FAILED for the same request id, so that id still gets an answer.
 * Only a broken frame or the end of the stream stops the loop, and then one DISCONNECTED event is
 * queued.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

/**
 * Reads the server's frames (int length, then byte type, int request id, one tagged value) and
 * hands each as an Event to the connection. When the stream ends it hands one Event of type
 * Event.DISCONNECTED and stops.
 */
public class PacketReader implements Runnable {

    /**
     * Value tags as they arrive in the first byte of each value, and readValue switches on them;
     * any tag not listed here makes readValue throw.
     */
    static final int NULL = 0;
    static final int INT = 10;
    static final int STRING = 11;
    static final int BYTES = 12;
    static final int MAP = 13;
    static final int LIST = 14;
    static final int STRINGS = 15;
    static final int MESSAGE = 16;
    static final int LONG = 18;
    static final int BOOLEAN = 22;

    /** Larger frames are taken for a broken stream. */
    private static final int MAX_FRAME = 16 * 1024 * 1024;

    private final RemoteConnection connection;
    private final DataInputStream input;

    public PacketReader(RemoteConnection connection, DataInputStream input) {
        this.connection = connection;
        this.input = input;
    }

    public void run() {
        try {
            while (true) {
                // The length counts the bytes after itself. Its minimum of 5 is the type byte plus
                // the 4-byte request id, so decode can always read its header. A negative length,
                // or one above MAX_FRAME, ends the loop before any array is allocated.
                int length = input.readInt();
                if (length < 5 || length > MAX_FRAME) {
                    throw new IOException("bad frame length " + length);
                }
                byte[] frame = new byte[length];
                // readFully blocks until the whole frame has arrived; an end of stream here throws
                // EOFException, which ends the loop like any other IOException.
                input.readFully(frame);
                connection.addReply(decode(frame));
            }
        } catch (IOException e) {
        } catch (RuntimeException e) {
        }
        // Reached after any IOException or RuntimeException, including EOF at readInt, so the
        // stream is closed and exactly one DISCONNECTED event, with request id 0, is queued per
        // run.
        try {
            input.close();
        } catch (IOException e) {
        }
        connection.addReply(new Event(0, Event.DISCONNECTED, Resources.getString("connection_lost")));
    }

    /**
     * A frame whose value can't be read still answers its request, as a failure.
     */
    static Event decode(byte[] frame) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(frame));
        // Read outside the try, so a header failure propagates to the caller instead of becoming a
        // FAILED event; from run this can't happen because frames are at least 5 bytes.
        int type = in.readUnsignedByte();
        int requestId = in.readInt();
        // A count running past the end of the frame shows up as EOFException from the
        // ByteArrayInputStream and is answered as FAILED, like an unknown tag.
        try {
            return new Event(requestId, type, readValue(in));
        } catch (IOException e) {
            return new Event(requestId, Event.FAILED, "bad reply: " + e);
        } catch (RuntimeException e) {
            return new Event(requestId, Event.FAILED, "bad reply: " + e);
        }
    }

    static Object readValue(DataInputStream in) throws IOException {
        int tag = in.readUnsignedByte();
        switch (tag) {
            case NULL:
                return null;
            case INT:
                return new Integer(in.readInt());
            case STRING:
                return in.readUTF();
            case BYTES: {
                byte[] b = new byte[readCount(in)];
                in.readFully(b);
                return b;
            }
            case MAP: {
                int n = readCount(in);
                Params map = new Params();
                for (int i = 0; i < n; i++) {
                    // Keys have no tag; each is a bare UTF string followed by a tagged value,
                    // which may itself be a map or list.
                    String key = in.readUTF();
                    // a null value leaves the key out
                    map.setParam(key, readValue(in));
                }
                return map;
            }
            case LIST: {
                int n = readCount(in);
                Vector list = new Vector(n);
                for (int i = 0; i < n; i++) {
                    list.addElement(readValue(in));
                }
                return list;
            }
            case STRINGS: {
                String[] s = new String[readCount(in)];
                for (int i = 0; i < s.length; i++) {
                    s[i] = in.readUTF();
                }
                return s;
            }
            case MESSAGE:
                return readMessage(in);
            case LONG:
                return new Long(in.readLong());
            case BOOLEAN:
                // Any nonzero byte reads as true.
                return in.readByte() != 0 ? Boolean.TRUE : Boolean.FALSE;
            default:
                throw new IOException("unknown value tag " + tag);
        }
    }

    /**
     * Fields in wire order: id, type, text, senderName, avatarUrl, status, sender, date, media,
     * read, detail (the order of ChatMessage's constructor).
     */
    private static ChatMessage readMessage(DataInputStream in) throws IOException {
        long messageId = in.readLong();
        int type = in.readInt();
        String text = in.readUTF();
        String senderName = in.readUTF();
        String avatarUrl = in.readUTF();
        String status = in.readUTF();
        String sender = in.readUTF();
        // The long is milliseconds since the epoch, as Date(long) takes it.
        Date date = new Date(in.readLong());
        int media = in.readInt();
        // Any nonzero byte marks the message as read.
        boolean read = in.readByte() != 0;
        String detail = in.readUTF();
        return new ChatMessage(messageId, type, text, senderName, avatarUrl, status, sender, date, media, read, detail);
    }

    /**
     * Bounds counts to 0..MAX_FRAME before they size an array or Vector. A count larger than the
     * bytes actually left fails later in the read with EOFException, which decode turns into
     * FAILED.
     */
    private static int readCount(DataInputStream in) throws IOException {
        int n = in.readInt();
        if (n < 0 || n > MAX_FRAME) {
            throw new IOException("bad count " + n);
        }
        return n;
    }
}

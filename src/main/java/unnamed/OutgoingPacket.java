/*
 * Builds a request in memory: the constructor writes the type byte and a fresh id, the write
 * methods append big-endian values through a DataOutputStream, and toByteArray copies out
 * everything written so far. The attachment and its keep flag are only carried here for the sender
 * to act on. Ids come from one counter shared by all packets and threads.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One client packet: type byte and request id, then the body the writers add. toByteArray gives
 * the frame's bytes (RemoteConnection writes their length ahead). An attachment, if set, follows
 * the packet on the wire as 37-chunks ended by 38.
 */
public class OutgoingPacket {

    /**
     * Shared by every packet and changed only inside the synchronized newId.
     */
    private static int nextId = 1;

    private final Integer id;
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);
    private Object attachment;
    private boolean keepAttachment;

    public OutgoingPacket(byte type) {
        // The id follows the type byte, so every frame starts with 5 header bytes before the body.
        id = new Integer(newId());
        writeByte(type);
        writeInt(id.intValue());
    }

    private static synchronized int newId() {
        int i = nextId++;
        // At Integer.MAX_VALUE the increment overflows to a negative value, so the counter
        // restarts at 1 and ids stay positive.
        if (nextId <= 0) {
            nextId = 1;
        }
        return i;
    }

    public Integer getId() {
        return id;
    }

    public void writeByte(int b) {
        try {
            out.writeByte(b);
        } catch (IOException e) {
            // Writing to memory raises no real I/O errors, so any failure becomes an unchecked
            // exception and callers need no throws clause.
            throw new RuntimeException(e.toString());
        }
    }

    public void writeInt(int i) {
        try {
            out.writeInt(i);
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    public void writeLong(long l) {
        try {
            out.writeLong(l);
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    public void writeBytes(byte[] b) {
        try {
            // Raw bytes with no length prefix, unlike writeString; a null array throws
            // NullPointerException.
            out.write(b, 0, b.length);
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * Modified UTF-8 with a two-byte length (DataOutputStream.writeUTF); null is written as "".
     */
    public void writeString(String s) {
        try {
            // A string whose encoding exceeds 65535 bytes makes writeUTF throw, and that surfaces
            // here as a RuntimeException.
            out.writeUTF(s == null ? "" : s);
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    public byte[] toByteArray() {
        try {
            out.flush();
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
        // Each call returns a new copy, so later writes do not change an array already taken.
        return bytes.toByteArray();
    }

    /**
     * A byte[], an InputStream or a FileConnection; anything else is not sent.
     */
    public void setAttachment(Object attachment) {
        this.attachment = attachment;
    }

    public Object getAttachment() {
        return attachment;
    }

    public boolean hasAttachment() {
        return attachment != null;
    }

    public void setKeepAttachment(boolean keep) {
        keepAttachment = keep;
    }

    public boolean isKeepAttachment() {
        return keepAttachment;
    }
}

// Stand-in for the service's server (not the phone's code): reads the params that the client's
// OutgoingPacket writes and writes the tagged values that its PacketReader reads.
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Wire {

    private Wire() {
    }

    /** A message as the client's ChatMessage reads it (tag 16), already seen through one user's eyes. */
    static final class Message {
        long messageId;
        int type;
        String text = "";
        String senderName = "";
        String avatarUrl = "";
        String status = "";
        String sender = "";
        long date;
        int media;
        boolean read;
        String detail = "";
    }

    /** Reads a params body: int count, then count x (UTF key, byte code, value). */
    static Map<String, Object> readParams(DataInputStream in) throws IOException {
        int count = in.readInt();
        Map<String, Object> params = new LinkedHashMap<>();
        for (int i = 0; i < count; i++) {
            String key = in.readUTF();
            int code = in.readByte();
            Object value;
            switch (code) {
                case 10: value = in.readInt(); break;
                case 11: value = in.readUTF(); break;
                case 12: {
                    byte[] b = new byte[in.readInt()];
                    in.readFully(b);
                    value = b;
                    break;
                }
                case 18: value = in.readLong(); break;
                case 22: value = in.readByte() != 0; break;
                default: throw new IOException("unknown param code " + code + " for key " + key);
            }
            params.put(key, value);
        }
        return params;
    }

    /** Builds a server frame's bytes after the length: byte type, int requestId, tagged value. */
    static byte[] frame(int type, int requestId, Object value) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(type);
        out.writeInt(requestId);
        writeValue(out, value);
        out.flush();
        return bytes.toByteArray();
    }

    static void writeValue(DataOutputStream out, Object v) throws IOException {
        if (v == null) {
            out.writeByte(0);
        } else if (v instanceof Integer) {
            out.writeByte(10);
            out.writeInt((Integer) v);
        } else if (v instanceof String) {
            out.writeByte(11);
            out.writeUTF((String) v);
        } else if (v instanceof byte[]) {
            byte[] b = (byte[]) v;
            out.writeByte(12);
            out.writeInt(b.length);
            out.write(b);
        } else if (v instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) v;
            int count = 0;
            for (Object value : m.values()) {
                if (value != null) {
                    count++;
                }
            }
            out.writeByte(13);
            out.writeInt(count);
            for (Map.Entry<?, ?> e : m.entrySet()) {
                if (e.getValue() != null) {
                    out.writeUTF(String.valueOf(e.getKey()));
                    writeValue(out, e.getValue());
                }
            }
        } else if (v instanceof List) {
            List<?> l = (List<?>) v;
            out.writeByte(14);
            out.writeInt(l.size());
            for (Object o : l) {
                writeValue(out, o);
            }
        } else if (v instanceof String[]) {
            String[] a = (String[]) v;
            out.writeByte(15);
            out.writeInt(a.length);
            for (String s : a) {
                out.writeUTF(s);
            }
        } else if (v instanceof Message) {
            Message m = (Message) v;
            out.writeByte(16);
            out.writeLong(m.messageId);
            out.writeInt(m.type);
            out.writeUTF(nn(m.text));
            out.writeUTF(nn(m.senderName));
            out.writeUTF(nn(m.avatarUrl));
            out.writeUTF(nn(m.status));
            out.writeUTF(nn(m.sender));
            out.writeLong(m.date);
            out.writeInt(m.media);
            out.writeByte(m.read ? 1 : 0);
            out.writeUTF(nn(m.detail));
        } else if (v instanceof Long) {
            out.writeByte(18);
            out.writeLong((Long) v);
        } else if (v instanceof Boolean) {
            out.writeByte(22);
            out.writeByte((Boolean) v ? 1 : 0);
        } else {
            throw new IOException("no wire form for " + v.getClass().getName());
        }
    }

    private static String nn(String s) {
        return s == null ? "" : s;
    }
}

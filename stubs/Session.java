// Stand-in for the service's server (not the phone's code): one client connection, served by its
// own thread. Reads packet frames (and the 37/38 attachment frames after 13 and 65), does each
// request's work on the Store and writes the reply frame (1 OK, 2 FAILED) or nothing, as
// the client's PacketReader expects; pushes event 26 frames when lists gain messages.
package stubs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Session implements Runnable {

    private static final Object NO_REPLY = new Object();

    private final StandInServer server;
    private final Store store;
    private final Socket socket;
    private DataInputStream in;
    private volatile DataOutputStream out;
    private volatile Store.User user;
    private final Map<String, Object> params = new LinkedHashMap<>();
    private final Set<String> changed = new LinkedHashSet<>();
    private boolean pinged;

    Session(StandInServer server, Socket socket) {
        this.server = server;
        this.store = server.store();
        this.socket = socket;
    }

    Store.User user() {
        return user;
    }

    public void run() {
        try {
            in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            while (true) {
                byte[] frame = readFrame();
                if (frame.length < 5) {
                    if (frame.length >= 1 && (frame[0] == 37 || frame[0] == 38)) {
                        log("attachment frame with no packet before it, skipped");
                        continue;
                    }
                    throw new IOException("short frame of " + frame.length + " bytes");
                }
                DataInputStream body = new DataInputStream(new ByteArrayInputStream(frame));
                int type = body.readByte();
                if (type == 37 || type == 38) {
                    log("attachment frame with no packet before it, skipped");
                    continue;
                }
                int id = body.readInt();
                if (type == 21) {
                    break; // disconnect: no reply, close the socket
                }
                handle(type, id, body);
            }
        } catch (EOFException e) {
            // the client went away
        } catch (IOException e) {
            if (!socket.isClosed()) {
                log("connection ended: " + e);
            }
        } finally {
            close();
            server.ended(this);
        }
    }

    private byte[] readFrame() throws IOException {
        int length = in.readInt();
        if (length < 0 || length > 64 * 1024 * 1024) {
            throw new IOException("bad frame length " + length);
        }
        byte[] frame = new byte[length];
        in.readFully(frame);
        return frame;
    }

    /**
     * The attachment frames that follow the packet just read, or null when none do. The client
     * writes them straight after their packet, so this waits at most waitMs for the next frame
     * and looks at its type without consuming it: 37/38 start an attachment, anything else is
     * the next packet.
     */
    private byte[] attachmentIfAny(long waitMs) throws IOException {
        long end = System.currentTimeMillis() + waitMs;
        while (in.available() < 5 && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                break;
            }
        }
        if (in.available() < 5) {
            return null;
        }
        in.mark(8);
        in.readInt();
        int type = in.readByte();
        in.reset();
        return type == 37 || type == 38 ? readAttachment() : null;
    }

    /** Reads 37 chunk frames up to the 38 end frame; returns the bytes they carried. */
    private byte[] readAttachment() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        while (true) {
            byte[] f = readFrame();
            if (f.length >= 1 && f[0] == 38) {
                return bytes.toByteArray();
            }
            if (f.length < 1 || f[0] != 37) {
                throw new IOException("expected an attachment frame (37/38), got type " + (f.length > 0 ? f[0] : -1));
            }
            bytes.write(f, 1, f.length - 1);
        }
    }

    private void handle(int type, int id, DataInputStream body) throws IOException {
        Object reply;
        try {
            reply = work(type, body);
        } catch (Store.Fail e) {
            reply = e;
        } catch (IOException e) {
            if (socket.isClosed()) {
                throw e;
            }
            reply = new Store.Fail(e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Store.Fail("server error: " + e);
        }
        if (reply == NO_REPLY) {
            return;
        }
        if (type == 31 || type == 17 || type == 67 || type == 36) {
            // no reply is expected for these: a failure is only logged
            log("packet " + type + " failed: " + ((Store.Fail) reply).getMessage());
        } else if (reply instanceof Store.Fail) {
            send(2, id, ((Store.Fail) reply).getMessage());
        } else {
            send(1, id, reply);
        }
    }

    /** Does one request's work; returns the reply value, or NO_REPLY. */
    private Object work(int type, DataInputStream body) throws IOException {
        switch (type) {
            case 14: { // authenticate: token = "user:password"
                Map<String, Object> p = Wire.readParams(body);
                Store.User u = store.signIn(str(p, "token"));
                user = u;
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("username", u.login);
                r.put("session", store.newSession(u));
                r.put("name", u.name);
                return r;
            }
            case 68: { // params: kept as this connection's settings; answers them all
                Map<String, Object> p = Wire.readParams(body);
                synchronized (params) {
                    params.putAll(p);
                    return new LinkedHashMap<>(params);
                }
            }
            case 31: { // post params: kept, no reply
                Map<String, Object> p = Wire.readParams(body);
                synchronized (params) {
                    params.putAll(p);
                }
                return NO_REPLY;
            }
            case 13: { // message, with its attachment frames when one is attached
                Map<String, Object> p = Wire.readParams(body);
                // frames follow when the request carries a file (audio); a photo refers to its upload
                boolean expected = p.containsKey("attachment") && !p.containsKey("preview_id");
                byte[] attachment = attachmentIfAny(expected ? 2000 : 0);
                Store.Posted posted = store.post(signedIn(), p, attachment);
                server.gained(posted.lists, 1);
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("message_id", posted.id);
                return r;
            }
            case 23: { // upload bytes: a photo; answers a preview and its id
                byte[] bytes = new byte[body.readInt()];
                body.readFully(bytes);
                return store.uploadBytes(signedIn(), bytes);
            }
            case 65: { // upload file: params, then the streamed file
                Map<String, Object> p = Wire.readParams(body);
                byte[] file = attachmentIfAny(2000);
                if (file == null) {
                    throw new Store.Fail("the file is missing");
                }
                return store.uploadFile(signedIn(), p, file);
            }
            case 59: { // remove the list
                Map<String, Object> p = Wire.readParams(body);
                signedIn();
                store.removeList(str(p, "kind"), str(p, "name"));
                return null;
            }
            case 27: { // fetch item: the list's count
                Map<String, Object> p = Wire.readParams(body);
                return store.fetchItem(user, str(p, "kind"), str(p, "name"));
            }
            case 60:
            case 61: { // star / unstar
                Map<String, Object> p = Wire.readParams(body);
                List<String> gained = new ArrayList<>();
                Map<String, Object> r = store.star(signedIn(), str(p, "kind"), str(p, "name"), Store.longOf(p.get("message_id")), type == 60, gained);
                server.gained(gained, 1);
                return r;
            }
            case 18: { // command: int 5, then a user name whose avatar is asked
                body.readInt();
                String name = body.readUTF();
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("username", name);
                r.put("image", store.avatar(name));
                return r;
            }
            case 66: { // ping: lists that gained messages since this connection's last ping
                String[] ids;
                synchronized (changed) {
                    ids = pinged ? changed.toArray(new String[0]) : store.listIds();
                    pinged = true;
                    changed.clear();
                }
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("id", ids);
                return r;
            }
            case 19: { // message type: a message's details
                Map<String, Object> p = Wire.readParams(body);
                return store.details(user, str(p, "kind"), str(p, "name"), Store.longOf(p.get("message_id")),
                        p.containsKey("type") ? Store.intOf(p.get("type")) : 1);
            }
            case 36: { // exception report: logged and kept
                String where = body.readUTF();
                String text = body.readUTF();
                log("client exception at " + where + ": " + text);
                store.reportException(user == null ? "?" : user.login, where, text);
                return NO_REPLY;
            }
            case 62: { // reference a list by a name
                Map<String, Object> p = Wire.readParams(body);
                return store.reference(signedIn(), str(p, "kind"), str(p, "name"), (String) p.get("reference"));
            }
            case 40: {
                Map<String, Object> p = Wire.readParams(body);
                return store.fetchUser(user, str(p, "username"));
            }
            case 41: {
                Map<String, Object> p = Wire.readParams(body);
                store.block(signedIn(), str(p, "username"));
                return null;
            }
            case 48: {
                Map<String, Object> p = Wire.readParams(body);
                store.reportUser(signedIn(), str(p, "username"));
                return null;
            }
            case 58:
            case 64: { // look up / resolve a reference
                Map<String, Object> p = Wire.readParams(body);
                return store.lookup(user, str(p, "reference"), type == 64);
            }
            case 63: {
                Map<String, Object> p = Wire.readParams(body);
                signedIn();
                store.deleteReference(str(p, "reference"));
                return null;
            }
            case 17: { // settings: kept with the user
                Map<String, Object> p = Wire.readParams(body);
                store.saveSettings(signedIn(), p);
                return NO_REPLY;
            }
            case 67: { // update: favourite, vote or comment on a photo
                Map<String, Object> p = Wire.readParams(body);
                store.update(signedIn(), p);
                return NO_REPLY;
            }
            case 50: {
                Map<String, Object> p = Wire.readParams(body);
                return store.fetchList(user, str(p, "kind"), str(p, "name"));
            }
            case 51:
            case 52: {
                Map<String, Object> p = Wire.readParams(body);
                return store.fetchAround(user, str(p, "kind"), str(p, "name"), Store.longOf(p.get("message_id")), type == 52);
            }
            default:
                throw new Store.Fail("unknown packet " + type);
        }
    }

    private Store.User signedIn() {
        Store.User u = user;
        if (u == null) {
            throw new Store.Fail("not signed in");
        }
        return u;
    }

    private static String str(Map<String, Object> p, String key) {
        Object v = p.get(key);
        if (!(v instanceof String)) {
            throw new Store.Fail("missing " + key);
        }
        return (String) v;
    }

    void noteChanged(List<String> ids) {
        synchronized (changed) {
            changed.addAll(ids);
        }
    }

    /** Event 26 to this client. */
    void push(Map<String, Object> data) {
        try {
            send(26, 0, data);
        } catch (IOException e) {
            close();
        }
    }

    private void send(int type, int id, Object value) throws IOException {
        byte[] frame = Wire.frame(type, id, value);
        DataOutputStream o = out;
        if (o == null) {
            return;
        }
        synchronized (o) {
            o.writeInt(frame.length);
            o.write(frame);
            o.flush();
        }
    }

    void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private void log(String s) {
        System.out.println("stand-in server [" + (user == null ? "-" : user.login) + "]: " + s);
    }
}

/*
 * Client side of a framed socket protocol: request methods encode a type byte and a key/type/value
 * parameter map into an OutgoingPacket, then either register a Result to await a reply
 * (sendPacket) or queue it with no reply (queuePacket). One writer thread per connect runs run(),
 * moving the shared static queues under lock: outgoing to inFlight and then to the socket, and
 * replies added through addReply into dispatched, where each is paired with its pending Result and
 * handed to a new ResponseHandler thread. A queued connect marker halts writing until that same
 * Result is queued again. connect must succeed before sendPacket accepts requests.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.io.SocketConnection;
import javax.microedition.io.file.FileConnection;

import me.pavo.Main;

public class RemoteConnection implements Runnable {

    /**
     * The queues are static, so they are shared by every instance and survive a reconnect; all
     * access goes through lock.
     */
    private static Vector responses = new Vector();
    private static Vector outgoing = new Vector();
    /**
     * Items taken from outgoing in one pass and not yet written; drainQueue writes them in order
     * from index 0.
     */
    private static Vector inFlight = new Vector();
    /**
     * Replies and connect markers waiting for dispatchReplies.
     */
    private static Vector dispatched = new Vector();
    /**
     * Results awaiting a reply, keyed by packet id; dispatchReplies removes an entry when an Event
     * with that requestId arrives.
     */
    private static Hashtable pendingRequests = new Hashtable();
    private static EventMulticaster listeners = new EventMulticaster();
    /**
     * Identity tag telling a connect request apart from an ordinary Result in the queue.
     */
    private static final Object connectMarker = new Object();
    /**
     * Set when drainQueue reaches the connect marker; while it is non-null no packet is written.
     */
    private Result connectRequest;
    private String host;
    static RemoteConnection instance;
    /**
     * Guards all queues and connectRequest; a notify on it wakes the writer before its 500 ms wait
     * ends.
     */
    public Object lock = new Object();
    DataInputStream input;
    DataOutputStream output;
    PacketReader reader;
    /** The thread that writes for the current socket; null while the connection is down. */
    volatile Thread writer;

    public RemoteConnection(String host) {
        this.host = host;
        // Each construction adds another ConnectionListener to the static multicaster and replaces
        // the static instance.
        listeners.addListener(new ConnectionListener(this));
        instance = this;
        connectRequest = null;
    }

    public static RemoteConnection getInstance() {
        return instance;
    }

    /**
     * A failure to open the socket or its streams escapes unchecked through sneakyThrow, and
     * writer then keeps its previous value.
     */
    public void connect() {
        try {
            SocketConnection connection = Main.instance.openSocket(host);
            input = ((InputConnection) connection).openDataInputStream();
            output = ((OutputConnection) connection).openDataOutputStream();
            // writer is assigned before its thread starts, so the loop check in run passes at
            // once.
            reader = new PacketReader(this, input);
            (writer = new Thread(this)).start();
            new Thread(reader).start();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Connects to another host (a changed setting); the queues go on as after a reconnect.
     */
    public void connect(String host) {
        this.host = host;
        connect();
    }

    /**
     * Registers a new listener for connection events.
     */
    public void addListener(Listener listener) {
        listeners.addListener(listener);
    }

    /* The following methods are used to enqueue outgoing packets to the connection service: */
    public Result authenticate(String revision, String token) {
        Hashtable params = new Hashtable();
        params.put("token", token);
        params.put("revision", revision);
        params.put("platform", System.getProperty("microedition.platform"));
        params.put("configuration", System.getProperty("microedition.configuration"));
        params.put("profiles", System.getProperty("microedition.profiles"));
        OutgoingPacket os = new OutgoingPacket((byte) 14);
        writeParams(os, params);
        return sendPacket(os);
    }

    public Result sendParams(Hashtable params) {
        OutgoingPacket os = new OutgoingPacket((byte) 68);
        writeParams(os, params);
        return sendPacket(os);
    }

    public Result sendMessage(RequestParams request) {
        OutgoingPacket os = new OutgoingPacket((byte) 13);
        writeParams(os, request);
        // The attachment goes out after the packet itself in drainQueue, and the keep flag decides
        // whether a file attachment is deleted afterwards.
        os.setAttachment(request.attachment);
        os.setKeepAttachment(request.isKeepAttachment());
        return sendPacket(os);
    }

    public Result uploadBytes(byte[] bytes) {
        OutgoingPacket os = new OutgoingPacket((byte) 23);
        os.writeInt(bytes.length);
        os.writeBytes(bytes);
        return sendPacket(os);
    }

    public Result uploadFile(Params command) {
        // The file is taken out of the map so only the remaining fields are encoded; its content
        // is streamed after the packet, and the keep flag set below prevents its deletion.
        FileConnection fe = command.getFileConnection("file");
        command.remove("file");
        OutgoingPacket os = new OutgoingPacket((byte) 65);
        writeParams(os, command);
        os.setAttachment(fe);
        os.setKeepAttachment(true);
        return sendPacket(os);
    }

    public Result removeItem(String type, String id) {
        OutgoingPacket os = new OutgoingPacket((byte) 59);
        writeParams(os, new Params().with("kind", type).with("name", id));
        return sendPacket(os);
    }

    public Result fetchItem(String type, String id) {
        OutgoingPacket os = new OutgoingPacket((byte) 27);
        writeParams(os, new Params().with("kind", type).with("name", id));
        return sendPacket(os);
    }

    public Result fetchList(String type, String id) {
        OutgoingPacket os = new OutgoingPacket((byte) 50);
        writeParams(os, new Params().with("kind", type).with("name", id));
        return sendPacket(os);
    }

    public Result fetchBefore(String type, String id, long messageId) {
        OutgoingPacket os = new OutgoingPacket((byte) 51);
        writeParams(os, new Params().with("kind", type).with("name", id).with("message_id", messageId));
        return sendPacket(os);
    }

    public Result fetchAfter(String type, String id, long messageId) {
        OutgoingPacket os = new OutgoingPacket((byte) 52);
        writeParams(os, new Params().with("kind", type).with("name", id).with("message_id", messageId));
        return sendPacket(os);
    }

    public Result starMessage(String type, String id, long messageId) {
        OutgoingPacket os = new OutgoingPacket((byte) 60);
        writeParams(os, new Params().with("kind", type).with("name", id).with("message_id", messageId));
        return sendPacket(os);
    }

    public Result unstarMessage(String type, String id, long messageId) {
        OutgoingPacket os = new OutgoingPacket((byte) 61);
        writeParams(os, new Params().with("kind", type).with("name", id).with("message_id", messageId));
        return sendPacket(os);
    }

    public Result sendCommand(String cmd) {
        OutgoingPacket os = new OutgoingPacket((byte) 18);
        os.writeInt(5);
        os.writeString(cmd);
        return sendPacket(os);
    }

    public Result sendPing() {
        OutgoingPacket os = new OutgoingPacket((byte) 66);
        return sendPacket(os);
    }

    public Result setMessageType(String type, String id, long messageId, int mtype) {
        OutgoingPacket os = new OutgoingPacket((byte) 19);
        writeParams(os, new Params().with("kind", type).with("name", id).with("message_id", messageId).with("type", mtype));
        return sendPacket(os);
    }

    /**
     * Queued without a Result, so a reply carrying its id would reach ResponseHandler with a null
     * request.
     */
    public void postParams(Hashtable params) {
        OutgoingPacket os = new OutgoingPacket((byte) 31);
        writeParams(os, params);
        queuePacket(os);
    }

    public void sendDisconnect() {
        queuePacket(new OutgoingPacket((byte) 21));
    }

    /**
     * Relies on the static instance, so a RemoteConnection must have been constructed first; the
     * packet carries two strings and expects no reply.
     */
    public static void reportException(Object obj, ServiceException e) {
        System.out.println(obj.getClass().getName() + ":" + e.getDetails());
        e.printStackTrace();
        OutgoingPacket o = new OutgoingPacket((byte) 36);
        o.writeString(obj.getClass().getName() + ":" + e.getDetails());
        o.writeString(e.toString());
        instance.queuePacket(o);
    }

    public Result referenceItem(String type, String id, String target) {
        OutgoingPacket os = new OutgoingPacket((byte) 62);
        writeParams(os, new Params().with("kind", type).with("name", id).with("reference", target));
        return sendPacket(os);
    }

    public Result fetchUser(String user) {
        OutgoingPacket os = new OutgoingPacket((byte) 40);
        Hashtable params = new Hashtable();
        params.put("username", user);
        writeParams(os, params);
        return sendPacket(os);
    }

    public Result blockUser(String user) {
        OutgoingPacket os = new OutgoingPacket((byte) 41);
        Hashtable params = new Hashtable();
        params.put("username", user);
        writeParams(os, params);
        return sendPacket(os);
    }

    public Result reportUser(String user) {
        OutgoingPacket os = new OutgoingPacket((byte) 48);
        Hashtable params = new Hashtable();
        params.put("username", user);
        writeParams(os, params);
        return sendPacket(os);
    }

    public Result lookupReference(int description, String reference) {
        OutgoingPacket os = new OutgoingPacket((byte) 58);
        Hashtable params = new Hashtable();
        params.put("reference", reference);
        writeParams(os, params);
        return sendPacket(os);
    }

    public Result deleteReference(String reference) {
        OutgoingPacket os = new OutgoingPacket((byte) 63);
        Hashtable params = new Hashtable();
        params.put("reference", reference);
        writeParams(os, params);
        return sendPacket(os);
    }

    public Result resolveReference(String reference) {
        OutgoingPacket os = new OutgoingPacket((byte) 64);
        Hashtable params = new Hashtable();
        params.put("reference", reference);
        writeParams(os, params);
        return sendPacket(os);
    }

    public void sendSettings(Params command) {
        OutgoingPacket os = new OutgoingPacket((byte) 17);
        writeParams(os, command);
        queuePacket(os);
    }

    public void sendUpdate(Params command) {
        OutgoingPacket os = new OutgoingPacket((byte) 67);
        writeParams(os, command);
        queuePacket(os);
    }

    public Result sendConnectRequest() {
        // A Result with id -1 that travels through outgoing as itself rather than as a packet; it
        // is never put in pendingRequests.
        Result m = new Result(new Integer(-1));
        m.marker = connectMarker;
        synchronized (lock) {
            outgoing.addElement(m);
            lock.notify();
        }
        return m;
    }

    /**
     * Adds a result to the outgoing queue.
     */
    public void enqueueRequest(Result req) {
        synchronized (lock) {
            outgoing.addElement(req);
            lock.notify();
        }
    }

    /**
     * Queues a packet and registers a pending result under the packet's id.
     */
    private Result sendPacket(OutgoingPacket op) {
        synchronized (lock) {
            // The Result takes the packet's id, which is the key a reply's requestId must match in
            // dispatchReplies.
            Result request = new Result(op.getId());
            if (writer == null) {
                // down since the drop (ResponseHandler.failPending) until connect: fails at once
                request.fail(Resources.getString("connection_lost"));
                return request;
            }
            outgoing.addElement(op);
            // Registered only once the packet is queued, so a request failed at once never sits in
            // pendingRequests.
            pendingRequests.put(request.id, request);
            lock.notify();
            return request;
        }
    }

    /**
     * Enqueue a outgoing packet without expecting a reply.
     */
    private void queuePacket(OutgoingPacket op) {
        synchronized (lock) {
            outgoing.addElement(op);
            lock.notify();
        }
    }

    /**
     * Writes the entry count, then each key followed by a type code and its value.
     */
    private void writeParams(OutgoingPacket os, Hashtable params) {
        os.writeInt(params.size());
        // Key order follows Hashtable enumeration and is not fixed; each value type gets its code
        // from PacketReader, byte[] values carry a length prefix and a Boolean is one byte of 1 or
        // 0.
        Enumeration e = params.keys();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            os.writeString(key);
            Object obj = params.get(key);
            if (obj instanceof String) {
                os.writeByte(PacketReader.STRING);
                os.writeString((String) obj);
            } else if (obj instanceof Integer) {
                os.writeByte(PacketReader.INT);
                os.writeInt(((Integer) obj).intValue());
            } else if (obj instanceof Long) {
                os.writeByte(PacketReader.LONG);
                os.writeLong(((Long) obj).longValue());
            } else if (obj instanceof byte[]) {
                os.writeByte(PacketReader.BYTES);
                os.writeInt(((byte[]) obj).length);
                os.writeBytes((byte[]) obj);
            } else if (obj instanceof Boolean) {
                os.writeByte(PacketReader.BOOLEAN);
                if (((Boolean) obj).booleanValue()) {
                    os.writeByte(1);
                } else {
                    os.writeByte(0);
                }
            }
        }
    }

    /**
     * Called with each decoded reply; it is only handed on at the writer's next pass.
     */
    public void addReply(Event response) {
        synchronized (lock) {
            responses.addElement(response);
            lock.notify();
        }
    }

    /**
     * Moves queued packets to the socket and queued replies to their handlers,
     * waking on new work or every 500 ms.
     */
    public void run() {
        try {
            // ends when the connection drops or connect starts another writer
            while (writer == Thread.currentThread()) {
                synchronized (lock) {
                    // The copy and clear happen together under lock, so an item is never in both
                    // outgoing and inFlight; the socket writes in drainQueue also run under lock,
                    // so enqueuing callers block while a file streams.
                    for (int i = 0; i < outgoing.size(); i++) {
                        inFlight.addElement(outgoing.elementAt(i));
                    }
                    outgoing.removeAllElements();
                    // With a connect request pending, no packets are written; the pass only looks
                    // for the marker to come back.
                    if (inFlight.size() > 0) {
                        if (connectRequest == null) {
                            try {
                                drainQueue();
                            } catch (IOException e) {
                                // The packet is dropped and the socket closed: the reader then
                                // reports the drop, which fails the waiting requests.
                                inFlight.removeElementAt(0);
                                try {
                                    input.close();
                                } catch (IOException x) {
                                }
                            }
                        } else {
                            removeConnectRequest();
                        }
                    }
                    // Replies are dispatched on every pass, even while writing is halted by a
                    // connect request.
                    for (int i = 0; i < responses.size(); i++) {
                        dispatched.addElement(responses.elementAt(i));
                    }
                    responses.removeAllElements();
                    dispatchReplies();
                    // A notify from any enqueue wakes this early. Any other exception ends the loop
                    // and the thread for good.
                    lock.wait(500);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes queued packets to the socket until the queue is empty or a connect
     * request is reached.
     */
    private void drainQueue() throws IOException {
        // Stops at the marker: items after it stay in inFlight until removeConnectRequest clears
        // connectRequest.
        while (inFlight.size() > 0 && connectRequest == null) {
            Object obj = inFlight.elementAt(0);
            if (obj instanceof OutgoingPacket) {
                OutgoingPacket op = (OutgoingPacket) obj;
                writePacket(op);
                if (op.hasAttachment()) {
                    if (op.getAttachment() instanceof byte[]) {
                        writeBytes((byte[]) op.getAttachment());
                    } else if (op.getAttachment() instanceof InputStream) {
                        streamInput((InputStream) op.getAttachment());
                    } else if (op.getAttachment() instanceof FileConnection) {
                        streamFile((FileConnection) op.getAttachment(), op.isKeepAttachment());
                    }
                }
            } else if (obj instanceof Result) {
                Result req = (Result) obj;
                // Results without the marker are simply dropped from the queue at the removal
                // below.
                if (req.marker == connectMarker) {
                    connectRequest = req;
                    // Dispatched with no Event, so its ResponseHandler gets the request and a null
                    // response.
                    dispatched.addElement(req);
                }
            }
            inFlight.removeElementAt(0);
        }
    }

    /**
     * Clears connectRequest only when the same object is found in inFlight, that is after it was
     * queued again; that item is removed and the loop ends because connectRequest is now null,
     * while other items keep their place for the next drainQueue.
     */
    private void removeConnectRequest() {
        for (int i = 0; i < inFlight.size() && connectRequest != null; i++) {
            Object obj = inFlight.elementAt(i);
            if (connectRequest == obj) {
                connectRequest = null;
                inFlight.removeElementAt(i);
            }
        }
    }

    private void dispatchReplies() {
        for (int i = 0; i < dispatched.size(); i++) {
            Result request = null;
            Event response = null;
            // An Event is paired with the pending Result registered under its requestId, or with
            // null when none is pending; a bare Result such as the connect marker goes with a null
            // Event.
            Object msg = dispatched.elementAt(i);
            if (msg instanceof Event) {
                response = (Event) msg;
                Integer j = new Integer(response.requestId);
                if (pendingRequests.containsKey(j)) {
                    request = (Result) pendingRequests.remove(j);
                }
            } else if (msg instanceof Result) {
                request = (Result) msg;
            }
            // One new thread per reply, so handlers run concurrently and without holding lock.
            new Thread(new ResponseHandler(this, request, response)).start();
        }
        dispatched.removeAllElements();
    }

    /**
     * Writes a packet to the data stream
     */
    private void writePacket(OutgoingPacket op) throws IOException {
        // Frame: a 4-byte big-endian length from DataOutputStream, then the packet bytes; flushed
        // so each packet leaves at once.
        byte[] bytes = op.toByteArray();
        output.writeInt(bytes.length);
        output.write(bytes);
        output.flush();
    }

    /**
     * Writes data to the output stream
     */
    private void writeBytes(byte[] bytes) throws IOException {
        // Sends the whole array as one data frame whose length counts the tag byte, then a
        // one-byte terminating frame with a different tag, the same framing streamInput uses.
        output.writeInt(1 + bytes.length);
        output.writeByte(37);
        output.write(bytes, 0, bytes.length);
        output.writeInt(1);
        output.writeByte(38);
        output.flush();
    }

    private void streamFile(FileConnection file, boolean keepFile) throws IOException {
        InputStream in = file.openInputStream();
        try {
            streamInput(in);
        } finally {
            in.close();
        }
        // Deleted only after a complete stream; an exception while streaming skips the delete,
        // while the finally above still closes the stream.
        if (!keepFile) {
            file.delete();
        }
    }

    private void streamInput(InputStream input) {
        // When each read fills the buffer, a 10000-byte stream goes out as frames of 4097, 4097
        // and 1809 bytes, each length counting the tag byte, then the 1-byte terminator.
        byte[] bytes = new byte[4096];
        int i = 0;
        try {
            // A read returning 0 also ends the loop; the terminator frame is written either way.
            while ((i = input.read(bytes, 0, bytes.length)) > 0) {
                output.writeInt(1 + i);
                output.writeByte(37);
                output.write(bytes, 0, i);
            }
            output.writeInt(1);
            output.writeByte(38);
            output.flush();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    static EventMulticaster getListeners() {
        return listeners;
    }

    static Hashtable getPendingRequests() {
        return pendingRequests;
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

// Stand-in for the service's server (not the phone's code). It speaks the wire format of the
// client's RemoteConnection / OutgoingPacket / PacketReader on a loopback
// port and answers every request type by working on an in-memory Store seeded from a text file.
//
//   java -cp target/classes stubs.StandInServer PORT [SEED]      (SEED defaults to stubs/seed.txt)
//   StandInServer s = StandInServer.start(0, "stubs/seed.txt"); ... s.getPort() ... s.stop();
package stubs;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInServer implements Runnable {

    private final ServerSocket listener;
    private final Store store;
    private final List<Session> sessions = new ArrayList<>();
    private volatile boolean running = true;

    private StandInServer(ServerSocket listener, Store store) {
        this.listener = listener;
        this.store = store;
    }

    /** Loads the seed, listens on 127.0.0.1:port (0 = any free port) and accepts in a thread. */
    public static StandInServer start(int port, String seedPath) throws IOException {
        Store store = Store.load(seedPath);
        ServerSocket ss = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        StandInServer server = new StandInServer(ss, store);
        Thread t = new Thread(server, "stand-in server :" + ss.getLocalPort());
        t.setDaemon(true);
        t.start();
        return server;
    }

    public int getPort() {
        return listener.getLocalPort();
    }

    public Store getStore() {
        return store;
    }

    /** Stops accepting and closes every client connection. */
    public void stop() {
        running = false;
        try {
            listener.close();
        } catch (IOException e) {
            // already closed
        }
        for (Session s : sessions()) {
            s.close();
        }
    }

    public void run() {
        while (running) {
            try {
                Socket socket = listener.accept();
                Session s = new Session(this, socket);
                synchronized (sessions) {
                    sessions.add(s);
                }
                Thread t = new Thread(s, "stand-in client " + socket.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (running) {
                    System.err.println("stand-in server: accept failed: " + e);
                }
            }
        }
    }

    /** How many clients are connected now. */
    public int getClientCount() {
        return sessions().size();
    }

    Store store() {
        return store;
    }

    List<Session> sessions() {
        synchronized (sessions) {
            return new ArrayList<>(sessions);
        }
    }

    void ended(Session s) {
        synchronized (sessions) {
            sessions.remove(s);
        }
    }

    /**
     * A post went into these lists ("kind:name"): every connection notes them for its next ping,
     * and every signed-in one gets event 26 {kind, name, count} for each.
     */
    void gained(List<String> listIds, int count) {
        for (Session s : sessions()) {
            s.noteChanged(listIds);
            if (s.user() != null) {
                for (String id : listIds) {
                    int colon = id.indexOf(':');
                    Map<String, Object> data = new LinkedHashMap<>();
                    data.put("kind", id.substring(0, colon));
                    data.put("name", id.substring(colon + 1));
                    data.put("count", count);
                    s.push(data);
                }
            }
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java -cp target/classes stubs.StandInServer PORT [SEED (default stubs/seed.txt)]");
            System.exit(2);
        }
        StandInServer s = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/seed.txt");
        System.out.println("stand-in server listening on 127.0.0.1:" + s.getPort() + " (socket://127.0.0.1:" + s.getPort() + ")");
        try {
            while (true) {
                Thread.sleep(60000L);
            }
        } catch (InterruptedException e) {
            s.stop();
        }
    }
}

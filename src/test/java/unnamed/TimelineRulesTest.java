package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.Date;
import java.util.Stack;

import org.junit.Test;

import stubs.StandInServer;

/**
 * Rules the timeline rests on, off the device: tokenizing a message's text, relative time, and
 * the pager's paging and trimming counts against the stand-in server (the real RemoteConnection
 * and PacketReader over a loopback socket).
 */
public class TimelineRulesTest {

    private static String next(Stack s, int type) {
        Token t = (Token) s.pop();
        assertEquals("type of '" + t + "'", type, t.getType());
        return t.toString();
    }

    @Test
    public void tokenizeMarksLinksNamesAndTags() {
        Stack s = TweetParser.tokenize("Hi @bob, see http://x.y/a #java!");
        assertEquals("Hi", next(s, 0));
        assertEquals(" ", next(s, 1));
        assertEquals("@bob", next(s, 3));
        assertEquals(",", next(s, 0));
        assertEquals(" ", next(s, 1));
        assertEquals("see", next(s, 0));
        assertEquals(" ", next(s, 1));
        assertEquals("http://x.y/a", next(s, 2));
        assertEquals(" ", next(s, 1));
        assertEquals("#java", next(s, 4));
        assertEquals("!", next(s, 0));
        assertTrue(s.empty());
    }

    @Test
    public void tokenizeKeepsOneSpaceAndPlainSigns() {
        Stack s = TweetParser.tokenize("a  b @ #");
        assertEquals("a", next(s, 0));
        assertEquals(" ", next(s, 1));
        assertEquals("b", next(s, 0));
        assertEquals(" ", next(s, 1));
        assertEquals("@", next(s, 0));
        assertEquals(" ", next(s, 1));
        assertEquals("#", next(s, 0));
        assertTrue(s.empty());
    }

    @Test
    public void relativeTime() {
        long now = System.currentTimeMillis();
        assertEquals("few seconds ago", TweetView.formatTime(new Date(now - 30 * 1000L)));
        assertEquals("5 min ago", TweetView.formatTime(new Date(now - 305 * 1000L)));
        assertEquals("2 hr ago", TweetView.formatTime(new Date(now - 7300 * 1000L)));
        String old = TweetView.formatTime(new Date(now - 3 * 24 * 3600 * 1000L));
        assertTrue(old, old.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
    }

    @Test
    public void pagerLoadsPagesAndTrims() throws Exception {
        StandInServer server = StandInServer.start(0, "stubs/seed.txt");
        Socket socket = null;
        try {
            System.setProperty("microedition.platform", "test");
            System.setProperty("microedition.configuration", "CLDC-1.1");
            System.setProperty("microedition.profiles", "MIDP-2.0");
            RemoteConnection conn = new RemoteConnection("127.0.0.1:" + server.getPort());
            socket = new Socket("127.0.0.1", server.getPort());
            conn.input = new DataInputStream(socket.getInputStream());
            conn.output = new DataOutputStream(socket.getOutputStream());
            conn.reader = new PacketReader(conn, conn.input);
            Thread worker = new Thread(conn);
            worker.setDaemon(true);
            worker.start();
            Thread reader = new Thread(conn.reader);
            reader.setDaemon(true);
            reader.start();
            assertTrue(conn.authenticate("1.0", "alice:wonderland").isSuccessful());

            TweetPager pager = new TweetPager("public", "all");
            assertEquals(20, pager.load());
            assertEquals(20, pager.getTotalCount());

            // newest first: ids fall from the top
            ChatMessage m = pager.getFirst();
            assertEquals(0, pager.getPosition(m));
            ChatMessage at15 = null;
            for (int i = 1; i < 20; i++) {
                ChatMessage n = pager.getNext(m);
                assertTrue(n.getMessageId() < m.getMessageId());
                m = n;
                if (i == 15) {
                    at15 = m;
                }
            }
            ChatMessage last = m;
            assertEquals(null, pager.getNext(last));

            // fewer than 10 after item 15: the page before the last one is asked for
            assertTrue(pager.loadMoreBottom(at15));
            waitForTotal(pager, 40);
            ChatMessage after = pager.getNext(last);
            assertTrue(after.getMessageId() < last.getMessageId());

            // at index 25, 5 items above it are trimmed; positions stay absolute
            ChatMessage at25 = at15;
            for (int i = 15; i < 25; i++) {
                at25 = pager.getNext(at25);
            }
            assertEquals(25, pager.getPosition(at25));
            // nothing fetched (15 follow it), but 5 items above it are trimmed
            pager.loadMoreBottom(at25);
            assertEquals(40, pager.getTotalCount());
            assertEquals(25, pager.getPosition(at25));
            ChatMessage top = pager.getFirst();
            assertEquals(5, pager.getPosition(top));

            // at the top: the 5 newer ones are asked for, and items more than 20 below are trimmed
            assertTrue(!pager.loadMoreTop(top));
            assertEquals(null, pager.getNext(pagerAt(pager, top, 19)));
            long end = System.currentTimeMillis() + 10000;
            while (pager.getPosition(pager.getFirst()) != 0 || pager.getFirst() == top) {
                assertTrue(System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
            assertEquals(5, pager.getPosition(top));
            assertEquals(40, pager.getTotalCount());
            assertEquals(top, pager.getNext(pagerAt(pager, pager.getFirst(), 4)));
        } finally {
            if (socket != null) {
                socket.close();
            }
            server.stop();
        }
    }

    private static ChatMessage pagerAt(TweetPager pager, ChatMessage from, int steps) {
        for (int i = 0; i < steps; i++) {
            from = pager.getNext(from);
        }
        return from;
    }

    private static void waitForTotal(TweetPager pager, int total) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (pager.getTotalCount() < total && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(total, pager.getTotalCount());
    }
}

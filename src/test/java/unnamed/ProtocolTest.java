package unnamed;

import static org.junit.Assert.*;

import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import org.junit.*;
import org.junit.runners.MethodSorters;

/** Each group of requests of Main's RemoteConnection against the stand-in, and the rules they rest on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProtocolTest implements Listener {
	static RemoteConnection c;
	/**
	 * Collects events pushed to the listener across all tests; messagesAndUploads clears it before
	 * it reads it.
	 */
	static Vector got = new Vector();
	@Rule
	public org.junit.rules.Timeout t = org.junit.rules.Timeout.seconds(20);

	@BeforeClass
	public static void start() throws Exception {
		Harness.start("alice", "wonderland");
		Harness.waitForScreen(MainMenuScreen.class, 20000);
		c = RemoteConnection.getInstance();
		// A fresh instance serves as the listener; onEvent writes into the static got.
		c.addListener(new ProtocolTest());
	}

	@AfterClass
	public static void stop() {
		Harness.stop();
	}

	public void onEvent(Event e) {
		got.addElement(e);
	}

	static Params ok(Result r) {
		// The value becomes the failure message, so a failed request shows its error text.
		assertTrue("" + r.getValue(), r.isSuccessful());
		return (Params) r.getValue();
	}

	static Vector list(String kind, String name) {
		Result r = c.fetchList(kind, name);
		assertTrue(r.isSuccessful());
		return (Vector) r.getValue();
	}

	static ChatMessage last(Vector v) {
		return (ChatMessage) v.lastElement();
	}

	static FileConnection file(String name, int size) throws Exception {
		// Opens or creates the file under the emulated root c/ and fills it with size zero bytes.
		FileConnection f = (FileConnection) Connector.open("file:///c/" + name, Connector.READ_WRITE);
		if (!f.exists()) {
			f.create();
		}
		OutputStream o = f.openOutputStream();
		o.write(new byte[size]);
		o.close();
		return f;
	}

	@Test // a list ascending, pages before it down to none, none after it, its count; a removed list is gone
	public void listsAndFetches() {
		Vector l = list("tag", "java");
		int n = l.size();
		// Lists come back ascending by id: the first element is the oldest and the last is the
		// newest.
		long first = ((ChatMessage) l.firstElement()).getMessageId();
		assertTrue(first < last(l).getMessageId());
		// Nothing follows the newest message, so fetchAfter's value is null.
		assertNull(c.fetchAfter("tag", "java", last(l).getMessageId()).getValue());
		// Pages backwards from the oldest id seen until fetchBefore gives null, adding each page's
		// size to n. Each page must lie wholly before the previous first id.
		for (Vector v; (v = (Vector) c.fetchBefore("tag", "java", first).getValue()) != null; n += v.size()) {
			assertTrue(last(v).getMessageId() < first);
			first = ((ChatMessage) v.firstElement()).getMessageId();
		}
		// n must then equal the total count the server reports for the tag.
		assertEquals(n, ok(c.fetchItem("tag", "java")).getInt("count"));
		assertTrue(c.removeItem("tag", "news").isSuccessful());
		assertFalse(c.fetchList("tag", "news").isSuccessful());
	}

	@Test // photo upload then message; an audio file streamed (deleted) and uploaded (kept); event 26 pushed
	public void messagesAndUploads() throws Exception {
		got.removeAllElements();
		// The reply carries image bytes, which are reused here as the upload.
		byte[] png = (byte[]) ok(c.sendCommand("bob")).get("image");
		RequestParams p = new RequestParams();
		p.setParam("attachment", "image");
		// The upload returns a preview_id, and the photo message refers to it.
		p.setIntParam("preview_id", ok(c.uploadBytes(png)).getInt("preview_id"));
		p.setIntParam("rotation", 360);
		int photo = ok(c.sendMessage(p)).getInt("message_id");
		assertNotNull(ok(c.setMessageType("user", "alice", photo, 1)).getImage("image"));
		FileConnection f = file("a.wav", 9000);
		p = new RequestParams();
		p.setParam("attachment", "audio");
		// The audio is streamed from the file, and sendMessage deletes the file afterwards.
		p.setAttachment(f);
		int audio = ok(c.sendMessage(p)).getInt("message_id");
		assertFalse(f.exists());
		assertEquals(9000, ((byte[]) ok(c.setMessageType("user", "alice", audio, 1)).get("audio")).length);
		// Media 3 marks the audio message, which is now the newest in the home list.
		assertEquals(3, last(list("home", "alice")).getMedia());
		f = file("b.wav", 5000);
		// uploadFile reports the size but leaves the file in place, so the test deletes it itself.
		assertEquals(5000, ok(c.uploadFile(new Params().setParam("file", f))).getInt("size"));
		assertTrue(f.exists());
		f.delete();
		Event e = null;
		// Polls up to 100 times at 50 ms, about 5 s, for the first pushed event.
		for (int i = 0; i < 100 && e == null; i++, Thread.sleep(50)) {
			e = got.size() > 0 ? (Event) got.firstElement() : null;
		}
		assertEquals(26, e.type);
		// A pushed event carries request id 0, not the id of any request.
		assertEquals(0, e.requestId);
		assertTrue(((Params) e.data).getInt("count") > 0);
	}

	@Test // starring puts the message into alice's starred list, read; unstarring takes it out
	public void starUnstar() {
		ChatMessage m = last(list("user", "bob"));
		// The reply says starred, and the message becomes the newest in the starred list, already
		// marked read.
		assertTrue(ok(c.starMessage("user", "bob", m.getMessageId())).getBoolean("starred"));
		assertEquals(m.getMessageId(), last(list("starred", "alice")).getMessageId());
		assertTrue(last(list("starred", "alice")).isRead());
		ok(c.unstarMessage("user", "bob", m.getMessageId()));
		assertEquals(0, list("starred", "alice").size());
	}

	@Test // a reference made is looked up and resolved, then deleted: unknown
	public void references() {
		// r1 ties the tag's name to a reference: lookup gives back the name, and resolve gives the
		// kind.
		assertEquals("r1", ok(c.referenceItem("tag", "java", "r1")).getString("reference"));
		assertEquals("java", ok(c.lookupReference(0, "r1")).getString("name"));
		assertEquals("tag", ok(c.resolveReference("r1")).getString("kind"));
		assertTrue(c.deleteReference("r1").isSuccessful());
		// Once deleted, the lookup fails with this text as its value.
		assertEquals("unknown reference r1", c.lookupReference(0, "r1").getValue());
	}

	@Test // blocking hides the user's messages; a report is counted; an unknown user fails
	public void users() {
		// Messages exist before the block, so the zero count below shows that blocking hid them.
		assertTrue(ok(c.fetchUser("dave")).getInt("messages") > 0);
		assertTrue(c.blockUser("dave").isSuccessful());
		assertTrue(c.reportUser("dave").isSuccessful());
		Params u = ok(c.fetchUser("dave"));
		assertTrue(u.getBoolean("blocked"));
		assertEquals(1, u.getInt("reports"));
		assertEquals(0, ok(c.fetchItem("user", "dave")).getInt("count"));
		assertFalse(c.fetchUser("nobody").isSuccessful());
	}

	@Test // packets without replies go out in order ahead of the request that reads them back
	public void paramsSettingsUpdate() {
		// postParams expects no reply. Both packets go out in order before sendParams, whose reply
		// reads back the later value 2.
		c.postParams(new Params().with("a", 1));
		c.postParams(new Params().with("a", 2));
		assertEquals(2, ok(c.sendParams(new Params().with("b", 3))).getInt("a"));
		// Details of message 1111 before the updates, as a baseline for the counts.
		Params d = ok(c.setMessageType("user", "bob", 1111, 1));
		c.sendSettings(new Params().with("theme", "dark"));
		// Together these two updates must show as one more upvote, voted 1 and one more comment.
		c.sendUpdate(new Params().with("id", d.getInt("id")).with("action", 3));
		c.sendUpdate(new Params().with("id", d.getInt("id")).with("action", 5).with("text", "nice"));
		// The report takes the same queue, so it is stored before the next reply arrives.
		RemoteConnection.reportException(this, new ServiceException("boom"));
		// This request is queued after all the unreplied packets, so by its reply they have been
		// applied.
		Params e = ok(c.setMessageType("user", "bob", 1111, 1));
		assertEquals(d.getInt("upvotes") + 1, e.getInt("upvotes"));
		assertEquals(1, e.getInt("voted"));
		assertEquals(d.getInt("comments_count") + 1, e.getInt("comments_count"));
		// Reads the server's store directly to see the settings and the report.
		assertEquals("dark", Harness.server.getStore().settings("alice").get("theme"));
		assertTrue(Harness.server.getStore().reports().toString().indexOf("boom") > 0);
	}

	@Test // a ping tells the lists that gained messages since the last one
	public void ping() {
		// Loaded before and after the message, so only lists that gained messages in between show.
		IdRegistry ids = new IdRegistry();
		ids.loadIds();
		RequestParams p = new RequestParams();
		p.setParam("body", "hello");
		ok(c.sendMessage(p));
		ids.loadIds();
		assertTrue(ids.containsId("user:alice"));
		// No message was sent to this list, so it is absent.
		assertFalse(ids.containsId("user:bob"));
	}

	@Test // a connect marker holds later packets until it is enqueued again
	public void marker() throws Exception {
		// The connect marker holds the queue, so the fetchItem queued after it does not complete.
		Result m = c.sendConnectRequest();
		Result held = c.fetchItem("user", "bob");
		m.getValue();
		// 700 ms shows the held request is really waiting, not just slow.
		Thread.sleep(700);
		assertFalse(held.isDone());
		// Enqueuing the marker again releases the held request, which then succeeds.
		c.enqueueRequest(m);
		assertTrue(held.isSuccessful());
	}

	@Test // after a disconnect, or a write that fails (an attachment gone), waiting requests fail, the user is asked, and reconnecting works
	public void zDisconnect() throws Exception {
		Result r;
		// Both calls run under the connection's lock, so no other thread's request slips between
		// them.
		synchronized (c.lock) {
			c.sendDisconnect();
			r = c.fetchUser("bob");
		}
		assertFalse(r.isSuccessful());
		// Waiting requests fail with the connection_lost text as their value.
		assertEquals(Resources.getString("connection_lost"), r.getValue());
		Screen s = Harness.waitForScreen(Dialog.class, 5000);
		assertTrue(Harness.hasText(s, Resources.getString("connection_lost_reconnect")));
		// -6 accepts the offer to reconnect.
		Harness.key(-6);
		assertTrue(ActionsTest.shows(Resources.getString("reconnected")));
		assertTrue(c.fetchUser("bob").isSuccessful());
		Harness.key(-6);
		// Created and then deleted, so reading the attachment fails during the write and is
		// handled like a lost connection.
		FileConnection f = file("gone.wav", 10);
		f.delete();
		RequestParams p = new RequestParams();
		p.setParam("attachment", "audio");
		p.setAttachment(f);
		assertEquals(Resources.getString("connection_lost"), c.sendMessage(p).getValue());
		assertTrue(ActionsTest.shows(Resources.getString("connection_lost_reconnect")));
		Harness.key(-6);
		assertTrue(ActionsTest.shows(Resources.getString("reconnected")));
		assertTrue(c.fetchUser("bob").isSuccessful());
	}
}

/*
 * Runs the timeline end to end through Harness and RemoteConnection, then checks TweetPager,
 * TweetTextBlock and AvatarCache on their own. start signs in once and waits for the main menu, so
 * every test shares one signed-in App. The helpers dig the list view out of the current screen and
 * read a message id whether an item is a TweetView or a ChatMessage. The end-to-end test compares
 * the screen with what fetchList and fetchBefore answer, and it polls in 50 ms steps where results
 * arrive asynchronously.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Date;
import java.util.Vector;

import org.junit.*;

/** The timeline as alice runs it against the stand-in, and the pager's and avatar cache's rules. */
public class TimelineTest {
	@BeforeClass
	public static void start() throws Exception {
		Harness.start("alice", "wonderland");
		Harness.waitForScreen(MainMenuScreen.class, 20000);
	}

	@AfterClass
	public static void stop() {
		Harness.stop();
	}

	static ViewScreen list() {
		// Takes the first child of the first child of the screen's panel, so it depends on the
		// timeline screen laying its list out there.
		return (ViewScreen) ((Container) App.getInstance().getScreen().getPanel().getChildAt(0)).getChildAt(0);
	}

	static long id(Object o) {
		// A TweetView yields its ChatMessage; anything else is cast to ChatMessage and throws
		// ClassCastException if it is not one.
		return (o instanceof TweetView ? ((TweetView) o).getData() : (ChatMessage) o).getMessageId();
	}

	static long last(Result r) {
		Vector v = (Vector) r.getValue();
		return id(v.lastElement());
	}

	static Component find(Component c, String text) {
		// Depth-first search for the first Cell whose text equals text; it gives null when none
		// matches.
		Component f = c instanceof Cell && text.equals(((Cell) c).getText()) ? c : null;
		for (int i = 0; f == null && c instanceof Container && i < ((Container) c).getChildCount(); i++) f = find(((Container) c).getChildAt(i), text);
		return f;
	}

	@Test // home list newest first; a pushed message shows; scrolling pages and trims; double tap opens; Remove reaches the server
	public void opensPushesPagesSelectsRemoves() throws Exception {
		RemoteConnection c = RemoteConnection.getInstance();
		Vector all = (Vector) c.fetchList("home", "alice").getValue();
		Harness.key(-5);
		TimelineScreen v = (TimelineScreen) Harness.waitForScreen(TimelineScreen.class, 5000);
		// Waits at most 5 s (100 × 50 ms) for a hovered item, which is taken as the sign that the
		// list has loaded.
		for (int i = 0; i < 100 && v.getHoveredItem() == null; i++) Thread.sleep(50);
		// fetchList's vector is oldest first, so screen item i is compared with element size - 1 -
		// i.
		for (int i = 0; i < list().size(); i++) assertEquals(id(all.elementAt(all.size() - 1 - i)), id(list().get(i)));
		Thread.sleep(3000);
		RequestParams p = new RequestParams();
		p.setParam("body", "pushed");
		// The reply's message_id is the new message's id; the loop waits up to 5 s for it to reach
		// the top of the list.
		long n = ((Long) ((Params) c.sendMessage(p).getValue()).get("message_id")).longValue();
		for (int i = 0; i < 100 && id(list().get(0)) != n; i++) Thread.sleep(50);
		assertEquals(n, id(list().get(0)));
		// Forty presses of key -2 scroll past the first page. The check expects the bottom item to
		// be older than anything in the first fetch and fewer than 10 items kept, which shows that
		// scrolling both paged and trimmed.
		for (int i = 0; i < 40; i++) Harness.key(-2);
		assertTrue(id(list().get(list().size() - 1)) < id(all.firstElement()) && list().size() < 10);
		Component f = v.getFocused();
		long m = id(f);
		Harness.tap(f.getAbsoluteX() + 9, f.getAbsoluteY() + 9);
		Harness.tap(f.getAbsoluteX() + 9, f.getAbsoluteY() + 9);
		assertTrue(Harness.waitForScreen(LoadingScreen.class, 3000) instanceof LoadingScreen);
		Harness.key(-7);
		// fetchBefore(m + 1) answers messages below m + 1, so its newest is m while m is still on
		// the server.
		assertEquals(m, last(c.fetchBefore("home", "alice", m + 1)));
		Harness.key(-6);
		// Key -6 brings up a ScaledElement, and its "Remove" cell is tapped 2 px inside its
		// corner.
		Component b = find(Harness.waitForScreen(ScaledElement.class, 3000), "Remove");
		Harness.tap(b.getAbsoluteX() + 2, b.getAbsoluteY() + 2);
		Thread.sleep(400);
		// After the removal, the newest message below m + 1 is older than m, and m must be gone
		// from the list on screen.
		assertTrue(last(c.fetchBefore("home", "alice", m + 1)) < m);
		for (int i = 0; i < list().size(); i++) assertTrue(id(list().get(i)) != m);
	}

	static ChatMessage at(TweetPager p, ChatMessage m, int steps) {
		while (steps-- > 0) m = p.getNext(m);
		return m;
	}

	@Test // 20 a page, newest first; under 10 left asks the next page; above 20 before (or after) the current are trimmed; positions stay absolute
	public void pagerPagesAndTrims() throws Exception {
		TweetPager p = new TweetPager("public", "all");
		assertEquals(20, p.load());
		ChatMessage top = p.getFirst(), m15 = at(p, top, 15), end = at(p, top, 19);
		assertTrue(id(top) > id(m15) && p.getNext(end) == null);
		// m15 has 4 items after it on a 20-item page, under 10 left, so loadMoreBottom asks for
		// the next page and returns true; the page arrives later, hence the poll.
		assertTrue(p.loadMoreBottom(m15));
		for (int i = 0; i < 100 && p.getTotalCount() < 40; i++) Thread.sleep(50);
		assertEquals(40, p.getTotalCount());
		assertTrue(id(p.getNext(end)) < id(end));
		ChatMessage m25 = at(p, m15, 10);
		p.loadMoreBottom(m25);
		// Positions stay absolute. m25 had 25 items before it, 5 above the 20 kept, so the first 5
		// are dropped and getFirst now sits at position 5.
		assertEquals(25, p.getPosition(m25));
		top = p.getFirst();
		assertEquals(5, p.getPosition(top));
		// Nothing is loaded above top yet, so loadMoreTop returns false, yet it leaves only top
		// and the 19 items after it, so the 19th has no next.
		assertFalse(p.loadMoreTop(top));
		assertNull(p.getNext(at(p, top, 19)));
		// The earlier items come back asynchronously; once getFirst changes, position 0 is loaded
		// again, top is 5 steps below it and the total is still 40.
		for (int i = 0; i < 100 && p.getFirst() == top; i++) Thread.sleep(50);
		assertEquals(0, p.getPosition(p.getFirst()));
		assertEquals(top, at(p, p.getFirst(), 5));
		assertEquals(40, p.getTotalCount());
	}

	@Test // reversed (oldest first), a pushed count is taken at the bottom, where new messages come
	public void pagerReversedCountsPushedAtTheBottom() throws Exception {
		// The property is set before the pager is built and cleared in finally, so later tests see
		// the default order.
		System.setProperty("tweet_list_reversed", "true");
		try {
			TweetPager p = new TweetPager("user", "bob");
			int n = p.load();
			ChatMessage top = p.getFirst();
			// A pushed count of 2 for this same list: reversed, the new messages count at the
			// bottom, so the first item keeps position 0 while the total grows by 2.
			p.onEvent(new Event(0, 26, new Params().with("kind", "user").with("name", "bob").with("count", 2)));
			assertEquals(0, p.getPosition(top));
			assertEquals(n + 2, p.getTotalCount());
		} finally {
			System.clearProperty("tweet_list_reversed");
		}
	}

	@Test // the text block lays out the message's text, not only its sender
	public void textBlockHoldsTheText() {
		String words = "one two three four five six seven eight nine ten eleven twelve thirteen fourteen fifteen sixteen";
		TweetTextBlock b = new TweetTextBlock(new ChatMessage(1, 1, words + words, "bob", null, "", "bob", new Date(), 1, true, ""));
		TweetTextBlock s = new TweetTextBlock(new ChatMessage(1, 1, "hi", "bob", null, "", "bob", new Date(), 1, true, ""));
		// Sixteen words twice must wrap to more lines than "hi", so the taller preferred size
		// shows that the text, not only the sender, is laid out.
		assertTrue(b.getPreferredSize().getHeight() > s.getPreferredSize().getHeight());
	}

	@Test // placeholder while queued, then the server's picture; the least recently used one goes beyond 30
	public void avatarCacheFetchesAndEvicts() throws Exception {
		AvatarCache c = AvatarCache.getInstance();
		Bitmap none = c.getAvatarImage("nobody");
		// Names without a fetched picture give the shared placeholder; the poll then waits up to 5
		// s for "dave"'s picture to replace it.
		assertSame(none, c.getAvatarImage("Dave"));
		for (int i = 0; i < 100 && c.getAvatarImage("dave") == none; i++) Thread.sleep(50);
		assertNotSame(none, c.getAvatarImage("dave"));
		byte[] png = getClass().getResourceAsStream("/img/star16.png").readAllBytes();
		for (int i = 0; i < 30; i++) c.putAvatar("u" + i, png);
		// Reading u0 after filling 30 entries makes it recently used, so adding u30 evicts u1, the
		// least recently used, and keeps u0.
		c.getAvatarImage("u0");
		c.putAvatar("u30", png);
		assertNotSame(none, c.getAvatarImage("u0"));
		assertSame(none, c.getAvatarImage("u1"));
	}
}

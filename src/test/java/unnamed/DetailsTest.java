package unnamed;

import static org.junit.Assert.*;

import org.junit.*;

/** A message's details and the photo view, opened from alice's timeline against the stand-in. */
public class DetailsTest {
	@BeforeClass public static void start() throws Exception {
		// Set before Harness.start, so the photo test's icon width check runs with scaling on.
		System.setProperty("scale_photos", "true");
		Harness.start("alice", "wonderland");
		Harness.waitForScreen(MainMenuScreen.class, 20000);
		Harness.key(-5);
	}

	@AfterClass public static void stop() {
		Harness.stop();
	}

	/** Hovers message id, opens it (a photo with FIRE, else the menu's "Details here"); "Loading..." until the answer. */
	static Screen open(long id, boolean photo) throws Exception {
		TimelineScreen t = (TimelineScreen) Harness.waitForScreen(TimelineScreen.class, 9000);
		// At most 30 key presses: -1 while the hovered id is below the target, -2 otherwise; if
		// the id never comes, the loop just stops.
		for (int i = 0; i < 30 && (t.getHoveredItem() == null || t.getHoveredItem().getMessageId() != id); i++) {
			Harness.key(t.getHoveredItem() != null && t.getHoveredItem().getMessageId() < id ? -1 : -2);
		}
		Screen s;
		// The checks run while this thread holds the store's monitor, and they expect Loading...
		// with an icon rather than the answer.
		synchronized (Harness.server.getStore()) {
			if (photo) {
				Harness.key(-5);
			} else {
				Harness.key(-6);
				choose("Details here");
			}
			s = Harness.waitForScreen(photo ? TweetPhotoView.class : LoadingScreen.class, 5000);
			Cell l = photo ? ((TweetPhotoView) s).getLoadingLabel() : LoadingScreen.getLoadingLabel((LoadingScreen) s);
			assertEquals("Loading...", l.getText());
			assertNotNull(l.getIcon());
		}
		// Gives the answer time to replace the Loading... label before the caller looks.
		Thread.sleep(800);
		return s;
	}

	static String popup() throws Exception {
		Harness.key(-6);
		return labels(Harness.waitForScreen(ScaledElement.class, 3000), null);
	}

	static void choose(String label) throws Exception {
		labels(Harness.waitForScreen(ScaledElement.class, 3000), label);
	}

	/** The popup's button labels; taps the one labelled tap. */
	static String labels(Component c, String tap) throws Exception {
		// Only ActionButton instances add a label; each label ends with a comma, and labels follow
		// the tree's depth-first order, for example Comment,Favourite,.
		String s = c instanceof ActionButton ? ((Cell) c).getText() : null;
		if (s != null && s.equals(tap)) {
			// The tap lands 3 pixels inside the button's top-left corner, and the walk goes on
			// after it.
			Harness.tap(c.getAbsoluteX() + 3, c.getAbsoluteY() + 3);
		}
		s = s == null ? "" : s + ",";
		for (int i = 0; c instanceof Container && i < ((Container) c).getChildCount(); i++) {
			s += labels(((Container) c).getChildAt(i), tap);
		}
		return s;
	}

	static String counts(TweetPhotoView v) {
		// The panel's second child holds the counters; its first three cells are joined with
		// spaces, for example 4 0 0.
		Container row = (Container) v.getPanel().getChildAt(1);
		return ((Cell) row.getChildAt(0)).getText() + " " + ((Cell) row.getChildAt(1)).getText() + " " + ((Cell) row.getChildAt(2)).getText();
	}

	@Test public void detailsShowTheMessageAndGoBack() throws Exception {
		Screen t = Harness.waitForScreen(TimelineScreen.class, 9000);
		LoadingScreen s = (LoadingScreen) open(1110, false);
		ChatMessage m = ((TimelineScreen) t).getHoveredItem();
		assertEquals(m.getSender() + ": " + m.getText(), LoadingScreen.getLoadingLabel(s).getText());
		assertTrue(Harness.hasText(s, "0 comments"));
		Harness.key(-7);
		assertTrue(Harness.waitFor(t, 3000));
	}

	@Test public void photoViewVotesOnceTogglesFavouriteAndComments() throws Exception {
		Screen t = Harness.waitForScreen(TimelineScreen.class, 9000);
		TweetPhotoView v = (TweetPhotoView) open(1114, true);
		Cell l = v.getLoadingLabel();
		// With scaling on, the icon is the label's width less an eighth, in integer division; for
		// example, 240 gives 210.
		assertEquals(l.getWidth() - l.getWidth() / 8, l.getIcon().getWidth());
		assertEquals("4 0 0", counts(v));
		assertEquals("Comment,Favourite,Vote up,Vote down,", popup());
		choose("Vote up");
		// After one vote, both vote entries are gone.
		assertEquals("Comment,Favourite,", popup());
		choose("Favourite");
		assertEquals("Comment,Unfavourite,", popup());
		Harness.key(-7);
		Harness.key(-7);
		assertTrue(Harness.waitFor(t, 3000));
		// the next opening reads the stand-in's changed record
		v = (TweetPhotoView) open(1114, true);
		assertEquals("5 1 0", counts(v));
		assertEquals("Comment,Unfavourite,", popup());
		choose("Unfavourite");
		assertEquals("Comment,Favourite,", popup());
		choose("Comment");
		Harness.waitForScreen(InputDialog.class, 3000);
		// Key -5 then works on the comment dialog, and the MIDP input box is filled and confirmed
		// with MidpPanel's OK command.
		System.setProperty("touchscreen", "false");
		Harness.key(-5);
		MidpPanel m = (MidpPanel) App.getInstance().getPlatform();
		m.inputBox.setString("Lovely");
		((GameView) MidpPanel.getGameView(m)).commandAction(MidpPanel.okCommand, m.inputBox);
		Harness.key(-6);
		assertTrue(Harness.waitFor(v, 3000));
		// Reads record 1114 back from the server: favourite is off again after the second toggle,
		// and the first comment is the typed text.
		Params r = (Params) RemoteConnection.getInstance().setMessageType("home", "alice", 1114, 1).getValue();
		assertFalse(r.getBoolean("favored"));
		assertEquals("Lovely", ((Params) ((java.util.Vector) r.get("comments")).elementAt(0)).getString("text"));
		Harness.key(-7);
		assertTrue(Harness.waitFor(t, 3000));
	}
}

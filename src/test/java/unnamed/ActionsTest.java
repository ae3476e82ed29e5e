package unnamed;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.*;
import org.junit.runners.MethodSorters;

/** The actions 1001-1020 as a user chooses them from the main menu and the timeline's Menu popup. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ActionsTest {
	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("poll_interval", "1");
		System.setProperty("touchscreen", "false");
		Harness.start("alice", "wonderland");
		Harness.waitForScreen(MainMenuScreen.class, 20000);
		Harness.key(-5);
	}

	@AfterClass
	public static void stop() {
		Harness.stop();
	}

	static Screen cur() {
		return App.getInstance().getScreen();
	}

	static TimelineScreen view() throws Exception {
		TimelineScreen v = (TimelineScreen) Harness.waitForScreen(TimelineScreen.class, 5000);
		for (int i = 0; i < 100 && v.getHoveredItem() == null; i++) Thread.sleep(50);
		return v;
	}

	static Object list(TimelineScreen v, Object old) throws Exception {
		for (int i = 0; i < 60 && v.getPanel().getChildAt(0) == old; i++) Thread.sleep(50);
		return v.getPanel().getChildAt(0);
	}

	static Component find(Component c, String text) {
		Component f = c instanceof Cell && text.equals(((Cell) c).getText()) ? c : null;
		for (int i = 0; f == null && c instanceof Container && i < ((Container) c).getChildCount(); i++) f = find(((Container) c).getChildAt(i), text);
		return f;
	}

	static Screen pick(String label) throws Exception {
		Harness.key(-6);
		Screen p = Harness.waitForScreen(ScaledElement.class, 3000);
		Component b = find(p, label);
		assertTrue(b.getAbsoluteY() >= 0 && b.getAbsoluteY() + b.getHeight() <= p.getBottomBar().getAbsoluteY());
		Harness.tap(b.getAbsoluteX() + 2, b.getAbsoluteY() + 2);
		Thread.sleep(400);
		return cur();
	}

	static ChatMessage text(TimelineScreen v, String not) throws Exception {
		while (v.getHoveredItem().getMedia() == 1 || v.getHoveredItem().getSender().equals(not)) Harness.key(-2);
		return v.getHoveredItem();
	}

	static boolean shows(String text) throws Exception {
		for (int i = 0; i < 60 && !Harness.hasText(cur(), text); i++) Thread.sleep(50);
		return Harness.hasText(cur(), text);
	}

	static void edit(String text) throws Exception {
		Harness.key(-5);
		MidpPanel m = (MidpPanel) App.getInstance().getPlatform();
		m.inputBox.setString(text);
		((GameView) MidpPanel.getGameView(m)).commandAction(MidpPanel.okCommand, m.inputBox);
		Thread.sleep(200);
	}

	@Test // 1013 (select, popup) and 1014; 1005 takes the selected message's sender
	public void fDetailsOfSelectedAndHoveredUserOfSelected() throws Exception {
		TimelineScreen v = view();
		ChatMessage m = text(v, null);
		String t = m.getSender() + ": " + m.getText();
		Harness.key(-5);
		assertTrue(shows(t));
		Harness.key(-7);
		ChatMessage p = text(v, m.getSender());
		assertTrue(pick("Details") instanceof LoadingScreen && shows(t));
		Harness.key(-7);
		pick("Details here");
		assertTrue(shows(p.getSender() + ": " + p.getText()));
		Harness.key(-7);
		assertEquals("user:" + m.getSender(), ((TimelineScreen) pick("User's list")).getListId());
	}

	@Test // 1020 clears the selection and shows the view; 1016 empties it, 1001 loads it again
	public void gShowAgainClearRefresh() throws Exception {
		TimelineScreen v = view();
		Harness.key(-5);
		Harness.key(-7);
		Harness.key(-2);
		assertNotSame(v.getHoveredItem(), v.getSelectedItem());
		assertSame(v, pick("Show again"));
		assertSame(v.getHoveredItem(), v.getSelectedItem());
		pick("Clear");
		assertNull(v.getHoveredItem());
		Object a = v.getPanel().getChildAt(0);
		Harness.key(-7);
		Harness.key(-5);
		assertNotSame(a, list(v, a));
		assertNotNull(v.getHoveredItem());
	}

	@Test // 1011
	public void bMacroRecordsUntilSelectThenPlays() throws Exception {
		TimelineScreen v = view();
		ChatMessage[] m = new ChatMessage[7];
		for (int i = 0; i < 7; i++) {
			m[i] = v.getHoveredItem();
			Harness.key(-2);
		}
		for (int i = 0; i < 7; i++) Harness.key(-1);
		assertSame(m[0], v.getHoveredItem());
		assertTrue(pick("Macro") instanceof MacroRecorder);
		for (int i = 0; i < 3; i++) Harness.key(-2);
		assertSame(m[3], v.getHoveredItem());
		Harness.key(-5);
		Thread.sleep(1500);
		assertSame(v, cur());
		assertSame(m[6], v.getHoveredItem());
	}

	@Test // 1008 edits and stores, the getters read it; 1009 stores and sends to the server
	public void cSettingsStoredAndAutosaved() throws Exception {
		TimelineScreen v = view();
		Harness.key(-7);
		Harness.key(-1);
		Harness.key(-5);
		assertTrue(cur() instanceof Settings);
		for (int i = 0; i < 3; i++) Harness.key(-2);
		edit("off");
		Harness.key(-2);
		edit("44");
		Harness.key(-6);
		assertTrue(cur() instanceof MainMenuScreen);
		assertEquals(44, Settings.getInt("avatar_cache_size"));
		assertFalse(Settings.getBoolean("load_avatars"));
		RecordStore rs = RecordStore.openRecordStore("settings", false);
		assertTrue(new String(rs.getRecord(1)).contains("avatar_cache_size\u0000\u000244"));
		Harness.key(-2);
		Harness.key(-5);
		assertSame(v, view());
		pick("Autosave");
		Thread.sleep(500);
		assertEquals("44", Harness.server.getStore().settings("alice").get("avatar_cache_size"));
	}

	@Test // 1012 reloads the view when its list gained; 1003/1004 hold and go on; 1002 ends it
	public void aPollPauseResumeStop() throws Exception {
		TimelineScreen v = view();
		RequestParams post = new RequestParams();
		post.setParam("body", "new");
		pick("Poll");
		Thread.sleep(1500);
		Object a = v.getPanel().getChildAt(0);
		assertSame(a, list(v, a));
		pick("Pause");
		RemoteConnection.getInstance().sendMessage(post).getValue();
		assertSame(a, list(v, a));
		pick("Resume");
		Object b = list(v, a);
		assertNotSame(a, b);
		pick("Stop");
		RemoteConnection.getInstance().sendMessage(post).getValue();
		assertSame(b, list(v, b));
	}

	@Test // the popup paints its key hint, before a button is selected too, and stays idle while nothing changes
	public void hPopupIdle() throws Exception {
		ButtonModel m = new ButtonModel();
		m.makeItem(1001, "timeline", "timeline");
		new ActionMenuScreen(m, null, true).paint(Bitmap.create(240, 320).getGraphics(), null);
		view();
		Harness.key(-6);
		Harness.waitForScreen(ScaledElement.class, 3000);
		final Thread[] edt = new Thread[1];
		App.getInstance().callSeriallyAndWait(new Runnable() {
			public void run() {
				edt[0] = Thread.currentThread();
			}
		});
		java.lang.management.ThreadMXBean mx = java.lang.management.ManagementFactory.getThreadMXBean();
		long cpu = mx.getThreadCpuTime(edt[0].getId());
		Thread.sleep(1000);
		assertTrue(mx.getThreadCpuTime(edt[0].getId()) - cpu < 100000000L);
		Harness.key(-7);
	}

	@Test // after a drop and Later a list tells its load error; 1015 reconnects and signs in, and it loads
	public void yReconnectAfterLater() throws Exception {
		view();
		int port = Harness.server.getPort();
		Harness.server.stop();
		assertTrue(shows(Resources.getString("connection_lost_reconnect")));
		Harness.key(-7);
		Harness.server = stubs.StandInServer.start(port, "stubs/seed.txt");
		TimelineScreen v = (TimelineScreen) pick("User's list");
		assertTrue(shows(Resources.getString("load_failed") + " " + Resources.getString("connection_lost")));
		pick("Reconnect");
		assertTrue(shows(Resources.getString("reconnected")));
		Harness.key(-7);
		Object a = v.getPanel().getChildAt(0);
		Harness.key(-7);
		Harness.key(-5);
		assertNotSame(a, list(v, a));
		assertNotNull(view().getHoveredItem());
	}

	@Test // 1019
	public void eHelpWithBack() throws Exception {
		TimelineScreen v = view();
		pick("Help");
		assertTrue(shows(Resources.getString("help_1")));
		// a help text wider than the screen is wrapped, not cut
		Cell h = (Cell) find(cur(), Resources.getString("help_5"));
		Typeface f = Paint.getDefault().getFont(h);
		assertTrue(f.countString(h.getText()) > h.getWidth() && h.getHeight() >= 2 * f.getLength());
		Harness.key(-7);
		assertTrue(Harness.waitFor(v, 3000));
	}

	@Test // keypad: the focused message's text is on white, the others' on grey; the photo menu's row shows its focused item
	public void hFocusShows() throws Exception {
		TimelineScreen v = view();
		Component a = ((Container) v.getFocused()).getChildAt(0);
		Harness.key(-2);
		Component b = ((Container) v.getFocused()).getChildAt(0);
		assertTrue(Harness.px(a, a.getWidth() - 6, 20) != 0xffffff && Harness.px(b, b.getWidth() - 6, 20) == 0xffffff);
		while (v.getHoveredItem().getMedia() != 1) Harness.key(-2);
		Harness.key(-5);
		Harness.waitForScreen(TweetPhotoView.class, 5000);
		Harness.key(-6);
		Screen p = Harness.waitForScreen(ScaledElement.class, 3000);
		Component f = p.getFocused();
		int on = Harness.px(f, f.getWidth() / 2, 1);
		Harness.key(-4);
		// the frame that the grid popup shows, drawn in the one-row popup too
		assertTrue(Harness.px(p.getFocused(), f.getWidth() / 2, 1) == on && Harness.px(f, f.getWidth() / 2, 1) != on && on == 0x3a7bd5);
		Harness.key(-7);
		Harness.key(-7);
		assertSame(v, view());
	}

	@Test // 1007 from the main menu
	public void zExitOnlyAfterYes() throws Exception {
		view();
		Harness.key(-7);
		Harness.key(-2);
		Harness.key(-5);
		Harness.key(-7);
		assertTrue(cur() instanceof MainMenuScreen);
		assertSame(me.pavo.Main.instance, org.microemu.MIDletBridge.getCurrentMIDlet());
		Harness.key(-5);
		Harness.key(-6);
		assertNotSame(me.pavo.Main.instance, org.microemu.MIDletBridge.getCurrentMIDlet());
	}
}

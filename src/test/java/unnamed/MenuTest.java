/*
 * Checks the main menu of the running app and the classes behind it: ButtonModel with
 * MainMenuScreen, and ListenerList firing from other threads. The first test checks that five
 * buttons form a cross around a focused centre, that keys -1 to -4 move the focus and back again,
 * and where select and the soft keys lead. The other tests build models and screens directly and
 * run key handling on the EDT.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.*;

/** The main menu of the running app: the cross of five, focus keys, select and back. */
public class MenuTest {
	@BeforeClass
	public static void start() throws Exception {
		Harness.start("alice", "wonderland");
	}

	@AfterClass
	public static void stop() {
		Harness.stop();
	}

	/**
	 * Returns the component that has focus after the key, for the layout checks.
	 */
	static Component go(int key) throws Exception {
		Harness.key(key);
		return App.getInstance().getScreen().getFocused();
	}

	static void beside(Component a, Component b, boolean sideways) {
		// Sideways: same top edge, with a's right edge at or left of b's left edge. Otherwise:
		// same left edge, with a wholly above b.
		assertEquals(sideways ? a.getAbsoluteY() : a.getAbsoluteX(), sideways ? b.getAbsoluteY() : b.getAbsoluteX());
		assertTrue(sideways ? a.getAbsoluteX() + a.getWidth() <= b.getAbsoluteX() : a.getAbsoluteY() + a.getHeight() <= b.getAbsoluteY());
	}

	@Test
	public void crossOfFiveKeysMoveSelectRunsBackResets() throws Exception {
		final Screen menu = Harness.waitForScreen(MainMenuScreen.class, 20000);
		Container p = menu.getPanel();
		Component c = menu.getFocused();
		assertEquals(5, p.getChildCount());
		// Focus starts on the centre button; the delta of 1 absorbs rounding of odd sizes.
		assertEquals(p.getWidth() / 2, c.getX() + c.getWidth() / 2, 1);
		assertEquals(p.getHeight() / 2, c.getY() + c.getHeight() / 2, 1);
		// A pixel near the top centre of the focused button, used as the look of focus.
		int on = Harness.px(c, c.getWidth() / 2, 2);
		Component u = go(-1);
		beside(u, c, false);
		// the focused look (ExMenuButton.focused) moves with the focus
		assertTrue(Harness.px(u, u.getWidth() / 2, 2) == on && Harness.px(c, c.getWidth() / 2, 2) != on);
		// Moves undo each other: down after up lands on the same centre instance.
		assertSame(c, go(-2));
		beside(c, go(-2), false);
		go(-1);
		beside(go(-3), c, true);
		assertSame(c, go(-4));
		beside(c, go(-4), true);
		go(-3);
		// Focus is back on the centre here, and -5 opens the timeline.
		Harness.key(-5);
		assertTrue(Harness.waitForScreen(TimelineScreen.class, 5000) instanceof TimelineScreen);
		// keyPressed is run on the EDT, where the screen's handlers run.
		App.getInstance().callSerially(() -> menu.keyPressed(-7));
		assertTrue(Harness.waitFor(menu, 5000));
		// Focus moves up, then -6 opens Settings.
		go(-1);
		Harness.key(-6);
		assertTrue(Harness.waitForScreen(Settings.class, 5000) instanceof Settings);
	}

	@Test // an item made before addItem runs its own action; select with no button selected runs none; a group without a baseline child
	public void itemKeepsItsActionSelectWithoutButtonRunsNone() throws Exception {
		final Vector run = new Vector();
		CommandSink sink = new CommandSink() {
			public void onCommand(Params c) {
				run.addElement(c);
			}
		};
		ButtonModel m = new ButtonModel(sink);
		// The item is made before settings is added, yet its event must still run 1019.
		MenuItem item = m.makeItem(1019, "help", "help");
		m.addItem(1008, "settings", "settings");
		m.onEvent(new ActionEvent(item));
		assertEquals(1019, ((Params) run.elementAt(0)).getInt("action"));
		// slot 4, where the focus starts, has no button
		m = new ButtonModel(sink);
		// Only position 1 holds a button.
		m.toItem(m.buildAction(1001, "timeline", "timeline").setIntParam("position", 1));
		final MainMenuScreen s = new MainMenuScreen(m);
		final Throwable[] thrown = new Throwable[1];
		// Any throwable is caught on the EDT and checked here, since an exception on that thread
		// would not fail the test.
		App.getInstance().callSeriallyAndWait(new Runnable() {
			public void run() {
				try {
					s.keyPressed(-6);
				} catch (Throwable t) {
					thrown[0] = t;
				}
			}
		});
		assertNull(thrown[0]);
		// run still holds only the first model's command, so the empty select ran none.
		assertEquals(1, run.size());
		GroupLayout l = new GroupLayout(s);
		assertEquals(4, l.createColumn().addSpacer(0, 1, 1000).getGrowDirection());
	}

	@Test // fires off the EDT while it is busy: each one reaches the listener with its own event
	public void firesOffTheEdtKeepTheirOwnEvents() throws Exception {
		final Vector got = new Vector();
		final ListenerList l = new ListenerList();
		l.addListener(new ActionListener() {
			public void onEvent(ActionEvent e) {
				got.addElement(e);
			}
		});
		// Holds the EDT for 600 ms so that both fires below arrive while it is busy.
		App.getInstance().callSerially(new Runnable() {
			public void run() {
				try {
					Thread.sleep(600);
				} catch (InterruptedException e) {
				}
			}
		});
		ActionEvent[] e = {new ActionEvent(new MenuItem("a")), new ActionEvent(new MenuItem("b"))};
		Thread[] t = new Thread[2];
		for (int i = 0; i < 2; i++) {
			final ActionEvent ev = e[i];
			t[i] = new Thread(new Runnable() {
				public void run() {
					l.fireEvent(ev);
				}
			});
			t[i].start();
			// The 150 ms between starts orders the two fires, so a is expected before b.
			Thread.sleep(150);
		}
		t[0].join(5000);
		t[1].join(5000);
		// Each event must arrive as its own object, not the later one twice.
		assertEquals(2, got.size());
		assertSame(e[0], got.elementAt(0));
		assertSame(e[1], got.elementAt(1));
	}
}

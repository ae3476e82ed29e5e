package unnamed;

import static org.junit.Assert.*;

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

	static Component go(int key) throws Exception {
		Harness.key(key);
		return App.getInstance().getScreen().getFocused();
	}

	static void beside(Component a, Component b, boolean sideways) {
		assertEquals(sideways ? a.getAbsoluteY() : a.getAbsoluteX(), sideways ? b.getAbsoluteY() : b.getAbsoluteX());
		assertTrue(sideways ? a.getAbsoluteX() + a.getWidth() <= b.getAbsoluteX() : a.getAbsoluteY() + a.getHeight() <= b.getAbsoluteY());
	}

	@Test
	public void crossOfFiveKeysMoveSelectRunsBackResets() throws Exception {
		final Component2 menu = Harness.waitForScreen(MainMenuScreen.class, 20000);
		Canvas p = menu.getPanel();
		Component c = menu.getFocused();
		assertEquals(5, p.getChildCount());
		assertEquals(p.getWidth() / 2, c.getX() + c.getWidth() / 2, 1);
		assertEquals(p.getHeight() / 2, c.getY() + c.getHeight() / 2, 1);
		int on = Harness.px(c, c.getWidth() / 2, 2);
		Component u = go(-1);
		beside(u, c, false);
		// the focused look (ExMenuButton.focused) moves with the focus
		assertTrue(Harness.px(u, u.getWidth() / 2, 2) == on && Harness.px(c, c.getWidth() / 2, 2) != on);
		assertSame(c, go(-2));
		beside(c, go(-2), false);
		go(-1);
		beside(go(-3), c, true);
		assertSame(c, go(-4));
		beside(c, go(-4), true);
		go(-3);
		Harness.key(-5);
		assertTrue(Harness.waitForScreen(TimelineScreen.class, 5000) instanceof TimelineScreen);
		App.getInstance().callSerially(() -> menu.keyPressed(-7));
		assertTrue(Harness.waitFor(menu, 5000));
		go(-1);
		Harness.key(-6);
		assertTrue(Harness.waitForScreen(Settings.class, 5000) instanceof Settings);
	}
}

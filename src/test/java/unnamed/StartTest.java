package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The start as a user runs it: me.pavo.Main in MicroEmulator's headless device, connected to
 * the stand-in server on a free loopback port, signing in with the credentials given as
 * properties (alice's). Then the runtime's screen stack: show slides to a screen, back returns.
 */
public class StartTest {
	@BeforeClass
	public static void start() throws Exception {
		Harness.start("alice", "wonderland");
	}

	@AfterClass
	public static void stop() {
		Harness.stop();
	}

	@Test
	public void signsInAndShowsTheMainMenuThenChangesScreens() throws Exception {
		Component2 menu = Harness.waitForScreen(MainMenuScreen.class, 20000);
		assertTrue("main menu after sign-in, got " + menu, menu instanceof MainMenuScreen);
		App app = App.getInstance();
		assertEquals(app.getScreenWidth(), menu.getWidth());
		assertEquals(app.getScreenHeight(), menu.getHeight());

		Component2 next = new Component2();
		next.add("Center", new Cell("next"));
		next.show();
		assertTrue(Harness.waitFor(next, 5000));
		assertEquals(2, app.getScreens().size());
		assertEquals(app.getScreenWidth(), next.getWidth());

		app.goBack();
		assertTrue(Harness.waitFor(menu, 5000));
		assertEquals(1, app.getScreens().size());
	}

	@Test
	public void runsQueuedWorkOnItsOwnThreadInOrder() throws Exception {
		final App app = App.getInstance();
		assertNotNull(app);
		final StringBuffer order = new StringBuffer();
		app.callSerially(new Appender(order, "a", app));
		app.callSeriallyAndWait(new Appender(order, "b", app));
		assertEquals("a+b+", order.toString());
	}
}

/**
 * Appends its text, and "+" when run on the EDT.
 */
class Appender implements Runnable {
	private final StringBuffer out;
	private final String text;
	private final App app;

	Appender(StringBuffer out, String text, App app) {
		this.out = out;
		this.text = text;
		this.app = app;
	}

	public void run() {
		out.append(text).append(app.isEdt() ? "+" : "-");
	}
}

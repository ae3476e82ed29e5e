package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.StandInServer;

/**
 * The start as a user runs it: me.pavo.Main in MicroEmulator's headless device, connected to
 * the stand-in server on a free loopback port, signing in with the credentials given as
 * properties (alice's). Then the runtime's screen stack: show slides to a screen, back returns.
 */
public class StartTest {
	private static StandInServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = StandInServer.start(0, "stubs/seed.txt");
		System.setProperty("host", "socket://127.0.0.1:" + server.getPort());
		System.setProperty("username", "alice");
		System.setProperty("password", "wonderland");
		org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "me.pavo.Main"});
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	static Component2 waitForScreen(Class type, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			App app = App.getInstance();
			if (app != null && type.isInstance(app.getScreen())) {
				return app.getScreen();
			}
			Thread.sleep(50);
		}
		App app = App.getInstance();
		return app == null ? null : app.getScreen();
	}

	static boolean waitFor(Component2 screen, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			if (App.getInstance().getScreen() == screen) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	@Test
	public void signsInAndShowsTheMainMenuThenChangesScreens() throws Exception {
		Component2 menu = waitForScreen(MainMenuScreen.class, 20000);
		assertTrue("main menu after sign-in, got " + menu, menu instanceof MainMenuScreen);
		App app = App.getInstance();
		assertEquals(app.getScreenWidth(), menu.getWidth());
		assertEquals(app.getScreenHeight(), menu.getHeight());

		Component2 next = new Component2();
		next.add("Center", new Cell("next"));
		next.show();
		assertTrue(waitFor(next, 5000));
		assertEquals(2, app.getScreens().size());
		assertEquals(app.getScreenWidth(), next.getWidth());

		app.goBack();
		assertTrue(waitFor(menu, 5000));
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

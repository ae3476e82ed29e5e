package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The start as a user runs it: me.pavo.Main in MicroEmulator's headless device, connected to
 * the stand-in server on a free loopback port, signing in with the credentials given as
 * properties (alice's).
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
	public void signsInAndShowsTheMainMenu() throws Exception {
		Screen menu = Harness.waitForScreen(MainMenuScreen.class, 20000);
		assertTrue("main menu after sign-in, got " + menu, menu instanceof MainMenuScreen);
		App app = App.getInstance();
		// The menu must match the screen in both width and height.
		assertEquals(app.getScreenWidth(), menu.getWidth());
		assertEquals(app.getScreenHeight(), menu.getHeight());
	}

	@Test // an image scaled in place tells its new size and keeps it when decoded again
	public void imageScaledInPlaceKeepsItsSize() {
		Bitmap b = LazyWeakDelegate.wrap(Resources.getResourceBytes("/img/star16.png"));
		int w = b.getWidth();
		// Width 2w and height w, so the RGB array must hold 2w*w pixels.
		b.setSize(2 * w, w);
		assertEquals(2 * w, b.getWidth());
		// Asks for a collection so that getRGB may have to decode again; the set size must survive
		// that.
		System.gc();
		assertEquals(2 * w * w, b.getRGB().length);
	}
}

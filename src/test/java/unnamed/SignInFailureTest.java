package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.StandInServer;

/**
 * A wrong password is told on a screen (with Settings reachable), not a crash.
 */
public class SignInFailureTest {
	private static StandInServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = StandInServer.start(0, "stubs/seed.txt");
		System.setProperty("host", "socket://127.0.0.1:" + server.getPort());
		System.setProperty("username", "alice");
		System.setProperty("password", "not-her-password");
		org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "me.pavo.Main"});
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	private static boolean hasText(Component c, String text) {
		if (c instanceof Cell && text.equals(((Cell) c).getText())) {
			return true;
		}
		if (c instanceof Canvas) {
			Canvas canvas = (Canvas) c;
			for (int i = 0; i < canvas.getChildCount(); i++) {
				if (hasText(canvas.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void tellsTheFailureWithSettingsReachable() throws Exception {
		String failed = Desktop.getString("signin_failed");
		long end = System.currentTimeMillis() + 20000;
		Component2 screen = null;
		while (System.currentTimeMillis() < end) {
			screen = App.getInstance() == null ? null : App.getInstance().getScreen();
			if (screen != null && hasText(screen, failed)) {
				break;
			}
			Thread.sleep(50);
		}
		assertTrue("failure screen, got " + screen, screen != null && hasText(screen, failed));
		boolean settings = false;
		for (int i = 0; i < screen.getCommands().size(); i++) {
			settings |= ((MenuItem) screen.getCommands().elementAt(i)).getText().equals(Desktop.getString("settings"));
		}
		assertTrue(settings);
		assertTrue(!(screen instanceof MainMenuScreen));
	}
}

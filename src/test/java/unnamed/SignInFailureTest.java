package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A wrong password is told on a screen (with Settings reachable), not a crash.
 */
public class SignInFailureTest {
	@BeforeClass
	public static void start() throws Exception {
		Harness.start("alice", "not-her-password");
	}

	@AfterClass
	public static void stop() {
		Harness.stop();
	}

	@Test
	public void tellsTheFailureWithSettingsReachable() throws Exception {
		String failed = Desktop.getString("signin_failed");
		long end = System.currentTimeMillis() + 20000;
		Component2 screen = null;
		while (System.currentTimeMillis() < end) {
			screen = App.getInstance() == null ? null : App.getInstance().getScreen();
			if (screen != null && Harness.hasText(screen, failed)) {
				break;
			}
			Thread.sleep(50);
		}
		assertTrue("failure screen, got " + screen, screen != null && Harness.hasText(screen, failed));
		boolean settings = false;
		for (int i = 0; i < screen.getCommands().size(); i++) {
			settings |= ((MenuItem) screen.getCommands().elementAt(i)).getText().equals(Desktop.getString("settings"));
		}
		assertTrue(settings);
		assertTrue(!(screen instanceof MainMenuScreen));
	}
}

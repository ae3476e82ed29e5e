/*
 * Signs in with a wrong password and walks the recovery path by keys alone. It waits for a screen
 * showing the signin_failed text, opens Settings through the Menu dialog and types the right
 * password into the focused field through the platform's input box. It then saves and retries from
 * that same failure screen until the main menu appears.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A wrong password is told on a screen, not a crash; from its Menu the password is corrected in
 * Settings and Retry signs in to the main menu.
 */
public class SignInFailureTest {
	@BeforeClass
	public static void start() throws Exception {
		// Set before the start; with it false, text fields are edited in the platform's input box.
		System.setProperty("touchscreen", "false");
		Harness.start("alice", "not-her-password");
	}

	@AfterClass
	public static void stop() {
		Harness.stop();
	}

	@Test
	public void tellsTheFailureThenSettingsAndRetrySignIn() throws Exception {
		String failed = Resources.getString("signin_failed");
		long end = System.currentTimeMillis() + 20000;
		Screen screen = null;
		// Polls for the failure text rather than for a screen class.
		while (System.currentTimeMillis() < end) {
			screen = App.getInstance() == null ? null : App.getInstance().getScreen();
			if (screen != null && Harness.hasText(screen, failed)) {
				break;
			}
			Thread.sleep(50);
		}
		assertTrue("failure screen, got " + screen, screen != null && Harness.hasText(screen, failed));
		assertTrue(!(screen instanceof MainMenuScreen));
		Harness.key(-6); // Menu: Settings is the first choice
		Harness.waitForScreen(Dialog.class, 5000);
		Harness.key(-6);
		Screen settings = Harness.waitForScreen(Settings.class, 5000);
		// Two moves down put focus on the password field, which still holds the wrong value.
		Harness.key(-2);
		Harness.key(-2);
		assertEquals("not-her-password", ((TextInput) settings.getFocused()).getText());
		Harness.key(-5);
		MidpPanel m = (MidpPanel) App.getInstance().getPlatform();
		// Sets the box's text and fires OK as a user would, so the field takes the new value.
		m.inputBox.setString("wonderland");
		((GameView) MidpPanel.getGameView(m)).commandAction(MidpPanel.okCommand, m.inputBox);
		Thread.sleep(200);
		Harness.key(-6); // Save
		// Saving returns to the very same failure screen instance.
		assertTrue(Harness.waitFor(screen, 5000));
		Harness.key(-6); // Menu, then Retry
		Harness.waitForScreen(Dialog.class, 5000);
		// Moves down to Retry, the second choice.
		Harness.key(-2);
		Harness.key(-6);
		assertTrue(Harness.waitForScreen(MainMenuScreen.class, 20000) instanceof MainMenuScreen);
		// The corrected password was kept in Settings.
		assertEquals("wonderland", Settings.getString("password"));
	}
}

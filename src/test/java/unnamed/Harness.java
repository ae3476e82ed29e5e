package unnamed;

import stubs.StandInServer;

/**
 * Test helper: the stand-in server on a free loopback port, me.pavo.Main in MicroEmulator's
 * headless device signed in as the given user, and input through the platform's handlers.
 */
class Harness {
	/**
	 * Set by start and read by stop and by tests that inspect the server's store.
	 */
	static StandInServer server;

	static void start(String user, String password) throws Exception {
		// Port 0 lets the system pick a free port; getPort reads back the real one for the host
		// property.
		server = StandInServer.start(0, "stubs/seed.txt");
		// Set before the emulator starts, so the app finds them when it launches.
		System.setProperty("host", "socket://127.0.0.1:" + server.getPort());
		System.setProperty("username", user);
		System.setProperty("password", password);
		org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "me.pavo.Main"});
	}

	static void stop() {
		server.stop();
	}

	/** Waits for a current screen of the type, and returns the current screen. */
	static Screen waitForScreen(Class type, long ms) throws InterruptedException {
		// On timeout the loop just ends and the current screen is returned anyway, so callers
		// check its type.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			App app = App.getInstance();
			if (app != null && type.isInstance(app.getScreen())) {
				break;
			}
			Thread.sleep(50);
		}
		// App may still be null after the timeout; then settle is skipped and null is returned.
		App app = App.getInstance();
		if (app != null) {
			settle();
		}
		return app == null ? null : app.getScreen();
	}

	static boolean waitFor(Screen screen, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		// Compares by identity, so only that exact screen instance counts; App.getInstance() must
		// already be non-null here.
		while (System.currentTimeMillis() < end && App.getInstance().getScreen() != screen) {
			Thread.sleep(20);
		}
		settle();
		return App.getInstance().getScreen() == screen;
	}

	/** Waits for the EDT to finish what it runs: a screen is current before it is laid out. */
	static void settle() {
		// The empty runnable returns only after everything queued before it on the EDT has run.
		App.getInstance().callSeriallyAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	/** Presses and releases a key through GameView's handlers, then lets the EDT run. */
	static void key(int keyCode) throws InterruptedException {
		MidpPanel panel = (MidpPanel) App.getInstance().getPlatform();
		MidpPanel.onKeyPressed(panel, keyCode);
		MidpPanel.onKeyReleased(panel, keyCode);
		// Fixed pause, because the handlers may post work to the EDT and callers read the result
		// right after.
		Thread.sleep(150);
	}

	static void tap(int x, int y) throws InterruptedException {
		MidpPanel panel = (MidpPanel) App.getInstance().getPlatform();
		MidpPanel.onPointerPressed(panel, x, y);
		MidpPanel.onPointerReleased(panel, x, y);
		Thread.sleep(150);
	}

	/** The colour (RGB) at (dx, dy) inside c, as the current screen is painted. */
	static int px(Component c, int dx, int dy) throws Exception {
		// The mask drops the alpha byte, so callers compare plain RGB.
		return TextEntryTest.px(App.getInstance().getScreen(), c.getAbsoluteX() + dx, c.getAbsoluteY() + dy) & 0xffffff;
	}

	static boolean hasText(Component c, String text) {
		// Depth-first: only a Cell with exactly this text matches; other containers count through
		// their children.
		if (c instanceof Cell && text.equals(((Cell) c).getText())) {
			return true;
		}
		if (c instanceof Container) {
			Container canvas = (Container) c;
			for (int i = 0; i < canvas.getChildCount(); i++) {
				if (hasText(canvas.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}

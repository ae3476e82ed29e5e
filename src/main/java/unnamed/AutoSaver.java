/*
 * Runs a save-and-send loop on its own thread. The static current field names the one active
 * saver. Starting another saver replaces it, so an older loop exits when it next checks, after its
 * current sleep.
 */
package unnamed;

/**
 * Stores the settings and sends them to the server at an interval (the setting
 * "autosave_interval", in seconds), until another AutoSaver starts.
 */
public class AutoSaver implements Runnable {
	private static AutoSaver current;

	public void start() {
		synchronized (AutoSaver.class) {
			current = this;
		}
		new Thread(this).start();
	}

	private static synchronized boolean isCurrent(AutoSaver saver) {
		return current == saver;
	}

	public void run() {
		// Checked once per cycle, so a replaced saver still completes one last save-and-send or
		// sleep before it stops.
		while (isCurrent(this)) {
			Settings.save();
			RemoteConnection connection = RemoteConnection.getInstance();
			if (connection != null) {
				connection.sendSettings(Settings.toCommand());
			}
			int seconds = Settings.getInt("autosave_interval");
			try {
				// A missing or non-positive interval falls back to 60 seconds; 30 gives 30000 ms.
				Thread.sleep(1000L * (seconds > 0 ? seconds : 60));
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}

/*
 * Polls the server on a background thread for lists that gained messages, and reloads the open
 * TimelineScreen when its list id is among them. Each round waits on the Poller's own monitor for
 * "poll_interval" seconds. stop and resume call notifyAll, so they cut that wait short; pause only
 * takes effect at the next round. start registers the poller with the Desktop before the thread
 * begins.
 */
package unnamed;

/**
 * Asks the server at an interval (the setting "poll_interval", in seconds) which lists gained
 * messages (IdRegistry over the ping) and loads the current view again when its list is among
 * them. It polls while the server setting is still host; stop ends it, pause and resume hold
 * and continue it.
 */
public class Poller implements Runnable {
	private final String host;
	/**
	 * Both flags are read and written only under the Poller's monitor, because the polling thread
	 * and the callers of stop, pause and resume differ.
	 */
	private boolean stopped;
	private boolean paused;

	public Poller(String host) {
		this.host = host;
	}

	public void start() {
		Desktop.getInstance().setPoller(this);
		new Thread(this).start();
	}

	public synchronized void stop() {
		stopped = true;
		notifyAll();
	}

	public synchronized void pause() {
		paused = true;
	}

	public synchronized void resume() {
		paused = false;
		notifyAll();
	}

	private synchronized boolean isPaused() {
		return paused;
	}

	private boolean isCurrent() {
		synchronized (this) {
			if (stopped) {
				return false;
			}
		}
		// A Poller made for another host ends at its next round after the host setting changes; a
		// null host ends it at once.
		return host != null && host.equals(Desktop.getHost()) && RemoteConnection.getInstance() != null;
	}

	public void run() {
		IdRegistry registry = new IdRegistry();
		while (isCurrent()) {
			if (!isPaused()) {
				try {
					registry.loadIds();
					TimelineScreen view = Desktop.getInstance().getOpenView();
					if (view != null && registry.containsId(view.getListId())) {
						view.reload();
					}
				} catch (RuntimeException e) {
					// no answer this time (e.g. the connection is down): try again later
				}
			}
			// A zero or negative setting falls back to 30 seconds: 0 waits 30000 ms, while 5 waits
			// 5000 ms.
			int seconds = Settings.getInt("poll_interval");
			synchronized (this) {
				try {
					wait(1000L * (seconds > 0 ? seconds : 30));
				} catch (InterruptedException e) {
					// An interrupt ends polling for good, unlike a failed round above, which only
					// waits and tries again.
					return;
				}
			}
		}
	}
}

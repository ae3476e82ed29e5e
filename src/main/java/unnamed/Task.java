/*
 * Runs a sequence of screens on its own thread, blocking between steps. show registers this task
 * as a Job's listener and waits on lock. onResult, called when the Job reports, stores the result,
 * clears waiting and wakes the waiting step.
 */
package unnamed;

/**
 * A thread whose steps show screens in turn. A screen that is a Job is shown and the step waits
 * for the Params it reports to its ResultListener; any other screen (a ProgressDialog, say) is
 * shown and the step goes on. finish() returns to the screen the task started from.
 */
public class Task extends Thread implements ResultListener {
	private final Object lock = new Object();
	private Screen origin;
	private Params result;
	private boolean waiting;

	public Task() {
		// started from a dialog or popup: return to the screen under it
		origin = Dialog.screenUnder(App.getInstance().getScreen());
	}

	/**
	 * Shows the screen. For a Job, waits for its result and returns it (null when the wait is
	 * interrupted); for any other screen returns null at once.
	 */
	public Params show(Screen screen) {
		if (!(screen instanceof Job)) {
			screen.show();
			return null;
		}
		synchronized (lock) {
			// These are reset before the listener is set and the screen is shown, so a result
			// reported at once is not wiped out and the wait loop sees waiting already false.
			result = null;
			waiting = true;
		}
		((Job) screen).setListener(this);
		screen.show();
		synchronized (lock) {
			// The loop makes any wakeup that does not come from onResult keep waiting.
			while (waiting) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					return null;
				}
			}
			return result;
		}
	}

	/**
	 * The step's Job reports here.
	 */
	public void onResult(Params r) {
		synchronized (lock) {
			result = r;
			waiting = false;
			lock.notifyAll();
		}
	}

	/**
	 * A result of 1 is success; cancel (2), nothing or anything else is not.
	 */
	public boolean isSuccessful(Params r) {
		return r != null && r.getInt("result") == 1;
	}

	/**
	 * Returns to the screen the task started from.
	 */
	public void finish() {
		if (origin != null) {
			origin.show();
		}
	}
}

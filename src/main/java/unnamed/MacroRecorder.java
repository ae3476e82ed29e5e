/*
 * Opens as a non-modal bar below the current screen and forwards and stores every key until FIRE.
 * It then closes and replays the stored codes through App on a new thread, so each one reaches
 * whatever screen is current at that moment. keys is emptied only after a complete replay.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * Records the keys pressed on the current screen (each still reaches it) until select, then
 * plays them back to it once. While recording, a bar at the bottom says so.
 */
public class MacroRecorder extends Dialog {
	private Vector keys = new Vector();
	private Screen target;

	public MacroRecorder() {
		setTitle(Resources.getString("recording"));
		setLayout(new Layout());
		add("Center", new Cell(Resources.getString("recording_hint")));
	}

	public void start() {
		// no veil: the screen under the bar stays as it is
		setEnabled(false);
		open("South", false);
		// Keys are ignored until target is set here.
		target = getOwnerScreen();
	}

	public void keyPressed(int keyCode) {
		if (target == null) {
			return;
		}
		// FIRE ends the recording and is itself neither stored nor passed to the screen.
		if (App.getInstance().getKeyAction(keyCode) == Canvas.FIRE) {
			close();
			new Thread(this).start();
			return;
		}
		// Stored as Integer because a Vector holds only objects.
		keys.addElement(new Integer(keyCode));
		target.keyPressed(keyCode);
		repaint();
	}

	public void keyReleased(int keyCode) {
		// The release of FIRE is held back as well, matching its press.
		if (target != null && App.getInstance().getKeyAction(keyCode) != Canvas.FIRE) {
			target.keyReleased(keyCode);
		}
	}

	/**
	 * Plays the recorded keys (on a thread of its own, after close() has shown the screen again):
	 * one at a time, a pause before each as a user presses them, so the screen paints in between,
	 * which is when the timeline builds the message below the focused one. The bar is never modal,
	 * so Dialog's wait for a choice is not needed.
	 */
	public void run() {
		App app = App.getInstance();
		for (int i = 0; i < keys.size(); i++) {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				// An interrupted replay stops here and leaves the keys recorded.
				return;
			}
			int code = ((Integer) keys.elementAt(i)).intValue();
			// Replay goes through App rather than target, so each key reaches the screen that is
			// current at that moment.
			app.keyPressed(code);
			app.keyReleased(code);
		}
		keys.removeAllElements();
	}
}

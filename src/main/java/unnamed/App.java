/*
 * One queue carries every kind of EDT work. Runnables, int[] input events {type, a, b},
 * Object[]{Screen} for show, and Object[]{TextInput, text} for text input are all handled in
 * arrival order. Each step handles one item and returns at once, so a burst of work drains before
 * anything paints. When the queue is empty, a step paints one transition frame or, if dirty, the
 * whole screen. callSeriallyAndWait and invokeAndBlock build on the same step loop. The screens
 * stack and the current transition are touched only on the EDT.
 */
package unnamed;

import java.util.Timer;
import java.util.Vector;

/**
 * The UI runtime. One event thread (the EDT) takes Runnables, input events and screen changes
 * from a queue in order, runs the frames of a screen transition, and paints the current screen
 * on the platform's Graphics when something asked for a repaint. The screens shown form a stack:
 * show puts one on top (or goes back down to it when it is already there), goBack pops the top.
 */
public class App implements Runnable {
	/**
	 * Event type codes stored in the first slot of the int[] queue items.
	 */
	private static final int KEY_PRESSED = 1;
	private static final int KEY_RELEASED = 2;
	private static final int POINTER_PRESSED = 3;
	private static final int POINTER_RELEASED = 4;
	private static final int POINTER_DRAGGED = 5;
	private static final int SIZE_CHANGED = 6;
	private static final int BACK = 7;

	/** Milliseconds a screen change slides. */
	private static final int TRANSITION_TIME = 250;
	/** Milliseconds between transition frames. */
	private static final int FRAME_TIME = 20;

	private static App instance;

	private final Panel platform;
	private final Vector queue = new Vector();
	/**
	 * Runnables whose callers are blocked in callSeriallyAndWait; step removes each after it runs
	 * and wakes them.
	 */
	private final Vector waiting = new Vector();
	private final Vector screens = new Vector();
	private final Timer timer = new Timer();
	private final Thread edt;
	private TransitionBase transition;
	/**
	 * Set by repaint from any thread under the queue lock, cleared by paintScreen.
	 */
	private boolean dirty;
	private boolean hidden;

	public App(Panel platform) {
		this.platform = platform;
		instance = this;
		edt = new Thread(this);
		// The EDT starts at once, so instance and the fields above are all assigned before it
		// runs.
		edt.start();
	}

	public static App getInstance() {
		return instance;
	}

	public Panel getPlatform() {
		return platform;
	}

	/**
	 * The device: the platform, whose getInputMode tells keys from pointer.
	 */
	public Panel getDevice() {
		return platform;
	}

	public Timer getTimer() {
		return timer;
	}

	public boolean isEdt() {
		return Thread.currentThread() == edt;
	}

	// ---- the queue

	private void enqueue(Object item) {
		synchronized (queue) {
			queue.addElement(item);
			queue.notifyAll();
		}
	}

	/**
	 * All four entry points only append to the same queue, so they share one order.
	 */
	public void callSerially(Runnable r) {
		enqueue(r);
	}

	public void invokeLater(Runnable r) {
		enqueue(r);
	}

	public void post(Runnable r) {
		enqueue(r);
	}

	public void postTask(Runnable r) {
		enqueue(r);
	}

	/**
	 * Runs r on the EDT and returns when it has run (at once when called on the EDT).
	 */
	public void callSeriallyAndWait(Runnable r) {
		if (isEdt()) {
			r.run();
			return;
		}
		synchronized (waiting) {
			// Registered before enqueueing and under the waiting lock, so step cannot remove it
			// before this thread waits. An interrupt returns before r may have run.
			waiting.addElement(r);
			enqueue(r);
			while (waiting.contains(r)) {
				try {
					waiting.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	/**
	 * Runs r on a thread of its own and returns when it is done; called on the EDT, the EDT keeps
	 * handling events and painting meanwhile (a modal dialog waits this way).
	 */
	public void invokeAndBlock(Runnable r) {
		if (!isEdt()) {
			r.run();
			return;
		}
		// While the worker runs, the EDT keeps calling step, so queued events and paints are
		// handled meanwhile.
		Thread worker = new Thread(r);
		worker.start();
		while (worker.isAlive()) {
			step(FRAME_TIME);
		}
	}

	public void run() {
		while (true) {
			// An idle EDT waits up to a second per step; during a slide it waits one frame time.
			step(transition != null ? FRAME_TIME : 1000);
		}
	}

	/**
	 * Handles what is queued, then paints a frame of the transition or the screen if needed, then
	 * waits up to wait ms for more.
	 */
	private void step(long wait) {
		Object item = null;
		synchronized (queue) {
			// Sleeps only when there is nothing to do. enqueue and repaint wake it through
			// notifyAll.
			if (queue.isEmpty() && transition == null && !dirty) {
				try {
					queue.wait(wait);
				} catch (InterruptedException e) {
				}
			}
			if (!queue.isEmpty()) {
				item = queue.elementAt(0);
				queue.removeElementAt(0);
			}
		}
		if (item != null) {
			try {
				handle(item);
			} catch (Throwable t) {
				t.printStackTrace();
			}
			if (item instanceof Runnable) {
				synchronized (waiting) {
					if (waiting.removeElement(item)) {
						waiting.notifyAll();
					}
				}
			}
			return;
		}
		if (transition != null) {
			paintTransition();
			sleep(FRAME_TIME);
		} else if (dirty) {
			paintScreen();
		}
	}

	private void handle(Object item) {
		if (item instanceof Runnable) {
			((Runnable) item).run();
		} else if (item instanceof int[]) {
			int[] e = (int[]) item;
			dispatch(e[0], e[1], e[2]);
		} else if (((Object[]) item)[0] instanceof Screen) {
			setScreen((Screen) ((Object[]) item)[0], false);
		} else {
			Object[] input = (Object[]) item;
			TextInput target = (TextInput) input[0];
			String text = (String) input[1];
			target.setText(text);
			target.setCursorPosition(text.length());
			target.repaint();
		}
	}

	private void dispatch(int type, int a, int b) {
		if (type == SIZE_CHANGED) {
			Screen screen = getScreen();
			if (screen != null) {
				layout(screen);
			}
			repaint();
			return;
		}
		if (type == BACK) {
			// With a single screen, back does nothing.
			if (screens.size() > 1) {
				setScreen((Screen) screens.elementAt(screens.size() - 2), true);
			}
			return;
		}
		// the release of the key that changed screens lets the slide run
		if (transition != null && type != KEY_RELEASED && type != POINTER_RELEASED) {
			endTransition();
		}
		Screen screen = getScreen();
		if (screen == null) {
			return;
		}
		switch (type) {
		case KEY_PRESSED:
			screen.keyPressed(a);
			break;
		case KEY_RELEASED:
			screen.keyReleased(a);
			break;
		case POINTER_PRESSED:
			screen.pointerPressed(a, b);
			break;
		case POINTER_RELEASED:
			screen.pointerReleased(a, b);
			break;
		case POINTER_DRAGGED:
			screen.pointerDragged(a, b);
			break;
		}
		repaint();
	}

	// ---- input entry points (any thread)

	public void keyPressed(int keyCode) {
		enqueue(new int[] {KEY_PRESSED, keyCode, 0});
	}

	public void keyReleased(int keyCode) {
		enqueue(new int[] {KEY_RELEASED, keyCode, 0});
	}

	public void pointerPressed(int x, int y) {
		enqueue(new int[] {POINTER_PRESSED, x, y});
	}

	public void pointerReleased(int x, int y) {
		enqueue(new int[] {POINTER_RELEASED, x, y});
	}

	public void pointerDragged(int x, int y) {
		enqueue(new int[] {POINTER_DRAGGED, x, y});
	}

	public void sizeChanged(int w, int h) {
		enqueue(new int[] {SIZE_CHANGED, w, h});
	}

	public void showNotify() {
		hidden = false;
		repaint();
	}

	public void hideNotify() {
		hidden = true;
	}

	/**
	 * The text the native text box gave for target; set on the EDT.
	 */
	public void handleInput(TextInput target, String text) {
		enqueue(new Object[] {target, text == null ? "" : text});
	}

	public int getKeyAction(int keyCode) {
		return platform.getGameAction(keyCode);
	}

	// ---- screens

	/**
	 * Makes screen the current one (on the EDT), sliding from the previous.
	 */
	public void show(Screen screen) {
		enqueue(new Object[] {screen});
	}

	/**
	 * Returns to the screen under the current one, sliding back.
	 */
	public void goBack() {
		enqueue(new int[] {BACK, 0, 0});
	}

	private void setScreen(Screen next, boolean back) {
		Screen current = getScreen();
		if (next == current) {
			repaint();
			return;
		}
		int index = screens.indexOf(next);
		if (index >= 0) {
			// already in the stack: going back down to it
			back = true;
			// Drops every screen above it, so a show of a screen lower in the stack also pops.
			screens.setSize(index + 1);
		} else {
			screens.addElement(next);
		}
		layout(next);
		if (transition != null) {
			endTransition();
		}
		// No slide for the first screen, or when the current one was never laid out; the new
		// screen is simply painted.
		if (current != null && current.getWidth() > 0) {
			TransitionBase t = ViewTransition.createSlide(0, back, TRANSITION_TIME);
			t.init(current, next);
			t.prepareBuffers();
			transition = t;
		}
		repaint();
	}

	private void layout(Screen screen) {
		screen.setX(0);
		screen.setY(0);
		screen.setWidth(getScreenWidth());
		screen.setHeight(getScreenHeight());
		screen.relayout();
	}

	public Screen getScreen() {
		return screens.isEmpty() ? null : (Screen) screens.lastElement();
	}

	public Screen getCurrentScreen() {
		return getScreen();
	}

	/**
	 * The open screens, the current one last.
	 */
	public Vector getScreens() {
		return screens;
	}

	/**
	 * The number of open screens.
	 */
	public int getScreenCount() {
		return screens.size();
	}

	/**
	 * Puts the area x, y, w, h of the screen on the display; asks for no new paint.
	 */
	public void flushArea(int x, int y, int w, int h) {
		platform.flush(x, y, w, h);
	}

	public int getScreenWidth() {
		return platform.getWidth();
	}

	public int getScreenHeight() {
		return platform.getHeight();
	}

	public int getWidth() {
		return platform.getWidth();
	}

	public int getHeight() {
		return platform.getHeight();
	}

	/**
	 * The colour behind the screens: the theme style "Background"'s background colour.
	 */
	public int getBackground() {
		return AppContext.getInstance().getStyle("Background").getBgColor();
	}

	// ---- painting (EDT)

	public void repaint() {
		synchronized (queue) {
			dirty = true;
			queue.notifyAll();
		}
	}

	private Graphics2 screenGraphics() {
		Graphics2 g = platform.getGraphics();
		// Undoes any translation left on the shared Graphics so painting starts at the screen's
		// origin.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(0, 0, getScreenWidth(), getScreenHeight());
		return g;
	}

	private void paintScreen() {
		// Cleared before painting, so a repaint asked for during the paint causes another one.
		dirty = false;
		Screen screen = getScreen();
		if (screen == null || hidden) {
			return;
		}
		try {
			Graphics2 g = screenGraphics();
			g.setColor(getBackground());
			g.fillRect(0, 0, getScreenWidth(), getScreenHeight());
			screen.paintAll(g);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		platform.flush();
	}

	private void paintTransition() {
		// When the slide is over, endTransition marks the screen dirty so the final state is
		// painted. While hidden, frames still advance but are not drawn.
		if (transition.advance()) {
			if (!hidden) {
				transition.paint(screenGraphics());
				platform.flush();
			}
		} else {
			endTransition();
		}
	}

	private void endTransition() {
		transition.reset();
		transition = null;
		dirty = true;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}
}

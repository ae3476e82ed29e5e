/*
 * Connects MIDP's Display and a full-screen GameView to App. The static on* helpers forward the
 * view's input and lifecycle callbacks, and all drawing goes through one cached Graphics2. Text
 * entry shows a native TextBox and blocks the caller until the box closes. display is static and
 * set only by init, so init must run before openTextBox.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * The panel of a MIDP phone: draws on a full-screen GameView and passes its key, pointer, size
 * and show/hide events to App. Text is edited in the phone's TextBox (inputBox), whose OK hands
 * the text to App.handleInput for inputTarget.
 */
public class MidpPanel extends Panel {
	static Display display;
	/**
	 * Created when the class loads, so the resource strings are read at that moment.
	 */
	static final Command okCommand = new Command(Resources.getString("ok"), Command.OK, 1);
	static final Command cancelCommand = new Command(Resources.getString("cancel"), Command.CANCEL, 2);

	TextBox inputBox;
	TextInput inputTarget;

	private final Object lock = new Object();
	private final GameView view;
	private Graphics2 graphics;

	public MidpPanel() {
		view = new GameView(this);
		view.setFullScreenMode(true);
	}

	public void init(MIDlet midlet) {
		display = Display.getDisplay(midlet);
		display.setCurrent(view);
	}

	Object getLock() {
		return lock;
	}

	static Displayable getGameView(MidpPanel panel) {
		return panel.view;
	}

	static void onKeyPressed(MidpPanel panel, int keyCode) {
		App.getInstance().keyPressed(keyCode);
	}

	static void onKeyReleased(MidpPanel panel, int keyCode) {
		App.getInstance().keyReleased(keyCode);
	}

	static void onPointerPressed(MidpPanel panel, int x, int y) {
		App.getInstance().pointerPressed(x, y);
	}

	static void onPointerReleased(MidpPanel panel, int x, int y) {
		App.getInstance().pointerReleased(x, y);
	}

	static void onPointerDragged(MidpPanel panel, int x, int y) {
		App.getInstance().pointerDragged(x, y);
	}

	static void onSizeChanged(MidpPanel panel, int w, int h) {
		// The size and visibility callbacks check that App exists, since they may come before it
		// is created; the key and pointer callbacks assume it does.
		if (App.getInstance() != null) {
			App.getInstance().sizeChanged(w, h);
		}
	}

	static void onShowNotify(MidpPanel panel) {
		if (App.getInstance() != null) {
			App.getInstance().showNotify();
		}
	}

	static void onHideNotify(MidpPanel panel) {
		if (App.getInstance() != null) {
			App.getInstance().hideNotify();
		}
	}

	/**
	 * Opens the native text box for target (when the panel is a MidpPanel) and returns once it
	 * is closed.
	 */
	static void editText(TextInput target) {
		App.getInstance().getPlatform().openTextBox(target);
	}

	public void openTextBox(TextInput target) {
		// A non-positive max size falls back to 1000, and longer text is cut to fit, because a
		// TextBox rejects text longer than its maximum.
		int max = target.getMaxSize() > 0 ? target.getMaxSize() : 1000;
		String text = target.getText() == null ? "" : target.getText();
		if (text.length() > max) {
			text = text.substring(0, max);
		}
		TextBox box;
		try {
			box = new TextBox(target.getHint(), text, max, target.getConstraints());
		} catch (IllegalArgumentException e) {
			// the text does not fit the constraints: start empty
			box = new TextBox(target.getHint(), "", max, TextField.ANY);
		}
		box.addCommand(okCommand);
		box.addCommand(cancelCommand);
		box.setCommandListener(view);
		// The target is stored before the box is shown, so OK on the box can hand its text to the
		// right TextInput.
		inputTarget = target;
		inputBox = box;
		view.setStopped(false);
		display.setCurrent(box);
		// GameView.run waits on the lock until commandAction closes the box.
		App.getInstance().invokeAndBlock(view);
	}

	public int getWidth() {
		return view.getWidth();
	}

	public int getHeight() {
		return view.getHeight();
	}

	public Graphics2 getGraphics() {
		// Created on first use and reused, so every caller draws through the same Graphics2.
		if (graphics == null) {
			graphics = new Graphics2(view.getGraphics());
		}
		return graphics;
	}

	public void flush() {
		view.flushGraphics();
	}

	public void flush(int x, int y, int w, int h) {
		view.flushGraphics(x, y, w, h);
	}

	public int getGameAction(int keyCode) {
		try {
			return view.getGameAction(keyCode);
		} catch (IllegalArgumentException e) {
			// Key codes the view cannot map give 0 instead of the exception.
			return 0;
		}
	}

	public int getInputMode() {
		// 2 when the view reports pointer events, otherwise 1.
		return view.hasPointerEvents() ? 2 : 1;
	}

	/**
	 * Left and right (key codes -6 and -7), unless the property "softkeys" says otherwise.
	 */
	public int getSoftKeyCount() {
		String n = Feature.getString("softkeys");
		// getString only tests whether the property exists; the number itself is read with getInt.
		return n == null ? 2 : Feature.getInt("softkeys");
	}
}

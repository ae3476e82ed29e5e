/*
 * Runs text entry and dialogs inside the live app, then checks transitions and easing on their
 * own. dialog shows an InputDialog whose listener stores its Params in result. open runs blocking
 * choice and action menus on their own thread, which writes chosen, so the test thread can press
 * keys and then join it. px paints a whole screen into a fresh Bitmap on the EDT to read one
 * pixel; Harness.px relies on it too. The touchscreen property is switched per case and cleared in
 * stop.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Text entry, screen transitions, choice and action dialogs in the running app; transition rules. */
public class TextEntryTest {
	/**
	 * Shared across tests, so each test reads it only after its own dialog has ended.
	 */
	static Params result;
	/**
	 * Set to none first, so a null result can be told apart from no result.
	 */
	static Object chosen;
	/**
	 * Offsets that the moving Probe records during run.
	 */
	static Vector xs = new Vector();

	@BeforeClass
	public static void start() throws Exception {
		Harness.start("alice", "wonderland");
		Harness.waitForScreen(MainMenuScreen.class, 20000);
	}

	@AfterClass
	public static void stop() {
		System.clearProperty("touchscreen");
		Harness.stop();
	}

	static TextInput dialog(String text, String touch) throws Exception {
		// Set before the dialog is made; the tests show that false gives the native input box and
		// true the on-screen keyboard.
		System.setProperty("touchscreen", touch);
		InputDialog d = new InputDialog(text, 20);
		d.setListener(new ResultListener() {
			public void onResult(Params r) {
				result = r;
			}
		});
		d.show();
		assertTrue(Harness.waitFor(d, 5000));
		// The text field is the panel's first child.
		return (TextInput) d.getPanel().getChildAt(0);
	}

	static Component find(Component c, String text) {
		if (c instanceof Cell && text.equals(((Cell) c).getText())) {
			return c;
		}
		for (int i = 0; c instanceof Container && i < ((Container) c).getChildCount(); i++) {
			Component r = find(((Container) c).getChildAt(i), text);
			if (r != null) {
				return r;
			}
		}
		return null;
	}

	/**
	 * A press above 0 sends only the press, below 0 only the release, and 0 sends both, 4 px
	 * inside the top-left corner.
	 */
	static void tap(Component c, int press) throws Exception {
		MidpPanel m = (MidpPanel) App.getInstance().getPlatform();
		if (press >= 0) {
			MidpPanel.onPointerPressed(m, c.getAbsoluteX() + 4, c.getAbsoluteY() + 4);
		}
		if (press <= 0) {
			MidpPanel.onPointerReleased(m, c.getAbsoluteX() + 4, c.getAbsoluteY() + 4);
		}
		Thread.sleep(200);
	}

	static int px(final Screen s, int x, int y) throws Exception {
		// A bitmap the size of the screen, painted on the EDT so painting does not race the app.
		final Bitmap b = Bitmap.create(App.getInstance().getScreenWidth(), App.getInstance().getScreenHeight());
		App.getInstance().callSeriallyAndWait(new Runnable() {
			public void run() {
				s.paintAll(b.getGraphics());
			}
		});
		// Row-major index: y times the width, plus x.
		return b.getRGB()[y * b.getWidth() + x];
	}

	static Thread open(final Object what) {
		chosen = "none";
		Thread t = new Thread() {
			public void run() {
				// showChoice and openActionMenu block until the user ends them, which is why they
				// run off the test thread.
				chosen = what instanceof Vector ? ChoiceDialogs.showChoice("t", (Vector) what)
						: ((ActionMenuScreen) what).openActionMenu();
			}
		};
		t.start();
		return t;
	}

	@Test
	public void nativeBoxOkPutsTextCancelLeavesIt() throws Exception {
		TextInput f = dialog("old", "false");
		MidpPanel m = (MidpPanel) App.getInstance().getPlatform();
		GameView v = (GameView) MidpPanel.getGameView(m);
		String[] typed = {"new", "zzz"};
		for (int i = 0; i < 2; i++) {
			// Select opens the native input box as the current displayable.
			Harness.key(-5);
			assertSame(m.inputBox, MidpPanel.display.getCurrent());
			m.inputBox.setString(typed[i]);
			// OK with new fills the field; Cancel with zzz leaves new, checked after both rounds.
			v.commandAction(i == 0 ? MidpPanel.okCommand : MidpPanel.cancelCommand, m.inputBox);
			Thread.sleep(200);
			assertEquals("new", f.getText());
		}
		Harness.key(-6);
		// -6 confirms the dialog, which passes the text to the listener.
		assertEquals("new", result.getString("text"));
	}

	@Test
	public void keyboardTypesByMultiTapWithTooltip() throws Exception {
		TextInput f = dialog("", "true");
		Harness.tap(f.getAbsoluteX() + 4, f.getAbsoluteY() + 4);
		Screen s = Harness.waitForScreen(VirtualKeyboard.class, 5000);
		Component k = find(s, "abc2");
		// A second tap on the same key is held down while the tooltip above the key is sampled.
		tap(k, 0);
		tap(k, 1);
		int x = k.getAbsoluteX() + k.getWidth() / 2, y = k.getAbsoluteY() - 6;
		int tip = px(s, x, y);
		tap(k, -1);
		// Releasing the key removes the tooltip, so the pixel changes; the two taps on one key
		// typed b.
		assertFalse(tip == px(s, x, y));
		assertEquals("b", f.getText());
		// Waiting 1300 ms ends the multi-tap cycle, so def3 adds a new letter instead of changing
		// b.
		Thread.sleep(1300);
		tap(find(s, "def3"), 0);
		assertEquals("bd", f.getText());
		Harness.key(-6);
		assertTrue(Harness.waitForScreen(InputDialog.class, 5000) instanceof InputDialog);
		assertEquals("bd", f.getText());
	}

	@Test
	public void afterTheKeyboardDialogOkOrCancelReturnsToTheOpener() throws Exception {
		Screen opener = App.getInstance().getScreen();
		int w = App.getInstance().getScreenWidth(), h = App.getInstance().getScreenHeight();
		for (int i = 0; i < 2; i++) {
			TextInput f = dialog("", "true");
			Harness.tap(f.getAbsoluteX() + 4, f.getAbsoluteY() + 4);
			tap(find(Harness.waitForScreen(VirtualKeyboard.class, 5000), "abc2"), 0);
			// A tap at the bottom-left confirms the keyboard. On the dialog, bottom-left gives OK
			// with a, and bottom-right cancels with null.
			Harness.tap(4, h - 4);
			assertTrue(Harness.waitForScreen(InputDialog.class, 5000) instanceof InputDialog);
			Harness.tap(i == 0 ? 4 : w - 4, h - 4);
			assertTrue(Harness.waitFor(opener, 5000));
			assertEquals(i == 0 ? "a" : null, result.getString("text"));
		}
	}

	@Test
	public void choiceListReturnsChosenOrNull() throws Exception {
		Vector items = new Vector();
		items.addElement("a");
		// A single item is returned at once, with no dialog to answer.
		assertEquals("a", ChoiceDialogs.showChoice("t", items));
		items.addElement("b");
		items.addElement("c");
		for (int i = 0; i < 2; i++) {
			Thread t = open(items);
			Harness.waitForScreen(Dialog.class, 5000);
			if (i == 0) {
				// The first round moves to b and selects with -5; the second leaves with -8 and
				// gets null.
				Harness.key(-2);
			}
			Harness.key(i == 0 ? -5 : -8);
			t.join(3000);
			assertEquals(i == 0 ? "b" : null, chosen);
		}
	}

	@Test
	public void actionMenuOverTheDimmedScreenReturnsTheAction() throws Exception {
		ButtonModel model = new ButtonModel();
		model.makeItem(11, "a", "a");
		model.makeItem(12, "b", "b");
		model.makeItem(13, "c", "c");
		int w = App.getInstance().getScreenWidth();
		Screen owner = App.getInstance().getScreen();
		// A pixel of the owner screen before any menu is shown.
		int under = px(owner, 5, 30);
		for (int i = 0; i < 3; i++) {
			System.setProperty("touchscreen", i == 1 ? "true" : "false");
			assertTrue(Harness.waitFor(owner, 5000));
			Thread t = open(new ActionMenuScreen(model, null, true));
			Screen s = Harness.waitForScreen(ScaledElement.class, 5000);
			// The menu dims the owner to half: each channel is shifted right by one, and 0x7f7f7f
			// drops bits carried across channels. For example, 0xffffff becomes 0xff7f7f7f.
			assertEquals(0xff000000 | (under >> 1) & 0x7f7f7f, px(s, 5, 30));
			// Near the top right the pixel is white in key mode but not with touch.
			assertEquals(i != 1, px(s, w - 40, 12) == 0xffffffff);
			if (i == 0) {
				// Key mode: -4 moves to b and -5 runs it, giving 12. Touch taps c for 13, and -8
				// cancels with null.
				Harness.key(-4);
				Harness.key(-5);
			} else if (i == 1) {
				Harness.tap(find(s, "c").getAbsoluteX() + 2, find(s, "c").getAbsoluteY() + 4);
			} else {
				Harness.key(-8);
			}
			t.join(3000);
			// chosen holds Params whose action is the item's number as a string.
			assertEquals(i == 2 ? null : "" + (12 + i), chosen == null ? null : ((Params) chosen).getString("action"));
		}
	}

	static int[] run(TransitionBase t) throws Exception {
		xs.removeAllElements();
		Bitmap b = Bitmap.create(40, 20);
		// A red outgoing probe and a blue incoming probe; only the incoming one records offsets
		// into xs.
		t.init(new Probe(0xff0000, null), new Probe(0xff, xs));
		t.prepareBuffers();
		// advance steps the transition until it ends, and each paint lets the probe record its
		// offset.
		while (t.advance()) {
			t.paint(b.getGraphics());
			Thread.sleep(10);
		}
		// The first and last offsets, and the pixel at index 45: row 1, column 5 of the 40-wide
		// bitmap.
		return new int[] {((Integer) xs.firstElement()).intValue(), ((Integer) xs.lastElement()).intValue(), b.getRGB()[45]};
	}

	@Test
	public void transitionDirectionsEndValuesAndEasing() throws Exception {
		// The sign of the first offset shows which side the view enters from; the boolean and
		// reverse flip it, while index 1 does not.
		assertTrue(run(ViewTransition.createSlide(0, false, 100))[0] > 0);
		assertTrue(run(ViewTransition.createSlide(0, true, 100))[0] < 0);
		assertTrue(run(ViewTransition.createSlide(1, false, 100))[0] > 0);
		assertTrue(run(ViewTransition.createSlide(0, false, 100).reverse(true))[0] < 0);
		// rtl mirrors the slide, and it is cleared at once so later runs are unaffected.
		System.setProperty("rtl", "true");
		int[] r = run(ViewTransition.createSlide(0, false, 100));
		System.clearProperty("rtl");
		assertTrue(r[0] < 0);
		// The incoming view ends at rest, offset 0, and covers the bitmap in blue.
		assertEquals(0, r[1]);
		assertEquals(0xff0000ff, r[2]);
		assertEquals(0xff0000ff, run(ViewTransition.createCrossfade(100))[2]);
		assertEquals(0xff0000ff, run(ViewTransition.createBufferedSlide(0, false, 100, false))[2]);

		EasingAnimation[] a = {EasingAnimation.createLinear(0, 200, 100), EasingAnimation.createEased(100, 0, 100),
				EasingAnimation.createBounce(0, 50, 2f, 0.01f), EasingAnimation.createEased(100, 0, 100000),
				EasingAnimation.createBounce(100, 0, -2f, 0.01f)};
		for (int i = 0; i < a.length; i++) {
			a[i].start();
		}
		// With a 100000 ms duration, the value right after start is still the start value, 100.
		assertEquals(100, a[3].getValue());
		assertFalse(a[4].isFinished());
		// After 250 ms the 100 ms animations and the bounce have reached their end values, while
		// the long one has not.
		Thread.sleep(250);
		assertEquals(200, a[0].getValue());
		assertEquals(0, a[1].getValue());
		assertEquals(50, a[2].getValue());
		assertTrue(a[0].isFinished() && !a[3].isFinished());
	}
}

/**
 * Fills itself with a colour and records its offset from where it rests (x + y).
 */
class Probe extends Component {
	private final int color;
	private final Vector out;

	Probe(int color, Vector out) {
		this.color = color;
		this.out = out;
		setWidth(40);
		setHeight(20);
	}

	public void paint(Graphics2 g) {
		if (out != null) {
			// The translation minus the absolute position is how far the transition has moved the
			// probe; x and y are summed into one number.
			out.addElement(new Integer(g.getTranslateX() + g.getTranslateY() - getAbsoluteX() - getAbsoluteY()));
		}
		g.setColor(color);
		g.fillRect(0, 0, getWidth(), getHeight());
	}
}

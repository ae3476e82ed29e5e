/*
 * Reports input mode 3 and a single soft key; all other panel behaviour is inherited from the MIDP
 * panel.
 */
package unnamed;

/**
 * The panel when a launcher hosts the application (AppLauncher.start): a touch screen with the
 * launcher's own back key, so there is no keypad and a single soft key.
 */
class LauncherPanel extends MidpPanel {

	public int getInputMode() {
		return 3;
	}

	public int getSoftKeyCount() {
		return 1;
	}
}

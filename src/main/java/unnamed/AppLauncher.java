package unnamed;

public class AppLauncher extends AppHolder {
	/**
	 * Replaces the default holder, so createPanel yields a LauncherPanel instead of MidpPanel.
	 */
	public static void start() {
		AppHolder.setInstance(new AppLauncher());
	}

	public Panel createPanel() {
		return new LauncherPanel();
	}
}

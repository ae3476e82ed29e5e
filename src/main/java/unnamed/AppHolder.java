package unnamed;

public class AppHolder {
	/**
	 * Creates MidpPanel panels until setInstance replaces this holder.
	 */
	private static AppHolder instance=new AppHolder();

	protected AppHolder() {}

	public static AppHolder getInstance() {
		return instance;
	}

	public static void setInstance(AppHolder instance) {
		AppHolder.instance=instance;
	}

	public Panel createPanel() {
		return new MidpPanel();
	}
}

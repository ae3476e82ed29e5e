/*
 * Opens the detail screen for one selected message: with none it only informs the user, otherwise
 * it builds a screen from the current timeline's kind and list name and shows it.
 */
package unnamed;

/**
 * The details of a message of the current view: a photo message (media 1) opens TweetPhotoView,
 * any other LoadingScreen; both ask the server and show the answer when it comes.
 */
public class DetailView {
	private final ChatMessage item;

	/**
	 * item may be null (nothing selected): show() then tells the user so.
	 */
	public DetailView(ChatMessage item) {
		this.item = item;
	}

	public void show() {
		if (item == null) {
			Desktop.inform(Resources.getString("no_message"));
			return;
		}
		// Read at show time, so the new screen uses whichever view is current when asked.
		TimelineScreen list = Desktop.getInstance().getCurrentView();
		if (item.getMedia() == 1) {
			new TweetPhotoView(list.getKind(), list.getListName(), item).show();
		} else {
			new LoadingScreen(list.getKind(), list.getListName(), item, list).show();
		}
	}
}

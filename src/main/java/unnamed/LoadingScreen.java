/*
 * Shows a centered loading label with a Back command while a remote request changes the message's
 * type, then posts each response to the app as a ResponseUpdate.
 */
package unnamed;

public class LoadingScreen extends Screen implements Actionable{
	private Cell loadingLabel;

	public LoadingScreen(String kind, String name, ChatMessage message, Screen parent) {
		setLayout(new Layout());
		loadingLabel=new Cell("Loading...");
		loadingLabel.setImage(Resources.getImage("wait"));
		loadingLabel.setHorizontalAlign(4);
		loadingLabel.setVerticalAlign(2);
		add("Center", loadingLabel);
		addCommand(new BackCommand(this, "Back", parent));
		RemoteConnection.getInstance().setMessageType(kind, name, message.getMessageId(), 1).addListener(this);
	}

	/**
	 * The screen is not changed here; ResponseUpdate reaches loadingLabel through getLoadingLabel.
	 */
	public void onResponse(Result result) {
		App.getInstance().post(new ResponseUpdate(this, result));
	}

	// Accessor used by ResponseUpdate
	static Cell getLoadingLabel(LoadingScreen screen) {
		return screen.loadingLabel;
	}
}

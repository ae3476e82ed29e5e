/*
 * Shows a loading cell while a photo's details are requested; the RemoteConnection call in the
 * constructor registers this screen as listener, and onResponse hands the Result to
 * PhotoDetailUpdater through the app's invokeLater queue. Menu command 1 opens an action menu
 * whose items depend on the favorited and upvoted flags, and the chosen action is sent as an
 * update keyed by photoId. The comment item opens an input dialog whose text returns through
 * onResult.
 */
package unnamed;

public class TweetPhotoView extends ScaledScreen implements Actionable, ActionListener, ResultListener {

	private Cell loadingLabel;

	private Params response;

	private boolean favorited = false;

	private boolean upvoted = false;

	private int photoId;

	public TweetPhotoView(String kind, String name, ChatMessage message) {
		setTitle("TweetPhoto");
		setLayout(new Layout());
		loadingLabel = new Cell("Loading...");
		loadingLabel.setIcon(Resources.getImage("wait"));
		loadingLabel.setAlignment(4);
		loadingLabel.setTextPosition(2);
		addComponent("Center", loadingLabel);

		// The same item is always the back command, but it is added as a visible command only when
		// the device input mode is above 1.
		MenuItem mi = new MenuItem(Resources.getString("back"), 2);
		if(App.getInstance().getDevice().getInputMode() > 1) {
			addCommand(mi);
		}
		setBackCommand(mi);

		addCommandListener(this);
		
		RemoteConnection.getInstance().setMessageType(kind, name, message.getMessageId(), 1).addListener(this);
	}

	public String getTitle() {
		return "TweetPhoto";
	}

	// Accessors used by PhotoDetailUpdater
	Cell getLoadingLabel() {
		return loadingLabel;
	}

	Params getResponse() {
		return response;
	}

	void setResponse(Params response) {
		this.response = response;
	}

	void setFavorited(boolean favorited) {
		this.favorited = favorited;
	}

	void setUpvoted(boolean upvoted) {
		this.upvoted = upvoted;
	}

	void setPhotoId(int photoId) {
		this.photoId = photoId;
	}

	/**
	 * Command id 2 goes back and id 1 builds the action menu; other ids, and events without a
	 * command, are ignored.
	 */
	public void onEvent(ActionEvent evt) {
		if(evt.getCommand() != null) {
			switch(evt.getCommand().getId()) {
			case 2:
				Resources.getInstance().goBack();
				break;
			case 1:
				ButtonModel buttons = new ButtonModel();
				buttons.makeItem(5, "comment", "text");
		
				if(!favorited)
				{
					buttons.makeItem(1, "favorite", "favorite");
				}
				else
				{
					buttons.makeItem(2, "unfavorite", "unfavorite");
				}
				// Once upvoted is true neither vote item is offered, so no further vote of either
				// kind can be made from this menu.
				if(!upvoted)
				{
					buttons.makeItem(3, "upvote", "upvote");
					buttons.makeItem(4, "downvote", "downvote");	
				}

				ActionMenuScreen m = new ActionMenuScreen(buttons, null, Feature.isEnabled("touchscreen"));
				Params action = m.openActionMenu();
				if(action != null)
				{
					handleMenuChoice(action);
				}
				
				break;
			}
		}
	}

	/**
	 * Each case sends the menu item id as the update's action number, with photoId as "id", which
	 * stays 0 until setPhotoId is called. The local flags change right after sending, without
	 * waiting for a reply; a downvote also sets upvoted, hiding both vote items afterwards.
	 */
	private void handleMenuChoice(Params action) {
		
		switch(action.getInt("action"))
		{
			case 1:
				RemoteConnection.getInstance().sendUpdate(new Params().withInt("id", photoId).withInt("action", 1));
				favorited = true;
				break;
			case 2:
				RemoteConnection.getInstance().sendUpdate(new Params().withInt("id", photoId).withInt("action", 2));
				favorited = false;
				break;
			case 3:
				RemoteConnection.getInstance().sendUpdate(new Params().withInt("id", photoId).withInt("action", 3));
				upvoted = true;
				break;
			case 4:
				RemoteConnection.getInstance().sendUpdate(new Params().withInt("id", photoId).withInt("action", 4));
				upvoted = true;
				break;
			case 5:
				InputDialog id = new InputDialog("", 100);
				id.setListener(this);
				id.show();
				break;
		}
			
		
	}

	public void onResponse(Result r) {
		App.getInstance().invokeLater(new PhotoDetailUpdater(this, r));
	}
	
	public void onResult(Params r) {
		// Only result 1 posts the comment; any other result drops the typed text.
		if(r.getInt("result") == 1) {
			String comment = r.getString("text");
			// Post the comment
			RemoteConnection.getInstance().sendUpdate(new Params().withInt("id", photoId).withInt("action", 5).withString("text", comment));
		}
	}

}

/*
 * When run, it applies a photo-detail result to a TweetPhotoView. It stores the response map, then
 * shows either the image or a not-found text in the loading label. When the response holds a view
 * count, it also sets the favourite, vote and id state, adds menu items and adds a row of view and
 * vote counts at the bottom.
 */
package unnamed;

class PhotoDetailUpdater implements Runnable
{
  private final Result response;
  private final TweetPhotoView view;

  PhotoDetailUpdater(TweetPhotoView view, Result response)
  {
    this.view = view;
    this.response = response;
  }

  public void run()
  {
	Bitmap b;
    // The result value must be a Params, or this cast throws.
    view.setResponse((Params)response.getValue());

    if (!view.getResponse().hasKey("image")) {
      view.getLoadingLabel().setImage(null);
      view.getLoadingLabel().setText(Resources.getString("notfound"));
    } else {
      b = view.getResponse().getImage("image");

      if (Settings.getBoolean("scale_photos")) {
	// Scales to seven eighths of the label width; for a 240-pixel label that is 240 - 30 = 210.
	b = b.scale(view.getLoadingLabel().getWidth() - view.getLoadingLabel().getWidth() / 8, -1);
      }

      view.getLoadingLabel().setText("");
      view.getLoadingLabel().setImage(b);
    }

    // Only the "views" key is checked; "favored", "voted", "id", "upvotes" and "downvotes" are
    // read on the assumption that they come with it.
    if (view.getResponse().hasKey("views")) {
      view.setFavorited(view.getResponse().getBoolean("favored"));
      view.setUpvoted(view.getResponse().getInt("voted") != 0);
      view.setPhotoId(view.getResponse().getInt("id"));
      view.relayout();
      MenuItem backItem = new MenuItem(Resources.getString("back"), 2);
      MenuItem photoItem = new MenuItem(Resources.getString("photo"), 1);
      // A second photo item whose text differs only by a trailing space.
      MenuItem photoItemSpaced = new MenuItem(Resources.getString("photo") + " ", 1);

      // When the screen is wider than one pixel the back item is also added as a menu item; in
      // both cases it is registered as the cancel item.
      if (App.getInstance().getScreen().getWidth() > 1) {
	view.addItem(photoItem);
	view.addItem(photoItemSpaced);
        view.addItem(backItem);

      } else {
	view.addItem(photoItem);
	view.addItem(photoItemSpaced);
      }

      view.addCancelItem(backItem);

      Container info = new Container(new LayoutManager(4));
      Cell views = new Cell(Integer.toString(view.getResponse().getInt("views")));
      views.setImage(Resources.getImage("view16"));
      Cell downvotes = new Cell(Integer.toString(view.getResponse().getInt("downvotes")));
      downvotes.setImage(Resources.getImage("downvote16"));
      Cell upvotes = new Cell(Integer.toString(view.getResponse().getInt("upvotes")));
      upvotes.setImage(Resources.getImage("upvote16"));
      // Children are added as views, upvotes, downvotes, which is not the order in which they were
      // created.
      info.addChild(views);
      info.addChild(upvotes);
      info.addChild(downvotes);
      view.addComponent("South", info);
    }
  }
}

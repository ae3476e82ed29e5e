/*
 * Fills in a LoadingScreen once its Result is in. The loading label loses its icon and shows
 * either the failure text or "sender: text". On success, a one-column container of detail lines is
 * added to the screen's South region, and the layout is then redone.
 */
package unnamed;

import java.util.Date;
import java.util.Vector;

/**
 * Applies the answer to a LoadingScreen's request (a message's details, or the failure text) to
 * the screen's label. Run on the UI thread.
 */
class ResponseUpdate implements Runnable {
	private final LoadingScreen screen;
	private final Result result;

	ResponseUpdate(LoadingScreen screen, Result result) {
		this.screen = screen;
		this.result = result;
	}

	public void run() {
		Cell label = LoadingScreen.getLoadingLabel(screen);
		// getValue may block until the reply arrives; on the UI thread it waits through
		// App.invokeAndBlock.
		Object value = result.getValue();
		label.setIcon(null);
		if (!result.isSuccessful() || !(value instanceof Params)) {
			// A failed Result's value is its error text. Any other non-Params value shows through
			// toString, and a null value shows the notfound string.
			label.setText(value != null ? value.toString() : Resources.getString("notfound"));
		} else {
			Params d = (Params) value;
			String sender = d.getString("senderName");
			// senderName is preferred over sender, and a missing text shows as empty, e.g. "Ann:
			// hello" or "ann: ".
			label.setText((sender != null ? sender : d.getString("sender")) + ": "
					+ (d.getString("text") != null ? d.getString("text") : ""));
			Container rest = new Container(new LayoutManager(1));
			Vector lines = describe(d);
			for (int i = 0; i < lines.size(); i++) {
				rest.addChild(new Cell((String) lines.elementAt(i)));
			}
			screen.add("South", rest);
		}
		screen.revalidate();
	}

	/**
	 * The lines under the message: its time, the count of comments, then each comment, e.g.
	 * "5 min ago", "2 comments", "bob: hi", "ann: nice".
	 */
	static Vector describe(Params d) {
		Vector lines = new Vector();
		Object date = d.get("date");
		// A date stored as anything other than a Long adds no time line.
		if (date instanceof Long) {
			lines.addElement(TweetView.formatTime(new Date(((Long) date).longValue())));
		}
		// The count line is added on every call, whether or not a comments list follows.
		lines.addElement(d.getInt("comments_count") + " " + Resources.getString("comments"));
		Object comments = d.get("comments");
		if (comments instanceof Vector) {
			Vector list = (Vector) comments;
			for (int i = 0; i < list.size(); i++) {
				// Entries that are not Params are skipped.
				if (list.elementAt(i) instanceof Params) {
					Params c = (Params) list.elementAt(i);
					lines.addElement(c.getString("sender") + ": " + c.getString("text"));
				}
			}
		}
		return lines;
	}
}

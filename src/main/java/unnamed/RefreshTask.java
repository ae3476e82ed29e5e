/*
 * Refreshes whatever screen App currently shows, or repaints App itself when no screen is current.
 * The pager passed to the constructor is not kept and plays no part in run.
 */
package unnamed;

/**
 * Posted by TweetPager when the server pushed new messages for its list: lays the current screen
 * out again and repaints it. The paint pass updates the scrollbar to the grown total and, when the
 * top of the list is in sight, lets the ListNavigator fetch and add the new messages.
 */
class RefreshTask implements Runnable {

    RefreshTask(TweetPager pager) {
    }

    public void run() {
        Component c = App.getInstance().getCurrentScreen();
        if (c != null) {
            c.refresh();
        } else {
            App.getInstance().repaint();
        }
    }
}

/*
 * Repaints whatever screen is current when it runs, or the whole application when none is. The
 * pager it is given is not kept.
 */
package unnamed;

/**
 * Posted by TweetPager once a fetch answer was merged: repaints the current screen. That paint
 * pass tracks the visible range again, so the ListNavigator adds the newly loaded neighbours.
 */
class LoadTask implements Runnable {

    LoadTask(TweetPager pager) {
    }

    public void run() {
        Component c = App.getInstance().getCurrentScreen();
        if (c != null) {
            c.repaint();
        } else {
            App.getInstance().repaint();
        }
    }
}

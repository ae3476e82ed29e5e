/*
 * Holds a sliding window of chat messages for one kind and name, grown at either end by
 * asynchronous fetches as the caller nears an end and trimmed on the far side. removedTop and
 * removedBottom count messages outside the window, so positions and totals refer to the whole
 * list. A feature flag decides whether fetched order is kept or reversed, and so which fetch grows
 * which end.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public class TweetPager implements Actionable, Listener {

    private String kind;

    private String name;

    private RemoteConnection store;

    private Vector items;

    /**
     * Set to the anchor when a fetch from it returned no items, blocking further fetches from that
     * element.
     */
    private ChatMessage topItem;
    private ChatMessage bottomItem;

    private int removedTop = 0;
    private int removedBottom = 0;

    /**
     * At most one outstanding fetch per end; cleared in onResponse.
     */
    private boolean bottomPending = false;
    private boolean topPending = false;

    public TweetPager(String kind, String name) {
        this.kind = kind;
        this.name = name;
		  store = RemoteConnection.getInstance();
    }

    public synchronized int load() {
        Result r = store.fetchList(kind, name);
        if(r.isSuccessful()) {
            // With the flag on, fetched order is kept; otherwise the list is reversed in place.
            if(Feature.isEnabled("tweet_list_reversed")) {
                items = (Vector)r.getValue();
            } else {
                items = reverse((Vector)r.getValue());
            }
            store.addListener(this);
            return items.size();
        } else {
            // throwUnchecked never returns; the outer throw only ends this branch without a value.
            throw throwUnchecked(new Exception((String)r.getValue()));
        }
    }

    private Vector reverse(Vector in) {
        if(in.size() > 1) {
            int end = in.size()-1;
            // Swaps pairs inward from both ends; with four items, 0 swaps with 3 and 1 with 2.
            for(int i=0 ; i<end; i++, end--) {
                Object t = in.elementAt(i);
                in.setElementAt(in.elementAt(end), i);
                in.setElementAt(t, end);
            }
        }
        return in;
    }

    public synchronized ChatMessage getFirst() {
        return items.isEmpty() ? null : (ChatMessage)items.firstElement();
    }

    public synchronized int getTotalCount() {
        // Example: 5 trimmed above, 30 held and 2 counted below give 37.
        return removedTop + items.size() + removedBottom;
    }

    public synchronized int getPosition(ChatMessage item) {
        // An item outside the window gives indexOf -1, so the result is removedTop - 1.
        return removedTop + items.indexOf(item);
    }

    public synchronized boolean loadMoreBottom(ChatMessage item) {
        int i = items.indexOf(item);
        boolean canLoadMore = i != -1 && i < items.size() -1;
        // Requests more when fewer than 10 items remain from the item onward; a missing item (i =
        // -1) qualifies only when fewer than 9 items are held.
        if(items.size() - i < 10 && items.lastElement() != bottomItem && !bottomPending) {
            ChatMessage lastItem = (ChatMessage)items.lastElement();

            // we are near the end, request more items after the last one
            if(Feature.isEnabled("tweet_list_reversed")) {
                // The direction follows the flag because load reversed the list when the flag is
                // off; the anchor travels in userData for onResponse.
                store.fetchAfter(kind, name, lastItem.getMessageId()).
                        setCallback(this, new Object[] {"bottom", lastItem});
            } else {
                store.fetchBefore(kind, name, lastItem.getMessageId()).
                        setCallback(this, new Object[] {"bottom", lastItem});
            }

            bottomPending = true;
        }
        if(i > 20) {
            // keep at most 20 items above the current one and count the removed ones
            for(int iter = 0 ; iter < (i - 20) ; iter++) {
                // Example: i = 25 drops 5 items from the front and adds 5 to removedTop.
                removedTop++;
                items.removeElementAt(0);
            }
        }

        return canLoadMore;
    }

    public synchronized ChatMessage getNext(ChatMessage item) {
        try {
            int index = items.indexOf(item);
            // A missing item gives index -1 and returns the first element; the last item goes past
            // the end, and the exception yields null.
            return (ChatMessage)items.elementAt(index + 1);
        } catch(IndexOutOfBoundsException e) {
            return null;
        }
    }

    public synchronized boolean loadMoreTop(ChatMessage item) {
        int i = items.indexOf(item);
        boolean canLoadMore = i != -1 && i > 0;
        // A missing item (i = -1) also passes i < 10 and can start a request.
        if(i < 10 && items.firstElement() != topItem && !topPending) {

            ChatMessage firstItem = (ChatMessage)items.firstElement();

            // we are near the start, request more items before the first one
            if(Feature.isEnabled("tweet_list_reversed")) {
                store.fetchBefore(kind, name, firstItem.getMessageId()).
                        setCallback(this, new Object[] {"top", firstItem});
            } else {
                store.fetchAfter(kind, name, firstItem.getMessageId()).
                        setCallback(this, new Object[] {"top", firstItem});
            }
            topPending = true;
        }

        // prune bottom items if they exceed 20
        if(i + 20 < items.size()) {
            // Example: 50 items with i = 5 removes 25 from the end, leaving 25, so 19 follow the
            // item.
            for(int iter = items.size() - (i + 20) ; iter > 0 ; iter--) {
                items.removeElementAt(items.size() - 1);
                removedBottom++;
            }
        }

        return canLoadMore;
    }

    public synchronized ChatMessage getPrevious(ChatMessage item) {
        try {
            int index = items.indexOf(item);
            System.out.println("previous " + index);
            // The first item gives -1 and an absent one gives -2; both throw and return null.
            return (ChatMessage)items.elementAt(index - 1);
        } catch(IndexOutOfBoundsException e) {
            return null;
        }
    }

    public synchronized void onResponse(Result r) {
        Object[] data = (Object[])r.userData;
        Vector newItems = (Vector)r.getValue();
        if(data[0].equals("bottom")) {
            bottomPending = false;
        } else if(data[0].equals("top")) {
            topPending = false;
        }

        // Merged only if that end still equals the anchor sent with the request; if trimming or
        // another merge moved it, the items are dropped.
        if(data[0].equals("bottom") && items.lastElement().equals(data[1])) {
            if(newItems != null) {
                // add and adjust the removed bottom
                if(Feature.isEnabled("tweet_list_reversed")) {
                    for(int iter = 0 ; iter < newItems.size() ; iter++) {
                        items.addElement(newItems.elementAt(iter));
                    }
                } else {
                    // Without the flag, items are appended last to first, reversing fetched order
                    // as load does.
                    for(int iter = newItems.size() - 1 ; iter >= 0 ; iter--) {
                        items.addElement(newItems.elementAt(iter));
                    }
                }
                if(removedBottom > 0) {
                    // Example: removedBottom 3 with 5 new items gives 0, never a negative value.
                    if(removedBottom >= newItems.size()) {
                        removedBottom-=newItems.size();
                    } else {
                        removedBottom=0;
                    }
                }
            } else {
                System.out.println("null bottom");
                // A null result records this anchor as bottomItem, so loadMoreBottom stops
                // requesting from it while it stays last.
                bottomItem = (ChatMessage)data[1];
            }
        } else if(data[0].equals("top") && items.firstElement().equals(data[1])) {
            if(newItems != null) {
                // add and adjust the removed top
                if(Feature.isEnabled("tweet_list_reversed")) {
                    // Inserting each item at index 0 from last to first keeps fetched order; the
                    // other branch reverses it.
                    for(int iter = newItems.size() - 1 ; iter >= 0 ; iter--) {
                        items.insertElementAt(newItems.elementAt(iter), 0);
                    }
                } else {
                    for(int iter = 0 ; iter < newItems.size() ; iter++) {
                        items.insertElementAt(newItems.elementAt(iter), 0);
                    }
                }
                if(removedTop > 0) {
                    if(removedTop >= newItems.size()) {
                        removedTop -= newItems.size();
                    } else {
                        removedTop = 0;
                    }
                }
            } else {
                System.out.println("null top");
                topItem = (ChatMessage)data[1];
            }
        }
        // Scheduled after every response, merged or not.
        App.getInstance().callSerially(new LoadTask(this));
    }
    
    /**
     * Invoked by the connection feed when a change arrived, in this case we 
     * refresh the view...
     */
    public synchronized void onEvent(Event e) {
        if(e.type == Event.NEW_MESSAGES) {
            if(((Params)e.data).getString("kind").equals(kind) &&
                    ((Params)e.data).getString("name").equals(name)) {
                System.out.println("message arrived");
                // New messages are counted as trimmed on the side where they sit (the bottom when
                // reversed), and the end marker on that side is cleared so it can load again.
                Integer i = (Integer)((Hashtable)e.data).get("count");
                if(Feature.isEnabled("tweet_list_reversed")) {
                    removedBottom += i.intValue();
                    bottomItem = null;
                } else {
                    removedTop += i.intValue();
                    topItem = null;
                }

                App.getInstance().callSerially(new RefreshTask(this));
            }
        }
    }

    public void refresh() {
        store.fetchItem(kind, name);
    }

    public synchronized void remove(ChatMessage item) {
        // Clearing a matching end marker lets fetches resume from the new end; the removed
        // counters stay as they are, so the total drops by one.
        if(item == topItem) {
            topItem = null;
        } else if(item == bottomItem) {
            bottomItem = null;
        }
        items.removeElement(item);
        store.setMessageType(kind, name, item.getMessageId(), 0);
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
        // T is erased, so the cast checks nothing and the throwable propagates unchanged.
        throw (T) thrown;
    }
}

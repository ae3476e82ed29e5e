/*
 * Keeps a sliding window of TweetView nodes over a TweetPager's messages inside a ViewScreen.
 * connect loads the pager, then populate fills the list until the node heights cover the visible
 * area. Visible nodes report themselves through trackBounds between a resetBounds and an
 * updateRange call. updateRange computes the scroll fractions and posts this object as a task. run
 * then loads one extra message at an edge that has no neighbour, or removes nodes lying more than
 * one beyond the visible range. Nodes are chained through their previous and next fields.
 */
package unnamed;

public class ListNavigator implements Runnable {

	private String name;
	private String kind;
	/**
	 * The lowest and highest list indices reported since the last resetBounds.
	 */
	int minIndex, maxIndex;
	private ViewScreen list;
	private ListView view;
	private TweetView startNode, endNode;
	private TweetPager session;
	private String errorMessage;

	/**
	 * The position and size of the visible span as fractions of the pager's total. For example,
	 * total 50, from 10 and to 14 give 0.2 and 0.1.
	 */
	public float startFraction, spanFraction;

	public ListNavigator(String kind, String name) {
        this.kind = kind;
		this.name = name;
	}

	public boolean connect() {
		session = new TweetPager(kind, name);
		try {
			session.load();
			return true;
		} catch (Exception e) {
			// On failure only the message is kept for getErrorMessage, and false is returned.
			errorMessage = e.getMessage();
			return false;
		}
	}

	public void disconnect() {
		session.refresh();
	}

	public void populate(ListView display, ViewScreen target) {
		list = target;
		view = display;
		int estimatedLength = display.getVisibleArea().getHeight();
		int count = 0;
		ChatMessage p = session.getFirst();
		TweetView lastNode = null;
		while (p != null) {
			// Filling stops once the summed heights reach the visible height, so the last node may
			// overflow it.
			if (count >= estimatedLength) {
				break;
			}
			TweetView node = new TweetView(p);
			node.setPrevious(lastNode);
			node.setHitHandler(this);
			node.setContentWidth(App.getInstance().getScreenWidth());
			count += node.getHeight();
			target.addItem(node);
			lastNode = node;
			p = session.getNext(p);
		}
		if (target.size() > 0) {
			display.setFocus(target.get(0));
		}
	}

	public void trackBounds(TweetView p, int visibleItems, int estimatedLengthReached) {
		int targetIndex = list.indexOf(p);
		minIndex = Math.min(minIndex, targetIndex);
		maxIndex = Math.max(maxIndex, targetIndex);
	}

	public void resetBounds() {
		// Extreme starting values make the first trackBounds set both bounds.
		minIndex = Integer.MAX_VALUE;
		maxIndex = Integer.MIN_VALUE;
	}

	public void updateRange() {
		try {
			startNode = (TweetView) list.get(minIndex);
			endNode = (TweetView) list.get(maxIndex);
			boolean reload = true;
			if (startNode != null && startNode.previous == null) {
				reload = true;
			} else if (startNode != null && startNode.previous.previous != null) {
				reload = true;
			}
			if (endNode != null && endNode.next == null) {
				reload = true;
			} else if (endNode != null && endNode.next.next != null) {
				reload = true;
			}
			if (startNode != null && endNode != null) {
				int estimatedSize = session.getTotalCount();
				int from = session.getPosition(startNode.getData());
				int to = session.getPosition(endNode.getData());
				startFraction = (float) from / estimatedSize;
				spanFraction = (float) (to - from + 1) / estimatedSize;
			}
			if (reload) {
				App.getInstance().postTask(this);
			}
		} catch (ArrayIndexOutOfBoundsException e) {}
	}

	public void run() {
		boolean repaintNeeded = false;
		if (startNode != null && startNode.previous == null) {
			// The first visible node has no predecessor, so one earlier message is requested. If
			// one is loaded, it is inserted at index 0 and the content height grows by its height.
			if (session.loadMoreTop(startNode.getData())) {
				TweetView tmp = new TweetView(session.getPrevious(startNode.getData()));
				startNode.setPrevious(tmp);
				tmp.setHitHandler(this);
				list.insertItem(0, tmp);
				list.setScrolledContentHeight(list.getContentHeight() + tmp.getHeight());
				repaintNeeded = true;
			}
		} else if (startNode != null && startNode.previous != null) {
			// One spare node is kept above the view. Those beyond it are walked backwards,
			// unlinked and removed, and the content height shrinks for each.
			if (startNode.previous.previous != null) {
				TweetView tmp = startNode.previous.previous;
				while (tmp != null) {
					tmp.setNext(null);
					list.setScrolledContentHeight(list.getContentHeight() - tmp.getItemHeight());
					list.removeItem(tmp);
					tmp = tmp.previous;
				}
				repaintNeeded = true;
			}
		}
		if (endNode != null && endNode.next == null) {
			// The last node has no successor, so one later message is appended when the pager
			// provides it.
			if (session.loadMoreBottom(endNode.getData())) {
				TweetView tmp = new TweetView(session.getNext(endNode.getData()));
				endNode.setNext(tmp);
				tmp.setHitHandler(this);
				list.addItem(tmp);
				repaintNeeded = true;
			}
		} else if (endNode != null && endNode.next != null) {
			// Nodes more than one past the view are removed below, without adjusting the content
			// height.
			if (endNode.next.next != null) {
				TweetView tmp = endNode.next.next;
				while (tmp != null) {
					tmp.setPrevious(null);
					list.removeItem(tmp);
					tmp = tmp.next;
				}
				repaintNeeded = true;
			}
		}
		if (repaintNeeded) {
			view.repaint();
		}
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public TweetView findItem(ChatMessage e) {
		for (int i = 0; i < list.size(); i++) {
			TweetView p = (TweetView) list.get(i);
			// The match is by object identity, not by equal message contents.
			if (p.getData() == e) {
				return p;
			}
		}
		return null;
	}

	public void removeItem(ChatMessage e) {
		session.remove(e);
		TweetView del = findItem(e);
		if (del != null) {
			// The neighbours are relinked around the node. A node with no neighbours needs no
			// relinking.
			if (del.next != null && del.previous != null) {
				del.previous.setNext(del.next);
			} else if (del.next != null && del.previous == null) {
				del.next.setPrevious(null);
			} else if (del.next == null && del.previous != null) {
				del.previous.setNext(null);
			}
			list.removeItem(del);
			if (list.size() > 0) {

				// Focus moves to the second item when there are at least two items, otherwise to
				// the only one.
				view.setFocus(list.get(list.size() > 1 ? 1 : 0));
			}
			view.refresh();
		}
	}
}

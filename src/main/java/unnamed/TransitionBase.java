/*
 * Base for view transitions: it stores the two components given to init and leaves buffering,
 * frame stepping, painting and reversing to subclasses.
 */
package unnamed;

/**
 * A change from one view to another: init gives both ends, prepareBuffers is called once before
 * the frames, then advance and paint alternate until advance returns false.
 */
public abstract class TransitionBase {
	/**
	 * Both ends are null before init and after reset.
	 */
	private Component source;
	private Component destination;

	public void init(Component source, Component destination) {
		this.source = source;
		this.destination = destination;
	}

	public Component getSource() {
		return source;
	}

	public Component getDestination() {
		return destination;
	}

	/**
	 * Forgets both ends.
	 */
	public void reset() {
		source = null;
		destination = null;
	}

	public abstract void prepareBuffers();

	public abstract boolean advance();

	public abstract void paint(Graphics2 g);

	public abstract TransitionBase reverse(boolean secondTransition);
}

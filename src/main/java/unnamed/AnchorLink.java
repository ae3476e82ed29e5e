/*
 * Ties the lengths of several components on one axis. The constructor registers the link on each
 * component's LayoutAnchor, skipping duplicates in the array. position computes the shared length
 * lazily and caches it until dispose. detach removes one member and dissolves the link when a
 * single member would be left. Both the constructor and detach mark the layout dirty so the sizes
 * are recomputed.
 */
package unnamed;

import java.util.Vector;

/**
 * Gives components the same length along one axis: the largest preferred length among them.
 * Each linked component's LayoutAnchor points at the link, and its ConstraintItem asks the link
 * for its length.
 */
class AnchorLink {
  private final GroupLayout owner;
  private final int axis;
  private final Vector linked = new Vector();
  private int size = GroupElement.UNSET;

  AnchorLink(final GroupLayout owner, final int axis, final Component[] components) {
    this.owner = owner;
    this.axis = axis;
    for (int i = 0; i < components.length; i++) {
      final LayoutAnchor anchor = owner.getAnchor(components[i]);
      // A component listed twice is linked once. One already tied to any link on this axis makes
      // construction throw, after earlier components were already attached.
      if (!linked.contains(anchor)) {
        if (anchor.hasAnchor(axis)) {
          throw new IllegalStateException("Component is linked already on this axis");
        }
        linked.addElement(anchor);
        LayoutAnchor.setAnchor(anchor, axis, this);
      }
    }
    GroupLayout.markDirty(owner, true);
  }

  /** Takes a component out of the link; a link left with one component ends. */
  void detach(final LayoutAnchor anchor) {
    linked.removeElement(anchor);
    LayoutAnchor.setAnchor(anchor, axis, null);
    // One remaining member is released too, leaving the link empty; a link with more than one
    // member remains.
    if (linked.size() == 1) {
      LayoutAnchor.setAnchor((LayoutAnchor) linked.elementAt(0), axis, null);
      linked.removeAllElements();
    }
    dispose();
    GroupLayout.markDirty(owner, true);
  }

  /** Forgets the measured length (the components' sizes may have changed). */
  void dispose() {
    size = GroupElement.UNSET;
  }

  /** The linked length along axis. */
  int position(final int axis) {
    if (size == GroupElement.UNSET) {
      int s = 0;
      // Example: unlinked lengths 40 and 55 give 55. Components with no handle on the axis are
      // skipped, and no handles at all gives 0.
      for (int i = linked.size() - 1; i >= 0; i--) {
        final ConstraintItem handle = owner.getHandle(
            LayoutAnchor.getLayout((LayoutAnchor) linked.elementAt(i)), axis);
        if (handle != null) {
          s = Math.max(s, handle.getUnlinkedSize(axis));
        }
      }
      size = s;
    }
    return size;
  }
}

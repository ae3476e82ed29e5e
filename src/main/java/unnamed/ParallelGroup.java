/*
 * A GroupLayout node whose children all start from the same origin along an axis instead of
 * following one another. Its min, preferred and max lengths combine the children's with reduce,
 * which takes the largest, unless the group is not resizable; then min and max also report the
 * preferred length. At layout each child is clamped into its own min..max within the group's
 * length and placed at the start, end or centre. computeSizes passes the layout's anchor and item
 * lists through, linking each active item to the anchors before it.
 */
package unnamed;

import java.util.Vector;

/**
 * A row of a GroupLayout: its children share the same place along the axis it is laid out
 * on, each sized within its own min and max and aligned in the row's length.
 */
class ParallelGroup extends CompositeNode {
  /**
   * Alignment values; placeChild has no branch for BASELINE or LEADING, so both place a child at
   * the origin.
   */
  static final int LEADING = 1;
  static final int TRAILING = 2;
  static final int BASELINE = 3;
  static final int CENTER = 4;

  private final int alignment;
  private final boolean resizable;

  /**
   * alignment places a child shorter than the row (LEADING, TRAILING or CENTER); a row that is
   * not resizable always takes its preferred length.
   */
  ParallelGroup(final GroupLayout owner, final int alignment, final boolean resizable) {
    super(owner);
    this.alignment = alignment;
    this.resizable = resizable;
  }

  public ParallelGroup addChild(final Component component) {
    // The component is wrapped with DEFAULT_SIZE for its min, preferred and max.
    return (ParallelGroup) addChild(new ConstraintItem(getOwner(), component,
        ConstraintItem.DEFAULT_SIZE, ConstraintItem.DEFAULT_SIZE, ConstraintItem.DEFAULT_SIZE, null));
  }

  /** The row is as long as its longest child. */
  int reduce(final int a, final int b) {
    return Math.max(a, b);
  }

  int computeMinSize(final int axis) {
    return measureSize(axis, 0);
  }

  int computePrefSize(final int axis) {
    return measureSize(axis, 1);
  }

  int computeMaxSize(final int axis) {
    return measureSize(axis, 2);
  }

  /** size 0 asks for the minimum, 1 the preferred and 2 the maximum length along axis. */
  int measureSize(final int axis, final int size) {
    // A fixed group answers min and max with its preferred length, so layout never stretches or
    // shrinks it.
    if (!resizable && size != 1) {
      return getPrefSize(axis);
    }
    return combineExtent(axis, size);
  }

  void doLayout(final int axis, final int origin, final int size) {
    measure(axis, origin, size);
  }

  /** Places every child in the row's length size starting at origin. */
  void measure(final int axis, final int origin, final int size) {
    // Every child gets the same origin and length; only its own clamp and alignment differ.
    for (int i = children.size() - 1; i >= 0; i--) {
      placeChild(getChild(i), axis, origin, size);
    }
  }

  void placeChild(final GroupElement child, final int axis, final int origin, final int size) {
    // For example, a child with min 10 and max 40 in a row of 60 gets 40; TRAILING places it at
    // origin + 20 and CENTER at origin + 10.
    final int length = Math.min(Math.max(child.getMinSize(axis), size), child.getMaxSize(axis));
    // Type 0 on a child means it follows the group's alignment, and any other type overrides it
    // for that child.
    final int align = (child.getType() == 0) ? alignment : child.getType();
    if (align == TRAILING) {
      child.layout(axis, origin + size - length, length);
    } else if (align == CENTER) {
      child.layout(axis, origin + (size - length) / 2, length);
    } else {
      child.layout(axis, origin, length);
    }
  }

  GroupElement getChild(final int i) {
    return childAt(i);
  }

  /** Hands the anchors before the row to each child, and the row's items to what follows. */
  void computeSizes(final int axis, final Vector leadingAnchors, final Vector doneAnchors,
      final Vector activeItems, final Vector doneItems, final boolean insertAnchors) {
    // The vectors are shared with the caller and nested groups, which add to the same lists.
    for (int i = 0; i < children.size(); i++) {
      final GroupElement child = childAt(i);
      if (child instanceof ConstraintItem) {
        final ConstraintItem item = (ConstraintItem) child;
        // Inactive items are skipped entirely: they are neither attached nor recorded.
        if (item.isActive()) {
          for (int j = 0; j < leadingAnchors.size(); j++) {
            ((Anchor) leadingAnchors.elementAt(j)).attachItem(item, axis);
          }
          doneItems.addElement(item);
        }
      } else if (child instanceof CompositeNode) {
        ((CompositeNode) child).computeSizes(axis, leadingAnchors, doneAnchors, activeItems,
            doneItems, insertAnchors);
      } else if (child instanceof Anchor) {
        ((Anchor) child).attach(activeItems);
        // The anchor is recorded as done after it takes the active items.
        doneAnchors.addElement(child);
      }
    }
  }

  /** A row has no baseline of its own (BaselineGroup has). */
  int getBaseline() {
    return -1;
  }

  int computeOffset() {
    return getBaseline();
  }

  int getAlignment() {
    return 4;
  }

  int getGrowDirection() {
    return getAlignment();
  }
}

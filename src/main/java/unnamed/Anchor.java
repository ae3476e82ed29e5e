/*
 * Models one layout gap as a GroupElement whose min, preferred and max sizes are all the single
 * value size. The group feeds it the items before it through attach or the constructor, and the
 * items after it through attachItem. Each pairing is kept only when the two components share a
 * ParallelGroup on the other axis. reset keeps the last available size as maxSize. layout then
 * recomputes size from the item positions of the previous pass. update drops every item, so the
 * gap must be attached again before it has any effect.
 */
package unnamed;

import java.util.Vector;

/**
 * A gap a group inserts between neighbouring components when the GroupLayout creates gaps
 * (see SpanGroup.computeSizes). Its size is the preferred distance ComponentSizePolicy gives
 * between the items before it (trailingItems, or trailingItem) and the items after it that
 * overlap them along the other axis, less the distance the layout already left between them.
 */
class Anchor extends GroupElement {
  /** Items that end right before the gap. */
  Vector trailingItems;
  /** A single item before the gap, used instead of trailingItems when set. */
  ConstraintItem trailingItem;
  /** The computed padding. */
  int size;
  /** The size the gap got in the pass before the padding was computed, or UNSET. */
  int maxSize = UNSET;

  /** Pairs {source, target} of items the gap keeps apart. */
  private Vector matches;
  /**
   * Set through setExpandable. Read by isPermanent when the group rebuilds its gaps.
   */
  private boolean permanent;

  Anchor(final GroupLayout owner, final ConstraintItem source) {
    super(owner);
    trailingItem = source;
  }

  /** A permanent anchor stays in its group when the group's gaps are rebuilt. */
  boolean isPermanent() {
    return permanent;
  }

  void setExpandable(final boolean permanent) {
    this.permanent = permanent;
  }

  /** The items before the gap. */
  void attach(final Vector items) {
    trailingItems = GroupLayout.copyOf(items);
  }

  /** An item after the gap. */
  void attachItem(final ConstraintItem item, final int axis) {
    addLeadingItem(item, axis);
  }

  /** Pairs the item after the gap with each item before it that overlaps it on the other axis. */
  public void addLeadingItem(final ConstraintItem target, final int axis) {
    // Axes are numbered 1 and 2; the overlap test uses the axis across the gap.
    final int otherAxis = (axis == 1) ? 2 : 1;
    if (trailingItem != null) {
      if (overlap(trailingItem, target, otherAxis)) {
        addMatch(trailingItem, target);
      }
    } else if (trailingItems != null) {
      for (int i = trailingItems.size() - 1; i >= 0; i--) {
        final ConstraintItem source = (ConstraintItem) trailingItems.elementAt(i);
        if (overlap(source, target, otherAxis)) {
          addMatch(source, target);
        }
      }
    }
  }

  private void addMatch(final ConstraintItem source, final ConstraintItem target) {
    if (matches == null) {
      matches = new Vector(1);
    }
    // Stored as a two-element array, before-item first, which is what layout reads as m[0] and
    // m[1].
    matches.addElement(new ConstraintItem[] {source, target});
  }

  /**
   * True when the two components share a row (ParallelGroup) along axis, i.e. they sit side by side
   * there and a gap between them on the other axis matters.
   */
  private boolean overlap(final ConstraintItem source, final ConstraintItem target, final int axis) {
    final GroupElement a = getOwner().getHandle(source.getComponent(), axis);
    final GroupElement b = getOwner().getHandle(target.getComponent(), axis);
    if (a == null || b == null) {
      return false;
    }
    final Vector path = new Vector();
    // Collects every ancestor of a. The first ancestor of b found among them is their nearest
    // common group. The pair overlaps when that group, or any group above it, is a ParallelGroup.
    for (GroupElement n = a.getParent(); n != null; n = n.getParent()) {
      path.addElement(n);
    }
    for (GroupElement n = b.getParent(); n != null; n = n.getParent()) {
      if (path.contains(n)) {
        for (GroupElement m = n; m != null; m = m.getParent()) {
          if (m instanceof ParallelGroup) {
            return true;
          }
        }
        return false;
      }
    }
    return false;
  }

  /** Forgets the items; the gap shrinks to 0 until it is attached again. */
  void update() {
    // Clearing matches means layout finds no pairs and leaves size at 0.
    size = 0;
    trailingItems = null;
    trailingItem = null;
    matches = null;
  }

  void reset() {
    // Captured before super.reset, which may change what getAvailableSize reports.
    maxSize = getAvailableSize();
    super.reset();
    size = 0;
  }

  void setFrame(final int axis) {
    layout(axis);
  }

  /** Computes size from the matched items' places in the last layout pass along axis. */
  void layout(final int axis) {
    // measure raises size to the largest shortfall among the pairs. maxPadding collects the
    // largest preferred padding among them.
    size = UNSET;
    int maxPadding = UNSET;
    if (matches != null) {
      final ComponentSizePolicy policy = GroupLayout.getSizePolicy(getOwner());
      final int side;
      if (axis == 1) {
        // The side code passed to the policy depends on the axis and, on axis 1, on the reading
        // direction.
        side = GroupLayout.isRightToLeft(getOwner()) ? 7 : 3;
      } else {
        side = 5;
      }
      for (int i = matches.size() - 1; i >= 0; i--) {
        final ConstraintItem[] m = (ConstraintItem[]) matches.elementAt(i);
        maxPadding = Math.max(maxPadding, measure(policy, side, m[0], m[1]));
      }
    }
    if (size == UNSET) {
      size = 0;
    }
    if (maxPadding == UNSET) {
      maxPadding = 0;
    }
    // The preferred padding is added, capped by maxSize, only once a reset has recorded maxSize.
    // Before that the gap holds only the shortfall.
    if (maxSize != UNSET) {
      size += Math.min(maxPadding, maxSize);
    }
  }

  private int measure(final ComponentSizePolicy policy, final int side,
      final ConstraintItem source, final ConstraintItem target) {
    // Example: the source starts at 90 with length 10 and the target starts at 104, so delta is 4.
    // A policy padding of 10 gives a shortfall of 6, and the method returns 10. A negative delta
    // means the items overlap on this axis, so the pair adds nothing.
    final int delta = target.getStart() - (source.getStart() + source.getLength());
    if (delta >= 0) {
      final int padding = policy.getConstraintValue(source.getComponent(),
          target.getComponent(), 0, side, GroupLayout.getTarget(getOwner()));
      if (padding > delta) {
        size = Math.max(size, padding - delta);
      }
      return padding;
    }
    return 0;
  }

  int computeMinSize(final int axis) {
    return size;
  }

  int computePrefSize(final int axis) {
    return size;
  }

  int computeMaxSize(final int axis) {
    return size;
  }

  /**
   * An anchor counts as empty only when the caller asks for anchors to be treated so.
   */
  boolean isEmpty(final boolean treatAnchorsAsEmpty) {
    return treatAnchorsAsEmpty;
  }

  String describe() {
    return (trailingItems != null) ? trailingItems.toString() : String.valueOf(trailingItem);
  }

  public String toString() {
    return "Anchor[" + describe() + ", size=" + size + "]";
  }
}

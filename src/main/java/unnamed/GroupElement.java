/*
 * Base of every node in the group layout trees. It caches the minimum, preferred and maximum sizes
 * that a subclass computes, each capped at Short.MAX_VALUE, and records the size a layout pass
 * assigns. Each value is computed on first read and kept until reset. The parent link lets a child
 * such as EdgeAnchor read its group's assigned size.
 */
package unnamed;

/**
 * One element of a GroupLayout's group tree: a component, a gap, an anchor or a group.
 * Along an axis (1 horizontal, 2 vertical) it has a minimum, preferred and maximum size, and a
 * layout pass hands it an origin and a size.
 */
abstract class GroupElement {
  /** A size or origin that is not known yet. */
  static final int UNSET = Integer.MIN_VALUE;

  private final GroupLayout owner;
  private CompositeNode parent;
  /**
   * The caches ignore axis: once a value is stored, the getter returns it for either axis until
   * reset.
   */
  private int size = UNSET;
  private int min = UNSET;
  private int pref = UNSET;
  private int max = UNSET;
  /** Alignment inside a row (ParallelGroup): 0 takes the row's own, 1 leading, 2 trailing, 3 baseline, 4 centre. */
  int type;

  GroupElement(final GroupLayout owner) {
    this.owner = owner;
  }

  GroupLayout getOwner() {
    return owner;
  }

  /** Minimum size along axis, as computed from the element itself. */
  abstract int computeMinSize(int axis);

  /** Preferred size along axis, as computed from the element itself. */
  abstract int computePrefSize(int axis);

  /** Maximum size along axis, as computed from the element itself. */
  abstract int computeMaxSize(int axis);

  /** True when the element takes no room; treatAnchorsAsEmpty says how anchors count. */
  abstract boolean isEmpty(boolean treatAnchorsAsEmpty);

  int getMinSize(final int axis) {
    if (min == UNSET) {
      // Capped on storing, so a computed minimum larger than 32767 is kept as 32767.
      min = adjustExtent(computeMinSize(axis));
    }
    return min;
  }

  int getPrefSize(final int axis) {
    if (pref == UNSET) {
      pref = adjustExtent(computePrefSize(axis));
    }
    return pref;
  }

  int getMaxSize(final int axis) {
    if (max == UNSET) {
      max = adjustExtent(computeMaxSize(axis));
    }
    return max;
  }

  /** Keeps a summed size within Short.MAX_VALUE, so "unbounded" maxima don't overflow. */
  int adjustExtent(final int value) {
    // Two children at 32767 sum to 65534, which still fits in an int.
    return Math.min(value, Short.MAX_VALUE);
  }

  /** Gives the element its place along axis; UNSET as size clears the cached sizes. */
  void layout(final int axis, final int origin, final int size) {
    this.size = size;
    // GroupLayout.prepare calls layout with UNSET on each tree to drop the sizes from the last
    // pass.
    if (size == UNSET) {
      reset();
    }
  }

  /** Forgets the cached sizes and the assigned size. */
  void reset() {
    size = UNSET;
    min = UNSET;
    pref = UNSET;
    max = UNSET;
  }

  void invalidate() {
    reset();
  }

  /** The size the last layout pass gave, or UNSET. */
  int getAvailableSize() {
    return size;
  }

  void setContainer(final CompositeNode parent) {
    this.parent = parent;
  }

  CompositeNode getParent() {
    return parent;
  }

  int getType() {
    return type;
  }

  boolean isFlexible(final int axis) {
    final int p = getPrefSize(axis);
    // Flexible unless all three sizes are equal: 10/20/20 is flexible, 20/20/20 is not.
    return getMinSize(axis) != p || p != getMaxSize(axis);
  }

  /** Distance from the top to the baseline at the preferred size, or -1 when there is none. */
  int computeOffset() {
    return -1;
  }

  /**
   * How the baseline moves when the element grows: 1 it keeps its distance from the top, 2 from
   * the bottom, 4 otherwise.
   */
  int getGrowDirection() {
    return 4;
  }

  // The same members under the names other files call them by.

  int getBaseline() {
    return computeOffset();
  }

  int getAlignment() {
    return getGrowDirection();
  }

  boolean hasAlignment(final int axis) {
    return isFlexible(axis);
  }

  int getStart(final int axis) {
    return getMinSize(axis);
  }

  int getSize(final int axis) {
    return getPrefSize(axis);
  }

  int getEnd(final int axis) {
    return getMaxSize(axis);
  }

  int computeLength(final int axis) {
    return getPrefSize(axis);
  }

  void setLocation(final int axis, final int origin, final int size) {
    layout(axis, origin, size);
  }

  /**
   * The same as getParent; EdgeAnchor.measureItem reads the free space from it.
   */
  CompositeNode getLayout() {
    return parent;
  }
}

/*
 * Wraps one component as a leaf of a GroupLayout group and answers its minimum, preferred and
 * maximum length along an axis. An axis with an anchor takes all three from anchorPosition with
 * index 0, 1 or 2; otherwise fixed values of zero or more win and negative ones fall back to
 * getUnlinkedSize. An inactive item measures 0 on every path. layout keeps the origin here, while
 * the length is read back from the size the base class stores.
 */
package unnamed;

/**
 * A component in a group. Its sizes are the given min/pref/max, where -1 takes the component's
 * preferred size (a component neither shrinks nor grows by default) and -2 the preferred size
 * given here. A layout pass records the component's origin and length along the axis, and
 * LayoutAnchor.place puts them on the component.
 */
class ConstraintItem extends GroupElement {
  static final int DEFAULT_SIZE = -1;
  static final int PREFERRED_SIZE = -2;

  private final Component component;
  private final LayoutAnchor anchor;
  private final int minValue;
  private final int prefValue;
  private final int maxValue;
  private int origin;

  ConstraintItem(final GroupLayout owner, final Component component, final int min,
      final int pref, final int max, final LayoutAnchor anchor) {
    super(owner);
    if (component == null) {
      throw new IllegalArgumentException("Component must be non-null");
    }
    this.component = component;
    this.minValue = min;
    this.prefValue = pref;
    this.maxValue = max;
    // the owner keeps one LayoutAnchor per component, and adds the component to its host
    this.anchor = (anchor != null) ? anchor : owner.getAnchor(component);
  }

  Component getComponent() {
    return component;
  }

  LayoutAnchor getAnchor() {
    return anchor;
  }

  /** A component that is not shown takes no room. */
  boolean isActive() {
    return anchor.isActive();
  }

  /**
   * The flag is ignored; emptiness depends only on whether the anchor is active.
   */
  boolean isEmpty(final boolean treatAnchorsAsEmpty) {
    return !isActive();
  }

  int computeMinSize(final int axis) {
    if (anchor.hasAnchor(axis)) {
      return isActive() ? anchor.anchorPosition(axis, 0) : 0;
    }
    if (!isActive()) {
      return 0;
    }
    if (minValue >= 0) {
      return minValue;
    }
    return getUnlinkedSize(axis);
  }

  int computePrefSize(final int axis) {
    if (anchor.hasAnchor(axis)) {
      return isActive() ? anchor.anchorPosition(axis, 1) : 0;
    }
    // No inactive check is needed here: getUnlinkedSize already returns 0 for an inactive item.
    return getUnlinkedSize(axis);
  }

  int computeMaxSize(final int axis) {
    if (anchor.hasAnchor(axis)) {
      return isActive() ? anchor.anchorPosition(axis, 2) : 0;
    }
    if (!isActive()) {
      return 0;
    }
    if (maxValue >= 0) {
      return maxValue;
    }
    return getUnlinkedSize(axis);
  }

  /** The preferred length along axis, ignoring any AnchorLink (AnchorLink measures with it). */
  int getUnlinkedSize(final int axis) {
    if (!isActive()) {
      return 0;
    }
    if (prefValue >= 0) {
      return prefValue;
    }
    final Dimension d = component.getPreferredSize();
    // Axis 1 reads the width and any other axis the height; e.g. no fixed preferred value on axis
    // 1 with an 80x24 preferred size gives 80.
    return (axis == 1) ? d.getWidth() : d.getHeight();
  }

  void layout(final int axis, final int origin, final int size) {
    // The base class keeps the size, which getLength returns; only the origin is stored here.
    super.layout(axis, origin, size);
    this.origin = origin;
  }

  /** Origin along the axis of the last layout pass. */
  int getStart() {
    return origin;
  }

  /** Length along the axis of the last layout pass. */
  int getLength() {
    return getAvailableSize();
  }

  public String toString() {
    return "ConstraintItem[" + component + "]";
  }
}

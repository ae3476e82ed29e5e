/*
 * A gap element for GroupLayout. Its preferred size is pref on either axis. min and max are either
 * fixed or tied to the preferred size through PREFERRED_SIZE.
 */
package unnamed;

/**
 * A gap of min/pref/max pixels between the elements of a group; -2 as min or max takes the
 * preferred size.
 */
class SpacerItem extends GroupElement {
  private final int min;
  private final int pref;
  private final int max;

  SpacerItem(final GroupLayout owner, final int min, final int pref, final int max) {
    super(owner);
    // Each bound must be non-negative unless it is PREFERRED_SIZE, and fixed bounds must keep min
    // <= pref <= max. For example, (PREFERRED_SIZE, 5, 10) passes and (6, 5, 10) throws.
    if (pref < 0 || (min < 0 && min != ConstraintItem.PREFERRED_SIZE)
        || (max < 0 && max != ConstraintItem.PREFERRED_SIZE)
        || (min >= 0 && min > pref) || (max >= 0 && pref > max)) {
      throw new IllegalArgumentException("Gap needs min <= pref <= max");
    }
    this.min = min;
    this.pref = pref;
    this.max = max;
  }

  int computeMinSize(final int axis) {
    return (min == ConstraintItem.PREFERRED_SIZE) ? getPrefSize(axis) : min;
  }

  int computePrefSize(final int axis) {
    return pref;
  }

  int computeMaxSize(final int axis) {
    return (max == ConstraintItem.PREFERRED_SIZE) ? getPrefSize(axis) : max;
  }

  /**
   * A gap always counts as content, whatever treatAnchorsAsEmpty says.
   */
  boolean isEmpty(final boolean treatAnchorsAsEmpty) {
    return false;
  }
}

/*
 * Positions a container's components from two group trees, one per axis. Each component has one
 * LayoutAnchor, kept in a table, that links it to its item in each tree. A pass first runs
 * prepare, which clears the last sizes and refreshes the anchors, and re-finds items and gaps when
 * something changed. fit then picks a length for each axis, both trees are laid out, and every
 * anchor sets its component's bounds. getPreferredSize instead adds the trees' preferred sizes to
 * the insets.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The group layout. Components are laid out by two trees of groups, one per axis: the primary
 * layout places them from top to bottom (axis 2), the secondary from left to right (axis 1).
 * createColumn gives a group whose children follow one another (SpanGroup), createRow one whose
 * children share the same place (ParallelGroup); every component must be in both trees. Each pass
 * gives the trees the container's size and puts the result on the components (LayoutAnchor.place).
 */
public class GroupLayout extends Layout {
  private final Container host;
  /** Component to its LayoutAnchor. */
  private final Hashtable anchors = new Hashtable();
  private SpanGroup primary;
  private SpanGroup secondary;
  /**
   * Set when a tree is replaced or a component removed; prepare then re-registers items and
   * rebuilds the gaps.
   */
  private boolean dirty;
  /**
   * Both axes scroll by default, so content longer than the container keeps its preferred length.
   */
  private boolean scrollHorizontal = true;
  private boolean scrollVertical = true;
  private final ComponentSizePolicy policy = ComponentSizePolicy.getInstance();
  /** The container of the last pass (the host's content panel). */
  private Container target;
  /** Inserts an Anchor (preferred gap) between neighbouring components. */
  boolean autoGaps;
  /** Puts a EdgeAnchor (preferred gap to the edges) around both trees. */
  boolean containerGaps;

  /**
   * Components added to the groups are added to host, which lays them out through this layout
   * once set with setLayout.
   */
  public GroupLayout(final Container host) {
    this.host = host;
  }

  /** A group whose children follow one another along the axis. */
  public SpanGroup createColumn() {
    return new SpanGroup(this);
  }

  /** A group whose children share the same place along the axis, centred in it. */
  public ParallelGroup createRow() {
    return new ParallelGroup(this, ParallelGroup.CENTER, true);
  }

  /** The tree that places the components vertically. */
  public void setPrimaryLayout(final CompositeNode group) {
    primary = wrap(group);
  }

  /** The tree that places the components horizontally. */
  public void setSecondaryLayout(final CompositeNode group) {
    secondary = wrap(group);
  }

  private SpanGroup wrap(final CompositeNode group) {
    if (group == null) {
      throw new IllegalArgumentException("Group must be non-null");
    }
    final SpanGroup top = new SpanGroup(this);
    if (containerGaps) {
      top.addChild(new EdgeAnchor(this));
    }
    top.addChild(group);
    if (containerGaps) {
      top.addChild(new EdgeAnchor(this));
    }
    markDirty(this, true);
    return top;
  }

  /**
   * false: the components are fitted into the container's width; true: the container is given at least
   * the layout's preferred width, and scrolls.
   */
  public void setScrollHorizontal(final boolean scroll) {
    scrollHorizontal = scroll;
  }

  public void setScrollVertical(final boolean scroll) {
    scrollVertical = scroll;
  }

  /** Components that are not shown take no room. */
  boolean isEnabled() {
    return true;
  }

  /** The component's LayoutAnchor; the first time, the component is added to the host. */
  LayoutAnchor getAnchor(final Component component) {
    LayoutAnchor anchor = (LayoutAnchor) anchors.get(component);
    if (anchor == null) {
      // Only a component with no parent is added, so a component already placed on a container is
      // not added again.
      if (component.getParent() == null) {
        host.addChild(component);
      }
      anchor = new LayoutAnchor(this, component);
      anchors.put(component, anchor);
    }
    return anchor;
  }

  /** The component's item in the tree of axis (1 secondary, 2 primary), or null. */
  ConstraintItem getHandle(final Component component, final int axis) {
    final LayoutAnchor anchor = (LayoutAnchor) anchors.get(component);
    if (anchor == null) {
      return null;
    }
    return (axis == 1) ? anchor.horizontalItem : anchor.verticalItem;
  }

  public void addLayoutComponent(final Object constraint, final Component c) {
    // a component joins through the groups; this only registers it
    getAnchor(c);
  }

  /** A component taken off the container leaves both trees. */
  public void removeLayoutComponent(final Component c) {
    final LayoutAnchor anchor = (LayoutAnchor) anchors.remove(c);
    if (anchor != null) {
      anchor.release();
      // The next prepare runs register, which clears and re-finds every remaining anchor's items.
      dirty = true;
    }
  }

  public void layoutContainer(final Container parent) {
    target = parent;
    if (!prepare()) {
      return;
    }
    // The insets are subtracted before fitting: a 200 wide container with 20 of insets offers 180.
    final int width = fit(parent.getWidth() - parent.getInsetsWidth(), secondary, 1,
        scrollHorizontal);
    final int height = fit(parent.getHeight() - parent.getInsetsHeight(), primary, 2,
        scrollVertical);
    // Both trees are laid out from origin 0; the insets are applied when each anchor places its
    // component.
    secondary.layout(1, 0, width);
    primary.layout(2, 0, height);
    final boolean ltr = !isRightToLeft(this);
    // Every anchor receives the fitted width along with the direction, so it can mirror horizontal
    // positions when right-to-left.
    for (Enumeration e = anchors.elements(); e.hasMoreElements();) {
      ((LayoutAnchor) e.nextElement()).place(parent.getInsetLeft(), parent.getInsetTop(), width,
          ltr);
    }
  }

  public Dimension getPreferredSize(final Container parent) {
    target = parent;
    if (!prepare()) {
      // Without both trees the preferred size is just the insets.
      return new Dimension(parent.getInsetsWidth(), parent.getInsetsHeight());
    }
    // Gaps are sized at the preferred size first, so the preferred sizes read below include them.
    if (autoGaps || containerGaps) {
      computeGaps(secondary, 1, GroupElement.UNSET);
      computeGaps(primary, 2, GroupElement.UNSET);
    }
    return new Dimension(secondary.getPrefSize(1) + parent.getInsetsWidth(),
        primary.getPrefSize(2) + parent.getInsetsHeight());
  }

  /** The length along axis: the container's, or the preferred one if longer and scrolling. */
  private int fit(int size, final SpanGroup group, final int axis, final boolean scroll) {
    if (autoGaps || containerGaps) {
      computeGaps(group, axis, size);
    }
    // With 180 offered and a preferred 240, a scrolling axis takes 240 and a non-scrolling one
    // keeps 180.
    if (scroll && group.getPrefSize(axis) > size) {
      size = group.getPrefSize(axis);
      // Gaps sized for the old length are measured again at the new one.
      if (autoGaps || containerGaps) {
        computeGaps(group, axis, size);
      }
    }
    return size;
  }

  /** Lays the tree out once at size (UNSET: its preferred size) and sizes the gaps from it. */
  private void computeGaps(final SpanGroup group, final int axis, int size) {
    // refreshTree runs before the lay out, so gaps are measured from the tree's current state.
    group.refreshTree();
    if (size == GroupElement.UNSET) {
      size = group.getPrefSize(axis);
    }
    group.layout(axis, 0, size);
    group.computeGapSizes(axis);
  }

  /**
   * Clears the sizes of the last pass and, when the trees or the shown components changed, finds each component's items and rebuilds the gaps.
   * false while a tree is missing.
   */
  private boolean prepare() {
    if (primary == null || secondary == null) {
      return false;
    }
    // Clearing comes first, so nothing from the last pass's sizes leaks into this one.
    primary.layout(2, GroupElement.UNSET, GroupElement.UNSET);
    secondary.layout(1, GroupElement.UNSET, GroupElement.UNSET);
    boolean shownChanged = false;
    for (Enumeration e = anchors.elements(); e.hasMoreElements();) {
      final LayoutAnchor anchor = (LayoutAnchor) e.nextElement();
      // Every anchor is refreshed even after a change is found, since refresh is also what updates
      // each anchor.
      if (anchor.refresh()) {
        shownChanged = true;
      }
      anchor.disposeAnchors();
    }
    if (dirty) {
      register();
    }
    // A change in which components are shown also rebuilds the gaps, even when the trees are
    // unchanged.
    if (dirty || shownChanged) {
      primary.updateTree();
      secondary.updateTree();
      if (autoGaps || containerGaps) {
        // Fresh one-element vectors are passed in for computeSizes to fill.
        primary.computeSizes(2, new Vector(1), new Vector(1), new Vector(1), new Vector(1), autoGaps);
        secondary.computeSizes(1, new Vector(1), new Vector(1), new Vector(1), new Vector(1), autoGaps);
      }
      dirty = false;
    }
    return true;
  }

  /** Points each LayoutAnchor at its component's item in either tree. */
  private void register() {
    for (Enumeration e = anchors.elements(); e.hasMoreElements();) {
      final LayoutAnchor anchor = (LayoutAnchor) e.nextElement();
      // Cleared first, so an item left over from an earlier tree can't keep an anchor registered.
      anchor.horizontalItem = null;
      anchor.verticalItem = null;
    }
    register(secondary, 1);
    register(primary, 2);
    final Vector unused = new Vector();
    for (Enumeration e = anchors.elements(); e.hasMoreElements();) {
      final LayoutAnchor anchor = (LayoutAnchor) e.nextElement();
      // An anchor in neither tree is dropped; an anchor in only one tree is an error.
      if (anchor.horizontalItem == null && anchor.verticalItem == null) {
        unused.addElement(anchor.getLayout());
      } else if (anchor.horizontalItem == null || anchor.verticalItem == null) {
        throw new IllegalStateException(anchor.getLayout()
            + " must be in both the primary and the secondary layout");
      }
    }
    // components of trees no longer set: they stay on the container, the layout forgets them
    for (int i = 0; i < unused.size(); i++) {
      // Collected first and removed after the loop, because the table is still being enumerated
      // above.
      anchors.remove(unused.elementAt(i));
    }
  }

  private void register(final CompositeNode group, final int axis) {
    for (int i = 0; i < group.children.size(); i++) {
      final GroupElement child = group.childAt(i);
      if (child instanceof ConstraintItem) {
        final ConstraintItem item = (ConstraintItem) child;
        final LayoutAnchor anchor = item.getAnchor();
        // An item whose component is not in the table has its own anchor entered, so the table
        // covers every component the trees hold.
        if (!anchors.containsKey(item.getComponent())) {
          anchors.put(item.getComponent(), anchor);
        }
        // A component found twice in one tree keeps the first item it was found with.
        if (axis == 1 && anchor.horizontalItem == null) {
          anchor.horizontalItem = item;
        } else if (axis == 2 && anchor.verticalItem == null) {
          anchor.verticalItem = item;
        }
      } else if (child instanceof CompositeNode) {
        // Nested groups are searched depth-first in child order.
        register((CompositeNode) child, axis);
      }
    }
  }

  static ComponentSizePolicy getSizePolicy(final GroupLayout layout) {
    return layout.policy;
  }

  /** The container the layout places components on (gaps are measured against it). */
  static Container getTarget(final GroupLayout layout) {
    // Before the first pass no target is known, so the host is measured instead.
    return (layout.target != null) ? layout.target : layout.host;
  }

  static boolean isRightToLeft(final GroupLayout layout) {
    return layout.host.isRTL();
  }

  /** The trees changed: the next pass finds the items again and rebuilds the gaps. */
  static void markDirty(final GroupLayout layout, final boolean dirty) {
    layout.dirty = dirty;
  }

  static void addAll(final Vector to, final Vector from) {
    for (int i = 0; i < from.size(); i++) {
      to.addElement(from.elementAt(i));
    }
  }

  static Vector copyOf(final Vector v) {
    // Capacity is at least 1, since a Vector cannot be created with capacity 0 as an empty copy
    // would need.
    final Vector copy = new Vector(Math.max(1, v.size()));
    addAll(copy, v);
    return copy;
  }
}

/*
 * Base for layout groups that keep an ordered vector of children and combine their minimum,
 * preferred and maximum sizes through a reduce step that each subclass supplies. Adding a child
 * sets its container and marks the owning GroupLayout dirty. Recursive walks then invalidate
 * nested groups, refresh or drop anchors, and give anchors an axis.
 */
package unnamed;

import java.util.Vector;

public abstract class CompositeNode
extends GroupElement {
  Vector children;
  private final GroupLayout parent;

  CompositeNode(final GroupLayout parent) {
    super(parent);
    this.parent = parent;
    children = new Vector();
  }

  CompositeNode addChild(final GroupElement child) {
    children.addElement(child);
    child.setContainer(this);
    // Only a permanent Anchor skips marking the layout dirty; any other child marks it.
    if (!(child instanceof Anchor) || !((Anchor) child).isPermanent()) {
      GroupLayout.markDirty(parent, true);
    }
    // Returns this so several additions can be chained.
    return this;
  }

  void layout(final int x, final int y, final int height) {
    super.layout(x, y, height);
    // Integer.MIN_VALUE is handed on to every child unchanged
    if (height == UNSET) {
      // In the unset case every child gets the same position and the unset height, visited from
      // last to first; otherwise the subclass places them.
      for (int i = children.size() - 1; i >= 0; i--) {
        childAt(i).layout(x, y, height);
      }
    } else {
      doLayout(x, y, height);
    }
  }

  abstract void doLayout(int x, int y, int height);

  int computeMinSize(final int axis) {
    return combineExtent(axis, 0);
  }

  int computePrefSize(final int axis) {
    return combineExtent(axis, 1);
  }

  int computeMaxSize(final int axis) {
    return combineExtent(axis, 2);
  }

  abstract int reduce(int a, int b);

  /**
   * extent selects the measure: 0 minimum, 1 preferred, 2 maximum size; anything else gives 0.
   */
  int combineExtent(final int axis, final int extent) {
    final int count = children.size();
    // With no children the result is 0, and a single child's measure is returned as is, without
    // reduce or adjustExtent.
    switch (count) {
      case 0: {
        return 0;
      }
      case 1: {
        return pickExtent(childAt(0), axis, extent);
      }
    }

    // Folds from left to right: for children measuring 10, 20 and 30 the result is
    // adjustExtent(reduce(adjustExtent(reduce(10, 20)), 30)).
    int result = adjustExtent(reduce(
            pickExtent(childAt(0), axis, extent),
            pickExtent(childAt(1), axis, extent)
            ));

    for (int i = 2; i < count; i++) {
      result = adjustExtent(reduce(result,
          pickExtent(childAt(i), axis, extent)));
    }
    return result;
  }

  GroupElement childAt(final int i) {
    return (GroupElement) children.elementAt(i);
  }

  int pickExtent(final GroupElement component, final int dimension, final int extent) {
    switch (extent) {
      case 0:return component.getMinSize(dimension);
      case 1:return component.getPrefSize(dimension);
      case 2: return component.getMaxSize(dimension);    }
    return 0;
  }

  abstract void computeSizes(int availableDepth, Vector widths,
                             Vector horizontalGrowth, Vector vertical, Vector preferredDepth, boolean applyInsets);



  void updateTree() {
    invalidate();

    // drop anchors that are not permanent
    for (int i = children.size() - 1; i >= 0; i--) {
      // Walking backwards stops removeElementAt from shifting children not yet visited; permanent
      // anchors are updated instead, and nested groups are pruned the same way.
      final GroupElement child = (GroupElement) children.elementAt(i);
      if (child instanceof Anchor) {
        if (((Anchor) child).isPermanent()) {
          ((Anchor) child).update();
        } else {
          children.removeElementAt(i);
        }
      } else if (child instanceof CompositeNode) {
        ((CompositeNode) child).updateTree();
      }
    }
  }

  void refreshTree() {
    invalidate();

    for (int i = children.size() - 1; i >= 0; i--) {
      final GroupElement child = (GroupElement) children.elementAt(i);
      if (child instanceof Anchor) {
        // Unlike updateTree, this walk keeps every anchor and only invalidates it.
        child.invalidate();
      } else if (child instanceof CompositeNode) {
        ((CompositeNode) child).refreshTree();
      }
    }
  }

  void computeGapSizes(final int axis) {
    for (int i = children.size() - 1; i >= 0; i--) {
      final GroupElement child = (GroupElement) children.elementAt(i);
      if (child instanceof Anchor) {
        child.invalidate();
        ((Anchor) child).setFrame(axis);
      } else if (child instanceof CompositeNode) {
        ((CompositeNode) child).computeGapSizes(axis);
      }
    }

    // The node invalidates itself only after all of its children have been given the axis.
    invalidate();
  }

  boolean isEmpty(final boolean accepted) {
    for (int i = children.size() - 1; i >= 0; i--) {
      if (!((GroupElement) children.elementAt(i)).isEmpty(accepted)) {
        return false;
      }
    }
    // True when there are no children, or when every child reports empty for the same flag.
    return true;
  }
}

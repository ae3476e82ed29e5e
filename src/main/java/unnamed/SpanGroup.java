/*
 * Lays children out one after another along a dimension, so each child's offset is the sum of the
 * sizes placed before it. When the given size differs from the group's preferred size, the
 * difference is shared among children that can still grow or shrink. Children with no room to
 * change keep their preferred size. computeSizes walks the same child list to wire anchors to the
 * constraint items that follow them, and can insert new anchors into the list. computeOffset and
 * getGrowDirection both work from lastChild and the child flexibility reported for dimension 2.
 */
package unnamed;

import java.util.Vector;

public class SpanGroup extends CompositeNode {

    private GroupElement lastChild;
    /**
     * The layout this group belongs to. It is passed to every item, spacer and anchor the group
     * creates.
     */
    private final GroupLayout context;

    SpanGroup(GroupLayout context) {
        super(context);

        this.context = context;
    }

    public SpanGroup addChild(CompositeNode node) {
        return (SpanGroup) super.addChild(node);
    }

    public SpanGroup addChild(Component component) {
        // A component added without sizes gets DEFAULT_SIZE for its minimum, preferred and
        // maximum.
        return addChild(component, ConstraintItem.DEFAULT_SIZE, ConstraintItem.DEFAULT_SIZE,
                ConstraintItem.DEFAULT_SIZE);
    }

    public SpanGroup addChild(Component component, int min, int pref, int max) {
        return (SpanGroup) addChild(new ConstraintItem(context, component, min,
                pref, max, null));
    }

    public SpanGroup addSpacer(int min, int pref, int max) {
        return (SpanGroup) addChild(new SpacerItem(context, min, pref, max));
    }

    int reduce(int horizontal, int vertical) {
        return adjustExtent(horizontal) + adjustExtent(vertical);
    }

    void doLayout(int dim, int offset, int size) {
        // If the size is exactly the preferred size, each child simply takes its preferred size in
        // order. A single child instead gets the size clamped into its own [min, max].
        if (size == getPrefSize(dim)) {
            int length = this.children.size();

            for (int i = 0; i < length; ++i) {
                GroupElement child = childAt(i);
                int prefSize = child.getPrefSize(dim);
                child.layout(dim, offset, prefSize);
                offset += prefSize;
            }
        } else if (this.children.size() == 1) {
            GroupElement child = childAt(0);
            child.layout(dim, offset, Math.min(Math.max(size,
                    child.getMinSize(dim)), child.getMaxSize(dim)));
        } else if (this.children.size() > 1) {
            distributeExtra(dim, offset, size);
        }

    }

    /**
     * Spreads size minus preferred size over the children that still have room to change. If no
     * child has room, every child is set to its min when shrinking or its max when growing. Worked
     * example: extra 10 and slacks 2, 6, 5 give share 3 with leftover 1. The first child is capped
     * at 2, so the remaining 8 is re-split as 4 and 4 over the last two. Deltas become 2, 4, 4,
     * totalling 10.
     */
    private void distributeExtra(int dim, int offset, int size) {
        int extra = size - getPrefSize(dim);
        boolean shrink = (extra < 0);
        int length = this.children.size();

        if (shrink) {
            // From here on, extra is a magnitude, and sign restores the direction when the
            // per-child deltas are stored.
            extra *= -1;
        }

        Vector slack = collectSlack(dim, shrink);
        int size1 = slack.size();

        if (size1 > 0) {
            int share = extra / size1;
            int leftover = (extra - (share * size1));
            int[] sizeDeltas = new int[length];
            int sign = shrink ? -1 : 1;

            for (int i = 0; i < size1; ++i) {
                IndexDelta child = (IndexDelta) slack.elementAt(i);

                if ((i + 1) == size1) {
                    // The last child with slack also receives the remainder of the integer
                    // division.
                    share += leftover;
                }

                child.delta = Math.min(share, child.delta);
                extra -= child.delta;

                // When a child is capped below its share, the unused amount is re-split over the
                // children that are still left.
                if ((child.delta != share) && (i + 1 < size1)) {
                    share = extra / (size1 - i - 1);
                    leftover = extra - (share * (size1 - i - 1));
                }

                sizeDeltas[child.index] = sign * child.delta;
            }

            for (int i = 0; i < length; ++i) {
                GroupElement child3 = this.childAt(i);
                int prefSize = (child3.getPrefSize(dim) + sizeDeltas[i]);
                child3.layout(dim, offset, prefSize);
                offset += prefSize;
            }
        } else {
            for (int i = 0; i < length; ++i) {
                GroupElement child2 = childAt(i);
                int prefSize;

                if (shrink) {
                    prefSize = child2.getMinSize(dim);
                } else {
                    prefSize = child2.getMaxSize(dim);
                }

                child2.layout(dim, offset, prefSize);
                offset += prefSize;
            }
        }

    }

    /**
     * Collects the children that can change size in the requested direction, together with their
     * index. Shrinking room is pref minus min, and growing room is max minus pref. Children with
     * zero or negative room are left out.
     */
    private Vector collectSlack(int dim, boolean shrink) {
        int length = this.children.size();
        Vector slack = new Vector(length);

        for (int size = 0; size < length; ++size) {
            GroupElement child = this.childAt(size);
            int delta;

            if (shrink) {
                delta = (child.getPrefSize(dim) - child.getMinSize(dim));
            } else {
                delta = child.getMaxSize(dim) - child.getPrefSize(dim);
            }

            if (delta > 0) {
                slack.addElement(new IndexDelta(size, delta));
            }
        }

        // Insertion sort pass; with a bound of 0 the slack keeps child order
        for (int i = 0; i < 0; ++i) {
            for (int j = i; j > 0
                    && ((IndexDelta) slack.elementAt(j - 1)).compareTo(slack.elementAt(j)) > 0; --j) {
                Object buffer = slack.elementAt(j - 1);
                slack.setElementAt(slack.elementAt(j), j - 1);
                slack.setElementAt(buffer, j);
            }
        }

        return slack;
    }

    /**
     * Returns the first index at or after position whose child is not empty on the given side.
     * Returns children.size() when every remaining child is empty there.
     */
    private int findNextFlexible(int position, boolean left) {
        int i;

        for (i = position; i < children.size(); i++) {
            if (!((GroupElement) children.elementAt(i)).isEmpty(left)) {
                break;
            }
        }
        return i;
    }

    /**
     * Links anchors to the items that follow them in this group. Pending anchors and items come in
     * from the caller; whatever reaches the end of the group is handed back through doneAnchors
     * and doneItems. Nested groups are processed recursively with the current pending state. Their
     * leftovers are either handed out as done or carried on as pending for the next child.
     */
    void computeSizes(int dim, java.util.Vector leadingAnchors,
            java.util.Vector doneAnchors, java.util.Vector activeItems,
            java.util.Vector doneItems, boolean insertAnchors) {
        java.util.Vector activeAnchors = GroupLayout.copyOf(leadingAnchors);
        java.util.Vector doneGroupAnchors = new java.util.Vector(1);
        java.util.Vector innerActiveItems = GroupLayout.copyOf(activeItems);
        java.util.Vector doneGroupItems = null;

        int i = 0;

        while (i < children.size()) {
            GroupElement element = childAt(i);

            // Anchor
            if (element instanceof Anchor) {
                // A new anchor only takes effect when no anchor is pending. It absorbs the pending
                // items and becomes the single active anchor. An anchor met while another is
                // pending is skipped.
                if (activeAnchors.size() == 0) {
                    Anchor anchor = (Anchor) element;
                    anchor.attach(innerActiveItems);
                    innerActiveItems.removeAllElements();

                    i = findNextFlexible(i + 1, true);

                    // EdgeAnchor anchors are never handed out as done.
                    if (i == children.size()) {
                        // Anchor closes the group: hand it out as done
                        if (!(anchor instanceof EdgeAnchor)) {
                            doneAnchors.addElement(anchor);
                        }
                    } else {
                        activeAnchors.removeAllElements();
                        activeAnchors.addElement(anchor);
                    }
                } else {
                    i = findNextFlexible(i + 1, true);
                }

                continue;
            } else if (innerActiveItems.size() > 0 && insertAnchors) {
                Anchor anchor = new Anchor(context, null);
                children.insertElementAt(anchor, i);

                //We skip increment of i so we'll process our new element 
                //on next iteration
                continue;
            }

            if (element instanceof ConstraintItem) {
                ConstraintItem constraintItem = (ConstraintItem) element;

                // Inactive items are stepped over and leave the pending anchors and items
                // untouched.
                if (!constraintItem.isActive()) {
                    i++;
                    continue;
                }

                for (int j = 0; j < activeAnchors.size(); j++) {
                    ((Anchor) activeAnchors.elementAt(j)).attachItem(
                            constraintItem, dim);
                }

                innerActiveItems.removeAllElements();
                activeAnchors.removeAllElements();

                // Once an item is attached, the earlier anchors and items are finished. The item
                // is either reported as done, when nothing non-empty follows it, or becomes the
                // pending item for the next anchor.
                i = findNextFlexible(i + 1, false);

                if (i == children.size()) {
                    doneItems.addElement(constraintItem);
                } else {
                    innerActiveItems.addElement(constraintItem);
                }
            } else if (element instanceof CompositeNode) {
                // The done-items vector is allocated once and cleared for each later nested group,
                // because its contents are copied out right after the recursive call.
                if (doneGroupItems == null) {
                    doneGroupItems = new java.util.Vector(1);
                } else {
                    doneGroupItems.removeAllElements();
                }

                doneGroupAnchors.removeAllElements();
                ((CompositeNode) element).computeSizes(dim, activeAnchors,
                        doneGroupAnchors, innerActiveItems, doneGroupItems,
                        insertAnchors);

                innerActiveItems.removeAllElements();
                activeAnchors.removeAllElements();

                i = findNextFlexible(i + 1, doneGroupItems.size() == 0);

                if (i == children.size()) {
                    GroupLayout.addAll(doneItems, doneGroupItems);
                    GroupLayout.addAll(doneAnchors, doneGroupAnchors);
                } else {
                    GroupLayout.addAll(innerActiveItems, doneGroupItems);
                    GroupLayout.addAll(activeAnchors, doneGroupAnchors);
                }
            } else {
                // Any other kind of child breaks the chain, so the pending anchors and items are
                // discarded.
                innerActiveItems.removeAllElements();
                activeAnchors.removeAllElements();
                i++;
            }
        }
    }

    /**
     * Offset of lastChild's own offset within this group, using preferred sizes in dimension 2. It
     * is the sum of the preferred sizes of the children before lastChild plus that child's own
     * result. Gives -1 when lastChild is null, reports a negative offset, or is not among the
     * children.
     */
    int computeOffset() {
        int elementOffset = 0;

        if (this.lastChild != null) {
            int childOffset = this.lastChild.computeOffset();

            if (childOffset >= 0) {
                int length = this.children.size();

                for (int i = 0; i < length; ++i) {
                    GroupElement child = childAt(i);

                    if (child == this.lastChild) {
                        // child found
                        return elementOffset + childOffset;
                    }

                    elementOffset += child.getPrefSize(2);
                }
            }
        }

        // child not found
        return -1;
    }

    /**
     * Returns 1 when the group is not flexible in dimension 2. If lastChild is inflexible, the
     * result depends on where flexible siblings sit: only before it gives 2, only after it gives
     * 1, otherwise 4. If lastChild is flexible, its own result of 1 or 2 is kept only when no
     * flexible sibling lies on the side scanned toward it. Every other case gives 4.
     */
    int getGrowDirection() {
        if (this.isFlexible(2)) {
            // Without a baseline child (lastChild) there is no baseline to keep: 4.
            if (this.lastChild == null) {
                return 4;
            }
            if (!this.lastChild.isFlexible(2)) {
                boolean spacerLeft = false;
                int length = this.children.size();

                for (int i = 0; i < length; ++i) {
                    GroupElement child = childAt(i);

                    if (child == this.lastChild) {
                        break;
                    }

                    if (child.isFlexible(2)) {
                        spacerLeft = true;
                        break;
                    }
                }

                boolean spacerRight = false;

                // Scans from the end back toward lastChild, mirroring the forward scan above.
                for (int i = this.children.size() - 1; i >= 0; --i) {
                    GroupElement child = childAt(i);

                    if (child == this.lastChild) {
                        break;
                    }

                    if (child.isFlexible(2)) {
                        spacerRight = true;
                        break;
                    }
                }

                if (spacerLeft && !spacerRight) {
                    return 2;
                }
                if (!spacerLeft && spacerRight) {
                    return 1;
                }

                return 4;
            }
            // When lastChild is flexible, its own direction is inherited unless a flexible sibling
            // intervenes.
            int hd = this.lastChild.getGrowDirection();

            if (hd == 1) {
                int length = this.children.size();

                for (int i = 0; i < length; ++i) {
                    GroupElement child = childAt(i);

                    if (child == this.lastChild) {
                        return 1;
                    }

                    if (child.isFlexible(2)) {
                        return 4;
                    }
                }
            } else if (hd == 2) {
                for (int i = this.children.size() - 1; i >= 0; --i) {
                    GroupElement child = childAt(i);

                    if (child == this.lastChild) {
                        return 2;
                    }

                    if (child.isFlexible(2)) {
                        return 4;
                    }
                }
            }

            return 4;
        }
        return 1;

    }
}

/*
 * Sizes the gap at a container's edge from the components next to it. layout asks the shared
 * ComponentSizePolicy for each neighbour's edge value, in a mode chosen by phase and text
 * direction, and keeps the largest as offset. It then adds offset, capped at maxSize, to the
 * measured size. With no leading neighbours it measures the trailing ones against the space left
 * in the parent's assigned size.
 */
package unnamed;

import java.util.Vector;

/**
 * Anchor that takes its size from its leading items or, when it has none, from
 * its trailing items.
 */
class EdgeAnchor extends Anchor {

    /**
     * Null until the first leading item; once it is set, the trailing items are ignored.
     */
    private Vector leadingItems;

    private final GroupLayout parent;

    EdgeAnchor(GroupLayout parent) {
        super(parent, null);
        this.parent = parent;
        setExpandable(true);
    }

    public void addLeadingItem(ConstraintItem item, int behaviour) {
        if (leadingItems == null) {
            leadingItems = new Vector(1);
        }
        leadingItems.addElement(item);
    }

    /**
     * Recomputes the size from the edge values of the leading or trailing items.
     */
    public void layout(int phase) {
        // In phase 1 the mode depends on text direction, and leading and trailing use opposite
        // values; other phases use 5.
        ComponentSizePolicy m = GroupLayout.getSizePolicy(parent);
        int offset = 0;
        // Reset on every pass and rebuilt as a maximum, so an anchor shrinks again when its
        // neighbours do.
        size = 0;
        if (leadingItems != null) {
            int mode;
            // The leading side picks 7 for right-to-left and 3 otherwise; the trailing branch
            // below picks the opposite.
            if (phase == 1) {
                if (GroupLayout.isRightToLeft(parent)) {
                    mode = 7;
                } else {
                    mode = 3;
                }
            } else {
                mode = 5;
            }
            // Only maxima are taken, so the visiting order has no effect. offset is the largest
            // edge value, and size is the largest edge value minus its item's end margin.
            for (int i = leadingItems.size() - 1; i >= 0; i--) {
                ConstraintItem item = (ConstraintItem) leadingItems.elementAt(i);
                int margin = m.getEdgeValue(item.getComponent(), mode, GroupLayout.getTarget(parent));
                offset = Math.max(margin, offset);
                // An edge value of 12 for an item starting at 4 adds 8 to size, while offset still
                // records 12.
                margin -= item.getStart();
                size = Math.max(size, margin);
            }
        } else {
            int mode;
            if (phase == 1) {
                if (GroupLayout.isRightToLeft(parent)) {
                    mode = 3;
                } else {
                    mode = 7;
                }
            } else {
                mode = 5;
            }
            // When the trailing list is set, the single trailingItem is not consulted.
            if (trailingItems != null) {
                for (int i = trailingItems.size() - 1; i >= 0; i--) {
                    offset = Math.max(offset, measureItem(m, (ConstraintItem) trailingItems.elementAt(i), mode));
                }
            } else if (trailingItem != null) {
                offset = measureItem(m, trailingItem, mode);
            }
        }
        // Integer.MIN_VALUE means no maxSize; then size stays as measured. With offset 40, maxSize
        // 30 and size 5, size becomes 35.
        if (maxSize != UNSET) {
            size += Math.min(offset, maxSize);
        }
    }

    private int measureItem(ComponentSizePolicy m, ConstraintItem item, int phase) {
        int margin = m.getEdgeValue(item.getComponent(), phase, GroupLayout.getTarget(parent));
        // Clamped at 0. With 100 available and margins of 10 and 15 the space is 75, so an edge
        // value of 90 gives 15.
        int isize = Math.max(0, getLayout().getAvailableSize() - item.getLength() - item.getStart());
        // The part of the edge value that does not fit in the free space becomes size; with plenty
        // of room margin - isize is negative and size keeps its value.
        size = Math.max(size, margin - isize);
        return margin;
    }

    /**
     * Names the side the size is taken from, with that side's items; "--" when there are none.
     */
    String describe() {
        if (leadingItems != null) {
            return "leading: " + leadingItems.toString();
        } else if (trailingItems != null) {
            return "trailing: " + trailingItems.toString();
        } else {
            return "--";
        }
    }
}

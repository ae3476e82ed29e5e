/*
 * Keeps a child-to-constraint table filled by addLayoutComponent. On each layout pass it finds one
 * child per region, places north and south first, then west and east in the height left between
 * them, and gives the center whatever remains. In right-to-left containers the East and West
 * children swap sides. getPreferredSize sums the regions' preferred sizes in the same arrangement,
 * plus the insets.
 */
package unnamed;

import java.util.Hashtable;

/**
 * The base layout: a border layout. Children added under "North" and "South" take their preferred
 * height across the whole width, "West" and "East" their preferred width between those, and
 * "Center" (or no constraint) the rest.
 */
public class Layout {
    /**
     * Keyed by component; a child added with no constraint has no entry and so counts as Center.
     */
    private Hashtable constraints = new Hashtable();

    public Layout() {
    }

    public void addLayoutComponent(Object constraint, Component c) {
        // A null constraint is not stored, and that absence is what makes the child a Center
        // candidate in find.
        if (constraint != null) {
            constraints.put(c, constraint);
        }
    }

    public void removeLayoutComponent(Component c) {
        constraints.remove(c);
    }

    public Object getConstraint(Component c) {
        return constraints.get(c);
    }

    /**
     * An explicit match is returned as soon as it is met. For Center, unconstrained children are
     * only a fallback, the last of them winning when no child is marked Center. A second child
     * under the same region is never placed.
     */
    private Component find(Container parent, String where) {
        Component center = null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            Component c = parent.getChildAt(i);
            Object k = constraints.get(c);
            if (k == null && "Center".equals(where)) {
                center = c;
            } else if (where.equals(k)) {
                return c;
            }
        }
        return center;
    }

    public void layoutContainer(Container parent) {
        int left = parent.getInsetLeft();
        int top = parent.getInsetTop();
        // right and bottom are the inner edges: width 100 with insets 4 left and 6 right gives
        // right = 100 - (10 - 4) = 94.
        int right = parent.getWidth() - (parent.getInsetsWidth() - parent.getInsetLeft());
        int bottom = parent.getHeight() - (parent.getInsetsHeight() - parent.getInsetTop());
        boolean rtl = parent.isRTL();

        Component north = find(parent, "North");
        Component south = find(parent, "South");
        // In right-to-left containers the child registered as East is placed on the left side.
        Component west = find(parent, rtl ? "East" : "West");
        Component east = find(parent, rtl ? "West" : "East");
        Component center = find(parent, "Center");

        if (north != null) {
            int h = north.getPreferredSize().getHeight();
            // North spans the full inner width; top then moves down past it, so the side regions
            // and the center start below it.
            north.setBounds(left, top, right - left, h);
            top += h;
        }
        if (south != null) {
            int h = south.getPreferredSize().getHeight();
            south.setBounds(left, bottom - h, right - left, h);
            bottom -= h;
        }
        if (west != null) {
            // The side regions take their preferred width even when it exceeds the room left.
            int w = west.getPreferredSize().getWidth();
            west.setBounds(left, top, w, bottom - top);
            left += w;
        }
        if (east != null) {
            int w = east.getPreferredSize().getWidth();
            east.setBounds(right - w, top, w, bottom - top);
            right -= w;
        }
        if (center != null) {
            // Only the center is clamped: inner width 50 with west 30 and east 30 gives a center
            // width of max(0, -10) = 0.
            center.setBounds(left, top, Math.max(0, right - left), Math.max(0, bottom - top));
        }
    }

    public Dimension getPreferredSize(Container parent) {
        Dimension n = size(find(parent, "North"));
        Dimension s = size(find(parent, "South"));
        Dimension w = size(find(parent, "West"));
        Dimension e = size(find(parent, "East"));
        Dimension c = size(find(parent, "Center"));
        // Width is the widest of north, south and the middle row (west + center + east); height
        // stacks north, south and the tallest part of the middle row.
        int width = Math.max(Math.max(n.getWidth(), s.getWidth()), w.getWidth() + c.getWidth() + e.getWidth());
        int height = n.getHeight() + s.getHeight()
                + Math.max(c.getHeight(), Math.max(w.getHeight(), e.getHeight()));
        return new Dimension(width + parent.getInsetsWidth(), height + parent.getInsetsHeight());
    }

    private Dimension size(Component c) {
        return c == null ? new Dimension(0, 0) : c.getPreferredSize();
    }
}

/*
 * Places the children in one of five arrangements, chosen by axis, inside the container's inner
 * area (its size minus insets), with the container's spacing as the gap between children.
 * getPreferredSize mirrors each arrangement so a parent can size the container. It measures
 * wrapped flow rows only once the container is sized and not scrollable; otherwise it reports a
 * single row.
 */
package unnamed;

/**
 * A box layout. Axis 1 stacks the children top to bottom at the full width; 2 places them left to
 * right at the full height; 3 left to right, each at its preferred height, centred vertically; 4
 * left to right sharing the width equally; 0 lets them flow in rows that wrap at the width (one row
 * when the container is scrollable, rows centred when it is centred). The container's spacing goes
 * between children.
 */
public class LayoutManager extends Layout {
    private int axis;

    public LayoutManager(int axis) {
        this.axis = axis;
    }

    public int getAxis() {
        return axis;
    }

    public void layoutContainer(Container parent) {
        int left = parent.getInsetLeft();
        int top = parent.getInsetTop();
        // Inner sizes are clamped to zero when the insets exceed the container.
        int innerW = Math.max(0, parent.getWidth() - parent.getInsetsWidth());
        int innerH = Math.max(0, parent.getHeight() - parent.getInsetsHeight());
        int gap = parent.getSpacing();
        int n = parent.getChildCount();
        // Vertical stacking ignores right-to-left; the horizontal axes mirror x positions from the
        // right edge.
        boolean rtl = parent.isRTL() && axis != 1;
        int pos = 0;

        if (axis == 1) {
            for (int i = 0; i < n; i++) {
                Component c = parent.getChildAt(i);
                int h = c.getPreferredSize().getHeight();
                // Heights are not limited to the inner height, so the stack can run past the
                // bottom.
                c.setBounds(left, top + pos, innerW, h);
                pos += h + gap;
            }
        } else if (axis == 0) {
            flow(parent, left, top, innerW, gap);
        } else {
            // Used only by axis 4: inner width 100, spacing 4 and three children give (100 - 8) /
            // 3 = 30 each, leaving 2 pixels unused.
            int share = n == 0 ? 0 : (innerW - gap * (n - 1)) / n;
            for (int i = 0; i < n; i++) {
                Component c = parent.getChildAt(i);
                Dimension d = c.getPreferredSize();
                int w = axis == 4 ? share : d.getWidth();
                int h = axis == 3 ? Math.min(d.getHeight(), innerH) : innerH;
                // Axis 3 centres a child vertically: inner height 40 and preferred height 20 give
                // y = top + 10.
                int cy = axis == 3 ? top + (innerH - h) / 2 : top;
                // In right-to-left, pos counts from the right edge, so the first child ends at the
                // right inner border.
                int cx = rtl ? left + innerW - pos - w : left + pos;
                c.setBounds(cx, cy, w, h);
                pos += w + gap;
            }
        }
    }

    private void flow(Container parent, int left, int top, int innerW, int gap) {
        // A scrollable container never wraps, so every child lands in one row that may be wider
        // than innerW.
        boolean wrap = !parent.isScrollable();
        int n = parent.getChildCount();
        int rowStart = 0;
        int rowY = top;
        while (rowStart < n) {
            int rowW = 0;
            int rowH = 0;
            int end = rowStart;
            while (end < n) {
                Dimension d = parent.getChildAt(end).getPreferredSize();
                int add = (end > rowStart ? gap : 0) + d.getWidth();
                // The first child of a row is always taken, even if it is wider than innerW, so
                // each pass of the outer loop advances.
                if (wrap && end > rowStart && rowW + add > innerW) {
                    break;
                }
                rowW += add;
                rowH = Math.max(rowH, d.getHeight());
                end++;
            }
            int x = left;
            if (parent.isCentered() && rowW < innerW) {
                // Only rows narrower than the inner width are shifted; integer division leaves any
                // odd pixel on the right.
                x += (innerW - rowW) / 2;
            }
            for (int i = rowStart; i < end; i++) {
                Component c = parent.getChildAt(i);
                Dimension d = c.getPreferredSize();
                // Mirrors the left-to-right offset from the right edge: offset 10 and width 30 in
                // innerW 100 give x = left + 60.
                int cx = parent.isRTL() ? left + innerW - (x - left) - d.getWidth() : x;
                // Each child is centred vertically within its row's height.
                c.setBounds(cx, rowY + (rowH - d.getHeight()) / 2, d.getWidth(), d.getHeight());
                x += d.getWidth() + gap;
            }
            rowY += rowH + gap;
            rowStart = end;
        }
    }

    public Dimension getPreferredSize(Container parent) {
        int n = parent.getChildCount();
        int gap = parent.getSpacing();
        int w = 0;
        int h = 0;
        if (axis == 1) {
            for (int i = 0; i < n; i++) {
                Dimension d = parent.getChildAt(i).getPreferredSize();
                w = Math.max(w, d.getWidth());
                h += d.getHeight() + (i > 0 ? gap : 0);
            }
        } else if (axis == 0 && !parent.isScrollable() && parent.sized) {
            int innerW = Math.max(0, parent.getWidth() - parent.getInsetsWidth());
            int rowW = 0;
            int rowH = 0;
            for (int i = 0; i < n; i++) {
                Dimension d = parent.getChildAt(i).getPreferredSize();
                // A new row starts when the gap plus the next child would overrun innerW, but
                // never before the current row has any width.
                if (rowW > 0 && rowW + gap + d.getWidth() > innerW) {
                    w = Math.max(w, rowW);
                    h += rowH + gap;
                    rowW = 0;
                    rowH = 0;
                }
                rowW += (rowW > 0 ? gap : 0) + d.getWidth();
                rowH = Math.max(rowH, d.getHeight());
            }
            w = Math.max(w, rowW);
            h += rowH;
        } else {
            for (int i = 0; i < n; i++) {
                Dimension d = parent.getChildAt(i).getPreferredSize();
                w += d.getWidth() + (i > 0 ? gap : 0);
                h = Math.max(h, d.getHeight());
            }
        }
        // Insets are added for every axis, so an empty container's preferred size is just its
        // insets.
        return new Dimension(w + parent.getInsetsWidth(), h + parent.getInsetsHeight());
    }
}

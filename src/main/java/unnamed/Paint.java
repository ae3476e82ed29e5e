/*
 * Lays out and draws a Cell's icon and text inside its insets, and draws focus rings and scroll
 * bars; one shared instance comes from getDefault. measure and paint follow the same steps. They
 * pick the font with getFont and the icon with iconOf, decide with wrap whether the text breaks
 * into lines, then combine the text and icon sizes with gap according to the text position.
 * measure returns the size including insets for layout. paint places that same block inside the
 * cell's actual width and height by its alignment, mirrored horizontally for right-to-left cells.
 * clip shortens single-line text with "..." when the cell asks for it.
 */
package unnamed;

import java.util.Stack;
import java.util.Vector;

/**
 * Draws and measures cells (icon and text in the cell's box), the focus highlight and scroll bars.
 */
public class Paint {
    /**
     * Created on the first getDefault call and shared afterwards.
     */
    private static Paint defaultPaint;

    private int focusColor = 0x3a7bd5;
    /**
     * Pixels between icon and text, added only when both are present.
     */
    private int gap = 2;

    public static Paint getDefault() {
        if (defaultPaint == null) {
            defaultPaint = new Paint();
        }
        return defaultPaint;
    }

    /**
     * The font a component draws with: its box's, its style's, else the main font.
     */
    public Typeface getFont(Component c) {
        Typeface f = c.getBox().getFont();
        if (f == null) {
            f = c.getStyle().getFont();
        }
        if (f == null) {
            String name = Feature.getString("main_font");
            if (name != null) {
                f = Resources.getFont(name);
            }
        }
        return f != null ? f : Typeface.getEmpty();
    }

    private Bitmap iconOf(Cell c) {
        // An ActionButton is drawn and measured with its current image instead of getIcon.
        if (c instanceof ActionButton) {
            return ((ActionButton) c).getCurrentImage();
        }
        return c.getIcon();
    }

    private boolean hasText(Cell c) {
        return c.getText() != null && c.getText().length() > 0;
    }

    public Dimension measure(Cell c) {
        Typeface f = getFont(c);
        Bitmap icon = iconOf(c);
        int tw = hasText(c) ? f.countString(c.getText()) : 0;
        int th = hasText(c) ? f.getLength() : 0;
        int iw = icon != null ? icon.getWidth() : 0;
        int ih = icon != null ? icon.getHeight() : 0;
        // Positions 0 and 2 stack text and icon (in paint, 0 puts the text above the icon and 2
        // the icon above the text); 1 and 3 place them side by side.
        boolean vertical = c.getTextPosition() == 0 || c.getTextPosition() == 2;
        // a wrapped text takes the cell's width, once it has one, else the screen's
        int room = (c.sized ? c.getWidth() : App.getInstance().getScreenWidth()) - c.getInsetsWidth();
        // Side by side, the icon and gap come out of the text's room: a room of 120 with a 16-px
        // icon leaves 102.
        room = vertical ? room : room - iw - (iw > 0 ? gap : 0);
        Vector lines = wrap(c, f, room);
        // Wrapped text counts as the full room wide and as its number of lines times the line
        // height tall.
        if (lines != null) {
            tw = room;
            th = lines.size() * f.getLength();
        }
        int w;
        int h;
        if (vertical) {
            w = Math.max(tw, iw);
            h = th + ih + (th > 0 && ih > 0 ? gap : 0);
        } else {
            w = tw + iw + (tw > 0 && iw > 0 ? gap : 0);
            h = Math.max(th, ih);
        }
        return new Dimension(w + c.getInsetsWidth(), h + c.getInsetsHeight());
    }

    private int alignOffset(int align, int space, int size, boolean rtl) {
        // Align 4 centres, 2 and 3 go to the end, and anything else goes to the start; with rtl, 1
        // moves to the end and 3 to the start. For example, with space 100 and size 40, centring
        // gives 30 and the end gives 60.
        if (align == 4) {
            return (space - size) / 2;
        }
        boolean end = align == 3 || align == 2;
        if (rtl) {
            end = align == 1 ? true : (align == 3 ? false : end);
        }
        return end ? space - size : 0;
    }

    /**
     * Draws the cell at the origin: its box background, the focus highlight, icon and text.
     */
    public void paint(Graphics2 g, Cell c) {
        int w = c.getWidth();
        int h = c.getHeight();
        c.getBox().paintBackground(g, 0, 0, w, h);

        if (c.hasFocus()) {
            g.setColor(focusColor);
            // The second, inset rectangle makes the ring 2 px thick inside the cell's bounds.
            g.drawRoundRect(0, 0, w - 1, h - 1, 6, 6);
            g.drawRoundRect(1, 1, w - 3, h - 3, 6, 6);
        }

        Typeface f = getFont(c);
        Bitmap icon = iconOf(c);
        int left = c.getInsetLeft();
        int top = c.getInsetTop();
        // Clamped at 0 so that insets larger than the cell don't produce negative space.
        int aw = Math.max(0, w - c.getInsetsWidth());
        int ah = Math.max(0, h - c.getInsetsHeight());
        boolean rtl = c.isRTL();

        String text = hasText(c) ? c.getText() : null;
        int iw = icon != null ? icon.getWidth() : 0;
        int ih = icon != null ? icon.getHeight() : 0;
        boolean vertical = c.getTextPosition() == 0 || c.getTextPosition() == 2;
        int room = vertical ? aw : aw - iw - (iw > 0 ? gap : 0);
        Vector lines = wrap(c, f, room);
        // The ellipsis is used only for unwrapped text wider than the room, and only when the cell
        // asks for it.
        if (lines == null && text != null && c.isEndsWith3Points() && f.countString(text) > room) {
            text = clip(f, text, room);
        }
        int tw = lines != null ? room : text != null ? f.countString(text) : 0;
        int th = lines != null ? lines.size() * f.getLength() : text != null ? f.getLength() : 0;
        int sep = tw > 0 && iw > 0 ? gap : 0;
        int bw = vertical ? Math.max(tw, iw) : tw + iw + sep;
        int bh = vertical ? th + ih + sep : Math.max(th, ih);
        int bx = left + alignOffset(c.getHAlign(), aw, bw, rtl);
        // Vertical alignment is never mirrored, so rtl is always false here.
        int by = top + alignOffset(c.getVAlign(), ah, bh, false);

        int ix;
        int iy;
        int tx;
        int ty;
        int pos = c.getTextPosition();
        // Right-to-left swaps the two side-by-side positions, so the icon moves to the other side
        // of the text.
        if (rtl && (pos == 1 || pos == 3)) {
            pos = pos == 1 ? 3 : 1;
        }
        if (pos == 0) {
            tx = bx + (bw - tw) / 2;
            ty = by;
            ix = bx + (bw - iw) / 2;
            iy = by + th + sep;
        } else if (pos == 2) {
            ix = bx + (bw - iw) / 2;
            iy = by;
            tx = bx + (bw - tw) / 2;
            ty = by + ih + sep;
        } else if (pos == 1) {
            tx = bx;
            ty = by + (bh - th) / 2;
            ix = bx + tw + sep;
            iy = by + (bh - ih) / 2;
        } else {
            ix = bx;
            iy = by + (bh - ih) / 2;
            tx = bx + iw + sep;
            ty = by + (bh - th) / 2;
        }
        if (icon != null) {
            g.drawImage(icon, ix, iy);
        }
        if (text != null) {
            Box box = c.getBox();
            int color = box.isColorSet() ? box.getColor() : c.getStyle().getColor();
            if (!c.isEnabled()) {
                // A disabled cell always draws its text grey, whatever colour the box or style
                // gives.
                color = 0x909090;
            }
            g.setColor(color);
            g.setFont(f);
            // Each wrapped line is drawn one line height below the previous one, all at the same
            // x.
            for (int i = 0; lines != null && i < lines.size(); i++) {
                g.drawString((String) lines.elementAt(i), tx, ty + i * f.getLength());
            }
            if (lines == null) {
                g.drawString(text, tx, ty);
            }
        }
    }

    /**
     * A text wider than the screen in lines of at most the width, broken between TweetParser's
     * words (TextSplitter cuts one longer than a line); null for a text on one line.
     */
    Vector wrap(Cell c, Typeface f, int width) {
        // Whether to wrap is decided against the screen width less insets; the width argument only
        // sets where the lines break.
        if (!hasText(c) || f.countString(c.getText()) <= App.getInstance().getScreenWidth() - c.getInsetsWidth()) {
            return null;
        }
        Vector lines = new Vector();
        Stack pending = TweetParser.tokenize(c.getText());
        TextSplitter ts = new TextSplitter(f, pending);
        while (!pending.empty()) {
            StringBuffer line = new StringBuffer();
            for (int room = width; !pending.empty();) {
                Token t = (Token) pending.pop();
                int w = f.countString(t.toString());
                // a word that does not fit goes to the next line, cut only when no line holds it
                if (w > room && line.length() > 0) {
                    pending.push(t);
                    break;
                } else if (w > room) {
                    line.append(ts.splitToFit(f, t, room, true));
                    break;
                }
                // a line does not start with the space between two words
                if (line.length() > 0 || t.getType() != 1) {
                    line.append(t);
                    room -= w;
                }
            }
            // An empty line means no token could be placed, so the loop stops instead of spinning
            // on the same token.
            if (line.length() == 0) {
                break;
            }
            lines.addElement(line.toString());
        }
        return lines;
    }

    /**
     * Cuts the text so that it and "..." fit the width.
     */
    public String clip(Typeface f, String text, int width) {
        String dots = "...";
        int dw = f.countString(dots);
        int n = text.length();
        // Shortens one character at a time. With width 50 and "..." 9 px wide, the prefix must be
        // at most 41 px; if not even one character fits, "..." alone is returned.
        while (n > 0 && f.countString(text.substring(0, n)) + dw > width) {
            n--;
        }
        return text.substring(0, n) + dots;
    }

    /**
     * A thin bar at the right edge of the component's view: start and span are fractions of the
     * whole content.
     */
    public void drawScrollbar(Graphics2 g, Component c, float start, float span) {
        int h = c.getHeight();
        int w = c.getWidth();
        // No bar is drawn when all the content is visible or the component has no height.
        if (span >= 1.0f || h <= 0) {
            return;
        }
        // The thumb is at least 6 px and is pushed back up if it would pass the bottom. With h
        // 200, span 0.25 and start 0.9, barH is 50 and barY 180, clamped to 150.
        int barH = Math.max(6, (int) (h * span));
        int barY = (int) (h * start);
        if (barY + barH > h) {
            barY = h - barH;
        }
        // Right-to-left views get the bar at the left edge.
        int x = c.isRTL() ? 0 : w - 3;
        g.setColor(0xdddddd);
        g.fillRect(x, 0, 3, h);
        g.setColor(0x707070);
        g.fillRect(x, barY, 3, barH);
    }
}

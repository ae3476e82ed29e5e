/*
 * Paints the wrapped screen once, and on that first pass fills the delegate's width and height
 * with color 0, passing 0x80 as a fifth argument. Later paints draw nothing until reset, which
 * also turns the fill off for good.
 */
package unnamed;

public class PaintOnce extends Screen {
    private Screen delegate;

    private boolean painted = false;

    private boolean drawShade = true;

    public PaintOnce(Screen delegate) {
        this.delegate = delegate;
    }

    public void paint(Graphics2 g) {
        if (!painted) {
            delegate.paint(g);

            if (drawShade) {
                g.setColor(0);
                g.fillRect(0,
                     0,
                     delegate.getWidth(),
                     delegate.getHeight(),
                     0x80);
            }

            painted = true;
        }
    }

    public void reset() {
        painted = false;
        drawShade = false;
    }
}

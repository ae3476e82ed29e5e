/*
 * Holds an x, a y and a Dimension with no setters; Box.paintBackground builds a new one for each
 * handler paint.
 */
package unnamed;

/**
 * A rectangle handed to a Renderer: where to paint, in the painting component's coordinates.
 */
public class Bounds {
    private int x;
    private int y;
    private Dimension size;

    public Bounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.size = new Dimension(width, height);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public Dimension getSize() {
        return size;
    }
}

/*
 * Holds a thickness and a color; paint draws one rectangle outline per unit of thickness, each one
 * inset a step further.
 */
package unnamed;

/**
 * A plain line border of the given thickness and color.
 */
public class Border {
    private int thickness;
    private int color;

    private Border(int thickness, int color) {
        this.thickness = thickness;
        this.color = color;
    }

    public static Border create(int thickness, int color) {
        return new Border(thickness, color);
    }

    public int getThickness() {
        return thickness;
    }

    public void paint(Graphics2 g, int x, int y, int w, int h) {
        g.setColor(color);
        // e.g. thickness 2 on a 10 x 10 area draws a 9 x 9 outline at x, y and a 7 x 7 one at x +
        // 1, y + 1.
        for (int i = 0; i < thickness; i++) {
            g.drawRect(x + i, y + i, w - 1 - 2 * i, h - 1 - 2 * i);
        }
    }
}

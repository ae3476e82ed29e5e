/*
 * Stores a component's insets, border and look, and paints its background. The insets live in one
 * four-slot array, and getInner makes the padding box on first use. copyLook moves the look fields
 * over from another box and keeps the layout ones. paintBackground uses the first that applies:
 * the handler, the image, a gradient by type, then a flat fill. getHorizontal and getVertical give
 * the total space that insets and border take.
 */
package unnamed;

/**
 * The box a component is drawn in: its insets (0 top, 1 left, 2 bottom, 3 right), border, font,
 * color and background (type 0 a flat fill at the alpha, 1 a scaled image, 2 to 4 tiled images, 5
 * an aligned image, 6 and 7 vertical and horizontal gradients, 8 a radial gradient), plus the paint
 * that draws the content and an optional background handler. A component's box holds its margin;
 * getInner() is the inner box that holds its padding.
 */
public class Box {
    private int[] sides = new int[4];
    private Box inner;
    private Border border;
    private Typeface font;
    private int color = 0x000000;
    /**
     * Lets copyLook tell an explicit color from the default, so a source color that was never set
     * does not override.
     */
    private boolean colorSet = false;
    /**
     * 0 makes the flat fill paint nothing.
     */
    private int alpha = 0;
    private int type = 0;
    private Bitmap image;
    private int align = -91;
    private int startColor;
    private int endColor;
    private float relX = 0.5f;
    private float relY = 0.5f;
    private float relSize = 1.0f;
    /**
     * Null makes getPaint return the default paint.
     */
    private Paint paint;
    private Renderer handler;
    /**
     * The component bound to this box; unbind clears it.
     */
    private Component target;

    public Box() {
    }

    /**
     * Copies the look (font, colors, background) from another box, keeping insets, border,
     * handler and target.
     */
    public void copyLook(Box from) {
        if (from == null) {
            return;
        }
        // Font, color and paint are copied only when the source has them, but the background
        // fields are always copied, so the source's defaults overwrite values set here.
        if (from.font != null) {
            font = from.font;
        }
        if (from.colorSet) {
            color = from.color;
            colorSet = true;
        }
        alpha = from.alpha;
        type = from.type;
        image = from.image;
        align = from.align;
        startColor = from.startColor;
        endColor = from.endColor;
        relX = from.relX;
        relY = from.relY;
        relSize = from.relSize;
        if (from.paint != null) {
            paint = from.paint;
        }
    }

    public int getInset(int side) {
        // side must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException, in setInset
        // as well.
        return sides[side];
    }

    public void setInset(int side, int value) {
        sides[side] = value;
    }

    public void setInsets(int top, int left, int bottom, int right) {
        sides[0] = top;
        sides[1] = left;
        sides[2] = bottom;
        sides[3] = right;
    }

    public void setPadding(int top, int left, int bottom, int right) {
        // Fills the same slots as setInsets; whether they act as margin or padding depends on
        // which box is called.
        setInsets(top, left, bottom, right);
    }

    /**
     * Sets the leading insets: left to the first value, top to the second.
     */
    public void setLeftAndTop(int left, int top) {
        sides[1] = left;
        sides[0] = top;
    }

    public int getTop() {
        return sides[0];
    }

    public int getLeft() {
        return sides[1];
    }

    public int getBottom() {
        return sides[2];
    }

    public int getRight() {
        return sides[3];
    }

    /**
     * Horizontal insets plus border on both sides.
     */
    public int getHorizontal() {
        // e.g. left 4, right 6 and border thickness 2 give 4 + 6 + 4 = 14.
        int b = border == null ? 0 : border.getThickness() * 2;
        return sides[1] + sides[3] + b;
    }

    public int getVertical() {
        int b = border == null ? 0 : border.getThickness() * 2;
        return sides[0] + sides[2] + b;
    }

    /**
     * The inner box (padding), created on first use.
     */
    public Box getInner() {
        // Once made, the same inner box is returned on every call.
        if (inner == null) {
            inner = new Box();
        }
        return inner;
    }

    public Border getBorder() {
        return border;
    }

    public void setBorder(Border border) {
        this.border = border;
    }

    public Typeface getFont() {
        return font;
    }

    public void setFont(Typeface font) {
        this.font = font;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        colorSet = true;
    }

    public boolean isColorSet() {
        return colorSet;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image, boolean scaled) {
        this.image = image;
    }

    public int getAlign() {
        return align;
    }

    /**
     * Gradient start color.
     */
    public int getStartColor() {
        return startColor;
    }

    /**
     * Gradient end color.
     */
    public int getEndColor() {
        return endColor;
    }

    /**
     * Radial gradient centre x, centre y and size, as fractions of the bounds.
     */
    public float getRelativeX() {
        return relX;
    }

    public float getRelativeY() {
        return relY;
    }

    public float getRelativeSize() {
        return relSize;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    /**
     * The paint that draws content in this box; the default paint when none is set.
     */
    public Paint getPaint() {
        return paint != null ? paint : Paint.getDefault();
    }

    public Renderer getHandler() {
        return handler;
    }

    public void setHandler(Renderer handler) {
        this.handler = handler;
    }

    public void setTarget(Component target) {
        this.target = target;
    }

    /**
     * Forgets the target when it is the given component.
     */
    public void unbind(Component c) {
        // Compared by identity, so unbinding a component that is not the target leaves the target
        // in place.
        if (target == c) {
            target = null;
        }
    }

    /**
     * Paints this box's background into the bounds: the handler when one is set, else the fill the
     * type names (nothing for a flat fill with alpha 0).
     */
    public void paintBackground(Graphics2 g, int x, int y, int w, int h) {
        if (handler != null) {
            // A handler replaces all other background painting.
            handler.paint(g, new Bounds(x, y, w, h));
            return;
        }
        if (image != null) {
            // The image is centred and drawn at its own size, e.g. width 100 and image width 60
            // give x + 20; a larger image gets a negative offset and spills over both edges.
            g.drawImage(image, x + (w - image.getWidth()) / 2, y + (h - image.getHeight()) / 2);
        } else if (type == 6 || type == 7) {
            // The last argument is true for type 7 and false for type 6.
            g.drawGradient(startColor, endColor, x, y, w, h, type == 7);
        } else if (type == 8) {
            g.drawGradient(startColor, endColor, x, y, w, h, relX, relY, relSize);
        } else if (alpha > 0) {
            g.setColor(color);
            g.fillRect(x, y, w, h, alpha);
        }
    }
}

/*
 * Bundles the visual properties a component reads when painting and laying out. The defaults are
 * black text on white, not opaque, no font, zero margins and no background renderer. The kind is
 * fixed at construction and cannot be changed.
 */
package unnamed;

/**
 * The look of a component: text and background colors, font, margins and an optional background
 * renderer. The kind tells how a container with no layout of its own places its children: 2 stacks
 * them top to bottom, any other kind lets them flow in rows.
 */
public class Style {
    private int kind;
    private int color = 0x000000;
    private int bgColor = 0xffffff;
    private boolean opaque = false;
    /**
     * Null lets the component choose a font itself, as TextInput does by falling back to
     * main_font.
     */
    private Typeface font;
    /**
     * Indexed 0 top, 1 left, 2 bottom, 3 right, the same order as setMargin's parameters.
     */
    private int[] margin = new int[4];
    private Renderer bgRenderer;

    public Style() {
        this(0);
    }

    public Style(int kind) {
        this.kind = kind;
    }

    public int getKind() {
        return kind;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getBgColor() {
        return bgColor;
    }

    /**
     * Setting a background color makes the style opaque.
     */
    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        // A later setOpaque(false) turns this off again while keeping the color.
        opaque = true;
    }

    public boolean isOpaque() {
        return opaque;
    }

    public void setOpaque(boolean opaque) {
        this.opaque = opaque;
    }

    public Typeface getFont() {
        return font;
    }

    public void setFont(Typeface font) {
        this.font = font;
    }

    /**
     * Sides are 0 top, 1 left, 2 bottom, 3 right; under right to left, left and right swap.
     */
    public int getMargin(boolean rtl, int side) {
        if (rtl && (side == 1 || side == 3)) {
            // For example, getMargin(true, 1) returns the right margin, margin[3]; top and bottom
            // never swap.
            side = side == 1 ? 3 : 1;
        }
        return margin[side];
    }

    public void setMargin(int top, int left, int bottom, int right) {
        margin[0] = top;
        margin[1] = left;
        margin[2] = bottom;
        margin[3] = right;
    }

    public Renderer getBgRenderer() {
        return bgRenderer;
    }

    public void setBgRenderer(Renderer bgRenderer) {
        this.bgRenderer = bgRenderer;
    }
}

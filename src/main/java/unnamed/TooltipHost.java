/*
 * A component with no children that paints whatever renderer it is given. It shifts the graphics
 * origin so that the renderer works in the key panel's coordinates.
 */
package unnamed;

/**
 * The layer a tooltip is drawn on, over the keyboard's key panel. It is in no layout: its bounds
 * are the tooltip's area in the key panel's coordinates (set by the TooltipHandler around its
 * cell), and the VirtualKeyboard paints it after everything else.
 */
class TooltipHost extends Component {
    private Renderer overlay;

    void setOverlay(Renderer overlay) {
        this.overlay = overlay;
    }

    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        // Repainting here makes a moved or resized tooltip show at its new place at once.
        repaint();
    }

    /**
     * The renderer draws in the key panel's coordinates.
     */
    public void paint(Graphics2 g) {
        if (overlay != null) {
            // Undoing the component's own offset lets the renderer draw in panel coordinates; the
            // reverse translate after the call leaves g as it was for later painting.
            g.translate(-getX(), -getY());
            overlay.paint(g, new Bounds(getX(), getY(), getWidth(), getHeight()));
            g.translate(getX(), getY());
        }
    }
}

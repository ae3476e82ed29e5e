/*
 * Shows a text and an icon, and any change to them marks the cell changed and repaints it. Sizing
 * and painting both go through the Paint of the cell's Box: computeSize asks it to measure and
 * paint asks it to draw. A new paint set on the box therefore applies at the next layout. init
 * reloads the look from the theme, and updateDisplay makes the host screen lay out again after a
 * size change.
 */
package unnamed;

/**
 * A label: text and an optional icon, aligned in its box. Alignment values are 1 left, 3 right, 4
 * centre (horizontal) and 0 top, 2 bottom, 4 centre (vertical); the text position (where the text
 * sits beside the icon) is 0 above, 1 left, 2 below, 3 right.
 */
public class Cell extends Component {
    private String text;
    private Bitmap icon;
    private MenuItem item;
    private int hAlign = 1;
    private int vAlign = 4;
    private int textPosition = 3;
    /**
     * Only stored and reported here.
     */
    private boolean endsWith3Points = true;

    public Cell() {
        this("");
    }

    public Cell(String text) {
        this.text = text;
    }

    public Cell(Bitmap icon) {
        this("");
        this.icon = icon;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // Goes through setLabelText so that an override there sees every text change.
        setLabelText(text);
    }

    protected void setLabelText(String label) {
        this.text = label;
        setChanged(true);
        repaint();
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
        setChanged(true);
        repaint();
    }

    public void setImage(Bitmap image) {
        setIcon(image);
    }

    public Bitmap getDefaultImage() {
        return icon;
    }

    public MenuItem getItem() {
        return item;
    }

    /**
     * Shows the item's text and icon.
     */
    public void setItem(MenuItem item) {
        this.item = item;
        // A null item clears the field but keeps the shown text and icon; no repaint is requested
        // in either case.
        if (item != null) {
            text = item.getText();
            icon = item.getIcon();
            setChanged(true);
        }
    }

    public int getHAlign() {
        return hAlign;
    }

    public void setHAlign(int align) {
        hAlign = align;
        repaint();
    }

    public int getVAlign() {
        return vAlign;
    }

    public void setVAlign(int align) {
        vAlign = align;
        repaint();
    }

    public void setHorizontalAlign(int align) {
        setHAlign(align);
    }

    public void setVerticalAlign(int align) {
        setVAlign(align);
    }

    public void setAlignment(int align) {
        setHAlign(align);
    }

    public int getTextPosition() {
        return textPosition;
    }

    public void setTextPosition(int position) {
        textPosition = position;
        setChanged(true);
    }

    public boolean isEndsWith3Points() {
        return endsWith3Points;
    }

    public void setEndsWith3Points(boolean b) {
        endsWith3Points = b;
    }

    /**
     * A cell used to draw list items; no state is kept for it.
     */
    public void setCellRenderer(boolean b) {
    }

    /**
     * Takes the look again from the theme, under the cell's style name.
     */
    public void init() {
        // copyLook keeps the cell's insets and border, so only the colors, font and background
        // change.
        getBox().copyLook(AppContext.getInstance().getBox(getTypeName(), "normal"));
        setChanged(true);
    }

    public void setBorderVisible(boolean visible) {
        // The border thickness counts in the box's horizontal and vertical sizes, so the cell's
        // size is marked changed.
        getMargin().setBorder(visible ? Border.create(1, 0x808080) : null);
        setChanged(true);
    }

    public void setHover(boolean hover) {
        repaint();
    }

    /**
     * No hover state is kept.
     */
    public void clearHover() {
    }

    /**
     * Applies a pending size change: the cached size is measured again and the screen laid out.
     */
    void updateDisplay() {
        setChanged(true);
        Screen host = getHost();
        // Without a host, only the changed flag is set.
        if (host != null) {
            host.revalidate();
        }
    }

    /**
     * The cell's action ran: its new look is applied.
     */
    void refreshAction() {
        updateDisplay();
        repaint();
    }

    /**
     * Moves the target and handler of the old box to the new one and unbinds the old one.
     */
    protected Box swapBox(Box old, Box neu) {
        if (old != null) {
            // A handler already on the new box wins over the old one.
            if (neu.getHandler() == null) {
                neu.setHandler(old.getHandler());
            }
            old.unbind(this);
        }
        neu.setTarget(this);
        return neu;
    }

    protected Paint createRenderer() {
        // Looked up on every call and never cached.
        return getBox().getPaint();
    }

    protected Dimension createView() {
        return createRenderer().measure(this);
    }

    protected Dimension computeSize() {
        return createView();
    }

    public void paint(Graphics2 g) {
        createRenderer().paint(g, this);
    }

    /**
     * Paints the cell at its own position, with its background, outside any parent.
     */
    public void draw(Graphics2 g) {
        paintComponent(g, true);
    }
}

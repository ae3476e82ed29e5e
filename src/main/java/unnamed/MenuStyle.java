/*
 * Sets white text on a 0x303030 background with a margin of 2 on every side.
 */
package unnamed;

/**
 * The look of a popup menu: light text on a dark, opaque panel with a small margin.
 */
public class MenuStyle extends Style {
    public MenuStyle() {
        super(2);
        setColor(0xffffff);
        setBgColor(0x303030);
        setMargin(2, 2, 2, 2);
    }
}

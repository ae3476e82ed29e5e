/*
 * Passes width, height and padding through Main.scale before handing them to Dialog, so callers
 * supply unscaled values.
 */
package unnamed;

import me.pavo.Main;

public class ScaledElement extends Dialog {
    int value = 0;

    public void setWidth(int width) {
        super.setWidth(Main.scale(width));
    }

    public void setHeight(int height) {
        super.setHeight(Main.scale(height));
    }

    public void setPadding(int padding) {
        super.setPadding(Main.scale(padding));
    }
}

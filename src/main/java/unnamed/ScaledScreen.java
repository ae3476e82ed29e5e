/*
 * A Screen whose x, y and size setters first scale their argument with Main.scale; setRegion
 * passes all its arguments to Screen without scaling.
 */
package unnamed;

import me.pavo.Main;

/**
 * Passes sizes through Main.scale before handing them to the base class.
 */
public class ScaledScreen extends Screen {
  public ScaledScreen() {
  }

  public void setScaledX(int x) {
    super.setScaledX(Main.scale(x));
  }

  public void setScaledY(int y) {
    super.setScaledY(Main.scale(y));
  }

  public void setScaledSize(int size) {
    super.setScaledSize(Main.scale(size));
  }

  public void setRegion(int top, int bottom, int left, int right, boolean scrollX, boolean scrollY,
                        boolean now) {
    super.setRegion(top, bottom, left, right, scrollX, scrollY, now);
  }
}

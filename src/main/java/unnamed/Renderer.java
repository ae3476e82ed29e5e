/*
 * Single-method callback that draws into a Graphics2 within the given bounds.
 */
package unnamed;

/**
 * Paints something into the given bounds (a background, an overlay, a tooltip).
 */
public interface Renderer {
    void paint(Graphics2 g, Bounds bounds);
}

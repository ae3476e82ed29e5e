/*
 * Receives a pair of ints through sizeChanged, its only method.
 */
package unnamed;

public interface SizeListener {
    void sizeChanged(int first, int second);
}

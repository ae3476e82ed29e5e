/*
 * One callback taking two int values, registered through ItemModel.addItemListener.
 */
package unnamed;

public interface MoveListener {
    void onMove(int x, int y);
}

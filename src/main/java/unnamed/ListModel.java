/*
 * Indexed read access to items and one selected index, plus add/remove pairs for SizeListener and
 * MoveListener observers.
 */
package unnamed;

public interface ListModel 
{

    Object getItem(int index);
    
    int size();
    int getSelectedIndex();
    void setSelectedIndex(int index);
    
    void addChangeListener(SizeListener l);
    void removeChangeListener(SizeListener l);
    
    void addItemListener(MoveListener l);
    void removeItemListener(MoveListener l);
}

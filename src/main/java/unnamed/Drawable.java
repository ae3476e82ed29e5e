/*
 * Contract for objects that report whether they can be drawn and then paint onto a Graphics2.
 */
package unnamed;

public interface Drawable 
{
    boolean isReady();
    void paint(Graphics2 g); 
}

/*
 * Mutable width/height pair, both 0 after the no-argument constructor, with value equality: equals
 * and hashCode both use both fields, so instances of the same size match as hash keys.
 */
package unnamed;

public class Dimension 
{
    private int width;
    private int height;

    public Dimension()
    {
    }

    public Dimension(final int width, final int height) 
    {
        this.width = width;
        this.height = height;
    }

    public void setWidth(int width) 
    {
        this.width = width;
    }

    public void setHeight(int height) 
    {
        this.height = height;
    }

    public int getWidth() 
    {
        return width;
    }

    public int getHeight() 
    {
        return height;
    }

    public String toString() 
    {
        return "width = " + width + " height = " + height;
    }

    public int hashCode()
    {
       int hash = 3;
       hash = 71 * hash + this.width;
       hash = 71 * hash + this.height;
       // For example, width 10 and height 20 give 71 * (71 * 3 + 10) + 20 = 71 * 223 + 20 = 15853.
       return hash;
    }

    public boolean equals(final Object obj)
    {
        return ((Dimension)obj).width == this.width &&
               ((Dimension)obj).height == this.height;
    }
}

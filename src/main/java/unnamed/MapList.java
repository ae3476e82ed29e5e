/*
 * A Vector of Params maps with typed access, appending and prepending, and linear lookup of the
 * first map whose entry under a key equals a given value.
 */
package unnamed;

import java.util.Vector;

/**
 * An ordered list of Params maps, searched linearly by key and value.
 */
public class MapList extends Vector
{
  public Params getMap(int index)
  {
    return (Params)super.elementAt(index);
  }

  public Params findMap(Object key, Object value)
  {
    Params actual;

    for (int i = 0; i < size(); i++) {
      actual = getMap(i);

      if (actual.containsKey(key) && actual.get(key).equals(value))
	return actual;
    }

    return null;
  }

  public int addMap(Params map)
  {
    super.addElement(map);
    // The returned index is the position of the appended map, for example 2 after adding to a list
    // of two.
    return size() - 1;
  }

  public void addMapFirst(Params map)
  {
    super.insertElementAt(map, 0);
  }

  public boolean hasEntry(String key, int i)
  {
    // The int is boxed as an Integer, so it only matches entries stored as Integer objects.
    return hasEntry(key, new Integer(i));
  }

  public boolean hasEntry(String key, Object value)
  {
	Params actual;

    for (int i = 0; i < this.size(); i++) {
      actual = getMap(i);

      if (actual.hasKey(key) && actual.get(key).equals(value))
	return true;
    }
    return false;
  }
}

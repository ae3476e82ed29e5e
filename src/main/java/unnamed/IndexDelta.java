package unnamed;

/**
 * Pairs a fixed list index with a mutable delta; ordering uses delta only.
 */
final class IndexDelta {

    /**
     * Index in the list.
     */
    public final int index;

    /**
     * Delta by which IndexDelta objects are ordered.
     */
    public int delta;

    public IndexDelta(int index, int delta) {
        this.index = index;
        this.delta = delta;
    }

    /**
     * Compares this IndexDelta to another by their {@code delta} property.
     *
     * @param object Other IndexDelta.
     *
     * @return the difference between this delta and the other delta.
     */
    public int compareTo(Object object) {
            // Negative when this delta is smaller; for example, 3 against 7 gives -4. The index is
            // ignored.
            return delta - ((IndexDelta) object).delta;
    }

    /**
     * Return String of this object, for debugging.
     * @return String of this object, showing indexDelta properties.
     */
    public String toString(){
            return super.toString()
                + "[index=" + index
                + ", delta=" + delta + "]";
    }
}

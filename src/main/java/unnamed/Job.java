package unnamed;

/**
 * Something that ends with a Command2 result handed to its ResultListener.
 */
public interface Job {
    void setListener(ResultListener listener);
}

/*
 * Lets a caller register where a finished task delivers its Params result.
 */
package unnamed;

/**
 * Something that ends with a Params result handed to its ResultListener.
 */
public interface Job {
    void setListener(ResultListener listener);
}

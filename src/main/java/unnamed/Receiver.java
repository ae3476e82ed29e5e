/*
 * Callback pair for a Result's value: deliver receives it and complete marks the end.
 */
package unnamed;

/**
 * Takes the value of a Result (see Result.setListener and ResultDelivery): deliver first, then
 * complete.
 */
public interface Receiver {
    void deliver(Object value);

    void complete();
}

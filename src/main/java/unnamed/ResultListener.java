/*
 * Single callback that receives a finished Job's outcome packed in a Params.
 */
package unnamed;

/**
 * Receives the outcome of a Job (a screen, a dialog, a background job) as a Params.
 */
public interface ResultListener {
    void onResult(Params r);
}

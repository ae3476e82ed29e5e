package unnamed;

/**
 * Receives the outcome of a Job (a screen, a dialog, a background job) as a Command2.
 */
public interface ResultListener {
    void onResult(Command2 r);
}

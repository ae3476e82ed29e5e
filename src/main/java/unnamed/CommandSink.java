/*
 * Declares the one callback that receives a Params command to carry out.
 */
package unnamed;

/**
 * Runs the action a Params describes (its "action" entry).
 */
public interface CommandSink {
    void onCommand(Params command);
}

package unnamed;

/**
 * Runs the action a Command2 describes (its "action" entry).
 */
public interface CommandSink {
    void onCommand(Command2 command);
}

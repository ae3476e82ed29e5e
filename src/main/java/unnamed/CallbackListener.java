/*
 * Declares onCallback, which receives a command string together with a Box.
 */
package unnamed;

public interface CallbackListener {
    void onCallback(String command, Box cb);
}

/*
 * Callback through which screens pass commands and actions to a handler.
 */
package unnamed;

/**
 * fireEvent stops calling handlers once the event reports it is consumed.
 */
public interface ActionListener {
  void onEvent(ActionEvent event);
}

package unnamed;

/**
 * fireEvent stops calling handlers once the event reports it is consumed.
 */
public interface EventHandler2 {
  void onEvent(Event2 event);
}

package unnamed;

/**
 * Owner of a ScheduledTask: the one who holds the connection queue with a connect marker and has
 * the task release it (Reconnector).
 */
public interface TaskOwner {
}

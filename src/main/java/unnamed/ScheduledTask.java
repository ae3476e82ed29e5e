package unnamed;

import java.util.TimerTask;

/**
 * Each time the timer fires, the stored Result is queued on the shared RemoteConnection.
 */
class ScheduledTask extends TimerTask 
{

    private final TaskOwner owner;
    final Result task;

    public ScheduledTask(final TaskOwner owner, final Result task) 
    {
        this.owner = owner;
        this.task = task;
    }

    public void run() 
    {
        RemoteConnection.getInstance().enqueueRequest(task);
    }
}

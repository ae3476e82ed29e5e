/*
 * TimerTask that, each time the Timer runs it, queues its fixed Result marker as a request on the
 * shared RemoteConnection.
 */
package unnamed;

import java.util.TimerTask;

class ScheduledTask extends TimerTask 
{

    private final TaskOwner owner;
    final Result marker;

    public ScheduledTask(final TaskOwner owner, final Result marker) 
    {
        this.owner = owner;
        this.marker = marker;
    }

    public void run() 
    {
        RemoteConnection.getInstance().enqueueRequest(marker);
    }
}

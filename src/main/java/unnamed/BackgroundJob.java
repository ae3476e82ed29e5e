/*
 * Checks the stored username, password and revision with Resources.authenticate on whichever
 * thread calls run(), then reports to at most one listener. The listener receives a Params whose
 * "result" int is 1 on success and 2 on failure. Call setListener before run(); with no listener
 * the outcome is dropped.
 */
package unnamed;

public class BackgroundJob implements Job, Runnable 
{

    private ResultListener listener;
    private String revision;
    private String password;
    private String username;

    public BackgroundJob( final String username, final String password, final String revision ) 
    {
        this.username = username;
        this.password = password;
        this.revision = revision;
    }

    public void run() 
    {
        if( Resources.authenticate(username, password, revision) )
            notifyListener( new Params().setIntParam("result", 1) );
        else
            notifyListener( new Params().setIntParam("result", 2) );
    }

    public void setListener(ResultListener confirmListener) 
    {
        this.listener = confirmListener;
    }

    private void notifyListener(Params result) 
    {
        if( listener != null ) {
            listener.onResult(result);
        }

    }
}

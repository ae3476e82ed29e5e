/*
 * When run, refreshes whichever screen App reports as current, if there is one.
 */
package unnamed;

class RefreshRunnable implements Runnable 
{

	private final AvatarCache owner;

	RefreshRunnable( final AvatarCache owner )
    {
        this.owner = owner;
    }
	
    public void run() 
    {
        Component c = App.getInstance().getCurrentScreen();
        if( c != null )
			c.refresh();
    }
}

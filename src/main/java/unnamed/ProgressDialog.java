/*
 * Non-closable wait screen with a centred message cell above a centred icon cell; the one-argument
 * form gives the message no icon and uses the "wait" resource image.
 */
package unnamed;

public class ProgressDialog extends Screen
{
    private Cell messageLabel;
    private Cell waitLabel;

    public ProgressDialog( String label )
    {
        this(label, null, null);
    }

    public ProgressDialog( String label, Bitmap icon, Bitmap wait )
    {
        setStyle( new Style(2) );
        setClosable( false );

        messageLabel = new Cell(label);
        if( icon != null )
            messageLabel.setIcon(icon);
        messageLabel.setHAlign(4);
        messageLabel.setVAlign(2);

        waitLabel = new Cell("");
        if( wait != null )
            waitLabel.setIcon(wait);
        else
            waitLabel.setIcon( Resources.getImage("wait" ) );
                               
        waitLabel.setHAlign(4);

        // Top padding pushes the message down a third of the app height and the icon a further
        // quarter; for example, a 320 px app gives 106 px and 80 px.
        messageLabel.getPadding().setLeftAndTop(0, App.getInstance().getHeight() / 3 );
        waitLabel.getPadding().setLeftAndTop(0, App.getInstance().getHeight() / 4);

        addCell( messageLabel );
        addCell( waitLabel );
    }
}

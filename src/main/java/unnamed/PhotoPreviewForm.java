/*
 * Previews a photo with a toolbar and a menu built from one ButtonModel, and maps action ids to
 * effects. Ids 1 and 2 send results, 3 opens an InputDialog, and 5 rotates the photo. The form
 * listens to its own InputDialog: onResult keeps the entered text and shows the form again. Text
 * and rotation build up across events until OK reports them.
 */
package unnamed;

/**
 * Photo preview with add-text, OK and rotate actions. The outcome goes to the listener as a
 * Params.
 */
public class PhotoPreviewForm extends Screen 
                            implements ActionListener, Job, ResultListener
{

    private int rotation = 0;
	private Cell imageLabel;
    private Bitmap photo;
    
    private ResultListener listener;
    private ButtonModel actions;
    private String text;

	public PhotoPreviewForm(
			final Bitmap photo) 
	{
        this.photo = photo;

        setTitle(Resources.getString("preview_photo"));
        actions = new ButtonModel();

        actions.makeItem(3, "add_text", "text");
        actions.makeItem(1, "ok", "check");
        actions.makeItem( 5, "rotate", "rotate" );

        imageLabel = new Cell(photo);
        imageLabel.setHAlign(4);

        ActionMenuScreen toolbar = new ActionMenuScreen(actions, null,
                Feature.isEnabled("touchscreen") || Feature.isEnabled("smallscreen"));
  
        // Small screens stack the image and toolbar as cells under Style 2 and allow closing;
        // other screens use "Center" and "South" in a Layout and are not closable.
        if(!Feature.isEnabled("smallscreen")) {
            setLayout(new Layout());
            add("Center", imageLabel);
            add("South", toolbar);
            setClosable(false);
        }else
        {
            setStyle( new Style( 2 ) );
            addCell(imageLabel);
            addCell(toolbar);
            setClosable(true);
        }
        
        // The menu gets an unlabelled item for action 6, which the switch below ignores, and a
        // Cancel item for action 2.
        addMenuItem( actions.makeItem(6, "", null) );
        addMenuItem( actions.makeItem(2, "Cancel", null ) );

        addListener(this);
    }

    public void onEvent(ActionEvent e) 
    {
        // An item's id is its position in actions, so toAction finds its action.
        Params c = e.getItem() != null ? actions.toAction(e.getItem()) : null;
        if (c == null) return;

        switch (c.getIntParam("action")) {
            case 1:
                // rotation + 360 reports a non-negative angle: -90 becomes 270, and 0 becomes 360.
                if (listener != null) {
                    listener.onResult(
                            new Params().setIntParam("result", 1).
                            setParam("text", text != null ? text : "" ).
                            setIntParam("rotation", rotation+360 )
                    );
                }
                break;
            case 2:
                if (listener != null) {
                    listener.onResult(
                            new Params().setIntParam("result", 2));
                }
                break;
            case 3:
                InputDialog input = new InputDialog(text, 100);
                input.setListener(this);
                input.show();
                break;
            case 5:
                photo =photo.rotate(-90);
                imageLabel.setIcon(photo);

                rotation -= 90;
                // Wraps after four presses: 0, -90, -180, -270, then -360 resets to 0.
                if( rotation == -360 )
                    rotation = 0;
                refresh();
                break;
            default:
                break;
        }
    }

    public void setListener( final ResultListener confirmListener) {
        this.listener = confirmListener;
    }

    public void onResult( Params result ) 
    {
       // Any other result keeps the previous text; show() runs in every case to return to this
       // form.
       if( result.getIntParam("result") == 1 )
         text = result.getStringParam("text");
        show();
    }
}

/*
 * Runs the photo-sending flow as one sequential task. The user picks a photo and its bytes are
 * uploaded to get a preview bitmap and id. PhotoPreviewForm then asks for confirmation, and a
 * message is sent with that preview id, the caption and the rotation. A failed picker or preview
 * step skips the remaining steps, and finish() is reached unless something throws.
 */
package unnamed;

public class PhotoUploadTask extends Task
{
    public void run() 
    {
        PhotoPicker picker = new PhotoPicker();
        Params result = show( picker );
        if( isSuccessful(result) )
        {
            byte[] selection = (byte[]) result.get("snapshot");
            show( new ProgressDialog( "Generating preview..." ) );
            Params preview = (Params) RemoteConnection.getInstance().uploadBytes(selection).getValue();

            PhotoPreviewForm previewForm = new PhotoPreviewForm(
                                             preview.getBitmapParam( "preview" ));
            result = show( previewForm );
            if( isSuccessful(result) ) {
                RequestParams params = new RequestParams();
                params.setParam( "attachment", "image" );
                params.setParam("preview_id", preview.getIntParam("preview_id"));
                params.setParam("body", result.getStringParam("text"));
                params.setParam("rotation", result.getIntParam("rotation") );
                RemoteConnection.getInstance().sendMessage(params);
            }
        }
        finish();
    }
}

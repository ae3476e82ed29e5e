/*
 * Shows an audio form, then a preview of the chosen file, and sends the file with the preview's
 * text as body only if both steps succeed.
 */
package unnamed;

public class AudioMessageTask extends Task {
	public void run() {
		Params input=show(new AudioForm());
		if (isSuccessful(input)) {
			Params preview=show(new PreviewRequest(Resources.getResource("preview_audio"), input.getFile("file")));
			if (isSuccessful(preview)) {
				RequestParams message=new RequestParams();
				message.setParam("attachment", "audio");
				message.setParam("content_type", input.getString("content-type"));
				message.setAttachment(input.getFile("file"));
				message.setParam("body", preview.getString("text"));
				RemoteConnection.getInstance().sendMessage(message);
			} else {
				// A declined preview deletes the file, and any error from the delete is ignored.
				try {
				 	input.getFile("file").delete();
				} catch(Exception e) {}
			}
		}
		finish();
	}
}

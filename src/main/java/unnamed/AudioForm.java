/*
 * Plugs audio rules into PhotoPicker's file browsing. accepts filters names by extension, and
 * chosen opens the picked file and builds the result map. contentType maps the extension to a MIME
 * type through two index-matched arrays.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Lets the user choose a recorded audio file on the phone's file system, as PhotoPicker does for
 * a photo. The result is {result: 1, file: the FileConnection (open to read and write, so the
 * message can stream it and delete it), content-type, name} or, on cancel, {result: 2}.
 */
public class AudioForm extends PhotoPicker {
	private static final String[] AUDIO_TYPES = {".amr", ".wav", ".mp3", ".3gp", ".aac", ".m4a", ".ogg"};
	/**
	 * Same order as AUDIO_TYPES: entry i is the type for extension i.
	 */
	private static final String[] CONTENT_TYPES = {"audio/amr", "audio/x-wav", "audio/mpeg", "audio/3gpp",
			"audio/aac", "audio/mp4", "audio/ogg"};

	public AudioForm() {
		super(Resources.getString("choose_audio"));
	}

	boolean accepts(String name) {
		return endsWithAny(name, AUDIO_TYPES);
	}

	Params chosen(String url, String name) throws IOException {
		FileConnection file = (FileConnection) Connector.open(url, Connector.READ_WRITE);
		return new Params().setIntParam("result", 1).setParam("file", file)
				.setParam("content-type", contentType(name)).setParam("name", name);
	}

	static String contentType(String name) {
		// Matching ignores case, so "CLIP.AMR" gives audio/amr; an unknown extension gives
		// application/octet-stream.
		String lower = name.toLowerCase();
		for (int i = 0; i < AUDIO_TYPES.length; i++) {
			if (lower.endsWith(AUDIO_TYPES[i])) {
				return CONTENT_TYPES[i];
			}
		}
		return "application/octet-stream";
	}
}

/*
 * Builds a one-column scrollable screen that lists the preview text, the file's name with its size
 * when a file is given, a label and a text input. The screen listens to its own yes and no
 * commands, and onEvent turns the chosen item into a Params. That Params goes to the
 * ResultListener set by setListener. Because no is also the back command, backing out reports
 * result 2 as well.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.file.FileConnection;

/**
 * Shows the preview text and the file to be sent, and asks for the message's text. Yes reports
 * {result: 1, text}, No {result: 2}.
 */
public class PreviewRequest extends Screen implements Job, ActionListener {
	private ResultListener listener;
	private TextInput text;
	private MenuItem yesItem;
	private MenuItem noItem;

	/**
	 * preview names the text: a resource of the application ("/NAME", read as UTF-8), else the
	 * string NAME; file is described under it.
	 */
	public PreviewRequest(String preview, FileConnection file) {
		setTitle(Resources.getString("preview"));
		setLayout(new LayoutManager(1));
		setScrollable(true);
		addChild(new Cell(previewText(preview)));
		if (file != null) {
			String size = "";
			try {
				// If fileSize fails, the name is shown without the suffix, e.g. "a.jpg" rather
				// than "a.jpg (2048 bytes)".
				size = " (" + file.fileSize() + " bytes)";
			} catch (IOException e) {
			}
			addChild(new Cell(file.getName() + size));
		}
		addChild(new Cell(Resources.getString("message_text")));
		text = new TextInput("", 140);
		text.setHint(Resources.getString("message_text"));
		addChild(text);
		yesItem = new MenuItem(Resources.getString("yes"), 1);
		noItem = new MenuItem(Resources.getString("no"), 2);
		addCommand(yesItem);
		addCommand(noItem);
		// With no both added and set as back, the right soft key resolves to the back command, so
		// it and the back key both report result 2.
		setBackCommand(noItem);
		addCommandListener(this);
	}

	static String previewText(String preview) {
		if (preview == null) {
			return "";
		}
		// When the resource is missing or cannot be decoded, the name without the slash is looked
		// up in the strings table. getString returns that name itself when absent, so "/intro"
		// falls back to getString("intro").
		if (preview.startsWith("/")) {
			byte[] bytes = Resources.getResourceBytes(preview);
			if (bytes != null) {
				try {
					return new String(bytes, "UTF-8").trim();
				} catch (IOException e) {
				}
			}
			return Resources.getString(preview.substring(1));
		}
		return preview;
	}

	public void setListener(ResultListener listener) {
		this.listener = listener;
	}

	public void onEvent(ActionEvent e) {
		MenuItem item = e.getCommand();
		Params result;
		if (item == yesItem) {
			result = new Params().setIntParam("result", 1).setParam("text", text.getText());
		} else if (item == noItem) {
			result = new Params().setIntParam("result", 2);
		} else {
			// Items other than yes and no are left unconsumed for the other handlers and the item
			// itself.
			return;
		}
		// Consuming keeps Screen.dispatch from also handing the event to the item's own onEvent.
		e.consume();
		// Without a listener the choice is consumed and dropped.
		if (listener != null) {
			listener.onResult(result);
		}
	}
}

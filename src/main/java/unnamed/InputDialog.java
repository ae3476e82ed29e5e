/*
 * Shows a text field with OK and Cancel commands and is its own command listener. When a command
 * is chosen, it first restores the screen remembered by show() and then hands the result to the
 * listener. show() must run before a command is chosen, or there is no screen to go back to.
 */
package unnamed;

/**
 * A screen that asks for a text: a TextInput (FIRE or a tap edits it) with OK and Cancel. OK
 * reports Params {result: 1, text}, Cancel {result: 2} to the listener, after the screen
 * shown before this one is back.
 */
public class InputDialog extends Screen implements Job, ActionListener {
    private final TextInput field;
    private final MenuItem okItem;
    private final MenuItem cancelItem;
    private ResultListener listener;
    private Screen previous;

    /**
     * text may be null (an empty field); maxSize limits the length.
     */
    public InputDialog(String text, int maxSize) {
        setTitle(Resources.getString("input_text"));
        setLayout(new Layout());
        field = new TextInput(text, maxSize);
        field.setHint(Resources.getString("input_text"));
        add("North", field);

        okItem = new MenuItem(Resources.getString("ok"), 1);
        cancelItem = new MenuItem(Resources.getString("cancel"), 2);
        addCommand(okItem);
        addCommand(cancelItem);
        // Cancel also serves as the back key, so backing out reports result 2 just as choosing
        // Cancel does.
        setBackCommand(cancelItem);
        addCommandListener(this);
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * Remembers the screen to return to (the one under a dialog that just closed), and puts
     * the focus on the field.
     */
    public void show() {
        Screen current = Dialog.screenUnder(App.getInstance().getCurrentScreen());
        // Without this check, a second show() while the dialog is already current would make the
        // dialog its own return screen.
        if (current != this) {
            previous = current;
        }
        super.show();
        setFocus(field);
    }

    public void onEvent(ActionEvent e) {
        // Commands other than OK and Cancel are ignored and end nothing.
        MenuItem item = e.getCommand();
        if (item == okItem) {
            finish(new Params().setIntParam("result", 1).setParam("text", field.getText()));
        } else if (item == cancelItem) {
            finish(new Params().setIntParam("result", 2));
        }
    }

    private void finish(Params result) {
        // The old screen is shown before the listener runs, so a screen the listener shows is not
        // then covered again by previous.
        if (previous != null) {
            previous.show();
        }
        if (listener != null) {
            listener.onResult(result);
        }
    }
}

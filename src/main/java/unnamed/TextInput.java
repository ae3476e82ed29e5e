/*
 * Holds a single line of text, cut to maxSize, with a cursor kept within 0..length. FIRE or a
 * pointer release calls edit, which hands the field to the phone's editor or to the on-screen
 * keyboard. setText calls refreshState so subclasses can pass the change on. paint draws the
 * frame, the text scrolled left as far as needed to keep the cursor visible, and the cursor while
 * the field has focus.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;

/**
 * A one-line text field with a cursor. FIRE or a tap edits it: without a touch screen in the
 * phone's own TextBox (MidpPanel.editText, whose OK comes back through App.handleInput), with
 * one on the on-screen keyboard (VirtualKeyboard).
 */
public class TextInput extends Component {
    private String text;
    private int cursor;
    private int maxSize;
    private String hint;

    public TextInput() {
        this("", 100);
    }

    /**
     * Fields are set directly: setText would call refreshState before a subclass is ready.
     */
    public TextInput(String text, int maxSize) {
        // A size of zero or less falls back to 100.
        this.maxSize = maxSize > 0 ? maxSize : 100;
        this.text = clip(text);
        // The cursor starts after the last character.
        this.cursor = this.text.length();
        this.hint = "";
        setFocusable(true);
    }

    private String clip(String s) {
        // Null becomes the empty string, so text is never null and paint and getText need no null
        // check.
        if (s == null) {
            return "";
        }
        return s.length() > maxSize ? s.substring(0, maxSize) : s;
    }

    public String getTypeName() {
        return "TextInput";
    }

    public boolean isFocusable() {
        // Always true, whatever setFocusable was given.
        return true;
    }

    public String getText() {
        return text;
    }

    /**
     * Text longer than the maximum size is cut; the cursor goes to the end.
     */
    public void setText(String text) {
        this.text = clip(text);
        cursor = this.text.length();
        refreshState();
    }

    public int getCursorPosition() {
        return cursor;
    }

    public void setCursorPosition(int position) {
        // For example, with the text "abc", -5 becomes 0 and 9 becomes 3.
        if (position < 0) {
            position = 0;
        } else if (position > text.length()) {
            position = text.length();
        }
        cursor = position;
        repaint();
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getConstraints() {
        return TextField.ANY;
    }

    /**
     * The title of the editor (the TextBox or the keyboard screen).
     */
    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint != null ? hint : "";
    }

    /**
     * Called after the text changed; subclasses pass the state on.
     */
    public void refreshState() {
        repaint();
    }

    /**
     * Opens the editor for this field. A field on the keyboard screen is typed by that screen.
     */
    public void edit() {
        // This check keeps the keyboard's own field from opening another keyboard over it.
        if (getHost() instanceof VirtualKeyboard) {
            return;
        }
        if (Feature.isEnabled("touchscreen")) {
            new VirtualKeyboard(this).show();
        } else {
            MidpPanel.editText(this);
        }
    }

    public void onKeyUp(int keyCode) {
        if (App.getInstance().getKeyAction(keyCode) == Canvas.FIRE) {
            edit();
        }
    }

    public void onMouseUp(int x, int y) {
        edit();
    }

    private Typeface font() {
        Typeface f = getStyle().getFont();
        // With no font in the style, the application's main_font resource is used.
        return f != null ? f : Resources.getFont(Feature.getString("main_font"));
    }

    protected Dimension computeSize() {
        Typeface f = font();
        // Nearly the screen's full width, and the text height plus 8 pixels.
        return new Dimension(App.getInstance().getWidth() - 8, f.getAscent() + f.getDescent() + 8);
    }

    /**
     * A frame, the text from the left (scrolled so the cursor shows) and, while focused, the
     * cursor.
     */
    public void paint(Graphics2 g) {
        Typeface f = font();
        int w = getWidth();
        int h = getHeight();
        g.setColor(getStyle().getBgColor());
        g.fillRect(0, 0, w, h);
        g.setColor(hasFocus() ? 0x3070d0 : 0x808080);
        g.drawRect(0, 0, w - 1, h - 1);
        g.setFont(f);
        int textH = f.getAscent() + f.getDescent();
        int ty = (h - textH) / 2;
        int before = f.countString(text.substring(0, cursor));
        // shift is how far the text scrolls left so the cursor stays inside the inset. For
        // example, width 100 with 120 pixels before the cursor gives shift 28, so the text starts
        // at -24 and the cursor sits at 96.
        int shift = Math.max(0, before - (w - 8));
        // The caller's clip is saved because clipRect only narrows it; it is restored after
        // drawing.
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        // Keeps scrolled text from drawing over the frame.
        g.clipRect(2, 1, w - 4, h - 2);
        g.setColor(getStyle().getColor());
        g.drawString(text, 4 - shift, ty);
        if (hasFocus()) {
            g.drawLine(4 - shift + before, ty, 4 - shift + before, ty + textH);
        }
        g.setClip(cx, cy, cw, ch);
    }
}

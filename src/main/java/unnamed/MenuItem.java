/*
 * Menu entry holding a label, an optional Bitmap icon, an int id (0 unless given) and an enabled
 * flag that starts true. Two items are equal when they are the same class, have equal text (or
 * both null), share the same icon reference and have the same id. hashCode uses only the class and
 * id, so equal items hash alike. onEvent ignores every event.
 */
package unnamed;

public class MenuItem implements ActionListener {

    private String text;
    private Bitmap icon;
    private int id;
    private boolean enabled = true;

    public MenuItem(final String label) {
        this.text = label;
    }

    public MenuItem(final String label,
                    final Bitmap icon) {
        this.text = label;
        this.icon = icon;
    }

    public MenuItem(final String label,
                    final int id) {
        this.text = label;
        this.id = id;
    }

    public MenuItem(final String label,
                    final Bitmap icon,
                    final int id) {
        this.text = label;
        this.id = id;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }
    void setText(String newText)
    {
        this.text = newText;
    }
    public Bitmap getIcon() {
        return icon;
    }

    public String toString() {
        return text;
    }

    public boolean equals(final Object obj) 
    {
        if (!(obj instanceof MenuItem)) {
            return false;
        }

        boolean res = false;
        // Null text is handled separately so String.equals is never called on a null label; a null
        // obj already returned false at the instanceof check.
        if (((MenuItem) obj).text == null) {
            res = obj != null
                    && obj.getClass() == getClass()
                    && text == null
                    && ((MenuItem) obj).icon == icon
					&& ((MenuItem) obj).id == id;
        } else {
            res = obj != null
                    && obj.getClass() == getClass()
                    && ((MenuItem) obj).text.equals(text)
                    && ((MenuItem) obj).icon == icon
											&& ((MenuItem) obj).id == id;
        }

        return res;

    }

    public int hashCode() {
        return getClass().hashCode() + id;
    }

    public void onEvent(ActionEvent e) 
    {
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    boolean isEnabled() {
        return enabled;
    }
}

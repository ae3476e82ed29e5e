package unnamed;

import java.util.Hashtable;

/**
 * A renderer that renders the items in the list as labels, optionally
 * numbering them.
 */
public class LabelListRenderer extends Cell implements CellRenderer {
    
    /**
     * Whether new renderers number the list items by default
     */
    private static boolean defaultLabelMode = true;
    
    /**
     * Whether the list items are numbered
     */
    private boolean labelMode;
    
    /**
     * Component returned for the focused item
     */    
    private Cell focusRenderer = new Cell();
    
    /**
     * Creates a label renderer using the default label mode
     */ 
    public LabelListRenderer() {
        // Starts with empty text, so nothing shows until getRendererComponent sets it.
        super("");
        setCellRenderer(true);
        setEndsWith3Points(false);
        labelMode = defaultLabelMode;
        // The focus renderer is a separate Cell with its own UIID, always in the focused state.
        focusRenderer.setUIID("ListRendererFocus");
        focusRenderer.setFocus(true);
        setUIID("ListRenderer");
    }

    public void init() {
        // The focus renderer is initialized together with this one.
        super.init();
        focusRenderer.init();
    }

    public LabelListRenderer(boolean labelMode) {
        // this() applies the default label mode first, then the argument overrides it.
        this();
        this.labelMode = labelMode;
    }

    /**
     * Prepares the look of the label renderer, usable only for the
     * purpose of cellRenderer
     */
    public Component getRendererComponent(ListView list, Object value, int index, boolean selected) {
        // The same instance is returned for every item, so text and focus are set again on each
        // call.
        setFocus(selected);
        if(labelMode) {
            // A null value becomes "null" here, and the bundle lookup is skipped.
            String text = "" + value;
                // use the bundle's text for the value, if there is one
                Hashtable mapValues = AppContext.getInstance().getResourceBundle();
                if(mapValues != null && value != null) {
                    Object one = mapValues.get(value.toString());
                    if(one != null) {
                        text = (String)one;
                     }
                }
            // Index is zero based, so index 0 shows "1. text", or "text .1" right to left.
            if (isRTL())
                setText(text + " ."+(index+1));
            else
                setText("" + (index+1) + ". " + text);
                
        } else {
            if(value != null) {
                setText(value.toString());
            } else {
                setText("null");
            }
        }
        
        // The icon is changed only for MenuItem values.
        if (value instanceof MenuItem) {
        	setIcon(((MenuItem)value).getIcon());
        }
        return this;
    }

    /**
     * Returns the component used for the focused item
     */
    public Component getFocusComponent(ListView list) {
        return focusRenderer;
    }
    
    
    /**
     * Overridden to do nothing, so repaint requests on this renderer are dropped.
     */
    public void repaint() {
        // intentionally does nothing
    }

    /**
     * When true the label renderer will paint an indication of
     * the label items (1,2,3.....)
     *
     * @param b true to paint numbers
     */
    public void setLabelMode(boolean b) {
        labelMode = b;
    }

}

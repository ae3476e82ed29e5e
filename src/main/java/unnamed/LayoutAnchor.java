/*
 * Binds one component to its group layout's horizontal and vertical constraint items and to
 * optional left and right anchor links. refresh recomputes whether the component takes part, from
 * the owner's enabled state (or an override) and the component's visibility. place copies the
 * items' start and length into the component's bounds. release removes both items from their
 * parent groups and detaches the anchors.
 */
package unnamed;

final class LayoutAnchor {

    private Component layout;
    ConstraintItem horizontalItem;
    ConstraintItem verticalItem;
    private AnchorLink leftAnchor;
    private AnchorLink rightAnchor;
    private boolean active;
    /**
     * When null, the owner's isEnabled decides; when set, it replaces that value.
     */
    private Boolean enabledOverride;
    private final GroupLayout owner;

    LayoutAnchor(GroupLayout owner, Component layout) {
        this.owner = owner;
        this.layout = layout;
        refresh();
    }

    public void release() {
        release(horizontalItem);
        horizontalItem = null;
        release(verticalItem);
        verticalItem = null;
        if (leftAnchor != null) {
            leftAnchor.detach(this);
        }
        if (rightAnchor != null) {
            rightAnchor.detach(this);
        }
    }

    private void release(GroupElement handle) {
        if (handle != null) {
            handle.getParent().children.removeElement(handle);
        }
    }

    public boolean isActive() {
        return active;
    }

    boolean refresh() {
        boolean e = (enabledOverride == null) ? owner.isEnabled() : enabledOverride;
        // When disabled, the component always counts as active. When enabled, it is active only
        // while shown. The method returns true only when the flag changes.
        boolean doActivation = e ? layout.isShown() : true;
        if (active != doActivation) {
            active = doActivation;
            return true;
        }
        return false;
    }

    public void place(int startX, int startY, int rootSize, boolean ltr) {
        int startLeft = horizontalItem.getStart();
        int extentLeft = horizontalItem.getLength();
        int topStart = verticalItem.getStart();
        int heightVertical = verticalItem.getLength();
        // Right-to-left mirrors across the root. For example, root 300, start 20 and length 50
        // give 300 − 20 − 50 = 230.
        int newStartLeft = (ltr) ? startLeft : (rootSize - startLeft - extentLeft);
        layout.setX(newStartLeft + startX);
        layout.setY(topStart + startY);
        layout.setWidth(extentLeft);
        layout.setHeight(heightVertical);
    }

    public Component getLayout() {
        return layout;
    }

    /**
     * An axis value of 1 means the left anchor, and any other value means the right.
     */
    public boolean hasAnchor(int xyz) {
        if (xyz == 1) {
            return leftAnchor != null;
        } else {
            return rightAnchor != null;
        }
    }

    private void setAnchor(int xyz, AnchorLink anchorPath) {
        if (xyz == 1) {
            this.leftAnchor = anchorPath;
        } else {
            rightAnchor = anchorPath;
        }
    }

    public void disposeAnchors() {
        if (leftAnchor != null) {
            leftAnchor.dispose();
        }
        if (rightAnchor != null) {
            rightAnchor.dispose();
        }
    }

    /**
     * The anchor on the requested side must be set; hasAnchor checks this first.
     */
    int anchorPosition(int xyz, int gaugePointer) {
        if (xyz == 1) {
            return leftAnchor.position(xyz);
        } else {
            return rightAnchor.position(xyz);
        }
    }

    static Component getLayout(LayoutAnchor lp) {
        return lp.layout;
    }

    /**
     * A static accessor that lets other classes in the package reach the private setter.
     */
    static void setAnchor(LayoutAnchor lp, int xyz, AnchorLink constraint) {
        lp.setAnchor(xyz, constraint);
    }

}

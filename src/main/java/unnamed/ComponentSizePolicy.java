/*
 * Supplies fixed spacing values for layout: a gap between two components chosen by a type code,
 * and a gap to the container edge. Both methods accept only side codes 1, 3, 5 and 7, and throw
 * IllegalArgumentException on any other side or a null component.
 */
package unnamed;

public class ComponentSizePolicy {
    /**
     * Created once when the class loads, so getInstance hands every caller the same object.
     */
    private static ComponentSizePolicy instance = new ComponentSizePolicy();

    public static ComponentSizePolicy getInstance() {
        return instance;
    }

    public int getConstraintValue(Component from, Component to, int type, int side, Container parent) {
        // The side is checked before the components, so a bad side is reported even when a
        // component is null.
        if (side != 1 && side != 5 && side != 7 && side != 3) {
            throw new IllegalArgumentException("Invalid position");
        } else if (from != null && to != null) {
            if (type == 0) {
                return 6;
            } else if (type == 1) {
                return 12;
            } else if (type == 3) {
                if (side != 3 && side != 7) {
                    return 6;
                } else {
                    // Zero means no offset, so 6 is used instead; here getBaselineOffset always
                    // returns 0, making side 7 with type 3 give 6.
                    int anchorGap = this.getBaselineOffset(from, side);
                    return anchorGap != 0 ? anchorGap : 6;
                }
            } else {
                throw new IllegalArgumentException("Invalid type");
            }
        } else {
            throw new IllegalArgumentException("Components must be non-null");
        }
    }

    public int getEdgeValue(Component component, int side, Container parent) {
        if (side != 1 && side != 5 && side != 7 && side != 3) {
            throw new IllegalArgumentException("Invalid position");
        } else if (component == null) {
            throw new IllegalArgumentException("Component must be non-null");
        } else {
            return 12;
        }
    }

    int getBaselineOffset(Component component, int side) {
        return 0;
    }
}

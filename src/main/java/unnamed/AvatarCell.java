/*
 * Draws the avatar as the cell icon above its name, centred. getIcon is called per paint and
 * caches a single scaled copy, keyed by the source bitmap. computeSize clamps only the width to
 * maxWidth; -1 means no limit.
 */
package unnamed;

/**
 * Shows a user's avatar with the user's name below it. The picture comes from AvatarCache at each
 * paint: the placeholder first, the user's own picture once it was fetched. Wider pictures are
 * scaled down to the maximum width.
 */
public class AvatarCell extends Cell {

    private String user;
    private int maxWidth = -1;
    /**
     * The bitmap the cached scaled copy was made from; a new source picture forces rescaling.
     */
    private Bitmap scaledFrom;
    private Bitmap scaled;

    public AvatarCell(String user) {
        super(user);
        this.user = user;
        setTextPosition(2);
        setHAlign(4);
    }

    public String getTypeName() {
        return "Avatar";
    }

    /**
     * The cell is never wider than this, its picture scaled down to fit and its name clipped.
     */
    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        setChanged(true);
    }

    public void setOpaque(boolean opaque) {
        getStyle().setOpaque(opaque);
    }

    public Bitmap getIcon() {
        Bitmap avatar = AvatarCache.getInstance() != null
                ? AvatarCache.getInstance().getAvatarImage(user) : Resources.getImage("avatar_small");
        if (avatar == null || maxWidth < 0) {
            return avatar;
        }
        int room = maxWidth - getInsetsWidth();
        // A picture that fits, or a limit no wider than the insets, is shown unscaled.
        if (avatar.getWidth() <= room || room <= 0) {
            return avatar;
        }
        if (scaledFrom != avatar) {
            // Keeps the aspect ratio: a 200x100 picture with room 150 becomes 150x75.
            scaled = avatar.scaled(room, avatar.getHeight() * room / avatar.getWidth());
            scaledFrom = avatar;
        }
        return scaled;
    }

    protected Dimension computeSize() {
        Dimension d = super.computeSize();
        if (maxWidth >= 0 && d.getWidth() > maxWidth) {
            return new Dimension(maxWidth, d.getHeight());
        }
        return d;
    }
}

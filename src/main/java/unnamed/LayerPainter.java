/*
 * A Renderer whose paint re-reads the owner's Box on every call, so changes to the box show at the
 * next paint. With an image, the box type picks the drawing. Type 1 stretches the image, 2 tiles
 * it both ways, 3 repeats it down, 4 repeats it across, and 5 places one aligned copy. With no
 * image, types 6 and up go to drawTile for gradients and lower types get a flat alpha fill. The
 * setters swap the border and fill screens between paints.
 */
package unnamed;

/**
 * Paints a component's background from its box, either an image, a tile region or a flat
 * color. When a child renderer is set, only the border is painted.
 */
class LayerPainter implements Renderer {

    private boolean visible;
    /**
     * Final and read only through getBox, so the painter always follows the same component.
     */
    private final Component itemOwner;
    private Screen fill;
    private Screen border;

    private Renderer child;

    public LayerPainter(Component owner) {
        itemOwner = owner;
    }

    public LayerPainter(Component owner, Screen fill, Renderer child) {
        itemOwner = owner;
        this.child = child;
        this.fill = fill;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setBorder(Screen n) {
        this.border = n;
    }

    public Screen getBorder() {
        return border;
    }

    public void setFill(Screen fill) {
        this.fill = fill;
    }

    /**
     * Types 6 and 7 differ only in the last flag passed to drawGradient, and type 8 also passes the
     * box's relative centre and size. Any other type falls back to a color fill with the
     * box's alpha.
     */
    private void drawTile(Box cb, Graphics2 g, int x, int y, int w, int h) {
        switch (cb.getType()) {
            case 6: {
                g.drawGradient(cb.getStartColor(), cb.getEndColor(), x, y, w, h, false);
                break;
            }
            case 7: {
                g.drawGradient(cb.getStartColor(), cb.getEndColor(), x, y, w, h, true);
                break;
            }
            case 8: {
                g.drawGradient(cb.getStartColor(), cb.getEndColor(), x, y, w, h, cb.getRelativeX(), cb.getRelativeY(), cb.getRelativeSize());
                break;
            }
            default: {
                g.setColor(cb.getColor());
                g.fillRect(x, y, w, h, cb.getAlpha());
            }
        }
    }

    public void paint(Graphics2 g, Bounds bounds) {
        if (child != null) {
            // with a child renderer only the border is painted
            if (border != null) {
                border.paint(g);
            }
        } else {
            Box cb = itemOwner.getBox();

            // The whole bounds rectangle is painted; no insets are subtracted.
            int intrinsicX = bounds.getX();
            int intrinsicY = bounds.getY();
            int intrinsicWidth = bounds.getSize().getWidth();
            int intrinsicHeight = bounds.getSize().getHeight();

            // Empty or negative bounds draw nothing; this also keeps type 1 from scaling to a zero
            // size.
            if (intrinsicWidth <= 0 || intrinsicHeight <= 0) {
                return;
            }

            Bitmap target = cb.getImage();
            if (target == null) {
                // Image-less boxes of type 6 or higher get a gradient or a fallback fill through
                // drawTile.
                if (cb.getType() >= 6) {
                    drawTile(cb, g, intrinsicX, intrinsicY, intrinsicWidth, intrinsicHeight);
                } else {
                    g.setColor(cb.getColor());
                    g.fillRect(intrinsicX, intrinsicY, intrinsicWidth, intrinsicHeight, cb.getAlpha());
                }

            } else {
                int imgWidth = target.getWidth();
                int imgHeight = target.getHeight();

                switch (cb.getType()) {
                    case 1:
                        if (imgWidth != intrinsicWidth || imgHeight != intrinsicHeight) {
                            // The scaled copy replaces the box's image, so later paints at
                            // the same size skip rescaling.
                            cb.setImage(target.scaled(intrinsicWidth, intrinsicHeight), true);
                        }
                        // This reads the box's image again rather than target, so the freshly
                        // scaled copy is the one drawn.
                        g.drawImage(cb.getImage(), intrinsicX, intrinsicY);
                        break;

                    case 2:
                        // The loops use <=, so a copy may start exactly at the far edge. Width 100
                        // with a 50 px image draws at 0, 50 and 100, and with a 40 px image at 0,
                        // 40 and 80.
                        for (int i = 0; i <= intrinsicWidth; i += imgWidth) {
                            for (int j = 0; j <= intrinsicHeight; j += imgHeight) {
                                g.drawImage(cb.getImage(), intrinsicX + i, intrinsicY + j);
                            }
                        }
                        break;

                    case 3:
                        for (int i = 0; i <= intrinsicHeight; i += imgHeight) {
                            g.drawImage(cb.getImage(), intrinsicX, intrinsicY + i);
                        }
                        break;

                    case 4:
                        for (int i = 0; i <= intrinsicWidth; i += imgWidth) {
                            g.drawImage(cb.getImage(), intrinsicX + i, intrinsicY);
                        }
                        break;

                    case 5:
                        // aligned placement of a single image
                        switch (cb.getAlign()) {
                            case -95:
                                g.drawImage(cb.getImage(), intrinsicX + intrinsicWidth - imgWidth, intrinsicY);
                                break;

                            case -94:
                                g.drawImage(cb.getImage(), intrinsicX + intrinsicWidth - imgWidth, intrinsicY + (intrinsicHeight - imgHeight));
                                break;

                            case -93:
                                g.drawImage(cb.getImage(), intrinsicX, intrinsicY + (intrinsicHeight / 2 - imgHeight / 2));
                                break;

                            case -92:
                                g.drawImage(cb.getImage(), intrinsicX + intrinsicWidth - imgWidth, intrinsicY + (intrinsicHeight / 2 - imgHeight / 2));
                                break;

                            case -91:
                                g.drawImage(cb.getImage(), intrinsicX + (intrinsicWidth / 2 - imgWidth / 2), intrinsicY + (intrinsicHeight / 2 - imgHeight / 2));
                                break;

                        }
                        break;

                }
            }
        }
    }
}

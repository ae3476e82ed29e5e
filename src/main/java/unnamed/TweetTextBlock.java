/*
 * Lays out one ChatMessage as coloured tokens beside its sender's avatar and paints it. The
 * message text is tokenized, the sender name and a space are placed in front, and lines are filled
 * from that Stack through addLine and TextSplitter. Layout runs on the first computeSize or paint
 * and is kept in items. paint renders the tokens into a Bitmap stored in ImageCache, copies it on
 * later paints, and draws the avatar over it each time.
 */
package unnamed;

import java.util.Stack;
import java.util.Vector;

public class TweetTextBlock extends Component 
{
    /**
     * Placed tokens with x, y and width set; null until layoutLines runs, which is what triggers
     * the lazy layout.
     */
    private Vector items;
    private int padding = 2;
    /**
     * maxWidth is the app width minus the left and right insets; height is the laid-out total,
     * raised to the avatar-based minimum if smaller.
     */
    private int maxWidth, height;
    private Typeface font, boldFont;
    private ChatMessage tweet;
    private int lineHeight;
    private int textColor, usernameColor, linkColor, hashtagColor;

    public TweetTextBlock(final ChatMessage tweet) 
    {
        this.tweet = tweet;

        textColor = AppContext.getInstance().getStyle("TweetText").getColor();
        usernameColor = AppContext.getInstance().getStyle("TweetUsername").getColor();
        linkColor = AppContext.getInstance().getStyle("TweetLink").getColor();
        hashtagColor = AppContext.getInstance().getStyle("TweetHashtag").getColor();
        
        this.font = Resources.loadFont(Feature.getString("main_font"));
        this.boldFont = Resources.loadFont(Feature.getString("main_font_bold"));
        // Line height comes only from the regular font, so bold name tokens share the same
        // spacing.
        this.lineHeight = font.getLength();
    }

    /**
     * Lays out on the first call and returns the stored size afterwards.
     */
    protected Dimension computeSize() 
    {
        if (items == null) {
            layoutLines();
        }
        return new Dimension(maxWidth, height);
    }

    public String getTypeName() 
    {
        return "AvatarText";
    }

    public void refresh() 
    {
    }
    
    // Cache keys for the rendered text, unfocused and focused/touch variants
    private Object cachedNormal = new Object();
    private Object cachedTouch = new Object();
    
    public void paint(Graphics2 g)
    {
        System.currentTimeMillis();
        Box m = getPadding();

        if (items == null) {
            layoutLines();
        }

        // There are two snapshots: grey background when its TweetView is not focused on a non-touch
        // device (the view marks it selected), white otherwise. Each is rendered once per cache key
        // and reused while ImageCache holds it.
        if (!isSelected() && !Feature.isEnabled("touchscreen")) {
            if (!ImageCache.isCached(cachedNormal)) {
                Bitmap snapshot = Bitmap.create(getWidth(), getHeight());
                Graphics2 copy = snapshot.getGraphics();
                copy.setColor(0xbbbbbb);
                copy.fillRect(0, 0, getWidth(), getHeight());
                // The translate cancels the absolute offsets added in the drawToken calls, so each
                // token lands at its own t.x, t.y inside the Bitmap.
                copy.translate(-getAbsoluteX(), -getAbsoluteY());
                for (int i = 0; i < items.size(); i++) {
                    Token t = (Token) items.elementAt(i);
                    drawToken(copy, t, getAbsoluteX() + t.x, getAbsoluteY() + t.y, t.width);
                }

                ImageCache.putCached(cachedNormal, snapshot);
            }

            g.drawImage((Bitmap) ImageCache.getCached(cachedNormal), 0, 0);
        } else {
            if (!ImageCache.isCached(cachedTouch)) {
                Bitmap snapshot = Bitmap.create(getWidth(), getHeight());
                Graphics2 copy = snapshot.getGraphics();
                copy.setColor(0xffffff);
                copy.fillRect(0, 0, getWidth(), getHeight());
                copy.translate(-getAbsoluteX(), -getAbsoluteY());
                for (int i = 0; i < items.size(); i++) {
                    Token t = (Token) items.elementAt(i);
                    drawToken(copy, t, getAbsoluteX() + t.x, getAbsoluteY() + t.y, t.width);
                }

                ImageCache.putCached(cachedTouch, snapshot);
            }                

            g.drawImage((Bitmap) ImageCache.getCached(cachedTouch), 0, 0);
        }

        // The avatar sits at the left inset and the top inset plus padding; it is drawn on every
        // paint, outside the cached snapshot.
        g.drawImage(AvatarCache.getInstance().getAvatar(tweet),
                               getPadding().getInset(1),
                               m.getInset(0) + padding);
    }

    public void layoutLines() 
    {
        Box m = getPadding();
        // The avatar area is a fixed 32×32 px.
        int avWidth = 32, avHeight = 32;

        items = new Vector();
        maxWidth = App.getInstance().getWidth() - m.getInset(1)
                                                - m.getInset(3);
        Stack pending = TweetParser.tokenize(tweet.getText());
        // Pushed after tokenize has reversed the text, so the sender name is on top and is laid
        // out first, followed by a space.
        pending.push(new Token(" ", 1));
        pending.push(new Token(tweet.getSenderName(), 3));

        TextSplitter splitter = new TextSplitter(font, pending);
        int i = 0;
        // Lines beside the avatar are indented by its width
        for (i = 0; (i * lineHeight) < (avHeight + padding + padding)
        && !pending.empty(); i++) {
            addLine(splitter, pending, m.getInset(1) + avWidth
                    + padding, i * lineHeight + m.getInset(0), maxWidth - avWidth - padding);
        }

        // i carries over, so full-width lines continue straight after the indented ones.
        while (!pending.empty()) {
            addLine(splitter, pending, m.getInset(1), i * lineHeight
                    + m.getInset(0), maxWidth);
            i++;
        }

        // For example, 5 lines of 12 px with top and bottom insets of 2 give 64; the floor is 32 +
        // 2 + 2 + 12 = 48.
        height = (i * lineHeight) + m.getInset(0)
                + m.getInset(2);
        int minHeight = avHeight + padding + padding + lineHeight;
        height = height < minHeight ? minHeight : height;
    }

    /**
     * Fills one line from the top of tokens, placing each token that fits and moving x and the
     * remaining width on. The first token that doesn't fit is split, its fitting head is placed,
     * and the line ends. forceSplit is true only for a line's first token, so a word wider than a
     * whole line is still broken rather than pushed back forever.
     */
    private void addLine(TextSplitter ts, Stack tokens, int startx, int y, int width) 
    {
        boolean first = true;
        int x = startx;
        int max = width;
        while (!tokens.empty()) {
            Token newToken = (Token) tokens.pop();
            int w = fontFor(newToken).countString(newToken.toString());
            if (w > max) {
                // When the split is refused, an empty token of width 0 is placed and the whole
                // word opens the next line.
                Token splitToken = ts.splitToFit(fontFor(newToken), newToken, max, first);
                splitToken.width = fontFor(splitToken).countString(splitToken.toString());
                splitToken.x = x;
                splitToken.y = y;
                items.addElement(splitToken);
                return;
            }

            newToken.width = w;
            newToken.x = x;
            newToken.y = y;
            items.addElement(newToken);
            x += w;
            max -= w;
            first = false;
        }

    }

    private void drawToken(final Graphics2 g, final Token token, final int x, final int y, final int width) 
    {
        switch (token.getType()) {
            case 2:
                g.setFont(fontFor(token));
                g.setColor(linkColor);
                g.drawString(token.toString(), x, y);
                // Links are underlined on the line's last pixel row, across the token's measured
                // width.
                g.drawLine(x, y + lineHeight - 1, x + width, y + lineHeight - 1);
                break;
            case 3:
                g.setFont(fontFor(token));
                g.setColor(usernameColor);
                g.drawString(token.toString(), x, y);
                break;
            case 4:
                g.setFont(fontFor(token));
                g.setColor(hashtagColor);
                g.drawString(token.toString(), x, y);
                break;
            default:
                g.setFont(fontFor(token));
                g.setColor(textColor);
                g.drawString(token.toString(), x, y);
                break;
        }
    }

    /**
     * Gets font for token: bold for user names, regular otherwise.
     */
    private Typeface fontFor(final Token token) 
    {
        switch (token.getType()) {
            case 3:
                return boldFont;
            default:
                return font;
        }
    }
}

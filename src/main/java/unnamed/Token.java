/*
 * Holds one piece of message text with its kind, both fixed at construction; toString returns the
 * text, and the layout code writes the public x, y and width.
 */
package unnamed;

/**
 * One word (or space) of a message's text as TweetParser cuts it: 0 plain, 1 space, 2 link,
 * 3 user name, 4 hashtag. x, y and width are set when TweetTextBlock places it on a line.
 */
public class Token {

    public int x, y, width;
    private String text;
    private int type;

    public Token(String text, int type) {
        this.text = text;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String toString() {
        return text;
    }
}

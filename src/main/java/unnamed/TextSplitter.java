/*
 * Cuts a token that is too wide for the space left on a line. The part that doesn't fit is pushed
 * onto the shared pending Stack given to the constructor, so the caller lays it out next.
 */
package unnamed;

import java.util.Stack;

public class TextSplitter {

    private Stack pending;

    public TextSplitter(final Typeface font,
            final Stack pending) {
        this.pending = pending;
    }

    /**
     * Character widths are added up until the next one would exceed plannedWidth, and the cut
     * falls there. For example, "hello" at 6 px per character with plannedWidth 20 is cut after
     * "hel" (18 px), leaving "lo".
     */
    public Token splitToFit(final Typeface font,
                            final Token toSplit,
                            final int plannedWidth,
                            final boolean forceSplit)
     {
        String s = toSplit.toString();
        int stringWidth = 0;

        for (int i = 0; i < s.length(); i++) {
            int charWidth = font.countChar(s.charAt(i));
            if (stringWidth + charWidth > plannedWidth) {
                String split1 = s.substring(0, i);
                String split2 = s.substring(i);
                Token newToken;
                // Without forceSplit, a cut is refused when the head is under 3 characters or the
                // tail under 2. The caller then gets an empty token and the whole token goes back
                // on the stack.
                if (!forceSplit && (split1.length() < 3 || split2.length() < 2)) {
                    // Parts too short: move the whole token to the next line
                    newToken = new Token("", toSplit.getType());
                    pending.push(toSplit);
                } else {
                    Token rest = new Token(split2, toSplit.getType());
                    newToken = new Token(split1, toSplit.getType());
                    pending.push(rest);
                }
                return newToken;
            }
            stringWidth += charWidth;
        }
        return toSplit;
    }
}

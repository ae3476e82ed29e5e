package unnamed;

import java.util.Stack;

public class TweetParser 
{

    static String SPACE = " ";
    static String PUNCTUATION = "\u00c2\u00ac!\"$%^&*()[]<>{};:,.'\\/~|";

    public static Stack tokenize(String input) 
    {
        Stack tokenList = new Stack();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            // Only ' ' separates words; tabs and newlines stay inside words.
            if (SPACE.indexOf(c) == -1) {
                // If we don't have a space, add character to buffer
                buffer.append(c);
            } else {
                // A space ends the current word
                if (buffer.length() > 0) {
                    addWord(tokenList, buffer.toString());
                    buffer = new StringBuffer();
                }

                // Add a single space token
                if (tokenList.empty()
                        || ((Token) tokenList.peek()).getType() == 1) {
                    // Leading spaces and repeated spaces add nothing: "a  b" yields a, " ", b,
                    // while a trailing space still leaves one space token.
                    continue;
                }
                pushToken(tokenList, new Token(" ", 1));

            }
        }
        if (buffer.length() > 0) {
            addWord(tokenList, buffer.toString());
        }

        // Reverse order of stack
        Stack reverse = new Stack();
        // Tokens were pushed in input order, so reversing puts the first one on top; "hi @bob"
        // pops as "hi", " ", "@bob".
        while (!tokenList.empty()) {
            reverse.push(tokenList.pop());
        }

        return reverse;
    }

    /**
     * Pops every token, leaving the input Stack empty; in the result, the matching string popped
     * last sits on top.
     */
    public static Stack filterByType(Stack tokens, int type) 
    {
        Stack filtered = new Stack();
        while (!tokens.isEmpty()) {
            Token t = (Token) tokens.pop();
            if (t.getType() == type) {
                filtered.push(t.toString());
            }
        }
        return filtered;
    }

    private static void addWord(Stack tokenList, String word) 
    {
        if (word.startsWith("http://") || word.startsWith("https://")) {
            tokenList.push(new Token(word, 2));
        } else if (word.startsWith("@")) {
            addSplitWord(tokenList, word, 3);
        } else if (word.startsWith("#")) {
            addSplitWord(tokenList, word, 4);
        } else {
            tokenList.push(new Token(word, 0));
        }
    }

    private static void pushToken(Stack tokenList, Token token) 
    {
        tokenList.push(token);
    }

    private static void addSplitWord(final Stack tokenList, final String word, final int type) 
    {
        StringBuffer bracketed = new StringBuffer();
        for (int j = 0; j < word.length(); j++) {
            char c = word.charAt(j);
            if (PUNCTUATION.indexOf(c) != -1) {
                if (bracketed.length() > 1) {
                    tokenList.push(new Token(bracketed.toString(), type));
                    tokenList.push(new Token(word.substring(j), 0));
                } else {
                    tokenList.push(new Token(bracketed.toString(), 0));
                    tokenList.push(new Token(word.substring(j), 0));
                }
                return;
            } else {
                bracketed.append(c);
            }
        }
        // A lone "@" or "#" stays plain text.
        if (word.length() == 1) {
            tokenList.push(new Token(word, 0));
        } else {
            tokenList.push(new Token(word, type));
        }
    }
}

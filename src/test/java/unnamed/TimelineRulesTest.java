/*
 * Checks the timeline's text rules without a server: tokenize's stack is flattened into a
 * type-and-text string, splitToFit runs with a typeface fixed at 5 px a char, and formatTime gets
 * dates set back from the current clock.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Date;
import java.util.Stack;

import org.junit.Test;

/** Pure rules of the timeline: tokenizing, splitting a word to fit, relative time. */
public class TimelineRulesTest {
	/**
	 * Pops the whole stack into "type text|" pieces; the expected strings read in text order, so
	 * the first token must sit on top of the stack.
	 */
	static String tokens(String text) {
		StringBuffer b = new StringBuffer();
		for (Stack s = TweetParser.tokenize(text); !s.empty();) {
			Token t = (Token) s.pop();
			b.append(t.getType()).append(t).append('|');
		}
		return b.toString();
	}

	@Test // 0 word, 1 one space, 2 link, 3 @name, 4 #tag; punctuation ends a name; lone signs are words
	public void tokenize() {
		assertEquals("0Hi|1 |3@bob|0,|1 |2http://x.y/a.|1 |4#java|0!|", tokens("Hi @bob, http://x.y/a. #java!"));
		assertEquals("0a|1 |0b|1 |0@|1 |0#|0.|1 |", tokens(" a  b @ #. "));
	}

	@Test // 5 px a char: forced splits where it stops fitting; unforced, a head < 3 or tail < 2 moves down whole
	public void splitToFit() {
		Typeface f = new Typeface() {
			public int countChar(char c) {
				return 5;
			}
		};
		Stack rest = new Stack();
		TextSplitter s = new TextSplitter(f, rest);
		Token t = new Token("abcdefgh", 2);
		// Forced at 12 px, two chars fit (10 px) and a third would make 15, so "ab" comes back and
		// the tail "cdefgh" is pushed onto rest with type 2 kept.
		assertEquals("ab", s.splitToFit(f, t, 12, true).toString());
		Token r = (Token) rest.pop();
		assertEquals("cdefgh2", r + "" + r.getType());
		// Unforced, a two-char head is under 3, so an empty token comes back and t itself is
		// pushed whole.
		assertEquals("", s.splitToFit(f, t, 12, false).toString());
		assertSame(t, rest.pop());
		assertEquals("abc", s.splitToFit(f, t, 15, false).toString());
		assertEquals("defgh", rest.pop().toString());
		// At 15 px "abc" fits but the one-char tail "d" is under 2, so unforced the whole word is
		// pushed.
		assertEquals("", s.splitToFit(f, new Token("abcd", 0), 15, false).toString());
		assertEquals("abcd", rest.pop().toString());
		// Eight chars at 5 px are exactly 40, so the same token comes back and rest stays empty.
		assertSame(t, s.splitToFit(f, t, 40, false));
		assertTrue(rest.empty());
	}

	@Test
	public void relativeTime() {
		long now = System.currentTimeMillis();
		assertEquals("few seconds ago", TweetView.formatTime(new Date(now - 30000L)));
		assertEquals("5 min ago", TweetView.formatTime(new Date(now - 305000L)));
		assertEquals("2 hr ago", TweetView.formatTime(new Date(now - 7300000L)));
		// 259200000 ms is three days, past the relative wording, so an absolute date and time is
		// expected.
		assertTrue(TweetView.formatTime(new Date(now - 259200000L)).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
	}
}

/*
 * Checks TextWrapper.wrapLines, whose lines are {start, end} pairs: for every width from 1 to 40
 * they must be contiguous, non-empty and cover the whole text, even when one character is wider
 * than the line. Also checks that MarkedText marks, stored as {start, length}, follow the text
 * into a substring.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.Test;

public class TextRulesTest {

    @Test
    public void narrowWidthsStillWrapEveryCharacterOntoLines() {
        Harness.boot();
        ConfigReader font = new FontAdapter(Font.getDefaultFont());
        String[] texts = { "Refresh", "ab cdefghij", "one, two. three" };
        for (int t = 0; t < texts.length; t++) {
            for (int width = 1; width <= 40; width++) {
                Vector lines = TextWrapper.wrapLines(texts[t], font, width);
                int next = 0;
                for (int i = 0; i < lines.size(); i++) {
                    int[] line = (int[]) lines.elementAt(i);
                    // Each line starts where the previous one ended, the first at 0. line[1] >
                    // line[0] means every line takes at least one character, so the wrapping
                    // always moves on.
                    assertEquals(next, line[0]);
                    assertTrue(line[1] > line[0]);
                    next = line[1];
                }
                assertEquals(texts[t].length(), next);
            }
        }
    }

    @Test
    public void marksFollowTheTextIntoASubstring() {
        MarkedText title = MarkedText.extractTagged("one <em>two three</em> four <em>five</em>", "em");
        assertEquals("one two three four five", title.getText());
        // "two three" begins at index 4 and is 9 characters long, giving {4, 9}.
        assertArrayEquals(new int[] { 4, 9 }, (int[]) title.getMarks().elementAt(0));

        // A line break inside the first mark: each line gets its part, rebased to the line.
        MarkedText line = title.substring(8, 19);
        assertEquals("three four ", line.getText());
        assertEquals(1, line.getMarks().size());
        // The first mark runs from 4 to 13. Cut at 8, its part is 8 to 13, rebased to {0, 5}.
        // "five", at 19, lies past the end and is dropped.
        assertArrayEquals(new int[] { 0, 5 }, (int[]) line.getMarks().elementAt(0));
        ((int[]) line.getMarks().elementAt(0))[1] = 1;
        assertArrayEquals(new int[] { 4, 9 }, (int[]) title.getMarks().elementAt(0));

        // Null input gives an empty text.
        assertEquals("", MarkedText.extractTagged(null, "em").getText());
    }
}

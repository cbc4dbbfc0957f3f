package unnamed;

import java.util.Vector;

/**
 * Container for wrapped lines of text.
 *
 * <p><code>TextWrapper</code> provides a container where
 * the <code>LineLayout</code> can place the results of
 * its work. The object can be reused by invoking clear().</p>
 */
public class TextWrapper {

    public int lineCount = 0;

    public Vector lines = new Vector();

    /** Cleanup so object can be reused. */
    public void clear() {
        lineCount = 0;
        lines.removeAllElements();
    }

    /**
     * Create new instance of line layout for this container.
     *
     * @return Line layout.
     */
    public LineLayout newLineLayout() {
        return new LineLayout(this);
    }

    private static boolean isPunctuation(char c) {
         // These six characters count as punctuation when choosing a break.
         if(",:;.\"'".indexOf(c) == -1) {
             return false;
         } else {
             return true;
         }
    }

    /**
     * Attempt to break the line at a word boundary around "index", never before the line start,
     * so at least one character stays on the line.
     */
    private static int findBreak(final String string, int index, int lineStart) {

        // Searches back up to 4 characters (5 from punctuation) for a space to break at. Otherwise
        // it steps back 1 or 2 when a space or punctuation follows closely. An index past the end
        // is returned unchanged.
        int result = index;
        int match  = 0;

        if (index > string.length() - 1) {
            return index;
        }
        if (index < lineStart) {
            return lineStart;
        }

        int searchLength;

        // Special case for punctuation
        if (isPunctuation(string.charAt(index))) {
            searchLength = 5;
        } else {
            searchLength = 4;
        }
        for (int i = 0; i < searchLength && index - i >= lineStart; i++) {
           if (string.charAt(index - i) == ' ') {
               return index - i;
           }
        }

        // Allow for punctuation immediately after
        if (index < (string.length() - 3) &&
            (string.charAt(index + 1) == ' ' ||
                isPunctuation(string.charAt(index + 1)))) {
            result = index - 2;
        } else if (index < (string.length() - 3) &&
            (string.charAt(index + 2) == ' ' ||
             isPunctuation(string.charAt(index + 2)))) {
            result = index - 1;
        } else if (string.length() <= index + 3) {
            result = index - 1;
        }

        return (result < lineStart) ? lineStart : result;
    }

    /**
     * Narrows [start, end) to the index where the width from lineStart up to mid stops fitting. A
     * one-element range returns start.
     */
    public static int binarySearchBreak(String string, int width, ConfigReader font, int lineStart, int start, int end) {

        if (end == start) {
            return end;
        }
        if (start + 1 == end) {
            return start;
        }

        int mid = ((start + end) / 2);

        int lineWidth = font.substringWidth(string, lineStart, mid - lineStart);

        if (lineWidth == width) {
            return mid;
        }
        if (lineWidth > width) {
            return binarySearchBreak(string, width, font, lineStart, start, mid);
        } else {
            return binarySearchBreak(string, width, font, lineStart, mid, end);
        }
    }

    public static int findLineEnd(final String string, int width, ConfigReader font, int lineStart, int start, int end) {
        int mark = binarySearchBreak(string, width, font, lineStart, start, end);
        // Starts at the last character that fits, and +1 makes the end exclusive, so a break at a
        // space keeps the space on this line.
        mark = findBreak(string, mark - 1, lineStart);
        return(mark + 1);
    }

    /**
     * Wrap a string into lines no wider than the given width.
     *
     * @return Vector of <code>int[]{start, end}</code> per line, or null.
     */
    public static Vector wrapLines(String string, ConfigReader font, int width) {

        if (string == null || font == null) {
            return null;
        }

        Vector ranges = new Vector();

        int lineEnd = 0;
        int newline  = 0;

        // Steps past the newline only when one was found; without one, the inner loop already
        // reached the end.
        for (int start = 0; start < string.length(); start += (newline >= 0) ? 1 : 0) {

            newline  = string.indexOf('\n', start);
            lineEnd = (newline >= 0) ? newline : string.length();

            // Empty lines, such as "\n\n", add no entry because start already equals lineEnd.
            while (start < lineEnd) {

                int end = 0;

                if (font.substringWidth(string, start, lineEnd - start) > width) {
                    end = findLineEnd(string, width, font, start, start, lineEnd);
                } else {
                    end = lineEnd;
                }

                // End is exclusive. An empty string gives an empty vector; only null input gives
                // null.
                ranges.addElement(new int[] { start, end });

                start = end;
            }
        }

        return ranges;
    }
}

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
     * Create new instance of line breaker for this container.
     *
     * @return Line breaker.
     */
    public LineLayout newLineBreaker() {
        return new LineLayout(this);
    }

    private static boolean isPunctuation(char charCode) {
         // These six characters count as punctuation when choosing a break.
         if(",:;.\"'".indexOf(charCode) == -1) {
             return false;
         } else {
             return true;
         }
    }

    /**
     * Attempt to break the line at a word boundary around "label", never before the line start,
     * so at least one character stays on the line.
     */
    private static int findBreak(final String string, int label, int line) {

        // Searches back up to 4 characters (5 from punctuation) for a space to break at. Otherwise
        // it steps back 1 or 2 when a space or punctuation follows closely. An index past the end
        // is returned unchanged.
        int result = label;
        int match  = 0;

        if (label > string.length() - 1) {
            return label;
        }
        if (label < line) {
            return line;
        }

        int sp;

        // Special case for punctuation
        if (isPunctuation(string.charAt(label))) {
            sp = 5;
        } else {
            sp = 4;
        }
        for (int i = 0; i < sp && label - i >= line; i++) {
           if (string.charAt(label - i) == ' ') {
               return label - i;
           }
        }

        // Allow for punctuation immediately after
        if (label < (string.length() - 3) &&
            (string.charAt(label + 1) == ' ' ||
                isPunctuation(string.charAt(label + 1)))) {
            result = label - 2;
        } else if (label < (string.length() - 3) &&
            (string.charAt(label + 2) == ' ' ||
             isPunctuation(string.charAt(label + 2)))) {
            result = label - 1;
        } else if (string.length() <= label + 3) {
            result = label - 1;
        }

        return (result < line) ? line : result;
    }

    /**
     * Narrows [start, end) to the index where the width from line up to mid stops fitting. A
     * one-element range returns start.
     */
    public static int binarySearchBreak(String string, int width, ConfigReader font, int line, int start, int end) {

        if (end == start) {
            return end;
        }
        if (start + 1 == end) {
            return start;
        }

        int mid = ((start + end) / 2);

        int check = font.substringWidth(string, line, mid - line);

        if (check == width) {
            return mid;
        }
        if (check > width) {
            return binarySearchBreak(string, width, font, line, start, mid);
        } else {
            return binarySearchBreak(string, width, font, line, mid, end);
        }
    }

    public static int findLineEnd(final String string, int width, ConfigReader font, int line, int start, int end) {
        int mark = binarySearchBreak(string, width, font, line, start, end);
        // Starts at the last character that fits, and +1 makes the end exclusive, so a break at a
        // space keeps the space on this line.
        mark = findBreak(string, mark - 1, line);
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

        Vector vec = new Vector();

        int linea = 0;
        int next  = 0;
        int line_width  = width;

        // Steps past the newline only when one was found; without one, the inner loop already
        // reached the end.
        for (int start = 0; start < string.length(); start += (next >= 0) ? 1 : 0) {

            next  = string.indexOf('\n', start);
            linea = (next >= 0) ? next : string.length();

            // Empty lines, such as "\n\n", add no entry because start already equals linea.
            while (start < linea) {

                int end = 0;

                if (font.substringWidth(string, start, linea - start) > line_width) {
                    end = findLineEnd(string, line_width, font, start, start, linea);
                } else {
                    end = linea;
                }

                // End is exclusive. An empty string gives an empty vector; only null input gives
                // null.
                vec.addElement(new int[] { start, end });

                start = end;
            }
        }

        return vec;
    }
}

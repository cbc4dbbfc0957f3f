package unnamed;

import java.util.Vector;

/**
 * Text with marked (underlined) ranges. Marks are int[]{start, length}, sorted by start.
 */
public class MarkedText {

	/**
	 * Shared by every extractTagged(null); changing its marks changes them for all callers.
	 */
	public static final MarkedText EMPTY = new MarkedText("");

	private String text;
	private Vector marks = new Vector();

	public MarkedText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public Vector getMarks() {
		return marks;
	}

	/**
	 * The text from start to end; marks are moved to the substring's offsets, cut at its edges
	 * and given as copies, so callers may change them.
	 */
	public MarkedText substring(int start, int end) {
		MarkedText sub = new MarkedText(text.substring(start, end));
		for (int i = 0; i < marks.size(); i++) {
			int[] m = (int[]) marks.elementAt(i);
			int from = Math.max(m[0], start);
			// Example: mark {2, 5} in substring(4, 10) runs from 4 to 7 and becomes {0, 3}.
			int to = Math.min(m[0] + m[1], end);
			if (to > from)
				sub.marks.addElement(new int[] { from - start, to - from });
		}
		return sub;
	}

	/**
	 * Strips the &lt;tag&gt; and &lt;/tag&gt; markers from src and marks the text between them.
	 * A null src gives EMPTY.
	 */
	public static MarkedText extractTagged(String src, String tag) {
		if (src == null)
			return EMPTY;
		String open = "<" + tag + ">";
		String close = "</" + tag + ">";
		StringBuffer out = new StringBuffer();
		Vector found = new Vector();
		int markStart = -1;
		int pos = 0;
		while (pos < src.length()) {
			if (src.startsWith(open, pos)) {
				// A repeated open tag keeps the first start, so marks never overlap.
				if (markStart < 0)
					markStart = out.length();
				pos += open.length();
			} else if (src.startsWith(close, pos)) {
				// Empty ranges are dropped. A close tag with no open is only skipped.
				if (markStart >= 0 && out.length() > markStart)
					found.addElement(new int[] { markStart, out.length() - markStart });
				markStart = -1;
				pos += close.length();
			} else {
				out.append(src.charAt(pos++));
			}
		}
		// An open tag with no close marks the rest of the text.
		if (markStart >= 0 && out.length() > markStart)
			found.addElement(new int[] { markStart, out.length() - markStart });
		MarkedText result = new MarkedText(out.toString());
		result.marks = found;
		return result;
	}
}

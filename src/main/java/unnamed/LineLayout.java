package unnamed;

import java.util.Vector;

/**
 * Wrap record of one result row, made by TextWrapper.newLineLayout() and filled by ResultsView:
 * line counts and the start offsets (Integer) of each wrapped title and description line.
 */
public class LineLayout {
	public int titleLines;
	public int wideTitleLines;
	public int hiliteTitleLines;
	public int imageTitleLines;
	public int imageTitleRows;
	public int totalLines;
	public Vector titleStarts = new Vector();
	public Vector hiliteTitleStarts = new Vector();
	public Vector imageTitleStarts = new Vector();
	public Vector descStarts = new Vector();
	public boolean layoutDone;

	/**
	 * The owner is not kept; the record starts with zero counts, empty vectors and layoutDone
	 * false.
	 */
	public LineLayout(TextWrapper owner) {
	}
}

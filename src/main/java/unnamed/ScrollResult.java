/*
 * Holds, for a ResultsView, whether the content fits, whether a tooltip goes below, and a top
 * position; the constructor sets every field and nothing changes them afterwards.
 */
package unnamed;

class ScrollResult {
	/**
	 * top is kept as given, with no range check.
	 */
	public ScrollResult(ResultsView owner, boolean fits, boolean tooltipBelow, int top) {
		owner_ = owner;
		fits_ = fits;
		tooltipBelow_ = tooltipBelow;
		top_ = top;
	}

	public boolean fits() {
		return fits_;
	}

	public boolean isTooltipBelow() {
		return tooltipBelow_;
	}

	public int getTop() {
		return top_;
	}

	private boolean fits_;
	private boolean tooltipBelow_;
	private int top_;
	private final ResultsView owner_;
}

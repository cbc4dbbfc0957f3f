package unnamed;

class ScrollResult {
	/**
	 * payloadIndex is kept as given, with no range check.
	 */
	public ScrollResult(ResultsView owner, boolean selectable, boolean editable, int payloadIndex) {
		owner_ = owner;
		selectable_ = selectable;
		editable_ = editable;
		payloadIndex_ = payloadIndex;
	}

	public boolean isSelectable() {
		return selectable_;
	}

	public boolean isEditable() {
		return editable_;
	}

	public int getIndex() {
		return payloadIndex_;
	}

	private boolean selectable_;
	private boolean editable_;
	private int payloadIndex_;
	private final ResultsView owner_;
}

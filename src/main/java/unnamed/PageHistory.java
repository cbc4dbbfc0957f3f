package unnamed;

import java.util.Stack;

/**
 * Back history of opened items. peek only reads the top: the entry is removed by goBack once the
 * page it asked for is committed.
 */
public class PageHistory {
	private Stack entries = new Stack();

	public synchronized void push(Binding binding) {
		entries.push(binding);
	}

	public synchronized Binding peek() {
		// Null when empty, so callers need no separate check.
		return entries.isEmpty() ? null : (Binding) entries.peek();
	}

	public synchronized void goBack() {
		if (!entries.isEmpty()) {
			entries.pop();
		}
	}

	public synchronized void clear() {
		entries.removeAllElements();
	}

	/**
	 * Only empties the history; it can be pushed to again.
	 */
	public void close() {
		clear();
	}
}

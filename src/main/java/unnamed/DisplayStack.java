package unnamed;

/**
 * Queue of nodes between threads: push adds at the tail, pop takes the head (null when empty).
 * A node is linked at most once, so pushing one that is already queued does nothing.
 */
public class DisplayStack extends LinkedQueue {

	public synchronized void push(LinkedNode node) {
		if (!contains(node)) {
			insertAt(-1, node);
		}
	}

	public synchronized LinkedNode pop() {
		return removeAt(0);
	}

	/**
	 * Drops the node waiting at the head, if any, and puts this one in its place.
	 */
	public synchronized void replaceTop(LinkedNode node) {
		// The removal is skipped on an empty queue, so replaceTop then just puts the node at the
		// head.
		if (!isEmpty()) {
			removeAt(0);
		}
		insertAt(0, node);
	}

	public synchronized boolean contains(LinkedNode node) {
		// A linear scan, so push costs grow with the number of queued nodes.
		for (LinkedNode p = peekAt(0); p != null; p = p.getPrev()) {
			if (p == node) {
				return true;
			}
		}
		return false;
	}

	public void release() {
		clear();
	}

	public void reset() {
		clear();
	}
}

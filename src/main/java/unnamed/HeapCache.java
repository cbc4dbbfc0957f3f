/*
 * Bounded key-value cache that pairs a Hashtable from key to StampedPair with a 1-based binary
 * max-heap ordered on the pairs' timestamps. Each node records its heap slot through place(), so
 * put and remove can locate it without searching. Put on an existing key calls touch, replaces the
 * value and sifts the node up. When the array is full, put evicts the node in the last slot before
 * inserting. All public methods synchronize on the cache.
 */
package unnamed;

import java.util.Hashtable;

public class HeapCache {
	
	private Hashtable index;
	private StampedPair[] nodes;
	private int size;
	
	/** Creates a new instance of HeapCache */
	public HeapCache(int capacity) {
		// Slot 0 is unused, so capacity + 1 entries are allocated; the root is at 1 and the
		// children of i are at 2i and 2i+1.
		nodes = new StampedPair[capacity + 1];
		index = new Hashtable();
		size = 0;
	}
	
	public synchronized void put(Object key, Object value) {
		StampedPair node = (StampedPair)index.get(key);
		if (node != null) {
			// The node holds its current heap slot, kept current by place().
			int i = node.getSlot();
			node.touch();
			node.setValue(value);
			siftUp(i);
		} else {
			if (size + 1 == nodes.length) {
				remove(nodes[size].getKey());
			}
			place(++size, new StampedPair(this, key, value));
			index.put(key, nodes[size]);
			siftUp(size);
		}
	}
	
	/**
	 * Returns the value with the largest timestamp; on an empty cache slot 1 is null, so the call
	 * throws.
	 */
	public synchronized Object peek() {
		return nodes[1].getValue();
	}
	
	public synchronized Object get(Object key) {
		StampedPair node = (StampedPair)index.get(key);
		return (node != null) ? node.getValue() : null;
	}
	
	public synchronized void remove(Object key) {
		StampedPair node = (StampedPair)index.get(key);
		if (node != null) {
			// Moves the last node into the freed slot, then restores heap order below and above it.
			place(node.getSlot(), nodes[size]);
			nodes[size--] = null;
			index.remove(key);
			// The removed node's slot now holds the moved node. If the removed node was the last
			// one, that slot exceeds the reduced size, so siftDown stops at once and siftUp is
			// skipped.
			siftDown(node.getSlot());
			if (node.getSlot() <= size) {
				siftUp(node.getSlot());
			}
		}
	}
	
	public synchronized boolean isEmpty() {
		return size == 0;
	}
	
	public synchronized void clear() {
		for (int i = 1; i <= size; i++) {
			nodes[i] = null;
		}
		index.clear();
		size = 0;
	}
	
	private void place(int i, StampedPair node) {
		nodes[i] = node;
		nodes[i].setSlot(i);
	}
	
	private void swap(int i, int j) {
		StampedPair tmp = nodes[i];
		place(i, nodes[j]);
		place(j, tmp);
	}
	
	private void siftUp(int i) {
		for (;; i >>=1) {
			if (i <= 1) {
				break;
			}
			int j = i >> 1; // parent
			if (nodes[j].getTimestamp() >= nodes[i].getTimestamp()) {
				break;
			}
			swap(j, i);
		}
	}
	
	private void siftDown(int i) {
		int j;
		for (;; i = j) {
			j = i << 1; // child
			if (j > size) {
				break;
			} else if ((j < size) && (nodes[j].getTimestamp() <
													nodes[j + 1].getTimestamp())) {
				j++;
			}
			if (nodes[i].getTimestamp() >= nodes[j].getTimestamp()) {
				break;
			}
			swap(j, i);
		}
	}

}

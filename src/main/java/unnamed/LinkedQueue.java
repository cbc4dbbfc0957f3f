package unnamed;

import java.util.Enumeration;

public class LinkedQueue {

    /**
     * Nodes are linked from head to tail through prev: advancing from the head uses getPrev.
     */
    private LinkedNode[] ends; // Note: 0 == head, 1 == tail

    public LinkedQueue() {
        try {
            ends = new LinkedNode[2];
        } catch (OutOfMemoryError e) {
            throw e;
        }
        ends[0] = null;
        ends[1] = null;
    }

    //---------------------------------------------------------------------
    public void clear() {
        // Run through the whole list and clear all items
        try {
            while (!isEmpty()) {
                // Removes from the tail one node at a time and clears each one; an out-of-memory
                // error still leaves the ends reset.
                removeAt(-1).clear();
            }
        } catch (OutOfMemoryError e) {
            // Out of memory is not passed on; the ends are reset below
        }

        ends[0] = null;
        ends[1] = null;
    }

    //---------------------------------------------------------------------
    public void clearAll() {
        // Run through the whole list and clear all items
        try {
            while (!isEmpty()) {
                removeAt(-1).clear();
            }
        } catch (OutOfMemoryError e) {
            // Out of memory is not passed on; the ends are reset below
        }

        ends[0] = null;
        ends[1] = null;
    }

    //---------------------------------------------------------------------
    public synchronized void insertAt(final int pos, final LinkedNode q) {
        // Find the node to insert at
        // Pos == -1 means "Add to the end of the list"
        // Pos == 0 means "Add to the head of the list"
        LinkedNode p;
        int i;
        // Any position below -1 is treated as -1, which appends at the tail.
        final int pos2 = Math.max(pos, -1);
        if (pos2 == -1) {
            p = null;
        } else {
            p = ends[0];
            // Walks pos2 steps from the head; when pos2 is past the last node p becomes null and
            // the node is added at the tail.
            for (i = 0; (i < pos2) && (p != null); ++i, p = p.getPrev()) {
            }
        }

        // Do the insertion
        // Case 1: p is null because we add to the end of the list
        //         or because pos is beyond the last element
        if (p == null) {
            // Case 1a: Empty List
            if (isEmpty()) {
                q.setNext(null);
                q.setPrev(null);
                ends[0] = q;
                ends[1] = q;
            }
            // Case 1b: We want to add to the tail of a list
            else {
                // The new tail points to the old tail as its next, keeping the head-to-tail
                // direction through prev.
                q.setNext(ends[1]);
                q.setPrev(null);
                ends[1].setPrev(q);
                ends[1] = q;
            }
        }
        // Case2: p is not null because we insert at its position
        else {
            // Places q on the head side of p; if p was the head, q becomes the new head.
            q.setNext(p.getNext());
            q.setPrev(p);
            if (p.getNext() != null) {
                p.getNext().setPrev(q);
            }
            p.setNext(q);
            if (ends[0] == p) {
                ends[0] = q;
            }
        }
    }

    //---------------------------------------------------------------------
    public synchronized boolean offer(final LinkedNode q) {
        // If the list is empty, insert the element and
        // return true else return false
        if (isEmpty()) {
            // Adds only when the queue is empty, so it holds at most one node offered this way.
            insertAt(0, q);
            return true;
        }
        return false;
    }

    //---------------------------------------------------------------------
    public synchronized LinkedNode removeAt(final int pos) {
        // Find the node at pos
        // pos == -1 removes the tail
        LinkedNode p;
        int i;
        // Position -1 or below removes the tail; a position past the end finds null and nothing is
        // removed.
        final int pos2 = Math.max(pos, -1);
        if (pos2 == -1) {
            p = ends[1];
        } else {
            p = ends[0];
            for (i = 0; (i < pos2) && (p != null); ++i, p = p.getPrev()) {
            }
        }

        // Remove
        if (p != null) {
            if (p.getPrev() != null) {
                p.getPrev().setNext(p.getNext());
            }
            if (p.getNext() != null) {
                p.getNext().setPrev(p.getPrev());
            }
            // Moves the ends inward when the removed node was the head or the tail.
            if (ends[0] == p) {
                ends[0] = p.getPrev();
            }
            if (ends[1] == p) {
                ends[1] = p.getNext();
            }
            // The removed node is fully unlinked before it is returned.
            p.setNext(null);
            p.setPrev(null);
        }
        return p;
    }

    public synchronized LinkedNode peekAt(final int pos) {
        // Find the node at pos
        // pos == -1 returns the tail
        LinkedNode p;
        int i;
        final int pos2 = Math.max(pos, -1);
        if (pos2 == -1) {
            p = ends[1];
        } else {
            p = ends[0];
            for (i = 0; (i < pos2) && (p != null); ++i, p = p.getPrev()) {
            }
        }
        return p;
    }

    public synchronized boolean isEmpty() {
        // Head is null, so is tail
        return (ends[1] == null);
    }

    public Enumeration elements() {
        return new NodeEnumerator(this, 0, true);
    }

    static LinkedNode[] getEnds(LinkedQueue queue) {
        return queue.ends;
    }
}

/*
 * Doubly linked node that holds a value, links to its neighbours and the LinkedQueue it belongs
 * to.
 */
package unnamed;

class ListNode {

    Object value;
    ListNode next;
    ListNode prev;
    private final LinkedQueue owner;

    ListNode(final LinkedQueue list, final Object value) {
        this.owner = list;
        this.value = value;
        next = null;
        prev = null;
    }
}

package unnamed;

class ListNode {

    Object value;
    ListNode next;
    ListNode prev;
    private final ListOwner owner;

    ListNode(final ListOwner list, final Object value) {
        this.owner = list;
        this.value = value;
        next = null;
        prev = null;
    }
}

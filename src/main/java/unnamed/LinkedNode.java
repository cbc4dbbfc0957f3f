/*
 * Doubly linked list node holding one value; the owning list sets next and prev, and the node
 * links nothing itself.
 */
package unnamed;

// Node Class
public class LinkedNode{
    private Object value;

    private LinkedNode next;
    private LinkedNode prev;

    //constructor
    public LinkedNode(Object value){
        this.value = value;
        this.next = null;
        this.prev = null;
    }

    /**
     * Drops the value and both links so a removed node holds no references.
     */
    public void clear(){
        prev = null;
        next = null;
        value = null;
    }

    //methods for setting the fields
    public void setValue(Object value){
        this.value = value;
    }

    public void setNext(LinkedNode next){
        this.next = next;
    }

    public void setPrev(LinkedNode prev){
        this.prev = prev;
    }

    //methods for getting the fields
    public Object getValue(){
        return value;
    }

    public LinkedNode getNext(){
        return next;
    }

    public LinkedNode getPrev(){
        return prev;
    }
}

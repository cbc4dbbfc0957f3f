package unnamed;

import java.util.Stack;

public class NeglectedHandler implements MarkupHandler {

    /**
     * Each handler pushes its own node when the tag opens and takes whatever is popped when it
     * closes.
     */
    private Node node = new Node();
    // one static node shared by all NeglectedHandler objects for the results
    private static Node sharedNode = new Node();

    public void handleOpen(String k, Stack vector) {
        if ("Neglected".equals(k))
            vector.addElement(this.node);
    }

    public void handleClose(String k, Stack vector) {
        if ("Neglected".equals(k)) {
            this.node = (Node) vector.pop();
        }
    }

    public void setAttribute(String k, String v) {
        // nothing
    }

    public Node getResult() {
        // Returns the shared static node, not this handler's own node.
        return NeglectedHandler.sharedNode;
    }

    public String getText() {
        return "Neglected";
    }

    public Node getNode() {
        return this.node;
    }

}

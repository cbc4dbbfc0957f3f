/*
 * Handles the tag named Neglected: opening it pushes this handler's node onto the parse stack, and
 * closing it pops the stack top back into that node.
 */
package unnamed;

import java.util.Stack;

public class NeglectedHandler implements MarkupHandler {

    private Node node = new Node();
    // one static node shared by all NeglectedHandler objects for the results
    private static Node sharedNode = new Node();

    public void handleOpen(String tagName, Stack stack) {
        if ("Neglected".equals(tagName))
            stack.addElement(this.node);
    }

    public void handleClose(String tagName, Stack stack) {
        if ("Neglected".equals(tagName)) {
            this.node = (Node) stack.pop();
        }
    }

    public void setAttribute(String key, String value) {
        // nothing
    }

    /**
     * Every instance returns the same static node, so known tags are shared across handlers.
     */
    public Node getKnownTags() {
        return NeglectedHandler.sharedNode;
    }

    public String getRootTag() {
        return "Neglected";
    }

    public Node getNode() {
        return this.node;
    }

}

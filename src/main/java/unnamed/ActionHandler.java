package unnamed;

/**
 * Receives the item chosen in a Menu.
 */
public interface ActionHandler {
    /**
     * Called with the endpoint of the entry chosen in the Menu.
     */
    public void onMenuItem(ServerEndpoint item);
}

package unnamed;

/**
 * The one callback: the source or payload of the event is handed on.
 */
public interface MessageListener {
    /**
     * source is the object whose change is reported, e.g. the player or the server.
     */
    public void wakeUp(Object source);
}

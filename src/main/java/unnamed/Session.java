package unnamed;

/**
 * State of one media session as seen by update listeners.
 */
public interface Session {

	PropertyMap getStream();

	ElementList getFormat();

	boolean isReady();

	boolean isClosed();

}

/*
 * Exposes a session's metadata and items, and whether more remain or are still loading.
 */
package unnamed;

public interface Session {

	PropertyMap getMeta();

	ElementList getItems();

	boolean hasMore();

	boolean isLoading();

}

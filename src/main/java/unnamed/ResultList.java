package unnamed;

/**
 * A session whose rows are list entries (AdSettings) rather than search results.
 */
public interface ResultList extends Session {

	int size();

	/**
	 * Each row is an AdSettings, indexed from 0 to size() - 1.
	 */
	Object itemAt(int index);
}

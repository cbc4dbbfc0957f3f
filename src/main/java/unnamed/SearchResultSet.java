/*
 * Holds one search's query, result list and progress flags behind synchronized methods, and
 * exposes them as a Session. Results are appended only until the search.max_results setting is
 * reached. consumeNewResults records how many results have been taken, and discardUnconsumed drops
 * the rest. The set is finished once it holds that maximum, or when it is complete with an empty
 * query, as clearQuery makes it.
 */
package unnamed;

import java.util.Vector;

public class SearchResultSet implements Session {
	private Node meta;
	private String query;
	private ObjectVector results;
	
	private boolean loading;
	private boolean complete;
	private int consumed;
	private long timestamp;
	private boolean softLimitReached = false;
        
	public SearchResultSet() {
		meta = new Node();
		query = "";
		loading = false;
		complete = false;
		consumed = 0;
		
		try {
			results = new ObjectVector ();
		}
		catch (OutOfMemoryError oe) {
			throw oe;
		}
		setQuery(Defaults.defaultQuery());
		softLimitReached =false;
	}

	public synchronized void setQuery(String value) {
		query = value;
	}

	public synchronized void clearQuery() {
		query = "";
		setComplete(true);
	}

	public synchronized void addResult(ItemSource item) {
		if (results.size() < Settings.INSTANCE.getInt("search.max_results"))
			results.addElement(item);

	}

	public synchronized void setLoading(boolean value) {
		loading = value;

	}

	/**
	 * True when results arrived since the last call; a call that finds none marks the set
	 * complete. Example: consumed 5 and size 8 return true and set consumed to 8; a next call at
	 * size 8 returns false.
	 */
	public synchronized boolean consumeNewResults() {
		boolean fresh = consumed < results.size();

		if (consumed == results.size())
			setComplete(true);

		consumed = results.size();
		return fresh;
	}

	public synchronized void discardUnconsumed() {
		
		for (int i = results.size() - 1; i >= consumed; --i)
  			results.removeElementAt(i);

	}

	public synchronized void setComplete(boolean value) {
		complete = value;
	}

	public synchronized String getSearchCode() {
		String result = (String) meta.get("SC");

		return (result != null ? result : "");
	}

	public synchronized String getQuery() {
		return query;
	}

	public synchronized int getResultCount() {
		return results.size();
	}

	public synchronized Vector getResults() {
		return results;
	}

	public synchronized boolean isLoading() {
		return loading;
	}

	public synchronized boolean isFinished() {
		return ((complete && getQuery().equals("")) || Settings.INSTANCE.getInt("search.max_results") == results.size());
	}

	/**
	 * Returns true once, the first time the count reaches search.max.soft.limit; later calls
	 * return false.
	 */
	public synchronized boolean reachedSoftLimit() {
		if((Settings.INSTANCE.getInt("search.max.soft.limit") <= results.size()) && softLimitReached == false){
			softLimitReached = true;
			return true;		
		}else {
			return false;
		}
	}

	public synchronized long getTimestamp() {
		return timestamp;
	}

	public synchronized void setTimestamp(long value) {
		timestamp = value;
	}

	/* the visible interface ....*/

	public PropertyMap getMeta() {
		return meta;
	}

	public ElementList getItems() {
		return results;
	}

	public boolean hasMore() {
		return !isFinished();
	}
}

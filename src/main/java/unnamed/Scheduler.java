package unnamed;

/**
 * Callbacks from SearchClient to its session: the current request count, delivery of a reply's
 * result set, and notice that a request is under way.
 */
public interface Scheduler {
    /**
     * Returns the count of the current request, which its reply carries back.
     *
     * @return the request count
     */
    public long getRequestCount();

    /**
     * Hands the reply to the request with the given count to the search.
     *
     * @param requestCount the count the request was sent with
     * @param results      the reply's result set
     */
    public void deliver(long requestCount, Session results);

    /**
     * Tells the search that a request is under way.
     */
    public void onRequestStarted();
}

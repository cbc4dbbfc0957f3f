package unnamed;

/**
 * Scheduler interface.
 *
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
    public void complete();
}

package unnamed;

/**
 * Scheduler interface.
 *
 */
public interface Scheduler {
    /**
     * Returns the time of the next scheduler callback.
     *
     * @return the scheduled time
     */
    public long getNextRunTime();

    /**
     * Schedules a callback to the session at the given time.
     *
     * @param endTime   the time in milliseconds when the callback is made
     * @param callback  the session to call back
     */
    public void scheduleAt(long endTime, Session callback);

    /**
     * Cancels the scheduled callback.
     */
    public void cancel();
}

package unnamed;

/**
 * Session state that can report whether to keep going. The observer node wraps this session.
 */
public class MediaSession implements AbortCheck {
  public boolean active;
  public boolean finished;
  public int state;
  public byte[] buffer;
  public String name = null;
  public long requestId;
  public SearchResultSet results;
  public Schedule schedule;
  public LinkedNode observer;
  public Scheduler monitor;

  public MediaSession() {
    active = false;
    state = 0;
    buffer = null;
    observer = new LinkedNode(this);
    requestId = 0;
    results = null;
    schedule = null;
    finished = false;
  }

  public Scheduler getMonitor() {
    return monitor;
  }

  public void setMonitor(Scheduler monitor) {
    this.monitor = monitor;
  }

  public SearchResultSet getResults() {
    return results;
  }

  public void setResults(SearchResultSet results) {
    this.results = results;
  }

  public void setRequestId(long requestId) {
    this.requestId = requestId;
  }

  /**
   * Same as shouldAbort, but first reports the request id and result set to the monitor, if one is
   * set.
   */
  public synchronized boolean reportAndShouldAbort() {
    if (monitor != null) {
      monitor.deliver(requestId, results);
    }
    // True only while a schedule is set and a newer request is waiting for its connection.
    // Unconsumed result data is dropped in that case, so results must not be null whenever a
    // schedule is set.
    if ((schedule != null) && !schedule.isIdle()) {
      results.discardUnconsumed();
      return true;
    } else {
      return false;
    }
  }

  public synchronized boolean shouldAbort() {
    if ((schedule != null) && !schedule.isIdle()) {
      results.discardUnconsumed();
      return true;
    } else {
      return false;
    }
  }

  public void setSchedule(Schedule schedule) {
    this.schedule = schedule;
  }
}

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
  public SearchResultSet stream;
  public Schedule schedule;
  public LinkedNode observer;
  public Scheduler monitor;

  public MediaSession() {
    active = false;
    state = 0;
    buffer = null;
    observer = new LinkedNode(this);
    requestId = 0;
    stream = null;
    schedule = null;
    finished = false;
  }

  public Scheduler getMonitor() {
    return monitor;
  }

  public void setMonitor(Scheduler monitor) {
    this.monitor = monitor;
  }

  public SearchResultSet getStream() {
    return stream;
  }

  public void setStream(SearchResultSet stream) {
    this.stream = stream;
  }

  public void setRequestId(long requestId) {
    this.requestId = requestId;
  }

  /**
   * Same as shouldAbort, but first reports the request id and stream to the monitor, if one is
   * set.
   */
  public synchronized boolean reportAndShouldAbort() {
    if (monitor != null) {
      monitor.deliver(requestId, stream);
    }
    // True only while a schedule exists and is not yet due. Unconsumed stream data is dropped in
    // that case, so stream must not be null whenever a schedule is set.
    if ((schedule != null) && !schedule.isIdle()) {
      stream.discardUnconsumed();
      return true;
    } else {
      return false;
    }
  }

  public synchronized boolean shouldAbort() {
    if ((schedule != null) && !schedule.isIdle()) {
      stream.discardUnconsumed();
      return true;
    } else {
      return false;
    }
  }

  public void setSchedule(Schedule schedule) {
    this.schedule = schedule;
  }
}

/*
 * Runs search queries on a worker thread. The submit methods build a CacheKey, push its node on
 * queue and notify; run then serves the query from ResultCache or sends a request through a pooled
 * HTTP connection. Replies arrive on responseQueue, which the same wait also watches, and a reply
 * with too few rows queues a kind 2 follow-up for more rows. Results fill pendingResult and reach
 * the listener; commitPending, under the object's lock, moves them to cachedResult and updates
 * currentQuery and the page history. Query kinds are 1 new, 2 more rows, 3 and 5 expand, and 4
 * back.
 */
package unnamed;

import java.util.Calendar;
import java.util.Hashtable;

public class SearchClient
  implements Runnable, MessageListener
{
  /**
   * Builds the thread and its resources; if memory runs out partway, the resources already built
   * are released before the error is rethrown.
   */
  public SearchClient(UpdateListener newListener, Scheduler newScheduler, int newDataSpace, String agent)
  {
    thread = null;
    connectionPool = null;
    queue = null;

    currentQuery = null;
    pendingQuery = null;

    pageHistory = null;

    dataSpace = newDataSpace;
    listener = newListener;
    scheduler = newScheduler;

    cachedResult = null;
    pendingResult = null;
    lastActivityTime = -1;

    userAgent = agent;

    try
    {
      thread = new Thread(this);
      connectionPool = new HttpConnectionPool(Settings.INSTANCE.getBoolean("http.search_use_socket"));
      queue = new DisplayStack();
      pageHistory = new PageHistory();
    }
    catch (OutOfMemoryError err)
    {
      if (connectionPool != null) connectionPool.closePool();
      if (queue != null) queue.release();
      if (pageHistory != null) pageHistory.close();

      throw err;
    }
  }

  public void start()
  {
    // Starts run on the thread built in the constructor; a Thread can be started only once.
    thread.start();
  }

  public void reset()
  {
    // Tears down the connection, pool, queue and history, swallowing OutOfMemoryError so that the
    // fields and caches below are still cleared.
    try {
      if (httpConnection != null) {
        httpConnection.cancelRequest();
        httpConnection = null;
      }

      if (connectionPool != null) {
        connectionPool.closePool();
      }
      if (queue != null) {
        queue.release();
      }
      if (pageHistory != null) {
        pageHistory.close();
      }
    }
    catch (OutOfMemoryError err) {
    }
    // Both thread and connectionPool are cleared, so start() must not be called after reset().
    thread = null;
    connectionPool = null;
    queue = null;

    releaseQueries();

    ResultCache.getInstance().clear();
    cachedResult = (pendingResult = null);
    lastActivityTime = -1;
  }

  public void setDataSpace(int newDataSpace)
  {
    // Waking the in-flight worker and dropping it keeps a late response from landing in the new
    // data space's state.
    if (httpConnection != null) {
      httpConnection.cancelRequest();
      httpConnection = null;
    }

    // The pool picks up the current socket setting before the lock is taken.
    connectionPool.configure(Settings.INSTANCE.getBoolean("http.search_use_socket"));
    queue.reset();

    // Under the lock commitPending holds, so a commit never sees half of this reset.
    synchronized (this) {
      ResultCache.getInstance().clear();
      cachedResult = (pendingResult = null);
      // Starting the idle clock here lets the idle timeout check in run reconfigure the pool on
      // the next load.
      lastActivityTime = Calendar.getInstance().getTime().getTime();

      releaseQueries();
      pageHistory.clear();

      dataSpace = newDataSpace;
    }
  }

  /** Releases the current and the pending query and forgets both. */
  private void releaseQueries()
  {
    if (currentQuery != null) {
      currentQuery.release();
    }
    currentQuery = null;

    if (pendingQuery != null) {
      pendingQuery.release();
    }
    pendingQuery = null;
  }

  /**
   * Builds the key for every query kind. A null SC or OS becomes an empty string, so
   * buildRequestString can compare with equals. Flag 8 marks safe search and 0x10 pruning of dead
   * clips; with both set, the request carries PN:24.
   */
  public void submitQuery(int type, String text, String viewType, String filter, int startIndex, int count, int dataSpace, String SC, String OS, long seq, String acceptLanguage)
  {
    CacheKey key = new CacheKey();

    key.kind = type;
    key.text = text;
    key.viewType = viewType;
    key.filter = filter;
    key.startIndex = startIndex;
    key.resultsPerRequest = count;
    key.dataSpace = dataSpace;
    key.serverContext = (SC != null ? SC : "");
    key.selection = (OS != null ? OS : "");
    key.requestId = seq;
    key.flags = 0;
    key.acceptLanguage = acceptLanguage;

    if (Settings.INSTANCE.getBoolean("search.do_safe_search")) {
      key.flags |= 8;
    }

    if (Settings.INSTANCE.getBoolean("search.prune_dead_clips")) {
      key.flags |= 0x10;
    }

    // commitPending later makes this key current unless its kind is 2.
    pendingQuery = key;
    queue.push(key.node);
    wakeUp(this);
  }

  public void putSearchQuery(String text, int startIndex, int count, String SC, String filter, long seq, String acceptLanguage)
  {
    Logger.SILENT.log("sys: put_search_query(<" + text + ">, " + startIndex + ", " + count + ")");

    // Kind 1 uses the tap mode as the view type and has no selection.
    submitQuery(1, text, Settings.INSTANCE.getString("ui.tap_mode"), filter, startIndex, count, dataSpace, SC, "", seq, acceptLanguage);
  }

  public void putHomeQuery(int startIdx, int pageSize, long seq, String acceptLanguage)
  {
    Logger.SILENT.log("sys: put_home_query(<>, 0, " + pageSize + ")");

    String vt = Settings.INSTANCE.getString("ui.tap_mode");

    // A home query clears cached results and the history so that it starts fresh.
    ResultCache.getInstance().clear();
    pageHistory.clear();

    submitQuery(1, "", vt, "", startIdx, pageSize, dataSpace, "", "", seq, acceptLanguage);
  }

  public boolean changeQueryRange(int newStartIndex, int resultsPerRequest, String SC, String OS, long seq, String acceptLanguage)
  {
    Logger.SILENT.log("sys: change_query_range");

    String vt = Settings.INSTANCE.getString("ui.tap_mode");

    // Kind 2 loads another range of the current results; this always reports true.
    submitQuery(2, "", vt, "", newStartIndex, resultsPerRequest, dataSpace, SC, OS, seq, acceptLanguage);

    return true;
  }

  public void expand(ItemSource source, String OS, int resultOffset, Object payload, int startIdx, int pageSize, long seq, String acceptLanguage)
  {
    String selection;
    if (OS != null)
      selection = OS;
    else {
      // With OS null, source must be a non-null PlatformGroup, or this throws.
      selection = ((PlatformGroup)source).getOsAt(resultOffset);
    }
    String vt = Settings.INSTANCE.getString("ui.tap_mode");

    // The search code comes from the group's owner, or is empty when there is no source.
    String SC = (source == null ? "" : ((PlatformGroup)source).getOwner().getSearchCode());
    int queryType = 3;

    // An explicit OS, or a selection starting with 'vp:mi:', makes kind 5; a selection read from
    // the group otherwise makes kind 3.
    if ((OS != null) || (selection.startsWith("vp:mi:"))) {
      queryType = 5;
    }

    // Remembers the query being left, with its payload; commitPending pushes this on the history
    // for kinds 3 and 5.
    expandContext = new Binding(currentQuery, payload);

    Logger.SILENT.log("sys: expand: serverContext = <" + SC + ">");
    Logger.SILENT.log("sys: expand: onSelection = <" + selection + ">");

    submitQuery(queryType, "", vt, "", startIdx, pageSize, dataSpace, SC, selection, seq, acceptLanguage);
  }

  public Binding goBack(long seq, String acceptLanguage)
  {
    // Resubmits the target of the top history entry, or the current query when the history is
    // empty, as kind 4; commitPending then calls pageHistory.goBack.
    Binding binding = pageHistory.peek();

    CacheKey target = null;
    if (binding != null)
      target = binding.getTarget();
    else {
      target = currentQuery;
    }

    submitQuery(4, target.text, target.viewType, target.filter, target.startIndex, target.resultsPerRequest, dataSpace, target.serverContext, target.selection, seq, acceptLanguage);

    return binding;
  }

  public synchronized void wakeUp(Object source)
  {
    // Pairs with the wait in waitForQuery; both run under this object's lock.
    notify();
  }

  private synchronized void waitForQuery() {
    // Loops so that a spurious wakeup sleeps again; it returns once a query is queued or the
    // current request's result queue has an entry.
    while ((queue.isEmpty()) && ((responseQueue == null) || (responseQueue.isEmpty()))) {
      try {
        wait();
      } catch (InterruptedException err) {
      }
    }
  }

  /**
   * Each pass handles one item: queued queries come first, and replies are handled only when no
   * query waits.
   */
  public void run()
  {
    CacheKey newQuery = null;

    boolean needToLoad = true;

    httpConnection = null;
    cachedResult = null;
    pendingResult = null;
    lastActivityTime = -1L;

    while (true)
    {
      Logger.SILENT.log("sys: waiting");

      waitForQuery();

      if (!queue.isEmpty()) {
        Logger.SILENT.log("sys: got new query");

        Defaults.events.record("NewQuery");

        newQuery = (CacheKey)queue.pop().getValue();
        // Working on a copy keeps the edits below off the queued key, which pendingQuery may still
        // reference.
        newQuery = newQuery.copy();

        activeQuery = newQuery;

        String body = null;

        SearchResultSet response = null;

        // Kind 2 continues the committed results instead of looking up the cache; past the soft
        // limit, the cache is trimmed first.
        if (newQuery.kind == 2) {
          response = cachedResult;

          if ((response != null) && (response.reachedSoftLimit()))
            ResultCache.getInstance().trim();
        } else {
          response = ResultCache.getInstance().get(newQuery);

          // An entry still loading that has too few rows and is not finished cannot be resumed,
          // so it counts as a miss; e.g. 20 rows for start 20 plus 10 per request needs 30.
          if ((response != null) && 
            (response.isLoading()) && 
            (response.getResultCount() < newQuery.startIndex + newQuery.resultsPerRequest) && 
            (!response.isFinished()))
          {
            response = null;
          }
        }

        needToLoad = true;

        // There are three outcomes. A miss makes a fresh set and caches it under this key. A
        // partial hit resumes the cached set with its search code and query. A full hit is shown
        // at once and sends no request.
        if ((response == null) || (response.getResultCount() == 0))
        {
          Logger.SILENT.log("sys: cache miss");
          pendingResult = new SearchResultSet();

          ResultCache.getInstance().put(newQuery, pendingResult);

          body = buildRequestString(newQuery);
        }
        else if ((response.getResultCount() < newQuery.startIndex + newQuery.resultsPerRequest) && 
          (!response.isFinished())) {
          Logger.SILENT.log("sys: partial cache hit");
          pendingResult = response;
          newQuery.serverContext = response.getSearchCode();
          newQuery.selection = response.getQuery();
          body = buildRequestString(newQuery);
        } else {
          Logger.SILENT.log("sys: cache hit");

          pendingResult = response;
          needToLoad = false;

          if (listener != null) {
            listener.onUpdate(newQuery.requestId, response);
          }
          // Clearing responseQueue keeps waitForQuery from waking on an older request's replies.
          responseQueue = null;
        }

        if (!needToLoad) {
          continue;
        }

        long now = Calendar.getInstance().getTime().getTime();

        // The pool is reconfigured once the idle time exceeds http.idle_timeout, for example 45000
        // ms idle against a 30000 timeout; a value of -1 means no reply has come yet, so the check
        // is skipped.
        if ((lastActivityTime >= 0L) && (now - lastActivityTime > Long.parseLong(Settings.INSTANCE.getString("http.idle_timeout"))))
        {
          connectionPool.configure(Settings.INSTANCE.getBoolean("http.search_use_socket"));
        }

        // buildRequest also points responseQueue at this request's result queue, so the wait loop
        // now watches it.
        httpRequest = buildRequest(body, true, newQuery.acceptLanguage);
        responseHandler = createResponseHandler(newQuery.requestId);
        // The handler fills pendingResult, and its observer is queued on the request's session
        // queue.
        httpRequest.sessionQueue.push(responseHandler.observer);

        httpConnection = connectionPool.acquireConnection();

        // With no connection the query is dropped, and the loop goes back to waiting.
        if (httpConnection == null) {
          Logger.SILENT.log("Failed to get HTTP connection");
        }
        else
        {
          Defaults.events.record("RequestQueued");

          httpConnection.submit(httpRequest);

          if (httpConnection != null) {
            httpConnection.wakeUp(this);
          }
          // The scheduler hears of the start only when it is the request's listener and the
          // request is active.
          if ((httpRequest.listener != null) && (httpRequest.active))
          {
            httpRequest.listener.onRequestStarted();
          }

        }

      }
      else if (!responseQueue.isEmpty()) {
        // Reaching here means the queue was empty, so responseQueue is non-empty after the wait.
        Defaults.events.record("ResponseNotified");
        Logger.SILENT.log("sys: got response buf");
        if (!responseHandler.active)
        {
          Logger.SILENT.log("sys: got failure");
        }

        lastActivityTime = Calendar.getInstance().getTime().getTime();

        // Pops one reply entry per pass, so each entry is handled once.
        httpRequest.resultQueue.pop();

        SearchResultSet result = null;
        if (pendingResult != null)
          result = pendingResult;
        else {
          result = getCache();
        }
        // setDataSpace clears both sets, so a reply to a request made before it is dropped here.
        if (result == null) {
          continue;
        }
        // A failed or finished handler hands the set to the listener. Enough rows, or a finished
        // set, ends the pass with nothing more to do. Anything else queues a follow-up to load
        // more rows.
        if ((!responseHandler.active) || (responseHandler.finished))
        {
          listener.onUpdate(activeQuery.requestId, result);
        } else if ((result.getResultCount() >= activeQuery.startIndex + activeQuery.resultsPerRequest) || 
          (result.isFinished()))
        {
          // enough results are loaded already
        }

        else {
          Logger.SILENT.log("sys: need to get more");
          // For example, start 20 with 10 per request and only 25 rows gives a kind 2 copy that
          // carries the set's search code and query.
          CacheKey nextQuery = activeQuery.copy();
          nextQuery.kind = 2;
          nextQuery.serverContext = result.getSearchCode();
          nextQuery.selection = result.getQuery();

          if (scheduler != null)
          {
            // Only while no newer query waits; the next page keeps the current request count.
            if (queue.isEmpty()) {
              nextQuery.requestId = scheduler.getRequestCount();
              pendingQuery = nextQuery;
              queue.push(nextQuery.node);
            }
          }
        }

        Defaults.events.record("QueryDone");
      }
    }
  }

  /**
   * Promotes the loaded set to cachedResult. Kind 2 keeps currentQuery because it only extends the
   * results. Kinds 3 and 5 push expandContext on the history, and kind 4 calls goBack.
   */
  public synchronized void commitPending()
  {
    if (pendingResult == null) {
      return;
    }
    cachedResult = pendingResult;
    pendingResult = null;

    int commitType = pendingQuery.kind;

    if (commitType != 2) {
      currentQuery = pendingQuery;
    }
    pendingQuery = null;

    if (cachedResult != null) {
      cachedResult.setTimestamp(Defaults.getTimestamp());
    }

    if ((commitType == 3) || (commitType == 5))
    {
      pageHistory.push(expandContext);
    } else if (commitType == 4)
    {
      pageHistory.goBack();
    }
  }

  public synchronized SearchResultSet getCache()
  {
    return cachedResult;
  }

  public int getCurrentType()
  {
    return currentQuery != null ? currentQuery.kind : 0;
  }

  /**
   * Builds the body by hand. DS and VT are always present; the other fields appear only when
   * non-empty or positive, and text, SC and os are encoded while the filter is not. Data space 2,
   * a non-VTAP view, empty strings and 10 per request give {Rq:{V:1.004,RC:{DS:2,VT:0,RPR:10}}}.
   */
  public String buildRequestString(CacheKey query)
  {
    String requestContents = "{Rq:{V:1.004,RC:{";

    requestContents = new StringBuffer().append(requestContents).append("DS:").append(query.dataSpace).toString();


    requestContents = new StringBuffer().append(requestContents).append(",VT:").append(query.viewType.equals("VTAP") ? "1" : "0").toString();

    if (!query.text.equals(""))
      requestContents = new StringBuffer().append(requestContents).append(",W:").append(QueryEncoder.encode(query.text)).toString();
    if (!query.filter.equals(""))
      requestContents = new StringBuffer().append(requestContents).append(",mw:").append(query.filter).toString();
    if (!query.serverContext.equals(""))
      requestContents = new StringBuffer().append(requestContents).append(",SC:").append(QueryEncoder.encode(query.serverContext)).toString();
    if (!query.selection.equals(""))
      requestContents = new StringBuffer().append(requestContents).append(",os:").append(QueryEncoder.encode(query.selection)).toString();
    if (query.resultsPerRequest > 0)
      requestContents = new StringBuffer().append(requestContents).append(",RPR:").append(query.resultsPerRequest).toString();
    if (query.flags > 0) {
      requestContents = new StringBuffer().append(requestContents).append(",PN:").append(query.flags).toString();
    }

    requestContents = new StringBuffer().append(requestContents).append("}}}").toString();

    return requestContents;
  }

  private ConnectionContext buildRequest(String requestContent, boolean requiresAsyncCancel, String acceptLanguage)
  {
    ConnectionContext request = new ConnectionContext();
    // The scheduler becomes the request listener only when async cancel is requested, and run
    // always requests it.
    if (requiresAsyncCancel) {
      request.listener = scheduler;
    }

    String host = Settings.INSTANCE.getString("http.search_server");
    String port = Settings.INSTANCE.getString("http.search_port");
    // The URL is host:port from Settings plus /search?v=1; the body is the string's bytes in the
    // platform's default encoding.
    String server = new StringBuffer().append(host).append(":").append(port).toString();

    String documentUri = "/search?v=1";
    request.url = new StringBuffer().append(server).append(documentUri).toString();
    request.data = requestContent.getBytes();

    request.headers = new Hashtable();

    if (ByteUtil.isNotEmpty(userAgent)) {
      request.headers.put("User-Agent", userAgent);
    }
    if (ByteUtil.isNotEmpty(acceptLanguage)) {
      request.headers.put("Accept-Language", acceptLanguage);
    }
    // The headers A, T and U are always set; User-Agent and Accept-Language are set only when
    // non-empty.
    request.headers.put("A", Settings.INSTANCE.getString("useragent"));
    request.headers.put("T", "VJ");
    request.headers.put("U", Settings.INSTANCE.getString("usr"));

    request.sessionQueue = new DisplayStack();
    request.resultQueue = new DisplayStack();
    // Shared with run and waitForQuery; each new request replaces the queue being watched.
    responseQueue = request.resultQueue;
    request.transport = this;

    return request;
  }

  private MediaSession createResponseHandler(long seq) {
    // Each handler gets a fresh 16 KB buffer and writes into whatever pendingResult is at creation
    // time.
    byte[] buf = new byte[16384];

    MediaSession handler = new MediaSession();

    handler.setRequestId(seq);
    handler.setResults(pendingResult);
    handler.setMonitor(scheduler);
    handler.buffer = buf;
    return handler;
  }

  private Thread thread;
  private HttpConnectionPool connectionPool;
  private UpdateListener listener;
  private Scheduler scheduler;
  private DisplayStack queue;
  private ConnectionContext httpRequest;
  private MediaSession responseHandler;
  private ThreadedHttpConnection httpConnection;
  private DisplayStack responseQueue;
  /**
   * The committed set the user sees; it is read and written under the lock.
   */
  private SearchResultSet cachedResult;
  /**
   * The set being filled by the current load until commitPending promotes it.
   */
  private SearchResultSet pendingResult;
  /**
   * Milliseconds of the last reply or data-space change, or -1 before either.
   */
  private long lastActivityTime;
  private CacheKey currentQuery;
  private CacheKey pendingQuery;
  private PageHistory pageHistory;
  private Binding expandContext;
  /**
   * The copy that run is serving; replies are judged against its start index and request size.
   */
  private CacheKey activeQuery;
  private int dataSpace;
  private String userAgent;
}

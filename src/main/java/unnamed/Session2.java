/*
 * Runs a search session against a server channel. startTest has the NetworkTester fetch the
 * settings URL, and its wakeUp callback loads the returned or stored config into Settings and
 * applies the chosen channel, which creates and starts the SearchClient. Each query bumps
 * counter_, arms a timeout and sends the count along; replies through deliver or onUpdate are
 * dropped unless that count is still current, and a timeout bumps it too. The query methods use
 * dataChannel_, set up by connect or a loaded config, and the channel methods use configData_, set
 * by loadConfig, with no null checks.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

public class Session2 implements UpdateListener, Scheduler, MessageListener {
  private ResultListener owner_;
  private ItemDetails config_;

  private NetworkTester tester_;
  private ConfigParser configData_;
  private CallbackTask queryTask_;
  private Timer queryTimer_;
  private int pageSize_;
  private int counter_;
  private SearchClient dataChannel_;
  private long lastReplyId_;

  public Session2(ResultListener listener, ItemDetails details) {
    owner_ = listener;
    config_ = details;
    configData_ = null;

    tester_ = new NetworkTester(this, Settings.INSTANCE.getInt("http.testing_timeout"), buildUserAgent());
    pageSize_ = 0;
    counter_ = 0;
    lastReplyId_ = -1L;
    dataChannel_ = null;
  }

  public void closeChannel() {
    if (dataChannel_ != null) {
      dataChannel_.reset();
    }
  }
  public void setPageSize(int pageSize) {
    pageSize_ = pageSize;
  }

  /**
   * Like the other query methods, bumps the count and rearms the timeout before sending, so the
   * request carries the count onUpdate will accept.
   */
  public void sendHomeQuery()
  {
    synchronized (this) {
      ++counter_;
      startQuery();
      dataChannel_.putHomeQuery(0, pageSize_, counter_, config_.getLocaleName());
    }
  }

  public void sendSearchQuery(String query, String filter) {
    synchronized (this) {
      ++counter_;
      startQuery();
      String queryId = "";

      // Without a cache the query id sent is the empty string.
      if (dataChannel_.getCache() != null) {
        queryId = dataChannel_.getCache().getQuery();
      }
      dataChannel_.putSearchQuery(query, 0, pageSize_, queryId, filter, counter_, config_.getLocaleName());
    }
  }

  /**
   * The public overloads differ only in selection and index: none with -1, none with the caller's
   * index, or the selection with index 0.
   */
  public void send(ItemSource source, Object payload) {
    send(source, null, -1, payload);
  }

  public void send(ItemSource source, int index, Object payload) {
    send(source, null, index, payload);
  }

  public void send(ItemSource source, String selection, Object payload) {
    send(source, selection, 0, payload);
  }

  /**
   * A null binding yields a Result with no payload and enabled set to false; the count is bumped
   * and the timeout armed either way.
   */
  public Object goBack() {
    synchronized (this) {
      Result result = new Result();

      ++counter_;
      startQuery();
      Binding binding = dataChannel_.goBack(counter_, config_.getLocaleName());

      if (binding != null)
        result.setPayload(binding.getPayload());
      else {
        result.setEnabled(false);
      }
      return result;
    }
  }
  public void requestMore(int index) {
    synchronized (this) {
      ++counter_;
      startQuery();

      // The start of the page that ends at index. For example, page size 10 and index 14 give 5. An
      // index below pageSize_ gives 0.
      int startIndex = Math.max(0, index - pageSize_ + 1);
      String query = "";
      if (dataChannel_.getCache() != null) {
        query = dataChannel_.getCache().getQuery();
      }
      String searchCode = "";
      if (dataChannel_.getCache() != null) {
        searchCode = dataChannel_.getCache().getSearchCode();
      }

      dataChannel_.changeQueryRange(startIndex, pageSize_, searchCode, query, counter_, config_.getLocaleName());
    }
  }

  public boolean hasDataChannel() {
    return dataChannel_ != null;
  }

  public ConfigParser getConfigData() {
    return configData_;
  }

  public Vector getChannelList() {
    return configData_.getChannelList();
  }

  /**
   * Returns false when the name is not a known channel, yet the channel is still ensured, the page
   * size set and the counts reset.
   */
  public boolean connect(String channelName, int pageSize) {
    return applyServer(channelName, pageSize, false);
  }

  public boolean isListed(String name) {
    return configData_.hasChannel(name);
  }

  public void startTest()
  {
    bumpCounter();
    tester_.startTest(buildSettingsUrl(), config_.getLocaleName());
  }

  /**
   * A fresh Timer is made each time because a cancelled java.util.Timer cannot schedule again; if
   * scheduling throws, the query runs with no timeout.
   */
  public synchronized void startQuery() {
    cancelQuery();

    queryTask_ = new CallbackTask(this);
    queryTimer_ = new Timer();

    try {
      this.queryTimer_.schedule(this.queryTask_, Settings.INSTANCE.getInt("http.query_timeout"));
    } catch (Exception e){

    }
  }

  public String getTestCount() { return Integer.toString(this.tester_.getAttempt()); }

  /**
   * Each request carries the count it was sent with. deliver forwards it to onUpdate, which
   * accepts only the current count.
   */
  public synchronized long getRequestCount() {
    return this.counter_;
  }

  public synchronized void deliver(long requestCount, Session results) {
    onUpdate(requestCount, results);
  }

  public synchronized void onRequestStarted() {
    this.owner_.onComplete();
  }

  /**
   * Tester state 0 reports loadConfig's code (1, 4 or 6), states 1 and 2 report 2 and 3, other
   * states report nothing; a timeout from the current task bumps the count so its reply is
   * dropped, then reports 5.
   */
  public void wakeUp(Object source) {
    if (source == this.tester_) {
      switch (this.tester_.getState()) {
      case 0:
        this.owner_.onProgress(loadConfig());
        break;
      case 1:
        this.owner_.onProgress(2);
        break;
      case 2:
        this.owner_.onProgress(3);
      }

    }
    else if (source == this.queryTask_) {
      ++this.counter_;

      this.owner_.onProgress(5);
      cancelQuery();
    }
  }

  /**
   * For example, with counter_ at 7 a reply counted 6 is ignored; a current one cancels the
   * timeout, commits pending data and reports type 5 as code 2 and types 1 to 4 as code 1,
   * swallowing any exception.
   */
  public synchronized void onUpdate(long count, Session session) {
    if (count != this.counter_) {
      return;
    }
    cancelQuery();
    try
    {
      this.dataChannel_.commitPending();

      switch (this.dataChannel_.getCurrentType()) {
      case 5:
        if (count != this.lastReplyId_) {
          this.owner_.onResult(session, 2);
          this.lastReplyId_ = count;
        }
        break;
      case 1:
      case 2:
      case 3:
      case 4:
        this.owner_.onResult(session, 1);
      }
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Returns 1 on success, 4 when the config cannot be parsed or names no known channel, and 6 when
   * a freshly fetched config sets upgrade to 1, in which case it is not saved.
   */
  private int loadConfig() {
    boolean fresh = false;
    ByteSlice body = this.tester_.getResponseBody();

    this.configData_ = new ConfigParser();

    // An empty or missing response falls back to the stored config, and a missing stored config
    // becomes an empty slice.
    if ((body == null) || (body.isEmpty())) {
      byte[] blob = this.config_.loadNetworkConfig();
      int len = blob == null ? 0 : blob.length;
      body = new ByteSlice(blob, 0, len);
    } else {
      fresh = true;
    }
    try {
      this.configData_.parse(body);
    }
    catch (Exception err) {
      // Clearing cfgver makes the next settings URL send an empty version.
      Settings.INSTANCE.put("cfgver", "");
      return 4;
    }Hashtable entries = this.configData_.getEntries();

    Enumeration keys = entries.keys();
    while (keys.hasMoreElements()) {
      String name = (String)keys.nextElement();
      String value = (String)entries.get(name);

      // Config entries overwrite defaults, including http.server_name, which the next step reads.
      Settings.INSTANCE.put(name, value);
    }
    if (!applyServer(Settings.INSTANCE.getString("http.server_name"), this.pageSize_, true)) {
      return 4;
    }
    if (fresh) {
      try {
        // A missing or non-numeric upgrade value makes getInt throw NumberFormatException, which
        // is treated as no upgrade.
        if (Settings.INSTANCE.getInt("upgrade") == 1)
          return 6; 
      }
      catch(NumberFormatException error){
      }
      this.config_.saveNetworkConfig(body.getBytes(), body.getEnd());
    }
    return 1;
  }

  /**
   * The client is made and started once; later calls only pass it the new data space.
   */
  private void ensureChannel() {
    if (this.dataChannel_ == null) {
      this.dataChannel_ = new SearchClient(this, this, Settings.INSTANCE.getInt("http.data_space"), buildUserAgent());
      this.dataChannel_.start();
    } else {
      this.dataChannel_.setDataSpace(Settings.INSTANCE.getInt("http.data_space"));
    }
  }

  /**
   * queryTask_ is cleared first so a task firing now no longer matches in wakeUp and is ignored.
   */
  private void cancelQuery() {
    if (this.queryTask_ != null) {
      this.queryTask_ = null;
      try {
        this.queryTimer_.cancel();
      }
      catch (Exception e){
      }
    }
  }
  private void bumpCounter() {
    synchronized (this) {
      ++this.counter_;
    }
  }

  /**
   * For example, a channel on port 8080 is stored as port 80 while network.testing_port is 80. A
   * missing channel fails only when updateConfig is set; otherwise the old server settings stay
   * and the channel, page size and counts are still set up.
   */
  private boolean applyServer(String name, int pageSize, boolean updateConfig) {
    ChannelConfig channel = this.configData_.findChannel(name, updateConfig);

    if (channel != null) {
      String port = String.valueOf(channel.getPort());
      if (Settings.INSTANCE.getInt("network.testing_port") == 80) {
        port = Integer.toString(80);
      }
      Settings.INSTANCE.put("http.server_name", channel.getName());
      Settings.INSTANCE.put("http.search_server", channel.getServer());
      Settings.INSTANCE.put("http.search_port", port);

      Settings.INSTANCE.put("http.data_space", new Integer(channel.getDataSpace()).toString());
    } 
    else if (updateConfig) {
      return false;
    }
    ensureChannel();
    setPageSize(pageSize);
    this.counter_ = 0;
    // The count starts again, so a type 5 reply already reported under it must not silence a new one.
    this.lastReplyId_ = -1L;
    return channel != null;
  }

  /**
   * For example, platform P1, no vendor and version 2.0 give "P1 vTap/vTap/2.0".
   */
  private String buildUserAgent() {
    String model = this.config_.getPlatform();
    String vendor = this.config_.getVendor();
    String clientVersion = this.config_.getClientVersion();

    StringBuffer agent = new StringBuffer();

    agent.append(model != null ? model : "");
    agent.append(" ");
    agent.append("v");
    agent.append("Tap");
    agent.append("/");
    agent.append(vendor != null ? vendor : "vTap");
    agent.append("/");
    agent.append(clientVersion != null ? clientVersion : "");

    return agent.toString();
  }

  /**
   * The settings URL with the client's parameters, read when the fetch starts so that the JAD's
   * Settings-URL and version are used.
   */
  private String buildSettingsUrl() {
    return this.config_.getSettingsUrl() + param("cfg", this.config_.getSettingsConfig()) + param("uid", this.config_.getUserId())
      + param("dt", this.config_.getDeviceType()) + param("platform", this.config_.getPlatform())
      + param("clientver", this.config_.getClientVersion()) + param("cfgver", Settings.INSTANCE.getString("cfgver"));
  }

  /**
   * A null value drops the parameter entirely; other values are URL-encoded first.
   */
  private static String param(String name, String value) {
    return value == null ? "" : UrlUtils.queryParam(name, UrlUtils.urlEncode(value));
  }

  private void send(ItemSource source, String selection, int index, Object payload) {
    synchronized (this) {
      ++counter_;
      startQuery();
      dataChannel_.expand(source, selection, index, payload, 0, pageSize_, counter_, config_.getLocaleName());
    }
  }
}

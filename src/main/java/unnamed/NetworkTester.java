/*
 * Runs a connection test as a delayed action. startTest resets testIndex and starts a
 * PostRequestWorker built from strategies[testIndex]: codes 0 to 3 choose keep-alive or not and
 * port 80 or 0, and code 4 ends the run. After each release, testIndex moves on by one while
 * testing is enabled and jumps to 4 otherwise. On success the worker's method and port are saved
 * in Settings, and the listener is woken with state 0. State 2 means an attempt is running and
 * state 1 means stopped.
 */
package unnamed;

/**
 * Tries connection methods in the order kept in strategies and saves the first that works to
 * Settings.
 */
public class NetworkTester extends DelayedAction
{
  public NetworkTester(MessageListener listener, int intervalMilliseconds, String agent)
  {
    super(intervalMilliseconds);

    this.listener = listener;
    this.agent = agent;

    strategies = new int[5];

    testUrl = null;
    state = 1;

    resetStrategies();
  }

  public void updateStrategies()
  {
    if (!Settings.INSTANCE.getBoolean("network.do_testing"))
    {
      // With testing off, only the first slot is set: 0 when sockets are used, 2 otherwise.
      strategies[0] = (Settings.INSTANCE.getBoolean("http.search_use_socket") ? 0 : 2);
    }
    else if (Settings.INSTANCE.getBoolean("network.is_testing_done"))
    {
      int strategy = -1;

      // A saved result maps to a code: port 80 gives 0 or 2, any other port gives 1 or 3, and
      // socket use picks the lower code.
      if (Settings.INSTANCE.getInt("network.testing_port") == 80)
      {
        strategy = Settings.INSTANCE.getBoolean("http.search_use_socket") ? 0 : 2;
      }
      else
      {
        strategy = Settings.INSTANCE.getBoolean("http.search_use_socket") ? 1 : 3;
      }

      // Moves the chosen code to the front and shifts the earlier slots up by one; starting from
      // 0,1,2,3,4 with code 3, this gives 3,0,1,2,4.
      for (int i = strategy; i > 0; i--) {
        strategies[i] = strategies[(i - 1)];
      }
      strategies[0] = strategy;
    }
  }

  public void resetStrategies()
  {
    for (int i = 0; i <= 4; i++)
      strategies[i] = i;
  }

  public int getState()
  {
    return state;
  }

  public ByteSlice getResponseBody()
  {
    return ((PostRequestWorker)target).getResult();
  }

  /**
   * One-based number of the strategy now being tried; code 2 gives 3.
   */
  public int getAttempt()
  {
    return strategies[testIndex] + 1;
  }

  public boolean startTest(String newUrl, String newAcceptLanguage)
  {
    if (!Settings.INSTANCE.getBoolean("network.do_testing"))
    {
      releaseTarget();
      updateStrategies();
    }

    testIndex = 0;
    state = 1;

    testUrl = newUrl;
    acceptLanguage = newAcceptLanguage;
    Settings.INSTANCE.put("network.is_testing_done", new Boolean(false).toString());

    startTarget();

    return true;
  }

  protected void startTarget()
  {
    PostRequestWorker newTarget = null;

    // Slots 0 to 3 announce state 2 to the listener before their worker starts.
    if (testIndex < 4)
    {
      state = 2;

      listener.wakeUp(this);
    }

    switch (strategies[testIndex])
    {
    case 0:
      newTarget = new PostRequestWorker(this, true, 80);
      break;
    case 1:
      newTarget = new PostRequestWorker(this, true, 0);
      break;
    case 2:
      newTarget = new PostRequestWorker(this, false, 80);
      break;
    case 3:
      newTarget = new PostRequestWorker(this, false, 0);
      break;
    // Code 4 starts no worker and reports state 1, which ends the run.
    case 4:
      state = 1;

      listener.wakeUp(this);
    }

    if (newTarget != null) {
      setTarget(newTarget);
      super.startTarget();
    }
  }

  protected void releaseTarget()
  {
    super.releaseTarget();
    // With testing off, jumping to 4 makes the next start land on the final slot, which stops the
    // run.
    testIndex = (Settings.INSTANCE.getBoolean("network.do_testing") ? testIndex + 1 : 4);
  }

  protected void onSuccess()
  {
    super.onSuccess();

    PostRequestWorker worker = (PostRequestWorker)target;

    int resultingPort = worker.getPort();
    boolean resultingMethod = worker.isKeepAlive();

    // Marks testing as done so that updateStrategies puts this method first next time.
    Settings.INSTANCE.put("network.is_testing_done", new Boolean(true).toString());
    Settings.INSTANCE.put("http.search_use_socket", new Boolean(resultingMethod).toString());
    Settings.INSTANCE.put("network.testing_port", Integer.toString(resultingPort));

    state = 0;

    listener.wakeUp(this);
    releaseTarget();
  }

  static String getUrl(NetworkTester networkTester) {
    return networkTester.testUrl;
  }
  static String getAgent(NetworkTester networkTester) {
    return networkTester.agent; } 
  static String getAcceptLanguage(NetworkTester networkTester) { return networkTester.acceptLanguage;
  }

  private MessageListener listener;

  private int[] strategies;

  private int testIndex;

  private int state;

  private String testUrl;

  private String acceptLanguage;
  private String agent;
}

package unnamed;

/**
 * Local HTTP server through which a page on the handset hands the app a command, e.g.
 * <code>GET /?os=fl:g:..~gid~..&amp;..</code>. It starts itself, keeps the query of the last request
 * and calls its listener back.
 * <p>
 * States: 0 not listening yet, 1 listening, 2 a request with an "os=" command arrived, 3 a
 * request without one arrived.
 */
public class LocalHttpServer extends SocketServer {

	private static final String RESPONSE = "HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\nContent-Length: 3\r\nConnection: close\r\n\r\nOK\n";

	private MessageListener listener;
	private boolean requested;
	private String query;
	private int state;

	public LocalHttpServer(String url, boolean requested) {
		super(url);
		this.requested = requested;
		// Listening starts in the constructor, so a listener set later reads the state setListener
		// returns rather than waiting for a callback.
		start();
	}

	/**
	 * Registers the listener and returns the current state.
	 */
	public synchronized int setListener(MessageListener listener) {
		this.listener = listener;
		return state;
	}

	/**
	 * True once a request has arrived.
	 */
	public synchronized boolean hasRequest() {
		return requested;
	}

	public synchronized String getQuery() {
		return query;
	}

	public void onStart() {
		super.onStart();
		synchronized (this) {
			state = 1;
		}
	}

	protected void processStep() {
		MessageListener current;
		try {
			// The line must read "METHOD target HTTP/x". One without two spaces throws in the
			// substring below and is dropped.
			String line = HttpUtil.firstLine(readRequest());
			// the request target without " HTTP/1.x"; the query is what follows '?'
			String target = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' '));
			int mark = target.indexOf('?');
			synchronized (this) {
				query = mark >= 0 ? target.substring(mark + 1) : "";
				requested = true;
				// State 2 only when the query holds os=; any other query, or none, gives 3.
				state = query.indexOf("os=") >= 0 ? 2 : 3;
				// The listener is read under the lock but woken outside it, so wakeUp can call the
				// synchronized getters.
				current = listener;
			}
			// Replied only after query and state are stored.
			send(RESPONSE);
		} catch (Exception e) {
			// a broken request is dropped; the server goes back to accept
			return;
		}
		if (current != null) {
			current.wakeUp(this);
		}
	}
}

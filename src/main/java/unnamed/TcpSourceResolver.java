package unnamed;

import java.util.Vector;

/**
 * Resolves a clip into its packet URLs and downloads them into the session's buffer with a
 * PrefetchTask. Status text goes to the listener; a ready buffer goes back to the session.
 */
public class TcpSourceResolver extends SourceResolver {

	private final RtspSession owner;
	private final BufferQueue buffer;
	private final MessageListener listener;
	private final PrefetchTask prefetch;
	// URL list for the PrefetchTask; null while there is nothing to download
	private Vector urls;
	private String quality;
	private boolean running;

	public TcpSourceResolver(RtspSession owner, BufferQueue buffer, MessageListener listener, boolean keepAlive,
			String resolverBase, String userAgent) {
		super(keepAlive, resolverBase, userAgent);
		this.owner = owner;
		this.buffer = buffer;
		this.listener = listener;
		this.prefetch = new PrefetchTask(this);
		this.prefetch.start();
	}

	/**
	 * Starts resolving the gid; codec is not part of the resolver request.
	 */
	public synchronized void resolve(String gid, String codec, String quality) {
		this.quality = quality;
		this.running = true;
		setGid(gid);
	}

	public synchronized boolean isRunning() {
		return running;
	}

	/**
	 * Drops the pending request and ends the current download.
	 */
	public void stop() {
		synchronized (this) {
			running = false;
			urls = null;
		}
		setGid(null);
		prefetch.markCycleDone();
	}

	public void close() {
		stop();
		prefetch.halt();
		super.close();
	}

	public void setKeepAlive(boolean keepAlive) {
		super.setKeepAlive(keepAlive);
		prefetch.setKeepAlive(keepAlive);
	}

	protected void deliver(Vector urls) {
		if (isRunning()) {
			deliverOf(this, urls);
		}
	}

	static Vector getUrlsOf(TcpSourceResolver resolver) {
		return resolver.urls;
	}

	static BufferQueue getBufferOf(TcpSourceResolver resolver) {
		return resolver.buffer;
	}

	static RtspSession getOwnerOf(TcpSourceResolver resolver) {
		return resolver.owner;
	}

	static String getQualityOf(TcpSourceResolver resolver) {
		return resolver.quality;
	}

	static void notifyStatusOf(TcpSourceResolver resolver, String status) {
		if (resolver.listener != null) {
			resolver.listener.wakeUp(status);
		}
	}

	/**
	 * The buffer holds enough to start: the session answers the player.
	 */
	static boolean bufferReadyOf(TcpSourceResolver resolver) {
		resolver.owner.onNotify(resolver);
		return true;
	}

	/**
	 * Sets the URL list (null clears it) and wakes the PrefetchTask.
	 */
	static void deliverOf(TcpSourceResolver resolver, Vector urls) {
		resolver.urls = urls;
		synchronized (resolver.prefetch) {
			resolver.prefetch.notify();
		}
	}
}

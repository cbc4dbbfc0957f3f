package unnamed;

import java.io.ByteArrayInputStream;
import java.util.Vector;

/**
 * Asks the resolver for the packet URLs of a clip. The request runs on an ActRequestTask target,
 * restarted by the DelayedAction timeout when it takes too long or fails.
 * <p>
 * The reply is markup read by StreamParser with a NeglectedHandler:
 * <code>&lt;Neglected&gt;&lt;url0&gt;http://..&lt;/url0&gt;&lt;url1&gt;..&lt;/url1&gt;&lt;/Neglected&gt;</code>,
 * the URLs in play order.
 */
public class SourceResolver extends DelayedAction {

	private boolean keepAlive;
	// gid of the pending request; null when there is nothing to ask
	private String gid;
	private String resolverBase;
	private String userAgent;

	public SourceResolver(boolean keepAlive, String resolverBase, String userAgent) {
		super(Settings.INSTANCE.getInt("http.query_timeout"));
		this.keepAlive = keepAlive;
		this.resolverBase = resolverBase;
		this.userAgent = userAgent;
		startTarget();
	}

	/**
	 * Asks for the URLs of the given gid; null drops the pending request.
	 */
	public void setGid(String gid) {
		this.gid = gid;
		if (target != null) {
			synchronized (target) {
				target.notify();
			}
		}
	}

	public void setKeepAlive(boolean keepAlive) {
		this.keepAlive = keepAlive;
		if (target != null) {
			target.setKeepAlive(keepAlive);
		}
	}

	public void close() {
		setGid(null);
		releaseTarget();
	}

	protected void startTarget() {
		setTarget(new ActRequestTask(this));
		super.startTarget();
	}

	/**
	 * Reached when the request finished in time: reads the reply into the URL list.
	 */
	protected void onSuccess() {
		super.onSuccess();
		Vector urls = new Vector();
		ByteSlice reply = target.getResult();
		if (reply != null && reply.isEmpty() == false) {
			NeglectedHandler handler = new NeglectedHandler();
			try {
				StreamParser parser = new StreamParser(handler);
				parser.setEncoding("UTF-8");
				parser.parse(new ByteArrayInputStream(reply.getBytes(), reply.getOffset(), reply.getEnd() - reply.getOffset()));
			} catch (Exception e) {
				ByteUtil.trace("Resolver: " + e.toString());
			}
			for (String url; (url = (String) handler.getNode().get("url" + urls.size())) != null;) {
				urls.addElement(url);
			}
		}
		deliver(urls);
	}

	/**
	 * Hands the URL list on; nothing to do here.
	 */
	protected void deliver(Vector urls) {
	}

	static boolean isKeepAliveOf(SourceResolver resolver) {
		return resolver.keepAlive;
	}

	static String getGidOf(SourceResolver resolver) {
		return resolver.gid;
	}

	static String getResolverBaseOf(SourceResolver resolver) {
		return resolver.resolverBase;
	}

	static String getUserAgentOf(SourceResolver resolver) {
		return resolver.userAgent;
	}
}

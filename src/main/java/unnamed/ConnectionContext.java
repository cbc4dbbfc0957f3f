/*
 * Holds the state of one request: URL, body data, headers, queues and callbacks. Construction
 * clears each field, marks it active and wraps the object in its own LinkedNode.
 */
package unnamed;

import java.util.Hashtable;

public class ConnectionContext {

	public String url;
	public byte[] data;
	public Hashtable headers;
	public DisplayStack sessionQueue;
	public DisplayStack resultQueue;
	public MessageListener transport;
	public Scheduler listener;
	public LinkedNode node;
	public boolean active;

	public ConnectionContext() {
		reset();
		this.node = new LinkedNode(this);
	}

	private void reset() {
		this.url = null;
		this.data = null;
		this.headers = null;
		this.sessionQueue = null;
		this.resultQueue = null;
		this.transport = null;
		this.listener = null;
		this.active = true;
	}
}

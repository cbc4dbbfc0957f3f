package unnamed;

import java.util.Hashtable;

public class ConnectionContext {

	public String name;
	public byte[] data;
	public Hashtable attributes;
	public DisplayStack primary;
	public DisplayStack secondary;
	public MessageListener transport;
	public Scheduler listener;
	public LinkedNode queue;
	public boolean active;

	/**
	 * Fields are cleared first; the queue node is created last and refers back to this context.
	 */
	public ConnectionContext() {
		reset();
		this.queue = new LinkedNode(this);
	}

	private void reset() {
		this.name = null;
		this.data = null;
		this.attributes = null;
		this.primary = null;
		this.secondary = null;
		this.transport = null;
		this.listener = null;
		this.active = true;
	}
}

package unnamed;

/**
 * Holds a server name, port and timeout along with its connection state and handler.
 */
public class ServerEndpoint{
	private String name;
	private int port;
	private int timeout;
	private boolean connected;
	private Menu handler;
	private Rect filter;
	
	public ServerEndpoint(String name,int port,int timeout){
		this.name=name;
		this.port=port;
		this.timeout=timeout;
		// The filter starts unset, so accepts must not be called before setFilter.
		this.handler=null;
		this.connected=false;
	}
	public int getPort(){ return port;}
	public String getName(){ return name;}
	public int getTimeout(){ return timeout;}
	public Menu getHandler(){ return handler;}
	public void setHandler(Menu handler){ this.handler=handler;}
	public boolean isConnected(){ return connected;}
	public void setConnected(boolean connected){ this.connected=connected;}
	public void setFilter(Rect filter){ this.filter=filter;}
	/**
	 * Whether the address is accepted is decided by the filter set through setFilter.
	 */
	public boolean accepts(int ip,int port){ return filter.contains(ip,port);}
}

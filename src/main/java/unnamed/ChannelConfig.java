package unnamed;

/**
 * One data set of the config: its name in the Tools menu, the search server that answers it and
 * the data space sent as DS.
 */
public class ChannelConfig {
	private String name;
	private String server;
	private int port;
	/**
	 * Sent to the server as DS; may be several SearchFlags values ORed together by ConfigParser.
	 */
	private int dataSpace;

	public ChannelConfig(String name, String server, int port, int dataSpace) {
		this.name = name;
		this.server = server;
		this.port = port;
		this.dataSpace = dataSpace;
	}

	public String getName() {
		return name;
	}

	public String getServer() {
		return server;
	}

	public int getPort() {
		return port;
	}

	public int getDataSpace() {
		return dataSpace;
	}
}

package unnamed;

/**
 * What the settings and search requests tell the server about this client, and where the
 * network configuration fetched from it is kept.
 */
public abstract interface ItemDetails {
	
	public abstract String getSettingsUrl();
	
	public abstract String getDeviceType();
	
	public abstract String getPlatform();
	
	public abstract String getClientVersion();
	
	public abstract String getSettingsConfig();
	
	public abstract String getUserId();
	
	public abstract String getVendor();
	
	public abstract String getLocaleName();
	
	public abstract byte[] loadNetworkConfig();
	
	/**
	 * size gives how many bytes of data are valid.
	 */
	public abstract void saveNetworkConfig(byte[] data, int size);

}

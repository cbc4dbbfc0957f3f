package unnamed;

/**
 * Callback that receives name-value pairs.
 */
public interface KeyValueListener{
	/**
	 * Called once for each name-value pair.
	 */
	public void onPair(String name,String value);
}

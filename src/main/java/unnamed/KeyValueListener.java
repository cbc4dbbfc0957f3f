package unnamed;

/**
 * Callback that receives an item's title and description.
 */
public interface KeyValueListener{
	/**
	 * Called with the title and description of the item a ListItemView shows, each time it shows
	 * a new result.
	 */
	public void onPair(String title,String description);
}

package unnamed;

/**
 * Metadata for a media item, read through getters and filled from a raw byte buffer.
 */
public abstract interface ItemDetails {
	
	public abstract String getTitle();
	
	public abstract String getArtist();
	
	public abstract String getAlbum();
	
	public abstract String getGenre();
	
	public abstract String getYear();
	
	public abstract String getDuration();
	
	public abstract String getUrl();
	
	public abstract String getImageUrl();
	
	public abstract byte[] getData();
	
	/**
	 * size gives how many bytes of data are valid.
	 */
	public abstract void fill(byte[] data, int size);

}

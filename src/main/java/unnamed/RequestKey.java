/*
 * Builds a request key whose string is a query of the URL-encoded video filename plus width and
 * height, stored with the request type, target session and item index. create returns null when
 * ByteUtil.isNotEmpty rejects the filename.
 */
package unnamed;

public class RequestKey {

	private String key;
	private int type;
	private Session target;	
	private int itemIndex;


	public String getKey() {
		return key;
	}

	public int getType() {
		return type;
	}

	public int getItemIndex() {
		return itemIndex;
	}

	public Session getTarget() {
		return target;
	}

	public static RequestKey create(String videoFilename, int width, int height, int requestType, Session target, int itemIndex) {
		if (ByteUtil.isNotEmpty(videoFilename)) {
			String query = UrlUtils.queryParam("g", UrlUtils.urlEncode(videoFilename));
			query += UrlUtils.longQueryParam("w", width);
			query += UrlUtils.longQueryParam("h", height);
			return new RequestKey(requestType, query, target, itemIndex);
		}
		return null;
	}

	/**
	 * Private, so every key comes from create and always holds a built query.
	 */
	private RequestKey(int type, String key, Session target, int itemIndex) {
		this.type = type;
		this.key = key;
		this.target = target;
		this.itemIndex = itemIndex;
	}
}

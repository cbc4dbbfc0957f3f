package unnamed;

/**
 * One search request, queued through its node and used as the ResultCache key. Two keys are
 * equal when they ask the server the same thing: the kind, the row range and the request id do
 * not count, so going back to a request finds its cached rows.
 */
public class CacheKey {
	public int kind;
	public String text;
	public String viewType;
	public String filter;
	public int startIndex;
	public int resultsPerRequest;
	public int dataSpace;
	public String serverContext;
	public String selection;
	public long requestId;
	public int flags;
	public String acceptLanguage;
	/**
	 * Each key owns one node linked to itself; copy makes a fresh node, so a copy is never the
	 * same queued node.
	 */
	public LinkedNode node = new LinkedNode(this);

	public CacheKey copy() {
		CacheKey key = new CacheKey();
		key.kind = kind;
		key.text = text;
		key.viewType = viewType;
		key.filter = filter;
		key.startIndex = startIndex;
		key.resultsPerRequest = resultsPerRequest;
		key.dataSpace = dataSpace;
		key.serverContext = serverContext;
		key.selection = selection;
		key.requestId = requestId;
		key.flags = flags;
		key.acceptLanguage = acceptLanguage;
		return key;
	}

	public void release() {
		node.clear();
	}

	/**
	 * The home list (no text, no context, no selection) is kept when the cache makes room.
	 */
	public boolean isPersistent() {
		// The literal comes first, so a null field counts as not empty and the key is not
		// persistent.
		return "".equals(text) && "".equals(serverContext) && "".equals(selection);
	}

	public boolean equals(Object o) {
		if (!(o instanceof CacheKey)) {
			return false;
		}
		CacheKey k = (CacheKey) o;
		return same(text, k.text) && same(viewType, k.viewType) && same(filter, k.filter)
				&& dataSpace == k.dataSpace && same(serverContext, k.serverContext)
				&& same(selection, k.selection) && flags == k.flags;
	}

	/**
	 * Uses exactly the fields equals compares, so equal keys hash alike; a null string hashes as
	 * 0.
	 */
	public int hashCode() {
		return hash(text) ^ 31 * hash(viewType) ^ 17 * hash(filter) ^ dataSpace
				^ 7 * hash(serverContext) ^ 13 * hash(selection) ^ flags;
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	private static int hash(String s) {
		return s == null ? 0 : s.hashCode();
	}
}

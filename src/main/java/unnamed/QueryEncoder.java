package unnamed;

/**
 * Escapes a token for the search request body, in the %xx form of UrlUtils.
 */
public class QueryEncoder {
	public static String encode(String value) {
		// Only delegates, so request tokens are escaped exactly as UrlUtils escapes them.
		return UrlUtils.urlEncode(value);
	}
}

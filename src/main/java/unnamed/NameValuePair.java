package unnamed;

/**
 * One name=value pair of a URL query.
 */
public class NameValuePair {
	private final String name;
	/**
	 * Both fields are final, so a pair never changes once made.
	 */
	private final String value;

	public NameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}

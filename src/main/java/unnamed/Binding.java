package unnamed;

/**
 * A request to go back to, with the caller's state saved when it was left.
 */
public class Binding {
	private CacheKey target;
	/**
	 * The caller's saved state, handed back as given by getPayload.
	 */
	private Object payload;

	public Binding(CacheKey target, Object payload) {
		this.target = target;
		this.payload = payload;
	}

	public CacheKey getTarget() {
		return target;
	}

	public Object getPayload() {
		return payload;
	}
}

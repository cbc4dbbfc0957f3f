/*
 * Carries an optional payload and an enabled flag, starting as null and true; Session2.goBack
 * returns one disabled when the channel gives no binding.
 */
package unnamed;

public class Result {
	private boolean active_ = true;
	private boolean enabled_ = true;
	private Object payload_ = null;

	public void setEnabled(boolean enabled) {
		enabled_ = enabled;
	}

	public boolean isEnabled() {
		return enabled_;
	}

	public void setPayload(Object payload) {
		payload_ = payload;
	}

	public Object getPayload() {
		return payload_;
	}
}

package unnamed;

public interface UpdateListener {

	/**
	 * Called with the time of the update and the session it concerns.
	 */
	void onUpdate(long timestamp, Session session);
}

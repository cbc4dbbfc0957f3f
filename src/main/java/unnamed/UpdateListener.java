package unnamed;

public interface UpdateListener {

	/**
	 * Called with the id of the request the update answers and the session it concerns.
	 */
	void onUpdate(long requestId, Session session);
}

package unnamed;

/**
 * Asked by the response handler between result groups: true means stop parsing.
 * reportAndShouldAbort also reports the rows read so far (MediaSession).
 */
public interface AbortCheck {
	/**
	 * Also reports the rows read so far, as the interface comment says.
	 */
	boolean reportAndShouldAbort();

	/**
	 * Only asks; unlike reportAndShouldAbort, nothing is reported.
	 */
	boolean shouldAbort();
}

package unnamed;

/**
 * Asked by the response handler between result groups: true means stop parsing. update also
 * reports the rows read so far (MediaSession).
 */
public interface AbortCheck {
	boolean update();

	boolean advance();
}

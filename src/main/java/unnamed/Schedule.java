package unnamed;

/**
 * Tells a parse in progress whether it may go on: false once a newer request waits for the
 * worker (ThreadedHttpConnection).
 */
public interface Schedule {
	boolean isIdle();
}

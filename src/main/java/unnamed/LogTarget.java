package unnamed;

/**
 * Where a Logger forwards its lines.
 */
public interface LogTarget {
    /**
     * Takes one line per call as the Logger forwards it.
     */
    public void appendLine(String line);
}

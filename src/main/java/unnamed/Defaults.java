package unnamed;

/**
 * Clock and trace points of the search path. The traces go to the silent logger.
 */
public class Defaults {
	public final static Defaults events = new Defaults();
	public final static Defaults transactLog = new Defaults();
	public final static Defaults networkLog = new Defaults();
	public final static Defaults readLog = new Defaults();

	public static long now() {
		return System.currentTimeMillis();
	}

	public static long getTimestamp() {
		return System.currentTimeMillis();
	}

	/** Query of a result set the server has not answered yet. */
	public static String defaultQuery() {
		return "";
	}

	/**
	 * record and log both end in the silent logger.
	 */
	public void record(String event) {
		log(event);
	}

	public void log(String event) {
		Logger.SILENT.log(event);
	}

	/**
	 * Does nothing: log writes each line straight to the logger.
	 */
	public void flush() {
	}
}

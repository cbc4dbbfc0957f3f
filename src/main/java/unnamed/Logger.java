/*
 * Writes messages and stack traces to standard error while enabled. SILENT is a shared instance
 * that is off and VERBOSE one that is on; new instances start enabled.
 */
package unnamed;

public class Logger {

    private boolean enabled;

    public final static Logger SILENT = new Logger();
    public final static Logger VERBOSE;
    static {
        SILENT.setEnabled(false);
        VERBOSE = new Logger();
        VERBOSE.setEnabled(true);
    }

    public LogTarget sink = null;

    public Logger() {
        enabled = true;
    }

    /** turn the logger on or off */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** print message to standard error */
    public void log(String event) {
        if(enabled) {
            printLine(event);
        }
    }

    /** print stack trace of error */
    public void logError(Throwable tr) {
        if(enabled) {
            dumpTrace(tr);
        }
    }

    /**
     * Static and synchronized, so prints from all instances share one class lock and run one at a
     * time.
     */
    synchronized private static void printLine(String s) {
        System.err.println(s);
    }

    synchronized private static void dumpTrace(Throwable error) {
        error.printStackTrace();
    }

    /**
     * Goes through log, so it prints nothing while disabled.
     */
    public void logWithMessage(Throwable error, String comment) {
        log(comment + "\n" + error.getClass().getName() + ": " + error.getMessage());
    }

    /**
     * Ignores the enabled flag and does nothing until a sink is assigned.
     */
    public void forward(String data) {
        if(sink != null) {
            sink.appendLine(data);
        }
    }
}

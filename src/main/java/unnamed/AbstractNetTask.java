/*
 * Base for worker tasks that each do one HTTP exchange per cycle over an HttpStream made on first
 * use, keeping the response and a failed flag for other threads to read under the object lock.
 * Subclasses supply isIdle and processStep, and call awaitWork to block until there is work. At
 * the end of each cycle the connection is either closed and dropped or only cancelled and kept for
 * the next cycle, as setReleaseAfterCycle chose. halt always closes it.
 */
package unnamed;

public abstract class AbstractNetTask extends PausableWorker {
    /**
     * Reusable read buffer handed to readResponse. It starts empty and is replaced by the array
     * behind each non-empty result, so the next read can reuse that array.
     */
    protected byte[] buffer = new byte[0];
    private ByteSlice result;
    private HttpStream connection;
    private boolean failed;
    private boolean keepAlive;
    /**
     * Chooses what markCycleDone does with the connection: close and forget it when true, only
     * cancel it when false.
     */
    private boolean releaseAfterCycle;

    public AbstractNetTask(boolean keepAlive) {
        this.keepAlive = keepAlive;
        this.failed = false;
        this.releaseAfterCycle = false;
    }

    @Override
    public void halt() {
        super.halt();
        this.releaseConnection();
    }

    /**
     * Applies to the live connection at once, and to any connection made later through
     * getConnection.
     */
    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
        if (this.connection != null) {
            this.connection.setBuffered(keepAlive);
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public synchronized void markCycleDone() {
        super.markCycleDone();
        // Releasing sets the connection to null so the next cycle opens a new one; aborting keeps
        // the same HttpStream object for reuse.
        if (this.releaseAfterCycle) {
            this.releaseConnection();
        } else {
            this.abortConnection();
        }
    }

    public boolean isKeepAlive() {
        // Reads the live connection's setting, not the field, so a connection must exist:
        // getConnection called and no release since.
        return this.connection.isBuffered();
    }

    public synchronized ByteSlice getResult() {
        return this.result;
    }

    public synchronized boolean isFailed() {
        return this.failed;
    }

    protected abstract boolean isIdle();

    protected void awaitWork() {
        synchronized (this) {
            // A paused task always waits; an idle one waits only until a stop is requested. An
            // interrupt is ignored and the condition is checked again, so leaving needs a notify
            // on this object with the condition false.
            while (this.isPaused() || this.isIdle() && !this.isStopRequested()) {
                try {
                    this.wait();
                } catch (InterruptedException interruptedException) {
                }
            }
        }
    }

    protected void setReleaseAfterCycle(boolean releaseAfterCycle) {
        this.releaseAfterCycle = releaseAfterCycle;
    }

    protected HttpStream getConnection() {
        // Not synchronized; the stream is made with the keepAlive value in force at that moment.
        if (this.connection == null) {
            this.connection = new HttpStream(this.keepAlive);
        }
        return this.connection;
    }

    protected synchronized void releaseConnection() {
        if (this.connection != null) {
            this.connection.close();
        }
        this.connection = null;
    }

    protected synchronized void abortConnection() {
        if (this.connection != null) {
            this.connection.cancel();
        }
    }

    protected synchronized void setResult(ByteSlice result) {
        this.result = result;
        // The buffer is swapped only for a non-empty result whose array differs; with a null or
        // empty result the old buffer stays, but result is still replaced.
        if (result != null && !result.isEmpty() && this.buffer != result.getBytes()) {
            this.buffer = result.getBytes();
        }
    }

    protected synchronized void setFailed(boolean failed) {
        this.failed = failed;
    }
}

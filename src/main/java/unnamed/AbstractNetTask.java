package unnamed;

public abstract class AbstractNetTask extends PausableWorker {
    protected byte[] buffer = new byte[0];
    private ByteSlice source;
    private HttpStream connection;
    private boolean failed;
    private boolean keepAlive;
    private boolean aborted;

    public AbstractNetTask(boolean bl) {
        this.keepAlive = bl;
        this.failed = false;
        this.aborted = false;
    }

    @Override
    public void halt() {
        super.halt();
        this.releaseConnection();
    }

    public void setKeepAlive(boolean bl) {
        this.keepAlive = bl;
        if (this.connection != null) {
            this.connection.setBuffered(bl);
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public synchronized void markCycleDone() {
        super.markCycleDone();
        if (this.aborted) {
            this.releaseConnection();
        } else {
            this.abortConnection();
        }
    }

    public boolean isConnectionActive() {
        return this.connection.isBuffered();
    }

    public synchronized ByteSlice getSource() {
        return this.source;
    }

    public synchronized boolean isFailed() {
        return this.failed;
    }

    protected abstract boolean isIdle();

    protected void awaitWork() {
        synchronized (this) {
            while (this.isPaused() || this.isIdle() && !this.isStopRequested()) {
                try {
                    this.wait();
                } catch (InterruptedException interruptedException) {
                }
            }
        }
    }

    protected void setAborted(boolean bl) {
        this.aborted = bl;
    }

    protected HttpStream getConnection() {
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

    protected synchronized void setSource(ByteSlice byteSlice) {
        this.source = byteSlice;
        if (byteSlice != null && !byteSlice.isEmpty() && this.buffer != byteSlice.getBytes()) {
            this.buffer = byteSlice.getBytes();
        }
    }

    protected synchronized void setFailed(boolean failed) {
        this.failed = failed;
    }
}

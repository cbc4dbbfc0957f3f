package unnamed;

/**
 * Runs the worker's processing loop on its own thread.
 */
final class WorkerThread extends Thread {
    private final Worker worker;

    WorkerThread(final Worker wp) {
        worker = wp;
    }

    public void run() {
        Worker.process(worker);
    }
}

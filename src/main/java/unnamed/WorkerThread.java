package unnamed;

/**
 * Runs the worker's processing loop on its own thread.
 */
final class WorkerThread extends Thread {
    private final PausableWorker worker;

    WorkerThread(final PausableWorker wp) {
        worker = wp;
    }

    public void run() {
        PausableWorker.process(worker);
    }
}

/*
 * Thread whose run method passes its PausableWorker to the static PausableWorker.process.
 */
package unnamed;

final class WorkerThread extends Thread {
    private final PausableWorker worker;

    WorkerThread(final PausableWorker worker) {
        this.worker = worker;
    }

    public void run() {
        PausableWorker.process(worker);
    }
}

package unnamed;

public abstract class PausableWorker extends Thread {
	// set while the worker is paused
	private volatile boolean paused = false;
	// set when the current cycle has finished or must not run its step
	private volatile boolean cycleDone = false;
	// set once the worker has been asked to stop
	private volatile boolean stopRequested = false;

	protected PausableWorker() {
		super();
	}

	protected abstract void onStart();

	protected abstract void awaitWork();

	/**
	 * Runs the step of a cycle; called only when the cycle is not yet done and no stop was requested.
	 */
	protected abstract void processStep();

	protected synchronized boolean isCycleDone() {
		return cycleDone;
	}

	protected synchronized boolean isStopRequested() {
		return stopRequested;
	}

	protected synchronized void clearCycleDone() {
		cycleDone = false;
	}

	public synchronized void markCycleDone() {
		cycleDone = true;
	}

	/**
	 * Sets both flags before waking, so a thread woken from wait sees the stop request.
	 */
	public synchronized void halt() {
		stopRequested = true;
		markCycleDone();
		wakeUp();
	}

	/**
	 * Marks the worker as paused.
	 */
	public synchronized void pause() {
		paused = true;
	}

	/**
	 * Clears the paused flag and notifies a waiting thread.
	 */
	public synchronized void wakeUp() {
		paused = false;
		notify();
	}

	/**
	 * Utility method to check if the thread is paused.
	 * 
	 * @return true if the worker is paused, false otherwise
	 */
	public synchronized boolean isPaused() {
		return paused;
	}

	public void run() {
		try {
			onStart();
			// Each cycle clears the done flag, runs awaitWork, then runs processStep only if nothing
			// marked the cycle done or asked to stop.
			while (isStopRequested() == false) {
				clearCycleDone();

				awaitWork();

				try {
					// A stop or markCycleDone that arrives during awaitWork skips the step for this
					// cycle.
					if (isCycleDone() == false && isStopRequested() == false) {
						processStep();
					}
				} catch (Exception e) {
					// the thread terminates
					halt();
					return;
				} finally {
					// Marks the cycle done even when processStep throws, so callers polling
					// isCycleDone never see a stale false.
					markCycleDone();
				}
			}
		} catch (Exception e) {
			// An exception from onStart or awaitWork leaves the worker flagged as stopped instead of
			// dying with the flags unset.
			halt();
		}
	}

	/** Runs the worker's processing loop on the calling thread (WorkerThread's). */
	static void process(PausableWorker worker) {
		worker.run();
	}
}

package unnamed;

import java.util.TimerTask;

class TimeoutTask extends TimerTask {

	private final KeyHandler owner;

	TimeoutTask(KeyHandler owner) {
		this.owner = owner;
	}

	/**
	 * Marks the owner inactive before its header is repainted, then stops the owner's timer so it
	 * does not fire again.
	 */
	public void run() {
		owner.active = false;
		owner.repaintHeader();
		owner.tapTimer.cancel();
	}
}

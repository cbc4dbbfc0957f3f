package unnamed;

import java.util.TimerTask;

class TimeoutTask extends TimerTask {

	private final RenderContext owner;

	TimeoutTask(RenderContext owner) {
		this.owner = owner;
	}

	/**
	 * Marks the owner inactive before its timeout handler runs, then stops the owner's timer so it
	 * does not fire again.
	 */
	public void run() {
		owner.active = false;
		RenderContext.handleTimeout(owner);
		owner.timer.cancel();
	}
}

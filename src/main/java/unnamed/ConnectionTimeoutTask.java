package unnamed;

import java.util.TimerTask;

class ConnectionTimeoutTask extends TimerTask {

    private final PlayerController owner;

    ConnectionTimeoutTask(PlayerController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Hides the tooltip and repaints, then stops the reset timer so this task does not fire
        // again.
        PlayerController.setTooltipHiddenOf(this.owner, true);
        PlayerController.canvasOf(this.owner).repaintAll();
        PlayerController.resetTimerOf(this.owner).cancel();
    }
}

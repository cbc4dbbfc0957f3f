package unnamed;

import java.util.TimerTask;

class ConnectionTimeoutTask extends TimerTask {

    private final PlayerController connection;

    ConnectionTimeoutTask(PlayerController connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        // Sets the repeat flag before restarting playback, then stops the reset timer so this task
        // does not fire again.
        PlayerController.setRepeatOf(this.connection, true);
        PlayerController.canvasOf(this.connection).repaintAll();
        PlayerController.resetTimerOf(this.connection).cancel();
    }
}

/*
 * When the timer fires, runs a search through the controller's app with the input's text and MIME
 * type. It then cancels the controller's search timer.
 */
package unnamed;

import java.util.TimerTask;

class TimeoutTask2 extends TimerTask {
    private final PlayerController owner;

    TimeoutTask2(PlayerController playerController) {
        this.owner = playerController;
    }

    @Override
    public void run() {
        KeyHandler input = this.owner.getInput();
        PlayerController.appOf(this.owner).searchFor(input.getText(), input.getMimeType());
        PlayerController.searchTimerOf(this.owner).cancel();
    }
}

package unnamed;

import java.util.TimerTask;

class TimeoutTask2 extends TimerTask {
    private final PlayerController owner;

    TimeoutTask2(PlayerController playerController) {
        this.owner = playerController;
    }

    @Override
    public void run() {
        RenderContext renderContext = this.owner.getInput();
        PlayerController.appOf(this.owner).handleKey(renderContext.getX(), renderContext.getY());
        PlayerController.playTimerOf(this.owner).cancel();
    }
}

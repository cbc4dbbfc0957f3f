package unnamed;

/**
 * Runs from the watch-clip screen's construction until dispose terminates it. Until the player
 * has started (stopPolling), it repaints the screen every frameDelay ms while the player is being
 * launched; while the clip plays, it repaints the controls every frameDelay ms, so the position
 * moves on and the volume bars hide once their timer has ended.
 */
class PollThread extends Thread {

    private final Resources owner;

    private volatile boolean polling = true;

    private volatile boolean running = true;

    PollThread(Resources owner) {
        this.owner = owner;
    }

    public void run() {
        while (running) {
            // polling gates only the first branch, so after stopPolling the controls keep
            // repainting.
            if (polling && owner.getState() == 3) {
                Resources.getHost(owner).repaint();
            } else if (owner.getState() == 4) {
                owner.repaintControls();
            }
            try {
                sleep(owner.frameDelay);
            } catch (InterruptedException e) {
            }
        }
    }

    public void stopPolling() {
        polling = false;
    }

    public void terminate() {
        running = false;
        // interrupt cuts the sleep short, so the loop sees running false at once.
        interrupt();
    }
}

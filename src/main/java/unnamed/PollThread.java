package unnamed;

/**
 * Runs from the watch-clip screen's construction until dispose terminates it. Until the player
 * has started (stopPolling), it repaints the screen every frameDelay ms while the player is being
 * launched.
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
            if (polling && owner.getState() == 3) {
                Resources.getDisplay(owner).repaint();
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
        interrupt();
    }
}

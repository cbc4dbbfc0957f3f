/*
 * Stops the owner's running query, then sets as its watch-clip screen a new Resources built from
 * the main screen, the app and the controller.
 */
package unnamed;

import net.briravex.ui.standard.RevealApp;

public final class ViewSwitchTask implements Runnable {
    private final RevealApp owner;
    private final RevealApp app;

    public ViewSwitchTask(RevealApp owner, RevealApp app) {
        this.owner = owner;
        this.app = app;
    }

    @Override
    public void run() {
        RevealApp.controllerOf(this.owner).stopQuery();
        RevealApp.setWatchClipScreen(this.owner, new Resources(RevealApp.mainScreenOf(this.owner), this.app, false, RevealApp.mainScreenOf(this.owner), RevealApp.controllerOf(this.owner)));
    }
}

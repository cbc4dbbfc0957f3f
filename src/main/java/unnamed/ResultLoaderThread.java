/*
 * Background thread that asks a DeviceCheck whether audio can be played and stores the answer in
 * MenuModel.allowSau. startWith sets the check before starting.
 */
package unnamed;

import net.briravex.ui.standard.RevealApp;

public final class ResultLoaderThread extends Thread {
    DeviceCheck deviceCheck;

    private final RevealApp app;

    public ResultLoaderThread(RevealApp app) {
        this.app = app;
    }

    @Override
    public void run() {
        MenuModel.allowSau = this.deviceCheck.canPlayAudio();
    }

    public void startWith(DeviceCheck deviceCheck) {
        this.deviceCheck = deviceCheck;
        this.start();
    }
}

package unnamed;

import net.briravex.ui.standard.RevealApp;

public final class ResultLoaderThread extends Thread {
    DeviceCheck result;

    private final RevealApp app;

    public ResultLoaderThread(RevealApp app) {
        this.app = app;
    }

    @Override
    public void run() {
        MenuModel.allowSau = this.result.canPlayAudio();
    }

    public void startWith(DeviceCheck deviceCheck) {
        this.result = deviceCheck;
        this.start();
    }
}

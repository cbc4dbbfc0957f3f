/*
 * A video task whose play() hands a URL to a StreamHandler; stop and pause do nothing.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * A task that passes a video url to a StreamHandler.
 *
 */

public class UrlRequestTask extends VideoTask {
    private StreamHandler callback;
    private String url;

    public UrlRequestTask(StreamHandler callback, String url) {
        this.callback = callback;
        this.url = url;
    }

    public void stop() {}

    public void pause() {}

    /**
     * If the URL from getUrl() is not found, a URL built from the constructor's url is tried. A
     * second failure propagates, and the listener is then not notified.
     */
    public void play() throws ConnectionNotFoundException {
        try {
            callback.openUrl(getUrl());
        } catch (ConnectionNotFoundException cnfe) {
            callback.openUrl(buildUrl(url));
        }

        notifyListener();
    }
}

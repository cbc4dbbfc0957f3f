package unnamed;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * The application as the controllers see it: screens, alerts, the platform browser and the
 * watch-clip screen.
 */
public interface StreamHandler {
    public void showSearch();
    public void showDialog(String msg, int content);
    public void refreshScreen(boolean full);
    public void showMessage(String message) throws ConnectionNotFoundException;
    public void startStream(String url, String briravexUrl, long offset);
    public void setPlaybackView(ColorTheme rgb);
    public void showLicensedMain();
    public void exit();
    public VideoTask createRedirect(int providerType);
    public void onMessage(String message);
    public void shareLink(String watchLink);
    public void connect(String url);
}

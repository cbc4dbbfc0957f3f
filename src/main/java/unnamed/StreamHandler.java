package unnamed;

import javax.microedition.io.ConnectionNotFoundException;

/**
 * The application as the controllers see it: screens, alerts, the platform browser and the
 * watch-clip screen.
 */
public interface StreamHandler {
    public void showSearch();
    public void showDialog(String msg, int id);
    public void refreshScreen(boolean full);
    public void openUrl(String url) throws ConnectionNotFoundException;
    public void startStream(String groupId, String title, long durationSeconds);
    public void setTheme(ColorTheme theme);
    public void showLicensedMain();
    public void exit();
    public VideoTask createRedirect(int providerType);
    public void onMessage(String message);
    public void shareLink(String watchLink);
    public void playPronunciation(String url);
}

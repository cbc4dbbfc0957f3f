/*
 * Plays one media URL on its own thread and waits for the end before cleaning up. The footer strip
 * is repainted before playback and again after the player is closed and the pronouncing flag is
 * cleared. The wait is on this thread's own monitor, which the PlaybackWaiter is given. Creation,
 * playback and wait errors are only logged, and cleanup still runs.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

import net.briravex.ui.standard.RevealApp;

public final class MediaPlayerThread extends Thread {
    private final String url;
    private final RevealApp app;

    public MediaPlayerThread(RevealApp app, String url) {
        this.app = app;
        this.url = url;
    }

    @Override
    public void run() {
        // Footer strip: x 0, y height minus footer height, full width, footer height tall; a 240
        // by 320 screen with a 20-pixel footer repaints (0, 300, 240, 20).
        RevealApp.mainScreenOf(this.app).repaintRegion(0, RevealApp.mainScreenOf(this.app).getHeight() - RevealApp.mainScreenOf(this.app).footerHeight, RevealApp.mainScreenOf(this.app).getWidth(), RevealApp.mainScreenOf(this.app).footerHeight);
        Player player = null;
        try {
            // The lock is held from start to wait, so an end reported meanwhile is not lost; a
            // player that fails to be made or started is not waited for.
            synchronized (this) {
                player = Manager.createPlayer(this.url);
                player.addPlayerListener(new PlaybackWaiter(this.app, this));
                player.start();
                this.wait();
            }
        }
        catch (IOException e) {
            Logger.SILENT.logWithMessage(e, "Exception while playing");
        }
        catch (MediaException e) {
            Logger.SILENT.logWithMessage(e, "Exception while playing");
        }
        catch (InterruptedException e) {
            Logger.SILENT.logWithMessage(e, "Wait Exception");
        }
        // The player stays null when createPlayer threw, so there is nothing to close.
        if (player != null) {
            player.close();
        }
        RevealApp.mainScreenOf(this.app).setPronouncing(false);
        RevealApp.mainScreenOf(this.app).repaintRegion(0, RevealApp.mainScreenOf(this.app).getHeight() - RevealApp.mainScreenOf(this.app).footerHeight, RevealApp.mainScreenOf(this.app).getWidth(), RevealApp.mainScreenOf(this.app).footerHeight);
    }
}

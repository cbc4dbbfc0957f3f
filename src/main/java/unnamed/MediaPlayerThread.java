package unnamed;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

import net.briravex.ui.standard.RevealApp;

public final class MediaPlayerThread extends Thread {
    private final String url;
    private final RevealApp app;

    public MediaPlayerThread(RevealApp revealApp, String string) {
        this.app = revealApp;
        this.url = string;
    }

    @Override
    public void run() {
        RevealApp.mainScreenOf((RevealApp)this.app).repaintRegion((int)0, (int)(RevealApp.mainScreenOf((RevealApp)this.app).getHeight() - RevealApp.mainScreenOf((RevealApp)this.app).footerHeight), (int)RevealApp.mainScreenOf((RevealApp)this.app).getWidth(), (int)RevealApp.mainScreenOf((RevealApp)this.app).footerHeight);
        Player player = null;
        try {
            // The lock is held from start to wait, so an end reported meanwhile is not lost; a
            // player that fails to be made or started is not waited for.
            synchronized (this) {
                player = Manager.createPlayer((String)this.url);
                player.addPlayerListener(new PlaybackWaiter(this.app, this));
                player.start();
                this.wait();
            }
        }
        catch (IOException iOException) {
            Logger.SILENT.logWithMessage(iOException, "Exception while playing");
        }
        catch (MediaException mediaException) {
            Logger.SILENT.logWithMessage(mediaException, "Exception while playing");
        }
        catch (InterruptedException interruptedException) {
            Logger.SILENT.logWithMessage(interruptedException, "Wait Exception");
        }
        if (player != null) {
            player.close();
        }
        RevealApp.mainScreenOf((RevealApp)this.app).setPronouncing((boolean)false);
        RevealApp.mainScreenOf((RevealApp)this.app).repaintRegion((int)0, (int)(RevealApp.mainScreenOf((RevealApp)this.app).getHeight() - RevealApp.mainScreenOf((RevealApp)this.app).footerHeight), (int)RevealApp.mainScreenOf((RevealApp)this.app).getWidth(), (int)RevealApp.mainScreenOf((RevealApp)this.app).footerHeight);
    }
}

package unnamed;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import net.briravex.ui.standard.RevealApp;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The alerts the controller raises (Session2 reports 2 network, 4 settings, 5 query timeout,
 * 6 upgrade) and where each of their two buttons leads.
 */
public class AlertsTest extends Harness.AgainstBackEnd {
    RevealApp app;

    @Before
    public void home() throws Exception {
        app = StartUpTest.acceptedAndHome();
        Harness.platformRequests.removeAllElements();
    }

    AlertDialog alertShown(final int id) throws Exception {
        final Display display = Display.getDisplay(app);
        assertTrue(Harness.await(app, () -> display.getCurrent() instanceof AlertDialog
                && ((AlertDialog) display.getCurrent()).getId() == id));
        return (AlertDialog) display.getCurrent();
    }

    /** The user picks the alert's command with this label. */
    static void press(AlertDialog alert, String label) {
        alert.commandAction(new Command(label, Command.OK, 1), alert);
    }

    boolean ended() {
        return MIDletBridge.getCurrentMIDlet() != app;
    }

    @Test
    public void networkErrorRetryScansAgain() throws Exception {
        String url = Settings.INSTANCE.getString("settings.url");
        app.getPlaybackController().setSetting("settings.url", "http://127.0.0.2/cgi-bin/settings.cgi?");
        app = Harness.startApp(false);
        AlertDialog alert = alertShown(2);
        app.getPlaybackController().setSetting("settings.url", url);
        press(alert, "Retry");
        assertTrue(Harness.await(app, () -> StartUpTest.homeResultsShown(app)));
    }

    @Test
    public void settingsErrorExitEnds() throws Exception {
        app.getPlaybackController().onProgress(4);
        press(alertShown(4), "Exit");
        assertTrue(ended());
    }

    @Test
    public void queryTimeoutRetryRunsTheQueryAgain() throws Exception {
        final PlayerController controller = app.getNavigator().getController();
        final ResultsView before = controller.getCursor();
        app.getPlaybackController().onProgress(5);
        press(alertShown(5), "Retry");
        assertTrue(Harness.await(app, () -> Display.getDisplay(app).getCurrent() == app.getNavigator()
                && controller.getCursor() != before && StartUpTest.homeResultsShown(app)));
    }

    @Test
    public void upgradeYesOpensTheUrlWipesTheStoresAndEnds() throws Exception {
        Settings.INSTANCE.put("url", "http://127.0.0.1/reveal.jad");
        Settings.INSTANCE.put("cleanup", "true");
        app.getPlaybackController().onProgress(6);
        press(alertShown(6), "Yes");
        assertTrue(ended());
        assertNull(RecordStore.listRecordStores());
        assertTrue(Harness.await(app, () -> Harness.platformRequests.contains("http://127.0.0.1/reveal.jad")));
    }

    @Test
    public void upgradeNoGoesOnToTheSearch() throws Exception {
        app.getPlaybackController().onProgress(6);
        press(alertShown(6), "No");
        assertTrue(Harness.await(app, () -> Display.getDisplay(app).getCurrent() == app.getNavigator()
                && StartUpTest.homeResultsShown(app)));
    }
}

/*
 * Drives the right-soft-key Tools menu with Harness key presses against the back end and checks
 * what each item leaves behind: a persisted setting and the player's quality field, the
 * controller's data index and mode, the current Display, the URLs passed to platform requests, and
 * the record stores. Each test starts from the home screen after the licence is accepted. choose
 * replays the keys in a fixed order: open the menu, move down, then press the keys that enter and
 * fire the item. firstRow takes a snapshot of the listing, and tests wait until it changes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import net.briravex.ui.standard.RevealApp;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The Tools menu (right soft key) as a user works it, after accepting the licence. Items from
 * the top: Videos, Music, All (the config's data sets), Media, Options, Log, Home, Help, Exit.
 */
public class ToolsMenuTest extends Harness.AgainstBackEnd {
    /**
     * A new app is set up for every test by home(), so no menu state carries over from one test to
     * the next.
     */
    RevealApp app;

    @Before
    public void home() throws Exception {
        app = StartUpTest.acceptedAndHome();
        // Cleared so the Help test can expect exactly three requests, all its own.
        Harness.platformRequests.removeAllElements();
    }

    /** Opens Tools, moves down to the item and fires it (right first for a submenu). */
    void choose(int downs, int[] then) {
        Harness.press(app, Harness.RIGHT_SOFT);
        for (int i = 0; i < downs; i++) {
            Harness.press(app, Harness.DOWN);
        }
        for (int i = 0; i < then.length; i++) {
            Harness.press(app, then[i]);
        }
    }

    PlayerController controller() {
        return app.getNavigator().getController();
    }

    /**
     * Reads a new Settings from SettingsStore rather than Settings.INSTANCE, so a match proves the
     * value was written to the store and not only held in memory.
     */
    static String stored(String key) {
        Settings fromStore = new Settings();
        SettingsStore store = new SettingsStore();
        store.loadSettings(fromStore);
        store.close();
        return fromStore.getString(key);
    }

    /**
     * The first result's title text is used as a snapshot, so a test can wait until the listing
     * differs from it, or matches it again.
     */
    String firstRow() {
        return controller().getCursor().getResults().getTitle(0).getText();
    }

    @Test
    public void mediaQualityIsTickedSavedAndGivenToThePlayer() throws Exception {
        // Media > Low, Medium, High, Audio Only: High
        choose(3, new int[] { Harness.RIGHT, Harness.DOWN, Harness.DOWN, Harness.FIRE });
        // High is the third submenu entry, counting Low as 0, so it is stored as "2".
        assertEquals("2", stored("media.quality"));
        // The quality field is not public, so it is read by reflection from the player the
        // playback controller holds.
        Field quality = MediaController.class.getDeclaredField("quality");
        quality.setAccessible(true);
        assertEquals(2, quality.getInt(app.getPlaybackController().getPlayer()));
    }

    @Test
    public void choosingADataSetSearchesThatChannel() throws Exception {
        final String videos = firstRow();
        // One down from Videos reaches Music, which is data set index 1.
        choose(1, new int[] { Harness.FIRE });
        assertEquals(1, controller().getDataIndex());
        // The new results are awaited rather than read at once; the test passes only once mode is
        // back to 0 and the first row no longer shows the Videos listing.
        assertTrue(Harness.await(app, () -> controller().getMode() == 0 && !firstRow().equals(videos)));
    }

    @Test
    public void logShowsTheStartupLinesAndBackReturns() throws Exception {
        choose(5, new int[] { Harness.FIRE });
        final Display display = Display.getDisplay(app);
        assertTrue(Harness.await(app, () -> display.getCurrent() == MainCanvas.debugForm));
        assertTrue(MainCanvas.debugForm.size() > 0);
        // The Back command is handed straight to the form's commandAction, as choosing Back on the
        // form would.
        MainCanvas.debugForm.commandAction(app.getNavigator().backCommand, MainCanvas.debugForm);
        assertTrue(Harness.await(app, () -> display.getCurrent() == app.getNavigator()));
    }

    @Test
    public void homeRunsTheHomeQueryAgain() throws Exception {
        final String home = firstRow();
        // Four presses of '7' move the listing away from the home results, so the later return to
        // them can be seen.
        for (int i = 0; i < 4; i++) {
            Harness.press(app, '7');
        }
        assertTrue(Harness.await(app, () -> !firstRow().equals(home)));
        // Six downs reach Home, whose query should bring back the first row recorded at the start.
        choose(6, new int[] { Harness.FIRE });
        assertTrue(Harness.await(app, () -> firstRow().equals(home)));
    }

    @Test
    public void helpOpensItsPagesAndAboutShowsTheVersion() throws Exception {
        // Seven downs reach Help; the first three entries of its submenu each make one platform
        // request, giving the three that are counted next.
        choose(7, new int[] { Harness.RIGHT, Harness.FIRE });
        choose(7, new int[] { Harness.RIGHT, Harness.DOWN, Harness.FIRE });
        choose(7, new int[] { Harness.RIGHT, Harness.DOWN, Harness.DOWN, Harness.FIRE });
        assertTrue(Harness.await(app, () -> Harness.platformRequests.size() == 3));
        assertTrue(Harness.platformRequests.contains(Settings.INSTANCE.getString("howto.url")));
        assertTrue(Harness.platformRequests.contains(Settings.INSTANCE.getString("faq.url")));
        // The three requests are joined into one string, so the feedback URL with its query is
        // found in whichever order the requests arrived.
        assertTrue(((String) Harness.platformRequests.elementAt(0) + Harness.platformRequests.elementAt(1) + Harness.platformRequests.elementAt(2))
                .indexOf(Settings.INSTANCE.getString("feedback.url") + "?midpver=2.0&dt=midp") >= 0);

        choose(7, new int[] { Harness.RIGHT, Harness.DOWN, Harness.DOWN, Harness.DOWN, Harness.FIRE });
        // The fourth Help entry, About, puts the controller in mode 8; LEFT_SOFT then returns it
        // to mode 0.
        assertEquals(8, controller().getMode());
        assertEquals("1.0.0", Settings.INSTANCE.getString("application.version"));
        Harness.press(app, Harness.LEFT_SOFT);
        assertEquals(0, controller().getMode());
    }

    @Test
    public void exitSavesTheColoursAndEnds() throws Exception {
        // The store is removed first, so finding it after Exit shows that Exit wrote it.
        javax.microedition.rms.RecordStore.deleteRecordStore("vTapColors");
        choose(8, new int[] { Harness.FIRE });
        assertTrue(MIDletBridge.getCurrentMIDlet() != app);
        String[] stores = javax.microedition.rms.RecordStore.listRecordStores();
        assertTrue(java.util.Arrays.asList(stores).contains("vTapColors"));
    }
}

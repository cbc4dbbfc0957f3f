package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Vector;

import net.briravex.ui.standard.RevealApp;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

/**
 * Issue 7: a clip played as the result list's commands play it (PlaybackController.startPlayback,
 * playPronunciation for "sau:", shareLink for "sl:"), in RevealApp running in MicroEmulator as the Nokia
 * handset stand-in (stubs/device) with the stand-in back end and the handset's media engine of
 * stubs/java.
 */
public class PlaybackTest {

    /**
     * MicroEmulator logs this text before every platformRequest URL. Whatever follows it is taken
     * as the request.
     */
    private static final String REQUEST = "MIDlet requests that the device handle the following URL: ";

    /** The URLs the MIDlet hands to the platform (platformRequest), as MicroEmulator logs them. */
    private static final Vector requests = new Vector();

    private static RevealApp app;

    @BeforeClass
    public static void startApp() throws Exception {
        // The device must be chosen before the app is started below.
        Harness.device = "org/microemu/device/default/nokia.xml";
        // Clips of the stub media engine last 1 s, so played clips end quickly. Tests that need a
        // clip to keep playing raise this to 60000 and put 1000 back in finally.
        System.setProperty("stub.media.clipMillis", "1000");
        // The appender collects requests for the whole class. Tests that read them clear the
        // vector first.
        Logger.addAppender(new LoggerAppender() {
            public void append(LoggingEvent e) {
                String m = e.getMessage();
                if (m != null && m.indexOf(REQUEST) >= 0) {
                    requests.addElement(m.substring(m.indexOf(REQUEST) + REQUEST.length()));
                }
            }
        });
        Harness.startBackend();
        app = Harness.startApp(true);
        // The licence page: the user accepts it.
        Harness.press(app, Harness.RIGHT_SOFT);
        // The settings have arrived, the watch-clip screen exists and the home list shows, so the
        // media settings have been applied to the player.
        waitUntil(new Harness.Condition() {
            public boolean holds() {
                // A non-empty "cfgver" means the settings have arrived.
                return Settings.INSTANCE.getString("cfgver").length() > 0 && app.getResources() != null
                        && app.getNavigator().getController().getMode() == 0;
            }
        });
    }

    @AfterClass
    public static void stop() throws Exception {
        Harness.stopApp();
        Harness.stopBackend();
    }

    @Test
    public void mediaPlayerHandsTheClipUrlToThePlatform() throws Exception {
        // Type 1 is the media player, which hands the clip URL to the platform. finally puts back
        // type 0 so later tests use the embed player.
        app.setPlaybackType(1);
        try {
            requests.removeAllElements();
            // Row -1 plays without a list row. The command carries the group id G42, which
            // reappears as gid=G42 in the URL.
            play(-1, "fl:g:x~G42~y", "Star Voyage", "2m 10s, HD", 130);
            // The expected URL is built from the live settings, so it holds whatever values the
            // back end sent.
            assertEquals(Settings.INSTANCE.getString("rtsp.url") + "&pt=" + Settings.INSTANCE.getString("useragent")
                    + "&XUN=" + Settings.INSTANCE.getString("settings.uid")
                    + "&gid=G42&quality=medium&vcodec=h263&ext=.3gp", nextRequest());
        } finally {
            app.setPlaybackType(0);
        }
    }

    @Test
    public void embedPlayerPlaysOnTheWatchClipScreenAndReturnsToTheListAtTheEnd() throws Exception {
        final Resources screen = app.getResources();
        final PlayerController list = app.getNavigator().getController();
        play(-1, "fl:g:x~G43~y", "Star Voyage", "0m 1s, HD", 1);
        // startPlayback switches the list to mode 2 at once.
        assertEquals(2, list.getMode());
        // State 4 is reached while the 1 s clip plays. Its end brings the list back to mode 0.
        waitForState(screen, 4);
        waitUntil(new Harness.Condition() {
            public boolean holds() {
                return list.getMode() == 0;
            }
        });
    }

    @Test
    public void whileTheClipPlaysItsControlsAreRepaintedSoThePositionMovesOn() throws Exception {
        final Resources screen = app.getResources();
        // The screen's host is swapped for a proxy that counts repaint calls and forwards every
        // call to the real canvas. finally puts the real canvas back.
        final Field host = Resources.class.getDeclaredField("host");
        host.setAccessible(true);
        final Object canvas = host.get(screen);
        final int[] repaints = new int[1];
        host.set(screen, Proxy.newProxyInstance(ResultScreen.class.getClassLoader(),
                new Class[] { ResultScreen.class }, (proxy, m, args) -> {
                    if (m.getName().equals("repaint")) {
                        repaints[0]++;
                    }
                    return m.invoke(canvas, args);
                }));
        // A 60 s clip keeps playing for the whole measurement.
        System.setProperty("stub.media.clipMillis", "60000");
        try {
            play(screen);
            // Repaints made while playback starts are dropped. Only those in the next 1.2 s count.
            Thread.sleep(300);
            repaints[0] = 0;
            Thread.sleep(1200);
            assertTrue(repaints[0] > 0);
            screen.handleKey(265, 0);
        } finally {
            host.set(screen, canvas);
            System.setProperty("stub.media.clipMillis", "1000");
        }
    }

    @Test
    public void pronounceClearsItsFlagWhenThePlayerEndsOrFails() throws Exception {
        final MainCanvas canvas = app.getNavigator();
        Harness.Condition silent = new Harness.Condition() {
            public boolean holds() {
                return !canvas.isPronouncing();
            }
        };
        // Say sets the flag at once. The 1 s clip's end must clear it.
        runAction("Say");
        assertTrue(canvas.isPronouncing());
        waitUntil(silent);
        // Once it ended, the row's Say runs again.
        Harness.press(app, Harness.FIRE);
        assertTrue(canvas.isPronouncing());
        waitUntil(silent);
        // The failure path must clear the flag as well.
        app.getPlaybackController().playPronunciation("http://127.0.0.1/say/missing.wav");
        waitUntil(silent);
    }

    @Test
    public void shareHandsAnSmsWithTheLinkToThePlatform() throws Exception {
        Settings.INSTANCE.put("share.msg_begin", "Look");
        Settings.INSTANCE.put("share.link", "http://127.0.0.1/clip?");
        Settings.INSTANCE.put("share.msg_end", "Bye");
        requests.removeAllElements();
        runAction("Share");
        // MicroEmulator's log line drops the body's last line feed.
        assertEquals("sms:?body=Look\nhttp://127.0.0.1/clip?gid%25253dv01\nBye", nextRequest());
    }

    /** Runs the action box with the given label of the home list's first clip row (v01). */
    private static void runAction(String label) throws Exception {
        final PlayerController controller = app.getNavigator().getController();
        waitUntil(new Harness.Condition() {
            public boolean holds() {
                // Actions are chosen only when the list is in mode 0 and idle, so the selection
                // does not race the list's own requests.
                return controller.getMode() == 0 && !controller.isBusy();
            }
        });
        Harness.selectAction(app, label);
        Harness.press(app, Harness.FIRE);
    }

    @Test
    public void aFailedPlaybackTypeGivesWayToTheNextRegisteredOne() throws Exception {
        MediaController player = app.getPlaybackController().getPlayer();
        try {
            // Local streaming fails: the types wrap round to the first, the embed player.
            app.setPlaybackType(2);
            // Type 2, local streaming, puts the player in mode 4.
            assertEquals(4, player.getMode());
            // wakeUp with an IOException reports the current type as failed. It is dropped and the
            // setting falls back to type 0.
            app.getPlaybackController().wakeUp(new IOException("server socket"));
            assertEquals(0, Settings.INSTANCE.getInt("playback.type"));
            assertEquals(0, player.getMode());
            // -1: type 2 is no longer registered.
            assertEquals(-1, PlaybackController.indexOfPlaybackType(2));
            // The media player fails: it and local streaming leave the choices.
            PlaybackController.addPlaybackType(2);
            app.setPlaybackType(1);
            app.getPlaybackController().wakeUp(new IOException("no handler"));
            assertEquals(0, Settings.INSTANCE.getInt("playback.type"));
            assertEquals(0, player.getMode());
            // Only the embed player remains.
            assertEquals(1, PlaybackController.getPlaybackTypeCount());
        } finally {
            // The types are registered again whatever the outcome, so the other tests of the class
            // find them.
            PlaybackController.addPlaybackType(1);
            PlaybackController.addPlaybackType(2);
            app.setPlaybackType(0);
        }
    }

    @Test
    public void modesOneAndTwoPrepareTheirRequestAsThreeAndFourDo() throws Exception {
        MediaController player = app.getPlaybackController().getPlayer();
        try {
            // Mode 1 keeps the media player's request and gives it the clip address ...
            app.setPlaybackType(1);
            player.setMode(1);
            VideoTask task = player.prepareRequest();
            task.setGroupId("G45");
            assertTrue(task.getUrl(), task.getUrl().startsWith(Settings.INSTANCE.getString("rtsp.url") + "&"));
            // ... and mode 2 has a local session to mute and to stream from.
            player.setMode(2);
            player.setKeepAlive(false);
            Thread.sleep(300);
            // Mode 2 is expected to stream from an RTSP address on the local host.
            assertTrue(player.prepareRequest().getUrl().startsWith("rtsp://127.0.0.1:"));
        } finally {
            app.setPlaybackType(0);
        }
    }

    @Test
    public void playerErrorsShowTheDialogThatFitsThem() throws Exception {
        final Resources screen = app.getResources();
        final PlayerController list = app.getNavigator().getController();
        // Player events are fed straight to the listener of the screen's player, without going
        // through the media engine.
        PlayerEventListener events = new PlayerEventListener(Resources.getPlayer(screen));
        System.setProperty("stub.media.clipMillis", "60000");
        try {
            // While playing, low memory shows the dialog with Retry, which launches the clip again ...
            play(screen);
            // Low memory while playing gives state 6, the dialog with Retry.
            events.playerUpdate(null, "error", "Out of memory");
            assertEquals(6, screen.getState());
            assertEquals("Retry", screen.getSoftKeyRight());
            // Key 266 picks Retry, which launches the clip again, back to state 4.
            screen.handleKey(266, 0);
            waitForState(screen, 4);
            // ... and any other error ends the clip as its end does.
            events.playerUpdate(null, "error", "Connection reset");
            assertEquals(0, list.getMode());
            // Before playing, an unknown error has no Retry, the known codes have.
            events.playerUpdate(null, "error", "Unsupported format");
            assertEquals(6, screen.getState());
            assertNull(screen.getSoftKeyRight());
            screen.handleKey(265, 0);
            play(screen);
            events.playerUpdate(null, "error", "Connection reset");
            // The first error ends the new clip. The Symbian code then comes before playing and,
            // being a known code, offers Retry.
            events.playerUpdate(null, "error", "Symbian error -34");
            assertEquals(6, screen.getState());
            assertEquals("Retry", screen.getSoftKeyRight());
            screen.handleKey(265, 0);
        } finally {
            System.setProperty("stub.media.clipMillis", "1000");
        }
    }

    private static void play(Resources screen) throws Exception {
        play(-1, "fl:g:x~G44~y", "Star Voyage", "1m 0s, HD", 60);
        waitForState(screen, 4);
    }

    /** A play command, as the list gives it for a row; -1: no row of the list (as the os= login). */
    private static void play(int row, String command, String title, String durationText, long seconds) {
        app.getPlaybackController().startPlayback(row, command, title, durationText, seconds);
    }

    private static void waitForState(final Resources screen, final int state) throws Exception {
        waitUntil(new Harness.Condition() {
            public boolean holds() {
                return screen.getState() == state;
            }
        });
    }

    private static String nextRequest() throws Exception {
        waitUntil(new Harness.Condition() {
            public boolean holds() {
                return !requests.isEmpty();
            }
        });
        // The first request is read and not removed, so tests clear the vector before acting.
        return (String) requests.elementAt(0);
    }

    private static void waitUntil(Harness.Condition c) throws Exception {
        // Fails with "timed out" when Harness.await gives up.
        assertTrue("timed out", Harness.await(app, c));
    }
}

package unnamed;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import net.briravex.ui.standard.RevealApp;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Runs MicroEmulator in-process with no window (memory RMS), so tests reach the MIDP API the
 * handset supplies. The MIDlet's classes come from the test class path, its application
 * properties from the JAD that ships with it (src/main/resources/RevealApp.jad).
 */
public final class Harness {

    private static boolean booted;

    /** The device descriptor (a class-path name) the emulator boots with. */
    public static String device = "org/microemu/device/default/device.xml";

    /** The URLs the MIDlet handed to the platform (MicroEmulator shows and logs them). */
    public static final Vector platformRequests = new Vector();

    /** A MIDlet that does nothing, for tests that only need the emulator's services. */
    public static class Idle extends MIDlet {
        protected void startApp() {
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    /** Starts the emulator once with the given MIDlet class. */
    public static synchronized void boot(String midletClass) {
        if (!booted) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] { "--appclassloader", "system", "--propertiesjad",
                    jadFile(), "--device", device, midletClass });
            booted = true;
            Message.addListener(new MessageListener() {
                public void showMessage(int level, String title, String text, Throwable t) {
                    String prefix = "MIDlet requests that the device handle the following URL: ";
                    if (text != null && text.startsWith(prefix)) {
                        platformRequests.addElement(text.substring(prefix.length()));
                    }
                }
            });
        }
    }

    /** The JAD that ships with the MIDlet (MicroEmulator takes a file path here). */
    private static String jadFile() {
        try {
            return new File(Harness.class.getResource("/RevealApp.jad").toURI()).getPath();
        } catch (Exception e) {
            throw new IllegalStateException(e.toString());
        }
    }

    public static void boot() {
        boot(Idle.class.getName());
    }

    // ------------------------------------------------------------------ RevealApp as a user runs it

    /** Key codes of MicroEmulator's default device. */
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    private static final Hashtable DEFAULTS = (Hashtable) values(Settings.INSTANCE).clone();
    private static Process backend;
    private static RevealApp running;

    /** Test classes that start the app against the stand-in back end extend this. */
    public abstract static class AgainstBackEnd {
        @BeforeClass
        public static void startTheBackEnd() throws Exception {
            startBackend();
        }

        @AfterClass
        public static void stopTheAppAndTheBackEnd() throws Exception {
            stopApp();
            stopBackend();
        }
    }

    /** Starts stubs/backend.py on port 80 unless one already listens there. */
    public static synchronized void startBackend() throws Exception {
        if (backend != null || listening(80)) {
            return;
        }
        backend = new ProcessBuilder("python3", new File("stubs/backend.py").getAbsolutePath()).inheritIO().start();
        for (int i = 0; i < 100 && !listening(80); i++) {
            Thread.sleep(100);
        }
    }

    public static synchronized void stopBackend() {
        if (backend != null) {
            backend.destroy();
            backend = null;
        }
    }

    private static boolean listening(int port) {
        try {
            new Socket("127.0.0.1", port).close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Starts RevealApp in the emulator as a new run of the handset's VM would: the statics the
     * MIDlet's classes keep for one VM run go back to their first values. With a fresh install the
     * record stores are emptied first. A RevealApp still running is destroyed first.
     */
    public static RevealApp startApp(boolean freshInstall) throws Exception {
        boot();
        stopApp();
        if (freshInstall) {
            new SettingsStore().deleteAll();
        }
        Hashtable values = values(Settings.INSTANCE);
        values.clear();
        values.putAll(DEFAULTS);
        field(MainCanvas.class, "licenseShown").setBoolean(null, false);
        ((Vector) field(PlaybackController.class, "playbackTypes").get(null)).removeAllElements();

        Method start = Common.class.getDeclaredMethod("startMidlet", Class.class, MIDletAccess.class);
        start.setAccessible(true);
        MIDletContext context = (MIDletContext) start.invoke(field(Common.class, "instance").get(null),
                RevealApp.class, null);
        running = (RevealApp) context.getMIDlet();
        return running;
    }

    /** Settings back to their first values, as at the start of a VM run. */
    public static void resetSettings() {
        Hashtable values = values(Settings.INSTANCE);
        values.clear();
        values.putAll(DEFAULTS);
    }

    /** Destroys the RevealApp still running, as the handset does when the user closes it. */
    public static void stopApp() throws Exception {
        if (running != null && MIDletBridge.getMIDletContext(running) != null) {
            MIDletBridge.getMIDletAccess(running).destroyApp(true);
        }
        running = null;
    }

    /** One frame of the canvas, as the display paints it after a repaint request. */
    public static Image paint(RevealApp app) {
        MainCanvas canvas = app.getNavigator();
        Image frame = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(frame.getGraphics());
        return frame;
    }

    /** A key pressed and released on the canvas, then a frame painted. */
    public static void press(RevealApp app, int keyCode) {
        app.getNavigator().keyPressed(keyCode);
        app.getNavigator().keyReleased(keyCode);
        paint(app);
    }

    /**
     * Selects an action box of the list's row, as the user does: down to the first row with actions
     * unless on one, Fire to expand it unless expanded, left and right to the box with the given
     * label.
     */
    public static void selectAction(RevealApp app, String label) {
        ResultsView list = app.getNavigator().getController().getCursor();
        for (int i = 0; i < 20 && (list.getState() == 0
                || list.getResults().getMenu(list.getLineIndex()).size() == 0); i++) {
            press(app, DOWN);
        }
        if (!list.isExpanded()) {
            press(app, FIRE);
        }
        MenuModel actions = list.getResults().getMenu(list.getLineIndex());
        for (int i = 0; i < 10 && list.getActionIndex() > 0; i++) {
            press(app, LEFT);
        }
        for (int i = 0; i < 10 && !label.equals(actions.getLabel(list.getActionIndex())); i++) {
            press(app, RIGHT);
        }
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Paints frames until the condition holds (at most 20 s); false when it never did. */
    public static boolean await(RevealApp app, Condition condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            paint(app);
            if (condition.holds()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    private static Hashtable values(Settings settings) {
        try {
            return (Hashtable) field(Settings.class, "values").get(settings);
        } catch (Exception e) {
            throw new IllegalStateException(e.toString());
        }
    }

    private static Field field(Class owner, String name) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}

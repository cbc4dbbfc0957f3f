package unnamed;

import javax.microedition.midlet.MIDlet;

import org.microemu.app.Headless;

/**
 * Runs MicroEmulator in-process with no window (memory RMS), so tests reach the MIDP API the
 * handset supplies. The MIDlet's classes come from the test class path.
 */
public final class Harness {

    private static boolean booted;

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
            Headless.main(new String[] { "--appclassloader", "system", midletClass });
            booted = true;
        }
    }

    public static void boot() {
        boot(Idle.class.getName());
    }
}

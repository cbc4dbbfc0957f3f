/*
 * Runs the app in the emulator against the back end. The first start shows mode 4, and the right
 * soft key leads on to the home results. A second start that remembers the accept opens in mode 3
 * and then reaches home as well. The remaining tests start from an accepted app at home: they
 * cover a pause and resume, a taller screen, and the left soft key on the first screen, which ends
 * the app. acceptedAndHome is also used by ThumbnailTest.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import net.briravex.ui.standard.RevealApp;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/** Start-up as a user sees it: the Terms of Use on the first run, then the home results. */
public class StartUpTest extends Harness.AgainstBackEnd {

    static boolean homeResultsShown(RevealApp app) {
        // True once the controller is in mode 0 and the cursor's results hold at least one row,
        // which Harness.await polls for.
        PlayerController c = app.getNavigator().getController();
        return c.getMode() == 0 && c.getCursor().getResults().getCount() > 0;
    }

    static RevealApp acceptedAndHome() throws Exception {
        // Starts as a first run, accepts with the right soft key, and fails the test unless the
        // home results appear.
        final RevealApp app = Harness.startApp(true);
        Harness.press(app, Harness.RIGHT_SOFT);
        assertTrue(Harness.await(app, () -> homeResultsShown(app)));
        return app;
    }

    private static int[] pixels(Image frame) {
        int[] rgb = new int[frame.getWidth() * frame.getHeight()];
        // Copies the frame row by row, with the scan length equal to the width, into one int per
        // pixel so two frames compare with Arrays.equals.
        frame.getRGB(rgb, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        return rgb;
    }

    @Test
    public void firstRunShowsTheTermsAcceptGoesOnToTheHomeResultsAndIsRemembered() throws Exception {
        final RevealApp app = Harness.startApp(true);
        PlayerController controller = app.getNavigator().getController();
        assertEquals(4, controller.getMode());

        int[] top = pixels(Harness.paint(app));
        // Down must change the painted frame and Up must restore it exactly, so the first screen
        // scrolls and returns to its top.
        Harness.press(app, Harness.DOWN);
        int[] scrolled = pixels(Harness.paint(app));
        assertFalse(java.util.Arrays.equals(top, scrolled));
        Harness.press(app, Harness.UP);
        assertTrue(java.util.Arrays.equals(top, pixels(Harness.paint(app))));

        Harness.press(app, Harness.RIGHT_SOFT);
        assertTrue(Harness.await(app, () -> homeResultsShown(app)));

        // Started with false, the app must open in mode 3 rather than 4, showing that the earlier
        // accept was kept.
        final RevealApp again = Harness.startApp(false);
        assertEquals(3, again.getNavigator().getController().getMode());
        assertTrue(Harness.await(again, () -> homeResultsShown(again)));
    }

    @Test
    public void resumingAfterAPauseShowsTheLastScreenAgain() throws Exception {
        final RevealApp app = acceptedAndHome();
        // The right soft key, four Downs and Fire must open an OptionsForm, which becomes the
        // screen expected after resume.
        Harness.press(app, Harness.RIGHT_SOFT);
        for (int i = 0; i < 4; i++) {
            Harness.press(app, Harness.DOWN);
        }
        Harness.press(app, Harness.FIRE);
        final Display display = Display.getDisplay(app);
        assertTrue(Harness.await(app, () -> display.getCurrent() instanceof OptionsForm));
        final Displayable options = display.getCurrent();

        // Pauses, shows another Form in the app's place and resumes, and startApp must make the
        // options form current again.
        MIDletBridge.getMIDletAccess(app).pauseApp();
        final Form other = new Form("another application");
        display.setCurrent(other);
        assertTrue(Harness.await(app, () -> display.getCurrent() == other));
        MIDletBridge.getMIDletAccess(app).startApp();
        assertTrue(Harness.await(app, () -> display.getCurrent() == options));
    }

    @Test
    public void aNewScreenSizeLaysTheListOutAgain() throws Exception {
        final RevealApp app = acceptedAndHome();
        final MainCanvas canvas = app.getNavigator();
        final int lines = canvas.getLinesPerPage();
        Harness.press(app, Harness.DOWN);
        Harness.press(app, Harness.DOWN);
        Rectangle screen = ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayRectangle();
        int height = screen.height;
        screen.height = height + 100;
        MIDletBridge.getMIDletAccess(app).getDisplayAccess().sizeChanged();
        try {
            assertTrue(Harness.await(app, () -> canvas.getLinesPerPage() > lines
                    && canvas.getController().getCursor().getLineIndex() == 0));
            // Tools > Home: the next page is as long as the new screen allows
            Harness.press(app, Harness.RIGHT_SOFT);
            for (int i = 0; i < 6; i++) {
                Harness.press(app, Harness.DOWN);
            }
            Harness.press(app, Harness.FIRE);
            // The home list fetched after the resize must hold exactly as many rows as the new
            // page has lines.
            assertTrue(Harness.await(app, () -> canvas.getController().getCursor().getResults().getCount() == canvas.getLinesPerPage()));
        } finally {
            // The finally block restores the height so later tests in the same JVM see the
            // original screen.
            screen.height = height;
            MIDletBridge.getMIDletAccess(app).getDisplayAccess().sizeChanged();
        }
    }

    @Test
    public void rejectingTheTermsEndsTheApp() throws Exception {
        RevealApp app = Harness.startApp(true);
        // The left soft key on the first screen must end the app and leave license.done at
        // "false".
        Harness.press(app, Harness.LEFT_SOFT);
        assertTrue(MIDletBridge.getCurrentMIDlet() != app);
        assertEquals("false", Settings.INSTANCE.getString("license.done"));
    }
}

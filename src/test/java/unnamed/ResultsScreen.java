package unnamed;

import java.util.Hashtable;
import java.util.Stack;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import net.briravex.ui.standard.RevealApp;

/**
 * The results screen of RevealApp started as a user starts it (Terms of Use accepted, home results
 * shown; the test class starts the stand-in back end), painted into an Image and fed keys the way
 * MainCanvas.handleKey passes them on in the search modes.
 */
class ResultsScreen {
    final RevealApp app;
    final MainCanvas canvas;
    final PlayerController controller;
    /**
     * Replaced by every paint, so pixels are read from the last paint only.
     */
    Image image;
    /** The clip the list paint left on its Graphics. */
    int clipWidth, clipHeight;

    ResultsScreen() {
        try {
            app = StartUpTest.acceptedAndHome();
            canvas = app.getNavigator();
            controller = canvas.getController();
            // The home query's own paging is over before the test puts its rows in.
            if (!Harness.await(app, () -> !controller.isBusy())) {
                // The rows put in by a test would otherwise be overwritten by the home query's own
                // results.
                throw new IllegalStateException("home query still busy");
            }
        } catch (Exception e) {
            // Turned into an unchecked exception so that tests can build a screen without
            // declaring one.
            throw new IllegalStateException(e.toString());
        }
    }

    /** A result set with one row per title; each row gets the given actions as (uh, os) pairs. */
    static SearchResultSet results(String[] titles, String[] actions) {
        SearchResultSet rs = new SearchResultSet();
        for (int i = 0; i < titles.length; i++) {
            PlatformGroup row = new PlatformGroup();
            row.setFolded(false);
            ((Node) row.getRoot()).put("uh", titles[i]);
            ((Node) row.getRoot()).put("hh", "Description of row " + i);
            ((Node) row.getRoot()).put("os", "vp:" + i);
            // a + 1 < length drops an unpaired last label. Four entries give two actions and three
            // give one.
            for (int a = 0; a + 1 < actions.length; a += 2) {
                Node action = new Node();
                action.put("uh", actions[a]);
                action.put("os", actions[a + 1]);
                row.addItem(action);
            }
            rs.addResult(row);
        }
        return rs;
    }

    /** A result list arriving as the answer to a new search (which starts an empty history). */
    void show(final Session results) {
        serially(() -> {
            app.getPlaybackController().renderResult(results, false, new ResultsView(canvas.getLinesPerPage(), canvas));
            // A new search starts with an empty history. Setting it inside the same event-thread
            // task keeps the paging tests from seeing the home list's history.
            controller.setHistory(new Stack());
        });
    }

    ResultsView list() {
        return controller.getCursor();
    }

    /** The list area of MainCanvas mode 0, painted into a fresh image of the canvas size. */
    void paint() {
        // 20 px taller than the canvas, so the test can tell whether the clip given back is the
        // image's or the list area's.
        image = Image.createImage(canvas.getWidth(), canvas.getHeight() + 20);
        serially(() -> {
            // GraphicsPainter keeps one static Graphics: made, used and read here, between frames.
            GraphicsPainter g = new GraphicsPainter(image.getGraphics());
            // The list area lies between the header and the footer.
            list().paintResults(g, 0, canvas.headerHeight, canvas.getWidth(),
                    canvas.getHeight() - canvas.headerHeight - canvas.footerHeight, canvas.theme);
            clipWidth = g.getClipWidth();
            clipHeight = g.getClipHeight();
        });
    }

    int pixel(int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The alpha byte is masked off so that pixels compare equal to the theme's RGB colours.
        return rgb[0] & 0xffffff;
    }

    /** A key as MainCanvas.handleKey passes it to the controller. */
    void press(final int key, final int keyCode) {
        serially(() -> {
            controller.onKeyPress(key);
            // In VTAP mode keys map to digits, and the flag is true only for key code '0'. In
            // other modes it is always true.
            boolean vtap = Settings.INSTANCE.getString("ui.tap_mode").equals("VTAP");
            Hashtable mapping = vtap ? KeyTables.numericChars : KeyTables.multiTapChars;
            controller.handleKey(key, keyCode, mapping, !vtap || keyCode == '0', 1);
        });
    }

    /** Runs on the display's event thread, as keys and paints of the running app do, and waits. */
    void serially(final Runnable work) {
        final Throwable[] failure = new Throwable[1];
        final CountDownLatch done = new CountDownLatch(1);
        // Work runs on the event thread, as keys and paints of the app do, so it cannot interleave
        // with them. A throwable is carried back and thrown again on the test thread, message
        // only.
        Display.getDisplay(app).callSerially(() -> {
            try {
                work.run();
            } catch (Throwable t) {
                failure[0] = t;
            }
            // Counted down after the catch, so a failing task never leaves the test thread
            // waiting.
            done.countDown();
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e.toString());
        }
        if (failure[0] != null) {
            throw new IllegalStateException(failure[0].toString());
        }
    }
}

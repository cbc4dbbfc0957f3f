package unnamed;

import java.util.Hashtable;
import java.util.Stack;

import javax.microedition.lcdui.Image;

import net.briravex.ui.standard.RevealApp;

/**
 * The results screen as RevealApp builds it (controller, canvas, list), painted into an Image
 * and fed keys the way MainCanvas.handleKey passes them on in the search modes.
 */
class ResultsScreen {
    final RevealApp app;
    final MainCanvas canvas;
    final PlayerController controller;
    Image image;

    ResultsScreen() {
        Harness.boot();
        app = new RevealApp();
        app.getTheme().init();
        canvas = new MainCanvas(app);
        canvas.setVisible(false);
        controller = canvas.getTimer();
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
    void show(Session results) {
        app.getTheme().renderResult(results, false, new ResultsView(canvas.getCount(), canvas));
        controller.setHistory(new Stack());
    }

    ResultsView list() {
        return controller.getCursor();
    }

    /** The list area of MainCanvas mode 0, painted into a fresh image of the canvas size. */
    GraphicsPainter paint() {
        image = Image.createImage(canvas.getWidth(), canvas.getHeight() + 20);
        GraphicsPainter g = new GraphicsPainter(image.getGraphics());
        list().paintResults(g, 0, canvas.headerHeight, canvas.getWidth(),
                canvas.getHeight() - canvas.headerHeight - canvas.footerHeight, canvas.theme);
        return g;
    }

    int pixel(int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    /** A key as MainCanvas.handleKey passes it to the controller. */
    void press(int key, int keyCode) {
        controller.onKeyUp(key);
        boolean vtap = Settings.INSTANCE.getString("ui.tap_mode").equals("VTAP");
        Hashtable mapping = vtap ? KeyTables.numericChars : KeyTables.multiTapChars;
        controller.handleKey(key, keyCode, mapping, !vtap || keyCode == '0', 1);
    }
}

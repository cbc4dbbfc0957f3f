package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ResultsListTest extends Harness.AgainstBackEnd {

    /**
     * The <em> markup and the length make the title wrap onto more than one line.
     */
    private static final String LONG = "A title long enough to need <em>more than one</em> line on the screen";

    /**
     * Each title gets its index appended, so no two rows have the same title.
     */
    private static String[] titles(int n, String text) {
        String[] t = new String[n];
        for (int i = 0; i < n; i++) {
            t[i] = text + " " + i;
        }
        return t;
    }

    @Test
    public void rowsWrapAlternateAndHighlight() {
        ResultsScreen s = new ResultsScreen();
        s.show(ResultsScreen.results(titles(12, LONG), new String[0]));
        s.paint();
        ColorTheme colours = s.canvas.theme;
        Rect[] rows = s.list().getResults().getRowBounds();

        LineLayout first = (LineLayout) s.list().getResults().getTextWrapper().lines.elementAt(0);
        assertTrue(first.titleLines > 1);
        // Rows alternate even and odd backgrounds. The pixel is one step in from the row's
        // top-left corner, so it is background and not text.
        assertEquals(colours.normalResultBgEven, s.pixel(1, rows[0].getY() + 1));
        assertEquals(colours.normalResultBgOdd, s.pixel(1, rows[1].getY() + 1));
        // The caller's clip (here taller than wide) is given back, so the soft keys stay visible.
        assertEquals(s.canvas.getWidth(), s.clipWidth);
        assertEquals(s.canvas.getHeight() + 20, s.clipHeight);

        // Key 258 moves down into the list: state 1, with row 0 highlighted.
        s.press(258, 0);
        s.paint();
        rows = s.list().getResults().getRowBounds();
        assertEquals(1, s.list().getState());
        assertEquals(0, s.list().getLineIndex());
        assertEquals(colours.selectedResultBg, s.pixel(1, rows[0].getY() + 1));
        assertEquals(colours.normalResultBgOdd, s.pixel(1, rows[1].getY() + 1));
    }

    @Test
    public void aHighlightedRowWithoutImageDrawsAsManyTitleLinesAsItsHeightHolds() {
        ResultsScreen s = new ResultsScreen();
        String images = Settings.INSTANCE.getString("image.local_enabled");
        // Images off, and a server that lets unhighlighted titles take one line only.
        Settings.INSTANCE.put("image.local_enabled", "false");
        // finally puts back 3 and the previous image setting.
        LayoutDefaults.DEFAULTS.put("max.title.lines.unhilite", "1");
        try {
            s.show(ResultsScreen.results(titles(12, LONG), new String[0]));
            s.press(258, 0);
            s.paint();
            Rect row = s.list().getResults().getRowBounds()[0];
            // The description is expected in the 6 px just above the row's bottom padding. Any
            // pixel there that differs from the highlight background counts as text.
            int bottom = row.getY() + row.getHeight() - LayoutDefaults.DEFAULTS.getInt("desc.bottom.pad");
            // The description line ends at the foot of the row, below every title line.
            boolean text = false;
            for (int y = bottom - 6; y < bottom; y++) {
                for (int x = 0; x < row.getWidth(); x++) {
                    text |= s.pixel(x, y) != s.canvas.theme.selectedResultBg;
                }
            }
            assertTrue(text);
        } finally {
            LayoutDefaults.DEFAULTS.put("max.title.lines.unhilite", "3");
            Settings.INSTANCE.put("image.local_enabled", images);
        }
    }

    @Test
    public void downAtThePageEndPagesForwardAndUpComesBack() {
        ResultsScreen s = new ResultsScreen();
        s.show(ResultsScreen.results(titles(30, LONG), new String[0]));
        s.paint();
        s.press(258, 0);
        s.paint();
        int pageEnd = s.controller.getPageEnd();
        // Wrapped titles leave the last fully shown row inside the page, so paging can be tested.
        assertTrue(pageEnd > 0 && pageEnd < s.canvas.getLinesPerPage() - 1);

        for (int i = 0; i < pageEnd; i++) {
            s.press(258, 0);
            s.paint();
        }
        assertEquals(0, s.list().getOffset());
        assertEquals(pageEnd, s.list().getLineIndex());

        // One step past the page end turns the page. The new offset is pageEnd + 1, and the old
        // offset 0 goes on the history.
        s.press(258, 0);
        assertEquals(pageEnd + 1, s.list().getOffset());
        assertEquals(0, s.list().getLineIndex());
        assertEquals(new Integer(0), s.controller.getHistory().peek());

        // Key 257, up on the first row, pops the history and highlights the old page end again.
        s.press(257, 0);
        assertEquals(0, s.list().getOffset());
        assertEquals(pageEnd, s.list().getLineIndex());
        assertTrue(s.controller.getHistory().isEmpty());

        // A page whose rows all fit commits no page end of its own.
        s.show(ResultsScreen.results(new String[] { "one", "two" }, new String[0]));
        s.paint();
        // -1 is the value that means no page end.
        assertEquals(-1, s.controller.getPageEnd());
    }

    @Test
    public void aPercentInARowsTextIsNoTokenAndIsKeptAsWritten() {
        ResultsScreen s = new ResultsScreen();
        SearchResultSet rows = ResultsScreen.results(new String[] { "Short" }, new String[0]);
        ((Node) ((ItemSource) rows.getItems().elementAt(0)).getRoot()).put("os", "Rated 90% by 3 critics");
        s.show(rows);
        assertEquals("Rated 90% by 3 critics", s.list().getResults().getDisplayText(0));
    }

    @Test
    public void fireExpandsMovesAmongActionsAndRunsOne() throws Exception {
        ResultsScreen s = new ResultsScreen();
        // The labels "%901 " and "%902 " below take their text from these settings.
        Settings.INSTANCE.put("901", "<img txt=\"Close\"/>");
        Settings.INSTANCE.put("902", "<img txt=\"Shut\"/>");
        // Actions come as label and command pairs: two actions, both running "Collapse".
        s.show(ResultsScreen.results(titles(12, "Short"), new String[] { "%901 ", "Collapse", "%902 ", "Collapse" }));
        s.press(258, 0);
        // Key 261, Fire, expands the highlighted row.
        s.press(261, 0);
        assertTrue(s.list().isExpanded());
        s.paint();
        Rect[] boxes = s.list().getResults().getMenu(0).getItemBounds();
        assertNotNull(boxes[0]);
        assertNotNull(boxes[1]);

        // Key 260 moves to the second action and shows its tooltip, which must hide itself within
        // 3 s.
        s.press(260, 0);
        assertEquals(1, s.list().getActionIndex());
        assertFalse(s.controller.isTooltipHidden());
        long until = System.currentTimeMillis() + 3000;
        while (!s.controller.isTooltipHidden() && System.currentTimeMillis() < until) {
            Thread.sleep(50);
        }
        assertTrue(s.controller.isTooltipHidden());

        // A tap on the first box selects it; Fire then runs its command.
        assertTrue(s.list().handleClick(boxes[0].getX() + 2, boxes[0].getY() + 2));
        assertEquals(0, s.list().getActionIndex());
        s.press(261, 0);
        assertFalse(s.list().isExpanded());
    }

    @Test
    public void aStandInRowsActionsAreLabelledAndStillRunAfterItsClipPlayed() throws Exception {
        final ResultsScreen s = new ResultsScreen();
        // Long enough for the play request's reply to come before the clip ends.
        System.setProperty("stub.media.clipMillis", "3000");
        try {
            // The first clip row of the home list (its category rows have no actions), expanded.
            Harness.selectAction(s.app, "Play");
            // Play only once the list is idle: its own requests done and its result set loaded.
            final PlaybackController playback = s.app.getPlaybackController();
            assertTrue(Harness.await(s.app,
                    () -> !s.controller.isBusy() && !playback.getResultList().isLoading()));
            s.paint();
            MenuModel actions = s.list().getResults().getMenu(s.list().getLineIndex());
            assertEquals("Play", actions.getLabel(0));
            assertNotNull(actions.getItemBounds()[0]);

            // Play: the watch-clip screen, and at the clip's end the list again ...
            Harness.press(s.app, Harness.FIRE);
            // Fire switches to the watch-clip screen at once.
            assertEquals(2, s.controller.getMode());
            // The play request's reply, then the return to the list.
            assertTrue(Harness.await(s.app, () -> s.controller.getMode() == 2 && !s.controller.isBusy()));
            // Read under the search's lock, as key handling reads it: resumePending sets the mode
            // before the busy flag while it holds that lock.
            final Object search = playback.getSearch();
            assertTrue(Harness.await(s.app, () -> {
                synchronized (search) {
                    return s.controller.getMode() == 0 && !s.controller.isBusy();
                }
            }));
            // ... whose other actions still run: the row's related clips, one level down.
            Harness.selectAction(s.app, "Related");
            Harness.press(s.app, Harness.FIRE);
            // Depth 1: the related clips open one level below the home list.
            assertTrue(Harness.await(s.app, () -> s.list().getDepth() == 1 && !s.controller.isBusy()));
        } finally {
            System.clearProperty("stub.media.clipMillis");
        }
    }
}

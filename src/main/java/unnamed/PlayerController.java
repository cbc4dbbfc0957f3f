/*
 * Turns key and pointer input into actions on a paged list of results, and keeps the cursor,
 * search input, paging history and help page for the screen. handleKey first lets the canvas claim
 * a key according to the mode. It then moves the cursor through moveCursor, runs an item through
 * activateCurrent and runCommand, or edits the search text and starts a search. start must run
 * before any key handling, because it creates the cursor, item view and history. The top-of-list
 * index lives in the shared Settings, and two Timers drive a delayed search and a 1.5 second
 * reset.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Timer;
import java.util.Vector;

public class PlayerController {

    private DisplayScreen canvas;
    private ResultsView cursor;
    private KeyHandler input;
    private ListItemView view;
    /**
     * Offsets of earlier pages, popped as Integer values when paging up. It is null until start
     * creates it.
     */
    private Stack history;
    private boolean busy;
    /**
     * Decides how keys are routed. handleKey treats modes 1, 3 and 6 specially and handlePointer
     * treats 4, 7 and 8, while setStatus stores text only in mode 6. It starts at 3.
     */
    private int mode;
    private PlaybackController app;
    private Vector items;
    private String status;
    private Timer resetTimer = null;
    private Timer searchTimer = null;

    private boolean tooltipHidden = false;
    /**
     * Line index of the last line on the page, -1 until it is set. moveCursor compares it with the
     * cursor line when paging down.
     */
    private int pageEnd = -1;
    private int collapsedPageEnd = -1;
    private int listTop = -1;

    // intervals between digit key presses
    private long[] keyIntervals = new long[50];
    private int intervalIndex = 0;
    private long lastKeyTime = 0;
    /**
     * Delay in milliseconds before a timed search runs. It starts at 600 and becomes the median
     * interval plus 100 once a usable median exists.
     */
    private long searchDelay = 600;

    private Icon defaultClip;
    private Icon deadClip;

    private HelpPage menu;

    private String progressText = "0%";

    private boolean ready = false;
    
    public String getProgressText() {
        return progressText;
    }

    public boolean isReady() {
        return ready;
    }
    
    /**
     * Only the key handler is built here. cursor, view and history stay null until start, so start
     * must be called before handleKey or any cursor method.
     */
    public PlayerController(PlaybackController app, DisplayScreen canvas, PlaybackListener dispatcher)
    {
        this.app = app;
        busy = false;
        this.canvas = canvas;
        input = new KeyHandler(dispatcher, canvas, app);
        history = null;
        mode = 3;
        items = null;

        ready = true;
    }

    /**
     * keepText only decides whether the input keeps its text; the busy flag is always cleared and
     * the canvas laid out again.
     */
    public void resetScreen(boolean keepText) {
        setBusy(false);
        canvas.updateLayout(false);
        getInput().reset(keepText);
        canvas.repaintAll();
    }
    
    /**
     * Builds a fresh cursor for linesPerPage lines, a new item view and an empty history,
     * replacing any earlier ones. While license.done is false, showMenu(4) switches to mode 4, so
     * pointer input goes to the help page.
     */
    public void start(int linesPerPage) {
        input.reset(true);
        cursor = new ResultsView(linesPerPage, canvas);
        view = new ListItemView(app, canvas);
        history = new Stack();

        if(Settings.INSTANCE.getBoolean("ui.timer")) {
            int i = 0;
            // Clears every recorded interval, so the next median uses only presses made after
            // start.
            for(i = 0; i < keyIntervals.length; ++i) {
                keyIntervals[i] = 0;
            }
        }

        if(!Settings.INSTANCE.getBoolean("license.done")) {
            showMenu(4);
        }
    }
 
    // accessors
    public DisplayScreen getCanvas() {
        return canvas;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int value) {
        mode = value;
    }
    
    public ResultsView getCursor() {
        return cursor;
    }

    public void setCursor(ResultsView value) {
        cursor = value;
    }
    
    public KeyHandler getInput() {
        return input;
    }

    public void setView(ListItemView value) {
        view = value;
    }
    
    public ListItemView getView() {
        return view;
    }

    public Stack getHistory() {
        return history;
    }

    public void setHistory(Stack value) {
        history = value;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean state) {
        busy = state;
    }

    /**
     * The index is written to the shared Settings before the canvas gets the list, so getDataIndex
     * already reports it.
     */
    public void setItems(Vector newItems, int index) {
        items = newItems;
        setDataIndex(index);

        canvas.setItems(newItems, index);
    }
    
    public String currentItem() {
        // Returns null when the stored index is at or past the end of the list. items is null
        // until setItems runs.
        if(getDataIndex() < items.size()) {
            return (String) items.elementAt(getDataIndex());
        }

        return null;
    }

    /** index into data space of top of list */
    public int getDataIndex() {
        // Kept in the shared Settings as a string under ui.data_space_index rather than in a
        // field, so every reader of that setting sees the same value.
        return Settings.INSTANCE.getInt("ui.data_space_index");
    }

    /** reset the data space index of data to display at top of container */ 
    public void setDataIndex(int value) {
        Settings.INSTANCE.put("ui.data_space_index", new Integer(value).toString());
    }

    public void setStatus(String text) {
        // Locks the app's search object, so the mode check and the update cannot interleave with
        // other code holding that lock. In any mode but 6 the text is dropped.
        synchronized(app.getSearch()) {
            if(mode == 6) {
                status = text;
                canvas.repaintAll();
            }
        }
    }

    public String getStatus() {
        return status;
    }

    public void playDownload() {
        // Runs the first action on the current line whose tooltip is exactly "Download". Each
        // tooltip checked is printed to standard output, and if none matches nothing runs.
        MenuModel model = cursor.getResults().getMenu(cursor.getLineIndex());
        
        for(int i = 0; i < model.size(); ++i) {
            System.out.println(model.getTooltip(i));
            if(model.getTooltip(i).equals("Download")) {
                runCommand(model.getCommand(i), model.getIndex(i));
                return;
            }
        }
    }

    /** find cached clip otherwise default */
    public Icon findClip(RequestKey key) {
        Icon icon = app.loadImage(key);
        // Falls back to the default clip when the app has no image for the key. That icon is
        // loaded once and reused.
        return icon != null ? icon : defaultClipImage();
    }
    
    /** clip by data space url */
    public Icon clipForSegment(ByteSlice segmentUrl) {
        // A null or empty URL gives the dead-clip icon without asking the canvas to build one.
        return segmentUrl != null && ! segmentUrl.isEmpty() ? canvas.createIcon(segmentUrl) : deadClipImage();
    }
    
    private Icon deadClipImage() {
        if(deadClip == null) {
            deadClip = canvas.getIcon("deadclip.png");
        }
        
        return deadClip;
    }
    
    private Icon defaultClipImage() {
        if(defaultClip == null) {
            defaultClip = canvas.getIcon("default_clip.png");
        }
        
        return defaultClip;
    }
    
    /** 
     * move the cursor within the page, or move to the previous or next page
     * @return true if a page change was requested
     */
    private boolean moveCursor(int dir) {
        // Returns false when the cursor moved inside the page and true otherwise, which stops the
        // repeat loop in handleKey. dir 0 is up and dir 1 is down, as handleKey passes them.
        ResultsView cursor = getCursor();

        if(cursor.handleKey(dir)) {
            cursor.setActive(false);
            Session results = app.getResultList();

            /** read ahead next page when current line count approaches threshold */
            if(results.getItems().size() <= Settings.INSTANCE.getInt("prefetch.const") + cursor.getLineIndex() + cursor.getOffset()) {
                app.moveToPage(cursor.getOffset() + cursor.getMaxLines() + 1, 0, true, false);
            }

            return false;
        }

        /** refresh page */
        if(cursor.getState() == 1) {
            if (dir == 0) {
                int back = 0;
                try {
                    // An empty history throws, and the exception is caught, so back stays 0 and
                    // paging up goes to offset 0.
                    back = ((Integer) getHistory().pop()).intValue();
                } catch(Exception ex) {
                    System.out.println("Stack exception");
                }

                // The second argument puts the cursor on the line just above the old top. With
                // offset 20 and back 10 it is 20 - 10 - 1 = 9.
                app.moveToPage(back, cursor.getOffset() - back - 1, false, false);
            } else if(dir == 1) {
                // A short page where the line is not the page end reloads the same page;
                // otherwise paging moves past the current line.
                if(cursor.getResults().getCount() < cursor.getMaxLines() && (cursor.getLineIndex() != pageEnd)) {
                    app.moveToPage(cursor.getOffset(), cursor.getLineIndex(), false, false);
                } else {
                    app.moveToPage(cursor.getOffset() + cursor.getLineIndex() + 1, 0, false, true);
                }
            }
        }

        return true;
    }

    /** on a key press record the interval for key 262, otherwise clear the input */
    public void onKeyPress(int keyCode) {
        tooltipHidden = false;

        // Only key 262 is timed; every other key press clears the pending input.
        if(keyCode == 262) {
            if(Settings.INSTANCE.getBoolean("ui.timer")) {
                long now = System.currentTimeMillis();
                // The first timed press measures from lastKeyTime 0. That gives a huge gap, which
                // filterTimes later drops because it is above 1500.
                keyIntervals[intervalIndex] = now - lastKeyTime;
                lastKeyTime = now;
                // Wraps at 50, so the newest gap overwrites the oldest.
                intervalIndex = (intervalIndex + 1) % keyIntervals.length;
            }
        } else {
            input.deactivate();
        }
    }

    public void handleKey(int keyCode, int mapKey, Hashtable keyTable, boolean ctlPressed, int repeat) {
        // True means the key changed the search input, which ends in a search and a header and
        // footer repaint. False means only the cursor or menu changed, which repaints the whole
        // canvas.
        boolean invoked = true;
        // Movement keys act only when the result list is not empty; otherwise they return without
        // repainting.
        boolean canMove = !cursor.isEmpty();

        // Key 266 bypasses the per-mode canvas key handlers; in mode 6, key 265 also cancels the
        // player before the canvas sees it.
        if(keyCode != 266) {
            if(mode == 1) {
                if(canvas.passKeyToView(keyCode, mapKey)) {
                    return;
                }
            } else if (mode == 6) {
                if(keyCode == 265) {
                    app.getPlayer().pause();
                }

                if(canvas.passKeyToView(keyCode, mapKey)) {
                    return;
                }
            } else if(mode == 3) {
                if(canvas.consumeKey(keyCode, mapKey)) {
                    return;
                }
            }
        }
        
        switch(keyCode) {
        case 257:
            invoked = false;
            if(canvas.handleMenuUp()) {
                // do nothing
            } else if(canMove) {
                /** move the cursor and respond to repeated movement requests  */
                for(int i = 0; i < repeat; ++i) {
                    if(moveCursor(0)) {
                        break;
                    }
                }
                
                // After moving, the action selection goes back to the first action.
                cursor.setActionIndex(0);
            } else {
                return;
            }
            break;
        case 258:
            invoked = false;
            if(canvas.handleMenuDown()) {
                // do nothing
            } else if(canMove) {
                /** move the cursor and respond to repeated movement requests  */
                for(int i = 0; i < repeat; ++i) {
                    if(moveCursor(1)) {
                        break;
                    }
                }

                cursor.setActionIndex(0);
            } else {
                return;
            }
            break;
        case 259:
            invoked = false;
            // Left is first offered to the canvas menu. Next it steps back through the actions of
            // an expanded line, never below 0. Then it sets a non-zero state back to 0, and only
            // after that does it act as a clear key.
            if(canvas.handleMenuLeft()) {
                return;
            } else if(cursor.isExpanded()) {
                if(cursor.getActionIndex() > 0) {
                    cursor.setActionIndex(cursor.getActionIndex() - 1);
                }
                scheduleReset();
            } else if(cursor.getState() != 0) {
                invoked = true;
                cursor.setState(0);
            } else {
                invoked = true;
                if(canvas.handleClearKey()) {
                    return;
                }
            }
            break;
        case 260:
            invoked = false;
            if(canvas.handleMenuRight()) {
                return;
            }
            if(cursor.isExpanded()) {
                // Stops at the last action: with 3 actions the index goes no higher than 2.
                if(cursor.getActionIndex() + 1 != cursor.getResults().getMenu(cursor.getLineIndex()).size()) {
                    cursor.setActionIndex(cursor.getActionIndex() + 1);
                }
                scheduleReset();
                break;
            }
        // fall through
        case 261:
            // Reached by key 261, or by key 260 on a line that is not expanded, so right on a
            // collapsed line selects it. Each select restarts the reset timer.
            invoked = false;
            scheduleReset();
            // A true result ends handling here, with no search and no repaint.
            if(activateCurrent()) {
                return;
            }
            break;
        case 262:
        case 263:
        case 267:
            String keyName = "abc2";
            
            if(keyCode == 267) {
                keyName = canvas.getKeyName(mapKey);
            } else if(keyCode == 263) {
                // Key 263 carries the character itself in mapKey. For key 262, mapKey is looked up
                // in keyTable when one is given.
                keyName = (new Character((char) mapKey)).toString(); 
            } else if(null != keyTable) {
                keyName = (String) keyTable.get(new Integer(mapKey));
            } else {
                keyName = "" + ((char) mapKey);
            }
            
            // A one-character key name clears ctlPressed, so the input is deactivated after the
            // search. Longer names keep the flag and start the input timer instead.
            if(keyName.length() <= 1) {
                ctlPressed = false;
            }
            input.typeChar(keyName, mapKey);
            break;
        case 264:
            input.typeChar(" ", mapKey);
            break;
        case 265:
            if(canvas.handleMenuBack()) {
                return;
            } else if(cursor.isExpanded() && cursor.getState() == 1) {
                // Back on an expanded line in state 1 only collapses it.
                cursor.setExpanded(false);
                canvas.repaintAll();
                return;
            } else {
                invoked = true;
            }

            // Back with empty input at depth 0 restarts the search when connected and returns
            // without repainting. Otherwise it is handled as a clear key.
            if(getInput().isEmpty() && getCursor().getDepth() == 0) {
                if(app.isConnected()) {
                    app.beginSearch();
                }
                return;
            } else {
                if(canvas.handleClearKey()) {
                    return;
                }
            }
            break;
        case 266:
            // When the canvas does not take the toggle, key 266 falls through to the tap-mode
            // switch.
            if(canvas.toggleMenu()) {
                return;
            }
        // fall through
        case 268:
            // Swaps VTAP and TTAP and reruns the search when connected. Any other tap mode is left
            // as it is, but the canvas still repaints.
            if(Settings.INSTANCE.getString("ui.tap_mode").equals("VTAP")) {
                app.setSetting("ui.tap_mode", "TTAP");
                if(app.isConnected()) {
                    app.beginSearch();
                }
            } else if(Settings.INSTANCE.getString("ui.tap_mode").equals("TTAP")) {
                app.setSetting("ui.tap_mode", "VTAP");
                if(app.isConnected()) {
                    app.beginSearch();
                }
            }
            canvas.repaint();
            return;
        default:
            // Keys not listed here are ignored, with no repaint.
            return;
        }
        
        if(cursor.getState() == 1) {
            /** display selected clip title in lieu of numeric code */
            input.setSuggestion(cursor.getResults().getTitle(cursor.getLineIndex()).getText());
        } else {
            /** clear the label otherwise */
            input.setSuggestion(null);
        }

        if(invoked) {
            if(app.isConnected()) {
                if(Settings.INSTANCE.getBoolean("ui.timer")) {
                    if(null != searchTimer) {
                        try {
                            // A cancel that throws is ignored, and the reference is dropped
                            // anyway.
                            searchTimer.cancel();
                        } catch(RuntimeException ex) {

                        }
                        
                        searchTimer = null;
                    }
                    
                    // Example: gaps 0, 200, 300 and 5000 filter to [200, 300]. med is 2 / 2 = 1,
                    // so timed is 300 and searchDelay becomes 400. With an even count the upper of
                    // the two middle values is taken.
                    long[] filtered = filterTimes(keyIntervals);
                    sortTimes(filtered);

                    // median of the recorded intervals
                    long timed = -1;
                    if(filtered.length > 0) {
                        int med = filtered.length / 2;
                        timed = filtered[med];
                    }

                    // When no gap lies between 100 and 1500 ms, timed stays -1 and the previous
                    // searchDelay is kept, which is 600 at first.
                    if(timed > 0) {
                        searchDelay = timed + 100L;
                    }
                    
                    // Any pending search timer was cancelled above, so only one delayed search is
                    // scheduled at a time.
                    searchTimer = new Timer();
                    searchTimer.schedule(new TimeoutTask2(this), searchDelay);
                } else {
                    // Without the timer setting, the search runs at once with the current text and
                    // mime type.
                    app.searchFor(input.getText(), input.getMimeType());
                }
            }

            // Without the control flag the input is deactivated. With it, the input timer starts
            // and the input stays active.
            if(!ctlPressed) {
                input.deactivate();
                canvas.repaintHeader();
                canvas.repaintFooter();
                return;
            }
            else
            {
                input.startTimer();
                canvas.repaintHeader();
                canvas.repaintFooter();
            }
        } else {
            canvas.repaintAll();
        }
    }

    public void handlePointer(int keyCode, int mapKey) {
        // Mode 4 is the page that start opens through showMenu(4). Key 266 closes it and shows the
        // licensed main view, key 265 exits, and other keys go to the page.
        if(mode == 4) {
            if(keyCode == 266) {
                if(menu != null) {
                    menu.close();
                }
                menu = null;

                app.getView().showLicensedMain();
                
            } else if(keyCode == 265) {
                app.getView().exit();                
            } else {
                if(menu != null) {
                    menu.handleKey(keyCode, mapKey);
                }
            }
        } else if(mode == 7 || mode == 8) {
            // In modes 7 and 8, key 265 closes the page and returns to mode 0. In any other mode
            // the input is ignored, but the canvas still repaints.
            if(keyCode == 265) {
                if(menu != null) {
                    menu.close();
                }
                menu = null;

                setMode(0);
            } else {
                if(menu != null) {
                    menu.handleKey(keyCode, mapKey);
                }
            }
        }
 
        this.canvas.repaintAll();
    }
    
    public void paint(Graphics2 g) {
        // Only the help page is drawn here, and only while one is open.
        if(menu != null) {
            menu.paint(g);
        }
    }

    public void showMenu(int id) {
        // An open page is kept, so a second call changes only the mode and not the page shown.
        // Example: a 240 by 320 canvas with insets 20 and 30 gives a page at x 2, y 20, 236 wide
        // and 270 high.
        if(menu == null) {
            int topInset = canvas.getTopInset();
            menu = new HelpPage(2, topInset, canvas.getWidth() - 4, canvas.getHeight() - topInset - canvas.getBottomInset(), canvas, id);
        }

        setMode(id);
        canvas.repaintAll();
     }

    /** keep only intervals between 100ms and 1500ms */
    private static long[] filterTimes(long[] times) {
        int count  = times.length;
        long tmp[] = new long[count];
        int n = 0;
        int i = 0;

        // Both bounds are inclusive, so 100 and 1500 are kept and slots still at 0 are always
        // dropped. Kept values are packed into tmp first, then copied into an array of exactly n
        // entries.
        for(i = 0; i < count; ++i) {
            if(times[i] < 100 || times[i] > 1500) {
                continue;
            }

            tmp[n] = times[i];
            ++n;
        }

        long[] result = new long[n];

        for(i = 0; i < n; ++i) {
            result[i] = tmp[i];
        }

        return result;
    }
    
    /**
     * Sorts ascending in place by Shell sort with gaps 1, 4, 13, 40 and so on. The gap first grows
     * to at least n, then shrinks by thirds, and the last pass is a plain insertion pass at gap 1.
     * Example: n = 10 uses gaps 4 and 1, and arrays of 0 or 1 entries are left as they are.
     */
    private static void sortTimes(long[] times) {
        int n = times.length;

        int gap = 1;
        while (gap < n)
            gap = 3 * gap + 1;
        while (gap > 1) {
            gap /= 3;
            int i = gap;
            while (i < n) {
                long tmp = times[i];
                int j = i - gap;
                while (j >= 0 && times[j] > tmp) {
                    times[j + gap] = times[j];
                    j -= gap;
                }
                times[j + gap] = tmp;
                i++;
            }
        }
    }
    
    /**
     * Activate the selected item: run the selected action or the item's link,
     * or expand the item to show its actions.
     */
    private boolean activateCurrent() {
        // A true result tells handleKey to stop. A canvas menu select returns false so handleKey
        // repaints, and an empty list returns true. Outside state 1 it returns false and nothing
        // else happens.
        ResultsView cursor = getCursor();

        if(canvas.handleMenuSelect()) {
            return false;
        } else if(cursor.isEmpty()) {
            return true;
        } else if(cursor.getState() != 1) {
            return false;
        }

        MenuModel model = cursor.getResults().getMenu(cursor.getLineIndex());

        // A line runs at once if it has no subtitle and no actions, or if it is already expanded;
        // otherwise the first select only expands it. With actions, the selected action's command
        // runs. Without them, the line's display text is run as the command with menu choice -1.
        if ((cursor.getResults().isSubtitleEmpty(cursor.getLineIndex()) && model.size() <= 0) || cursor.isExpanded()) {
            if(model.size() > 0) {
                return runCommand(model.getCommand(cursor.getActionIndex()), model.getIndex(cursor.getActionIndex()));
            } else {
                return runCommand(cursor.getResults().getDisplayText(cursor.getLineIndex()), -1);               
            }
        } else {
            cursor.setExpanded(true);
        }

        // wrap the expanded item to the screen width
        cursor.wrapLines(canvas.getWidth() - LayoutDefaults.DEFAULTS.getInt("left.pad"), PlaybackController.maxExpandedLines);
        canvas.repaintAll();
        return true;
    }

    /** parse short duration string e.g. 1h 22m 31s */
    public long parseDuration(String src) {
        // Example: "1h 22m 31s, HD" is cut at the comma and gives 3600 + 1320 + 31 = 4951. Each
        // marker is optional, so "45s" gives 45, and text with none of them gives 0.
        long seconds = 0;
        
        try {
            src = src.substring(0, src.indexOf(',') >= 0 ? src.indexOf(',') : src.length()).trim();
            
            // pull out hour marker
            int end = src.indexOf('h');

            if(end >= 0) { 
                int hours = 60 * 60 * Integer.parseInt(src.substring(0, end));
                seconds += hours;
                
                // chomp text up to min data
                src = src.substring(end + 1).trim();                
            }
            
            // pull out min
            end = src.indexOf('m');
            
            if(end >= 0) {
                int mins = 60 * Integer.parseInt(src.substring(0, end));
                seconds += mins;
                
                // chomp text up sec data
                src = src.substring(end + 1).trim();                                
            }
            
            end = src.indexOf('s');
            if(end >= 0) {
                int secs = Integer.parseInt(src.substring(0, end));
                seconds += secs;
           
                src = src.substring(end + 1).trim();                                
            }
        } catch(Exception ex) {
            seconds = 0;
        }
        
        return seconds;
    }
    
    /**
     * Attempt to run command as URL or low level command.
     * @return false if the command is empty or not recognized
     */
    private boolean runCommand(String cmd, int menuChoice) {
        // Prefixes are tried in the order written and the first match wins. An empty command, or
        // one with no known prefix, returns false; every matched command returns true.
        boolean wasMatched = true;
        if(!ByteUtil.isNotEmpty(cmd)) {
            return false;
        } else if(cmd.startsWith("vp:")) {
            // Opens the media at its absolute position in the list, offset plus line. A negative
            // menuChoice comes from running the line's own text, and in that case the action
            // selection is reset.
            app.openMedia(cursor.getOffset() + cursor.getLineIndex(), null, menuChoice);
            
            if(menuChoice < 0) {
                cursor.setActionIndex(0);
            }
            
            canvas.repaintHeader();
        } else if(cmd.startsWith("http://")) {
            app.openUrl(cmd);
        } else if(cmd.startsWith("sau:")) {
            app.playPronunciation(cmd.substring("sau:".length()));
        } else if(cmd.startsWith("fl:")) {            
            String title = cursor.getResults().getTitle(cursor.getLineIndex()).getText();
            // The subtitle is passed both as raw text and as the seconds parsed from it.
            long duration = parseDuration(cursor.getResults().getSubtitle(cursor.getLineIndex()).getText());
            String durationText = cursor.getResults().getSubtitle(cursor.getLineIndex()).getText();
            app.startPlayback(cursor.getLineIndex(), cmd, title, durationText, duration);
        } else if(cmd.startsWith("Collapse")) {
            cursor.setExpanded(false);
            canvas.repaintAll();
        } else if(cmd.startsWith("Play")) {
            // Pads with five spaces, the length of "fl:g:", before the part after "Play:". For
            // example, "Play:abc" becomes "     abc".
            String padding = "";
            for (int cx = 0; cx < "fl:g:".length(); cx++)
                padding += " ";            
            cursor.setExpanded(false);
            app.startPlayback(cursor.getLineIndex(), padding + cmd.substring("Play:".length()), "", "", 0);
            canvas.repaintAll();
        } else if(cmd.startsWith("Preview")) {
            // Same padding as Play, applied to the part after "Preview:".
            String padding = "";
            for (int cx = 0; cx < "fl:g:".length(); cx++)
                padding += " ";            
            cursor.setExpanded(false);
            app.startPlayback(cursor.getLineIndex(), padding + cmd.substring("Preview:".length()), "", "", 0);
            canvas.repaintAll();
        } else if(cmd.startsWith("Delete")) {
            app.showMessage(cmd.substring("Delete:".length()));
        } else if(cmd.startsWith("sl:")) {
            app.shareLink(cmd.substring("sl:".length()));
        } else {
            return false;
        }

        return wasMatched;
    }

    public boolean hasNext() {
        ResultsView cursor = getCursor();
        Session results = app.getResultList();

        // A session with more results to come is enough; otherwise the absolute position is
        // compared with the list length.
        return results != null && (results.hasMore() || (cursor.getOffset() + cursor.getLineIndex() + 1 < results.getItems().size()));
    }

    public boolean hasPrevious() {
        ResultsView cursor = getCursor();
        // True at any absolute position after the first line.
        return cursor.getOffset() + cursor.getLineIndex() > 0;
    }
    
    /** restart the 1.5 second reset timer */
    private void scheduleReset() {
        try {
            // On the first call resetTimer is null and the NullPointerException is caught. Each
            // call cancels the previous timer, so at most one reset task is pending, and
            // ConnectionTimeoutTask receives this controller after 1500 ms.
            resetTimer.cancel();
        } catch(NullPointerException ex) {
            // do nothing
        }
        
        resetTimer = null;

        resetTimer = new Timer();
        resetTimer.schedule(new ConnectionTimeoutTask(this), 1500L);
    }

    /**
     * These static package-level accessors give other classes in this package access to private
     * fields without public setters.
     */
    static void setTooltipHiddenOf(PlayerController controller, boolean hidden) {
        controller.tooltipHidden = hidden;
    }

    static DisplayScreen canvasOf(PlayerController controller) {
        return controller.canvas;
    }

    static Timer resetTimerOf(PlayerController controller) {
        return controller.resetTimer;
    }

    public int getPageEnd() {
        return pageEnd;
    }

    public boolean isTooltipHidden() {
        return tooltipHidden;
    }

    public int getCollapsedPageEnd() {
        return collapsedPageEnd;
    }

    public int getListTop() {
        return listTop;
    }

    public void setPageEnd(int line) {
        pageEnd = line;
    }

    public void setCollapsedPageEnd(int line) {
        collapsedPageEnd = line;
    }

    public void setListTop(int y) {
        listTop = y;
    }

    // accessors for the timer tasks
    static PlaybackController appOf(PlayerController controller) {
        return controller.app;
    }

    static Timer searchTimerOf(PlayerController controller) {
        return controller.searchTimer;
    }
}

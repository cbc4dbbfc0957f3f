package unnamed;

import java.util.Timer;

/**
 * Input box for the search text. Handles the current text typed on
 * the keyboard, as well as the hint and the word-completion
 * suggestion, and draws itself.
 */
public class KeyHandler {

    /**
     * Static, so every instance shares the offset computed by the most recent setBounds call.
     */
    private static int yOffset = 1;

    private PlaybackListener listener;

    private Rect bounds;

    /** The text being edited */
    private String text;

    /** Hint string */
    private String hint;

    /** Word-completion suggestion, if any */
    private String suggestion;

    /** Saved text when suspending and resuming */
    private String savedText;

    /** Whether a multi-tap cycle is in progress */
    public  boolean active      = false;

    // Vars to track key input state
    public int lastKeyCode  = 0;

    public int cycleIndex   = 0;

    /**
     * Milliseconds for the next startTimer call only; startTimer and deactivate put it back to
     * 1500.
     */
    public int delay        = 1500;

    /** Multi-tap timeout timer */
    public Timer  tapTimer = new Timer();

    private final static int REPEAT_STATE_START    = 1;

    /**
     * 0 means no delete repeat is pending; deleteChar schedules a repeat only from 0, and
     * stopRepeat returns it to 0.
     */
    int repeatState = 0;

    int repeatTicks = 0;

    public Timer repeatTimer = new Timer();

    // Screen references
    private DisplayScreen display;

    private PlaybackController controller;

    /** Stored for the search (mime type) and the pending task: url, mime type and body */
    private String url;

    private String mimeType;

    private String body;

    public KeyHandler(PlaybackListener listener, DisplayScreen display, PlaybackController controller) {
        // Input
        this.listener = listener;

        this.display    = display;
        this.controller = controller;

        text       = "";
        hint       = null;
        suggestion = null;

        savedText = "";

        active = false;
        bounds  = null;
    }

    /**
     * Reset input state variables.
     *
     * @param keepText Whether the text being edited should be kept.
     */
    public void reset(boolean keepText) {

        if (!keepText) {
            setText(null);
        }

        // Runs after the optional clear, so reset(false) also leaves savedText empty.
        saveText();
        setHint(null);
        setSuggestion(null);

        active = false;
    }

    /** After a search result: as reset(true), but a multi-tap cycle still open goes on. */
    public void reset() {
        boolean cycling = active;
        reset(true);
        active = cycling;
    }

    /** Schedule the multi-tap timeout and mark the handler active */
    public void startTimer() {
        // A cancelled java.util.Timer cannot schedule again, so a fresh Timer replaces it.
        if (tapTimer != null) {
            tapTimer.cancel();
            tapTimer = null;
        }
        tapTimer = new Timer();
        tapTimer.schedule(new TimeoutTask(this), delay);
        // A custom delay lasts for one cycle only; later cycles use 1500 ms again.
        delay  = 1500;
        active = true;
    }

    /**
     * Performed when user switches to another field, when a
     * menu is shown, etc.
     */
    public void deactivate() {
        active    = false;
        delay     = 1500;
        cycleIndex = 0;
        // With active false, this makes the next typeChar start a new cycle, even for the same
        // key.
        lastKeyCode = -1000;
    }

    public void stopRepeat() {
        // Make sure repeat timer is not rescheduled
        if (repeatTimer != null) {
            repeatTimer.cancel();
            repeatTimer = null;
        }
        // Reset the state of the key repeat
        repeatState = 0;
        repeatTicks = 0;
    }

    /** Set the coordinates of this control */
    public void setBounds(Rect r) {
        bounds  = r;
        // Centres the current-font text line, for example (21 - 1 - 12) / 2 = 4 for a 21-pixel box
        // and 12-pixel font.
        yOffset = (bounds.getHeight() - 1 - display.getCurrentFont().getHeight()) / 2;
    }

    /** Paint this control */
    public void paint(Graphics2 g) {

        // Shouldn't occur, but...
        if (bounds == null) {
            return;
        }

        ConfigReader startFont;

        ColorTheme currentTheme = display.getColorTheme();

        // Blank out update area
        g.setColor(currentTheme.textboxBg);
        g.fillRect(bounds.getX(), bounds.getY(),
            bounds.getWidth(), bounds.getHeight() - 1);

        // Draw edge
        g.setColor(currentTheme.textboxBoundary);
        g.drawRect(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight() - 1);

        int hintExtent = 3;

        if (hint != null && hint.length() > 0) {
            String hintstr;

            // Long hints are cut to six characters, so "Category" shows as "Catego.. ".
            if (hint.length() > 6) {
                hintstr = hint.substring(0, 6) + ".. ";
            } else {
                hintstr = hint + " ";
            }

            // The text area starts past the divider line: 3 pixels of margin, 3 more, then the
            // hint width.
            hintExtent += 3 + g.getFont().stringWidth(hintstr);

            g.setColor(currentTheme.textboxTextColor);
            drawClipped(g, hintstr, bounds.getX() + 3, bounds.getY() + yOffset,
                bounds.getWidth() - 3);

            g.setColor(currentTheme.ctxStringDelimColor);
            g.drawLine(bounds.getX() + hintExtent, bounds.getY(), bounds.getX() + hintExtent,
                bounds.getY() + bounds.getHeight());
        }

        // Draw text
        g.setColor(currentTheme.textboxTextColor);
        String dispText = "";
        startFont = g.getFont();
        // During a non-VTAP multi-tap cycle the text has no trailing cursor. Otherwise "_" is
        // appended, or a dull placeholder in another font is shown.
        if (active && !Settings.INSTANCE.getString("ui.tap_mode").equals("VTAP")) {
            dispText = getDisplayText();
        } else {
            dispText = getDisplayText();
            if (dispText.length() > 0) {
                dispText += "_";
            } else {
                g.setColor(currentTheme.dullTextColor);
                dispText = "start typing";
                g.setFont(display.getFontAt(2));
            }
        }

        drawClipped(g, dispText, bounds.getX() + 3 + hintExtent,
            bounds.getY() + yOffset, bounds.getWidth() - (3 + hintExtent));

        // The placeholder branch may have changed the font, so the caller's font is put back.
        g.setFont(startFont);
    }

    /**
     * Look up the next hint string from the session and
     * set it to be displayed with the current text.
     *
     * @param session The current search session.
     */
    public void readHint(Session session) {
        String newHint = (String)session.getMeta().get("xht");
        // A session without "xht" keeps the previous hint.
        hint = (newHint == null) ? hint : newHint;
    }

    /**
     * Check whether there is any current text.
     *
     * @return Whether the string is empty.
     */
    public boolean isEmpty() {
        // Checks the stored text, not the word-completion text that is displayed.
        return text.length() > 0 ? false : true;
    }

    /**
     * Handle a keypress that should result in a printed character,
     * cycling through the key's characters on repeated presses.
     *
     * @param cycle Characters of cycle.
     * @param key Which key was pressed.
     */
    public void typeChar(String cycle, int key) {

        // Edits start from the displayed text, so with an active suggestion the suggestion plus
        // its space becomes the new text.
        String tempText = getDisplayText();
        char pressed;

        // A first press, or a different key, appends the cycle's first character. A repeat of the
        // same key replaces the last character. For "abc": a, then b, then c, then a again,
        // because 3 % 3 = 0.
        if (!active || lastKeyCode != key) {

            cycleIndex = 1;
            pressed     = cycle.charAt(0);
            text        = tempText + pressed;

        } else {

            pressed = cycle.charAt(cycleIndex++ % cycle.length());

            if (tempText.length() > 0) {
                text = tempText.substring(0, (tempText.length() - 1)) + pressed;
            } else {
                text = "" + pressed;
            }
        }

        lastKeyCode = key;
    }

    /** Delete the last character from the search text */
    public void deleteChar() {

        String tempText = getDisplayText();
        // The display text must not be empty here; substring(0, -1) throws.
        text = tempText.substring(0, tempText.length() - 1);

        // Only the first press of a hold schedules the repeat task, after "key.repeat.start" ms.
        // Later calls just delete until stopRepeat resets the state.
        if (repeatState == 0) {

            repeatState = REPEAT_STATE_START;

            if (repeatTimer != null) {
                repeatTimer.cancel();
                repeatTimer = null;
            }

            repeatTimer = new Timer();
            repeatTimer.schedule(new KeyRepeatTask(this), Settings.INSTANCE.getInt("key.repeat.start"));
        }
    }

    /** Get the hint string */
    public String getHint() {
        return hint;
    }

    /** Set the hint string to the specified string  */
    public void setHint(String string) {
        hint = string;
    }

    /** Get the current search suggestion (complete suffix) */
    public String getSuggestion() {
        return suggestion;
    }

    /** Set the current search suggestion (complete suffix) to the specified string */
    public void setSuggestion(String string) {
        suggestion = string;
    }

    /** Get the text being edited by the user */
    public String getText() {
        return text;
    }

    /** Set the text being edited by the user */
    public void setText(String string) {
        // Null becomes "", so text set here is never null.
        text = ((string == null ) ? "" : string);
    }

    /** Get the saved text to support suspend/resume */
    public String getSavedText() {
        return savedText;
    }

    /** Set the saved text to support suspend/resume */
    public void setSavedText(String string) {
        savedText = string;
    }

    /** Save the current text; used with suspend/resume */
    public void saveText() {
        savedText = text;
    }

    /** Restore the saved text; used with suspend/resume */
    public void restoreText() {
        text = savedText;
    }

    /**
     * Get the text to be displayed, factoring in whether
     * word completion is turned on.
     *
     * @return Word-complete suggestion or the full text, as a String.
     */
    private String getDisplayText() {
        if (Settings.INSTANCE.getBoolean("search.do_word_complete") && suggestion != null) {
            // A non-empty suggestion gets a trailing space. An empty one is displayed as empty
            // even when text exists.
            return (!suggestion.equals("")) ? suggestion + " " : suggestion;
        } else {
            return text;
        }
    }

    /** One repeat of the held Clear key: delete the last character and search again */
    void repeatDelete() {
        String tempText = getDisplayText();
        text = tempText.substring(0, tempText.length() - 1);
        dispatch();
    }

    /** Long press of the Clear key: empty the search text and search again */
    void clearAll() {
        setText(null);
        dispatch();
    }

    /** Runs the search for the current text, as a typed key does */
    private void dispatch() {
        if (controller.isConnected()) {
            controller.searchFor(text, mimeType);
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String string) {
        url = string;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String string) {
        mimeType = string;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String string) {
        body = string;
    }

    /** Synchronized method that asks the listener to repaint the header. */
    synchronized void repaintHeader() {
        listener.repaintHeader();
    }

    /**
     * Clip the specified String to be drawn inside the width specified. If the
     * string is longer than allowed, an ellipsis (...) appears at the beginning
     * of the string. This is used to show the most recent character that is input by
     * the user.
     *
     * @param g The graphics context
     * @param s The String to clip
     * @param x The lower-left corner X coordinate
     * @param y The lower-left corner Y coordinate
     * @param w The allotted width for the string in pixels
     */
     private void drawClipped(Graphics2 g, String s, int x, int y, int w) {
        // Drops leading characters until the rest fits, then draws "..." in place of the first
        // three remaining characters. Nothing is drawn when no suffix fits.
        if (g.getFont().stringWidth(s) < w) {
            g.drawString(s, x, y + g.getFont().getHeight(), 32);
        } else {
            // Clip the string to an "..." plus the
            // specified number of characters
            for (int i = 0; i < s.length(); i++) {
                 if (g.getFont().stringWidth(s.substring(i)) < w) {
                      g.drawString(new StringBuffer().append("...").append(
                          s.substring(Math.min(i + 3, s.length()))).toString(), x, y +
                          g.getFont().getHeight(), 32);
                      break;
                 }
            }
        }
    }
}

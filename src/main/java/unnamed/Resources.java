/*
 * Plays one media clip inside a host screen: it builds the clip's stream URL, drives a
 * MediaPlayer, reacts to the player's state changes in wakeUp, and paints the loading text,
 * playback controls, soft keys and an error dialog. The state field, written by wakeUp,
 * closeDialog and the error path, decides what paint draws and how handleKey treats keys. setUid
 * must come before setGroupId, because the URL is built from the stored uid. pause and restart
 * toggle the stopped flag that makes wakeUp ignore player events. dispose releases the player and
 * poll thread and hands the display back, so it must be called last.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

/** Class that plays a single media object */
public class Resources implements MessageListener {

    private String title;

    private String uid;

    /** Last error message */
    private volatile String errorMessage = null;

    /** Playback state */
    private volatile int state = 0;

    public volatile int frameDelay = 60;

    /** Canvas variables */
    private int canvasWidth;

    private int canvasHeight;

    private String softKeyLeft  = "";

    private String softKeyRight = null;

    private Displayable displayable = null;

    public int topBarHeight;

    public int bottomBarHeight;

    /** Whether playback was paused by the user */
    private boolean stopped = false;

    private DisplayHost navigator;

    /** Standalone flag; decides where control returns on dispose */
    private boolean standalone;

    private ResultScreen host;

    private Timer controlsTimer;

    private Timer fullScreenTimer;

    public boolean fullScreen = false;

    /**
     * Non-null only while an error dialog is shown; handleKey then routes keys to it, and
     * showError uses it to build the dialog only once.
     */
    private PagedMenu dialog;

    private MediaPlayer player;

    private PollThread pollThread;

    private int seekAmount;

    /**
     * Soft-key areas recorded by the last paintSoftKeys; hitTest reads them, and they stay null in
     * standalone mode.
     */
    private Rect  leftKeyRect;

    private Rect  rightKeyRect;

    private MessageListener listener;


    public Resources(ResultScreen parent, DisplayHost navigation, boolean standalone, Canvas canvas, MessageListener listener) {

        this.navigator      = navigation;
        this.host   = parent;
        this.standalone     = standalone;
        this.listener       = listener;

        // Set up displayable
        softKeyLeft  = "Cancel";
        canvasWidth  = parent.getWidth();
        canvasHeight = parent.getHeight();
        // Bar heights are read here for the constructor's use and refreshed from the host at the
        // start of every paint.
        topBarHeight    = getHostTop();
        bottomBarHeight = getHostBottom();

        // The player reports its state changes back to this object through wakeUp, and the poll
        // thread is started only after the player is attached to the canvas.
        player = new MediaPlayer(this);
        player.attach(canvas);
        pollThread = new PollThread(this);
        pollThread.start();

        detectPlatform();
    }

    private void detectPlatform() {
        String platform=System.getProperty("microedition.platform");
        // seekAmount becomes 1000 when the platform property contains the checked substring,
        // ignoring case, and 100 otherwise, including when the property is absent.
        if (platform != null && platform.toLowerCase().indexOf("nokia") >= 0) {
            seekAmount = 1000;
        } else {
            seekAmount = 100;
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDisplayable(Displayable displayable) {
        this.displayable = displayable;
    }

    /** The user id sent with the clip's URL (XUN). */
    public void setUid(String uid) {
        this.uid = uid;
    }

    /** The clip's group id; the source is the URL the platform player would get (VideoTask.buildUrl). */
    public void setGroupId(String groupId) {
        // Builds the stream URL with the user-agent setting as partner token, the stored uid, the
        // group id and the quality name; an out-of-range media.quality setting throws while
        // indexing QUALITY_NAMES.
        VideoTask request = new UrlRequestTask(null, null);
        request.setPartnerToken(Settings.INSTANCE.getString("useragent"));
        request.setXunKey(uid);
        request.setGroupId(groupId);
        request.setQuality(MediaController.QUALITY_NAMES[Settings.INSTANCE.getInt("media.quality")]);
        setSource(request.buildUrl(Settings.INSTANCE.getString("rtsp.url")));
    }

    /** The clip's length in seconds, as the result list gives it; 0 when unknown. */
    public void setDuration(long seconds) {
        // Converts seconds to microseconds, for example 90 becomes 90,000,000; zero or negative
        // becomes -1, which paint treats as an unknown total and omits the "/total" part.
        MediaPlayer.setDuration(player, (seconds > 0) ? seconds * 1000000L : -1);
    }

    /**
     * Static accessors give same-package code access to the private timers, player, host and
     * navigator.
     */
    static Timer getControlsTimer(Resources r) {
        return r.controlsTimer;
    }

    static void setControlsTimer(Resources r, Timer t) {
        r.controlsTimer = t;
    }

    static Timer getFullScreenTimer(Resources r) {
        return r.fullScreenTimer;
    }

    static void setFullScreenTimer(Resources r, Timer t) {
        r.fullScreenTimer = t;
    }

    static MediaPlayer getPlayer(Resources r) {
        return r.player;
    }

    static ResultScreen getHost(Resources r) {
        return r.host;
    }

    static DisplayHost getNavigator(Resources r) {
        return r.navigator;
    }

    public int getHostTop() {
        return host.getTopInset();
    }

    public int getHostBottom() {
        return host.getBottomInset();
    }

    /**
     * Callback for player events. The state is read from the player.
     *
     * @param object Event object, not used.
     */
    public void wakeUp(Object object) {

        // return if paused
        if (stopped) {
            return;
        }

        // Each recognised player state updates the local state and the screen; any other value is
        // ignored.
        switch(player.getState()) {

            case 2 :

                // Going back to the list happens before closeDialog, which then sets the local
                // state to 3.
                returnToNavigator();
                closeDialog();
                break;

            case 6 :

                if (listener != null) {
                    // The listener is handed a fresh request object, not the one built in
                    // setGroupId.
                    listener.wakeUp(new UrlRequestTask(null, null));
                }

                state  = 4;

                pollThread.stopPolling();
                // The full-screen timer starts only when not already full screen and the quality
                // setting is not 3; the left key changes to Back.
                if (!fullScreen && Settings.INSTANCE.getInt("media.quality") != 3) {
                    startFullScreenTimer();
                }
                softKeyLeft = "Back";
                host.repaint();
                break;

            case 7 :
                // Cancelling the pending full-screen timer keeps it from firing while in this
                // state.
                if (fullScreenTimer != null) {
                    fullScreenTimer.cancel();
                }
                fullScreenTimer = null;
                state = 7;
                break;

            case 8 :

                fullScreen = false;
                state  = 6;

                // Show error in a modal dialog
                errorMessage = new StringBuffer().append(Localizer.translate("Error")).
                    append(": ").
                    append((player.getErrorMessage() != null) ?
                    player.getErrorMessage() : "").toString();

                showError(errorMessage);
                host.repaint();

                break;

            default:
                break;
        }
    }

    private void showError(String message) {

        // Only do this once
        if (dialog != null) {
            return;
        }
        // The dialog fills the area between the host's top and bottom insets, and the error text
        // starts 5 pixels below the top inset.
        dialog = new PagedMenu( 0, getHostTop(), canvasWidth, canvasHeight - getHostTop() - getHostBottom());
        softKeyLeft  = "Back";
        softKeyRight = "Retry";
        host.setFontIndex(1);
        ConfigReader labelFont = host.getCurrentFont();
        int labelX     = 5;
        int labelWidth = canvasWidth - 2 * labelX;
        int labelY     = getHostTop() + 5;

        WrappedTextItem errorItem = new WrappedTextItem(message,
                labelFont, labelX, labelY, labelWidth, 0);
        errorItem.setEnabled(false);
        dialog.addItem(errorItem);
        // labelY moves down past each added item, usually with a 10-pixel gap, so it ends as the
        // total content height used for paging below.
        labelY += errorItem.getHeight() + 10;

        // A low-memory error adds one hint. Otherwise a message containing -34, -33 or -39 adds
        // two hints and a Help button, while any other message removes the Retry label, so
        // handleKey ignores the retry key.
        if (player.isLowMemoryError(message)) {
            WrappedTextItem hint = new WrappedTextItem(Localizer.translate("Playback Low Memory"),
                labelFont, labelX, labelY, labelWidth, 0);
            hint.setEnabled(false);
            dialog.addItem(hint);
            labelY += hint.getHeight() + 10;
        } else if (errorMessage.indexOf("-34") != -1 ||
            errorMessage.indexOf("-33") != -1 ||
            errorMessage.indexOf("-39") != -1) {

            WrappedTextItem hint = new WrappedTextItem(Localizer.translate("Playback Settings"),
                labelFont, labelX, labelY, labelWidth, 0);
            hint.setEnabled(false);
            dialog.addItem(hint);
            labelY += hint.getHeight();

            hint = new WrappedTextItem(Localizer.translate("Playback Help"),
                labelFont, labelX, labelY, labelWidth, 0);
            hint.setEnabled(false);
            dialog.addItem(hint);
            labelY += hint.getHeight() + 10;

            String help       = Localizer.translate("Help");
            // The button is 20 pixels wider and 10 pixels taller than its label.
            int helpWidth  = labelFont.substringWidth(help, 0, help.length()) + 20;
            int helpHeight = labelFont.getHeight() + 10;

            TitleBox helpItem = new TitleBox( labelX, labelY, helpWidth, helpHeight, help);

            helpItem.setHandler( new RetryAction(this));
            dialog.addItem(helpItem);
            labelY += helpHeight + 10;

            dialog.selectEnabled();

        } else {
            softKeyRight = null;
        }

        // Rounds up to whole pages with 30 pixels added: with labelY 150 and a 200-pixel page,
        // (179 / 200) + 1 = 1 page; with labelY 200, (229 / 200) + 1 = 2 pages.
        dialog.setMaxPage((labelY + 30 - 1)/
            (canvasHeight - getHostTop() - getHostBottom()) + 1);
    }

    private void closeDialog() {
        // Clearing the dialog also resets the right key, leaves full screen and puts the state
        // back to 3, so paint shows the loading text until the player reports again.
        softKeyRight = null;
        state        = 3;
        fullScreen   = false;
        if (dialog != null) {
            dialog.close();
        }
        dialog = null;
    }

    public boolean handleKey(int keyCode, int gameAction) {

        // Keys for dialogs
        if (dialog != null && keyCode != 265) {
            if (keyCode == 266) {
                if (ByteUtil.isNotEmpty(softKeyRight)) {
                    restart();
                    host.repaint();
                }
            } else {
                dialog.handleKey(keyCode, gameAction);
                host.repaint();
            }
            return true;
        }

        // In full screen, any key but 259 and 260, the codes hitTest returns, shrinks the player
        // back between the bars and is consumed; the full-screen timer restarts only in state 4.
        if (fullScreen && keyCode != 260 && keyCode != 259) {
            fullScreen = false;
            player.setBounds(new Rect( 0, topBarHeight, host.getWidth(), host.getHeight() -
                        topBarHeight - bottomBarHeight));
            player.layout();
            if (state == 4) {
                startFullScreenTimer();
            }
            host.repaint();
            return true;
        }

        // Back key
        if (keyCode == 265) {
            // Pausing returns false so the host still handles this key itself.
            pause();
            return false;
        }
        else if (state == 3) {
            return false;
        }

        switch (keyCode) {
            case 257 :
            {
                // Volume moves in steps of 20 and only while below 100 or above 0, so from 80 it
                // rises to 100 and then stops; the controls timer keeps the volume bars visible
                // for 3 seconds.
                if (player.getVolume() < 100) {
                    player.adjustVolume(20);
                }
                startHideControlsTimer();
                repaintControls();
            } break;

            case 258 :
            {
                if (player.getVolume() > 0) {
                    player.adjustVolume(-20);
                }
                startHideControlsTimer();
                repaintControls();
            } break;

            case 261 :
            {
                player.toggleMute();
                repaintControls();
            } break;

            case 266 :
            {
                // Full screen is entered here only when the full_screen_support setting is off and
                // the quality setting is not 3.
                if (!Settings.INSTANCE.getBoolean("full_screen_support") &&
                        Settings.INSTANCE.getInt("media.quality") != 3) {
                    player.setBounds(new Rect( 0, 0, host.getWidth(), host.getHeight()));
                    player.layout();
                    fullScreen = true;
                    host.repaint();
                }
            } break;

            default :
                // Eat all other keys -- media is playing
                if (state == 3 ||
                    Settings.INSTANCE.getInt("media.quality") == 3) {
                    return false;
                } else {
                    return true;
                }
        }

        return true;
    }

    /** Refresh the controls portion of the screen */
    public void repaintControls() {
        host.repaint(0, canvasHeight - bottomBarHeight, canvasWidth, bottomBarHeight);
    }

    /** Paint the soft keys themselves. Portrait/landscape dependent.  */
    public void paintSoftKeys(Graphics2 g) {

        // Paint the menu bar
        if (!standalone) {

            g.setColor(navigator.getColorScheme().menuBarBg);
            g.fillRect(0, host.getHeight() - bottomBarHeight,
                host.getWidth(), bottomBarHeight);
            g.setColor(navigator.getColorScheme().menuBarTopLine);
            g.drawLine(0, host.getHeight() - bottomBarHeight,
                host.getWidth(), host.getHeight() - bottomBarHeight);

            // In portrait the left label shows softKeyLeft and the right shows the right label; in
            // landscape the left is empty and the right slot shows softKeyLeft. The returned areas
            // feed hitTest.
            Rect[] rects = host.drawTwoLabels(g, new
                Rect(0, canvasHeight - bottomBarHeight,
                 canvasWidth, bottomBarHeight),
                ((!host.isLandscape()) ? Localizer.translate(softKeyLeft) : null),
                (!host.isLandscape()) ? Localizer.translate(getSoftKeyRight()): Localizer.translate(softKeyLeft));
            leftKeyRect  = rects[0];
            rightKeyRect = rects[1];
        }
    }

    public void paint(Graphics2 g) {

        // Bar heights are refreshed from the host on each paint so that later layout and hit areas
        // follow inset changes.
        topBarHeight    = getHostTop();
        bottomBarHeight = getHostBottom();

        ConfigReader labelFont = host.getCurrentFont();
        ConfigReader startFont = g.getFont();
        // The label font replaces the caller's font for this paint and is swapped back at the end.
        g.setFont(labelFont);

        switch (state) {

            case 3 :
                // Loading interface
                g.setColor(0x000000);
                g.drawString(Localizer.translate("Launching Player"), 2, canvasHeight - 2 - bottomBarHeight,
                         32);
                paintSoftKeys(g);
                break;

            case 4 :
            case 7 :

                if (fullScreen) {

                    g.setColor(0x000000);
                    g.fillRect(0, 0, canvasWidth, canvasHeight);
                    break;

                }

                // With the quality setting at 3 the video area is not blanked.
                if (Settings.INSTANCE.getInt("media.quality") != 3) {
                    g.setColor(0x000000);
                    g.fillRect(0, topBarHeight, canvasWidth, canvasHeight - topBarHeight);
                }

                paintSoftKeys(g);

                // A non-null controls timer means a volume key was pressed within the last 3
                // seconds, so volume bars replace the position text.
                if (controlsTimer != null) {

                    int   barCount = 5;
                    // For example, a 30-pixel bar gives barHeight 30 / 6 = 5 and a base y of
                    // canvasHeight minus (30 - 25) / 2 = 2, so the bars sit near the bottom edge.
                    int barHeight = (bottomBarHeight)/(barCount+1);
                    int gap       = 3;
                    int barWidth  = 4;
                    int x   = (!host.isLandscape()) ?  canvasWidth - barCount*(barWidth + gap) : barWidth + gap;
                    g.setColor(0x008000);
                    int y = (canvasHeight - (bottomBarHeight - barHeight*5) / 2);

                    // Bar k, for i = 20k, is k + 1 units tall. The colour turns grey when i equals
                    // the volume, so at volume 40 two bars are green and three grey; a volume of
                    // 100 leaves all five green.
                    for (int i = 0; i < 100; i+=20) {
                         if (player.getVolume() == i) {
                             g.setColor(0x808080);
                         }
                         g.fillRect(x, y -barHeight*((i - 0)/20 + 1), barWidth, barHeight*((i-0)/20 + 1));
                         x += barWidth + gap;
                    }

                } else {

                    long position = player.getPosition();
                    long duration = player.getDuration();
                    // The text reads "position/total", just "position" when the total is -1, and
                    // is empty when the position is -1.
                    String positionString = (position == -1) ? "" :
                        new StringBuffer( ) .append(formatTime(position)).append((duration == -1) ?
                        "" : new StringBuffer( )
                        .append("/").append(formatTime(duration)).toString()).toString();
                    g.setColor(navigator.getColorScheme().textboxTextColor);

                    if (!host.isLandscape()) {
                        g.drawString(positionString, canvasWidth, canvasHeight - 2, 34);
                    } else {
                        g.drawString(positionString, 0, canvasHeight - 2, 32);
                    }
                }

                // Paint play/paused button
                g.setColor(0x000000);
                // State 4 draws two pause bars and leaves the switch, so the play triangle is
                // drawn only in state 7.
                if (state == 4) {

                    // Playing
                    int pauseW = 5;
                    int pauseGap = 5;
                    int pauseY = 3;

                    g.fillRect(canvasWidth / 2 - pauseGap / 2 - pauseW, canvasHeight -
                            bottomBarHeight + pauseY, pauseW, bottomBarHeight - 2 * pauseY);
                    g.fillRect(canvasWidth / 2 + pauseGap/2,  canvasHeight - bottomBarHeight +
                            pauseY, pauseW, bottomBarHeight - 2*pauseY);
                    break;

                }
                if (state == 7) {
                    int playY = 3;
                    int playSize = bottomBarHeight - 3;
                    g.fillTriangle(canvasWidth / 2 - playSize / 2, canvasHeight -
                        bottomBarHeight + playY, canvasWidth / 2 - playSize / 2,
                        canvasHeight - playY, canvasWidth / 2 + playSize / 2,
                        canvasHeight - bottomBarHeight/2);
                }
                break;

            // Error dialog
            case 6:
                g.setColor(0xffffff);
                g.fillRect(0, topBarHeight, canvasWidth, canvasHeight - topBarHeight);
                // State 6 is set only together with showError, so dialog is expected to be
                // non-null here.
                dialog.paint(g, 0);
                paintSoftKeys(g);
                break;

             default:
                break;
        }

        g.setFont(startFont);
    }

    private void returnToNavigator() {
        navigator.returnToList();
    }

    /** Pause the current state. */
    public void pause() {

        closeDialog();
        // closeDialog sets state 3 first; the stopped flag then blocks further player events until
        // restart.
        stopped = true;
        if ( player != null){
            player.pause();
        }
    }

    public void dispose() {
        // Afterwards player and pollThread are null, so setSource, seekTo, restart and resize can
        // no longer be called.
        closeDialog();
        if ( pollThread != null) {
            pollThread.terminate();
        }
        pollThread = null;
        if (player != null) {
            player.release();
        }
        player = null;
        if (!standalone) {
            navigator.setScreen(displayable);
        } else {
            navigator.returnToList();
        }
    }

    public int getState() {
        return state;
    }

    /**
     * Set the media source.
     *
     * @param source
     */
    public void setSource(String source) {
        player.setSource(source);
    }

    /**
     * Set the subtitle source.
     *
     * @param source
     */
    public void setSubtitleSource(String source) {
        player.setSubtitleSource(source);
    }
    /**
     * Seeks to a position in the track.
     *
     * @param marker position to seek to.
     */
    public void seekTo(long marker) {
        player.seek(marker);
    }

    /**
     * Restarts play after a pause.
     */
    public void restart() {
        stopped = false;
        softKeyLeft = "Cancel";
        // closeDialog must run before resume so the old dialog and state are cleared; the player
        // gets its windowed bounds back even if it was full screen.
        errorMessage      = "";

        // In case the error dialog is still around
        closeDialog();
        player.setBounds(new Rect(0,topBarHeight, host.getWidth(), host.getHeight() -
                        topBarHeight - bottomBarHeight));

        player.resume();
    }

    /* Right soft key label. Conditional!*/
    public  String getSoftKeyRight() {
        return softKeyRight;
    }

    /** Start the timer to hide the volume/seek area */
    private void startHideControlsTimer() {

         // A NullPointerException from a missing earlier timer is caught, so the first call simply
         // creates one. The CancelTask fires after 3000 ms.
         try {
             controlsTimer.cancel();
         } catch (NullPointerException n) {
         }
         controlsTimer = new Timer();
         controlsTimer.schedule(new CancelTask(this), 3000);
    }

     /** Start the full-screen timer */
    private synchronized void startFullScreenTimer() {

         // Don't do anything if this is not enabled
         if (Settings.INSTANCE.getBoolean("full_screen_support")) {

             try {
                 fullScreenTimer.cancel();
             } catch (NullPointerException n) {
             }
             fullScreenTimer = new Timer();
             fullScreenTimer.schedule(new RepaintTask(this), 3000);
         }
    }

    /** Utility to format the play time in hours/minutes/seconds. */
    private String formatTime(long microSeconds) {

        // Input is in microseconds. For example 3,725,000,000 gives 3725 s, which is 1 h 2 min 5 s
        // and reads "1:02:05"; 65 s reads "01:05" because hours appear only when positive and
        // minutes always take two digits.
        long totalSeconds = microSeconds/1000000L;
        long hours   = totalSeconds / 3600;
        long minutes = (totalSeconds%3600)/60;
        long seconds = (totalSeconds%3600)%60;
        return new StringBuffer()
        .append( (hours > 0) ? new StringBuffer().append(hours).append(":").toString() : "")
        .append((minutes >= 10) ? new StringBuffer().append(minutes).append("").toString() : new StringBuffer().append("0").append(minutes).toString())
        .append(":")
        .append((seconds >= 10) ? new StringBuffer().append(seconds).append("").toString() : new StringBuffer().append("0").append(seconds).toString())
        .toString();
    }

    /** Handler resize calls from the parent. */
    public void resize(int width, int height) {
        canvasWidth  = width;
        canvasHeight = height;
        // Bounds follow the current mode: the whole host in full screen, otherwise the area
        // between the top and bottom bars.
        if (fullScreen) {
            player.setBounds(new Rect( 0, 0, host.getWidth(), host.getHeight()));
        } else {
            player.setBounds(new Rect(0, topBarHeight, host.getWidth(), host.getHeight() -
                        topBarHeight - bottomBarHeight));
        }
        player.layout();
    }

    public int hitTest(int x, int y) {
        // Returns 259 for the left soft-key area and 260 for the right, which handleKey lets
        // through without leaving full screen; -1 means a miss, and every point misses before the
        // first soft-key paint or in standalone mode.
        if (leftKeyRect != null && leftKeyRect.contains(x, y)) {
            return 259;
        } else if (rightKeyRect != null && rightKeyRect.contains(x, y)) {
            return 260;
        } else {
            return -1;
        }
    }
}

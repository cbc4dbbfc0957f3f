package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

/**
 * The watch-clip screen's player: an MMAPI Player whose video is drawn on the canvas through
 * VideoControl and whose volume is set through VolumeControl. States, as PlayerEventListener sets
 * them: 2 ended, 6 started, 7 stopped, 8 failed; each change wakes the owner, which reads the
 * state. Times are in microseconds, -1 when unknown.
 */
class MediaPlayer implements Runnable {

    private final MessageListener owner;

    private Canvas canvas;

    private Rect bounds;

    private String source;

    private String subtitleSource;

    private Player player;

    private VideoControl video;

    private VolumeControl volume;

    private int level = 100;

    private boolean muted = false;

    /**
     * volatile: written by PlayerEventListener and the launch thread, read by the screen.
     */
    private volatile int state = 0;

    private volatile String message;

    private volatile long duration = -1;

    MediaPlayer(MessageListener owner) {
        this.owner = owner;
    }

    public void attach(Canvas canvas) {
        this.canvas = canvas;
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }

    /** Places the video in the bounds. */
    public synchronized void layout() {
        if (video != null && bounds != null) {
            try {
                video.setDisplayLocation(bounds.getX(), bounds.getY());
                video.setDisplaySize(bounds.getWidth(), bounds.getHeight());
            } catch (Exception e) {
                Logger.SILENT.logWithMessage(e, "Exception placing the video");
            }
        }
    }

    /** A new source closes the player of the previous one. */
    public void setSource(String source) {
        // A launch still running for the old source sees the new source in run and closes its own
        // player.
        releasePlayer();
        this.source = source;
    }

    public void setSubtitleSource(String source) {
        this.subtitleSource = source;
    }

    public synchronized void seek(long microSeconds) {
        try {
            if (player != null) {
                player.setMediaTime(microSeconds);
            }
        } catch (Exception e) {
            Logger.SILENT.logWithMessage(e, "Exception seeking");
        }
    }

    public int getState() {
        return state;
    }

    public String getErrorMessage() {
        return message;
    }

    public boolean isLowMemoryError(String message) {
        // Matches "memory" anywhere in the message, in any case; null is not an error of this
        // kind.
        return message != null && message.toLowerCase().indexOf("memory") >= 0;
    }

    /** Errors that must show the error dialog even while playing: those the dialog explains. */
    boolean isFatalError(String message) {
        return isLowMemoryError(message);
    }

    public synchronized int getVolume() {
        return level;
    }

    public synchronized void adjustVolume(int step) {
        // level itself is not clamped; VolumeControl.setLevel clamps what it applies to 0..100.
        level += step;
        if (volume != null) {
            volume.setLevel(level);
        }
    }

    public synchronized void toggleMute() {
        // Kept even with no player, so run applies it to the next player made.
        muted = !muted;
        if (volume != null) {
            volume.setMute(muted);
        }
    }

    public synchronized long getPosition() {
        return (player != null) ? player.getMediaTime() : -1;
    }

    public long getDuration() {
        return duration;
    }

    public synchronized void pause() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Exception e) {
            Logger.SILENT.logWithMessage(e, "Exception pausing");
        }
    }

    /** Goes on with the paused player, or launches a new one for the source. */
    public synchronized void resume() {
        if (player == null) {
            // Creating and realizing a player can block, so the launch runs on its own thread.
            new Thread(this).start();
            return;
        }
        try {
            player.start();
        } catch (Exception e) {
            fail(e);
        }
    }

    /** Launches the player for the source: realize, video on the canvas, volume, start. */
    public void run() {
        // Kept to see whether the source changed while realizing, which runs outside the lock.
        String launched = source;
        Player p = null;
        try {
            p = Manager.createPlayer(launched);
            p.addPlayerListener(new PlayerEventListener(this));
            p.realize();
            VideoControl v = (VideoControl) p.getControl("VideoControl");
            if (v != null) {
                v.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, canvas);
            }
            VolumeControl vc = (VolumeControl) p.getControl("VolumeControl");
            // The check and the stores share the lock with releasePlayer, so a release cannot fall
            // between them.
            synchronized (this) {
                if (launched != source) {
                    // The source changed or the screen was released meanwhile.
                    p.close();
                    return;
                }
                player = p;
                video = v;
                volume = vc;
                if (volume != null) {
                    // Level and mute chosen before the player existed are applied now.
                    volume.setLevel(level);
                    volume.setMute(muted);
                }
            }
            // layout takes the lock itself; start runs outside it.
            layout();
            if (v != null) {
                v.setVisible(true);
            }
            p.start();
        } catch (Exception e) {
            // Closes the local player, which may not have been stored yet.
            if (p != null) {
                p.close();
            }
            fail(e);
        }
    }

    /** A player that cannot be made or started fails as an error event does. */
    private void fail(Exception e) {
        // The player is released before state 8 is set, and the owner is woken last, so it finds
        // both state and message.
        releasePlayer();
        state = 8;
        // A null message falls back to the exception's toString.
        logEvent(this, (e.getMessage() != null) ? e.getMessage() : e.toString());
        owner.wakeUp(this);
    }

    /** Closes the player; the clip has ended or failed. */
    void releasePlayer() {
        Player p;
        // Fields are cleared under the lock; close runs after the lock is left.
        synchronized (this) {
            p = player;
            player = null;
            video = null;
            volume = null;
        }
        if (p != null) {
            p.close();
        }
    }

    public void release() {
        // Clearing source makes a launch still in progress close its player in run.
        source = null;
        releasePlayer();
    }

    /**
     * Accessors for PlayerEventListener, which sets state, message and duration from player
     * events.
     */
    static void setState(MediaPlayer p, int state) {
        p.state = state;
    }

    static int getState(MediaPlayer p) {
        return p.state;
    }

    static void logEvent(MediaPlayer p, String event) {
        p.message = event;
        Logger.SILENT.log(event);
    }

    static MessageListener getOwner(MediaPlayer p) {
        return p.owner;
    }

    static void setDuration(MediaPlayer p, long microSeconds) {
        p.duration = microSeconds;
    }
}

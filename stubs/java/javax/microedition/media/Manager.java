/*
 * Stand-in for the handset's media engine (JSR-135 Manager). MicroEmulator 2.0.4's Manager has no
 * streaming player (createPlayer(String) returns null, no supported protocols). This one answers
 * rtsp and http locators with a Player that runs through realize/prefetch/start, reports STARTED,
 * its media time and END_OF_MEDIA after the clip's length (system property
 * "stub.media.clipMillis", default 3000 ms), and holds volume and display settings. An http
 * locator is fetched on realize, as a handset would; a failed fetch is a MediaException. A WAV
 * stream goes to MicroEmulator's own player where the sound system has a line for it; where it has
 * none (a machine without sound hardware) the same clock plays it for the WAV's length. MIDI streams
 * go to MicroEmulator's own player. Only the members the MIDlet calls. It sits ahead
 * of MicroEmulator's jar on the test class path and is never part of the MIDlet's classes.
 */
package javax.microedition.media;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.microemu.MIDletBridge;

public final class Manager {

    private Manager() {
    }

    /**
     * contentType is ignored, and the same two protocols come back for any type, null included; a
     * real JSR-135 Manager lists the protocols its engine supports for that type, and all of them
     * for null.
     */
    public static String[] getSupportedProtocols(String contentType) {
        return new String[] { "http", "rtsp" };
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator == null) {
            throw new IllegalArgumentException("null locator");
        }
        String lower = locator.toLowerCase();
        if (lower.startsWith("rtsp://") || lower.startsWith("http://")) {
            return new StreamPlayer(locator);
        }
        throw new MediaException("Unsupported protocol: " + locator);
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (stream == null) {
            throw new IllegalArgumentException("null stream");
        }
        String t = (type == null) ? "" : type.toLowerCase();
        Player player;
        if (t.equals("audio/x-wav") || t.equals("audio/wav")) {
            // The header is read ahead and the stream reset, so MicroEmulator's player reads it whole.
            InputStream in = new BufferedInputStream(stream);
            AudioFileFormat wav;
            try {
                wav = AudioSystem.getAudioFileFormat(in);
            } catch (UnsupportedAudioFileException e) {
                throw new MediaException(e.toString());
            }
            if (AudioSystem.isLineSupported(new DataLine.Info(Clip.class, wav.getFormat()))) {
                SampledAudioPlayer p = new SampledAudioPlayer();
                p.open(in, "audio/x-wav");
                player = p;
            } else {
                player = new StreamPlayer(null, (long) (wav.getFrameLength() / wav.getFormat().getFrameRate() * 1000000L));
            }
        } else if (t.equals("audio/midi") || t.equals("audio/mid") || t.equals("audio/x-midi")) {
            MidiAudioPlayer p = new MidiAudioPlayer();
            p.open(stream, "audio/midi");
            player = p;
        } else {
            throw new MediaException("Unsupported content type: " + type);
        }
        MIDletBridge.addMediaPlayer(player);
        return player;
    }

    /**
     * A streaming player, or a WAV with no sound line (null locator): media time runs on the wall
     * clock from start to the clip's end.
     */
    static final class StreamPlayer implements Player, Runnable {

        private final String locator;
        private final Vector listeners = new Vector();
        private final Vector events = new Vector();
        private int state = UNREALIZED;
        private String contentType = "video/3gpp";
        private long duration;
        /** Media time reached before the current run, microseconds. */
        private long mediaTime;
        /** Wall clock at the last start, ms; 0 when not running. */
        private long startedAt;
        private Thread clock;
        private Thread dispatcher;

        private int level = 100;
        private boolean muted;
        private Canvas canvas;
        private int displayX, displayY, displayWidth, displayHeight;
        private boolean displayVisible;

        private final VolumeControl volumeControl = new VolumeControl() {
            public void setMute(boolean mute) {
                synchronized (StreamPlayer.this) {
                    muted = mute;
                }
                post(PlayerListener.VOLUME_CHANGED, this);
            }

            public boolean isMuted() {
                synchronized (StreamPlayer.this) {
                    return muted;
                }
            }

            public int setLevel(int newLevel) {
                int l = Math.max(0, Math.min(100, newLevel));
                synchronized (StreamPlayer.this) {
                    level = l;
                }
                post(PlayerListener.VOLUME_CHANGED, this);
                return l;
            }

            public int getLevel() {
                synchronized (StreamPlayer.this) {
                    return level;
                }
            }
        };

        private final VideoControl videoControl = new VideoControl() {
            // Only direct video on a Canvas is accepted here. JSR-135 also defines
            // USE_GUI_PRIMITIVE, which returns an Item, and this stub rejects it with
            // IllegalArgumentException.
            public Object initDisplayMode(int mode, Object arg) {
                if (mode != USE_DIRECT_VIDEO || !(arg instanceof Canvas)) {
                    throw new IllegalArgumentException("USE_DIRECT_VIDEO needs a Canvas");
                }
                synchronized (StreamPlayer.this) {
                    canvas = (Canvas) arg;
                }
                return null;
            }

            // Location, size and visibility are only stored; nothing is drawn on the canvas, while
            // a real VideoControl renders the clip there.
            public void setDisplayLocation(int x, int y) {
                synchronized (StreamPlayer.this) {
                    displayX = x;
                    displayY = y;
                }
            }

            public void setDisplaySize(int width, int height) throws MediaException {
                if (width < 1 || height < 1) {
                    throw new IllegalArgumentException("display size " + width + "x" + height);
                }
                synchronized (StreamPlayer.this) {
                    displayWidth = width;
                    displayHeight = height;
                }
            }

            public void setVisible(boolean visible) {
                synchronized (StreamPlayer.this) {
                    displayVisible = visible;
                }
            }
        };

        StreamPlayer(String locator) {
            this(locator, Long.getLong("stub.media.clipMillis", 3000L).longValue() * 1000L);
        }

        StreamPlayer(String locator, long duration) {
            this.locator = locator;
            this.duration = duration;
        }

        public void realize() throws MediaException {
            synchronized (this) {
                checkOpen();
                if (state >= REALIZED) {
                    return;
                }
            }
            if (locator != null && locator.toLowerCase().startsWith("http://")) {
                fetch();
            }
            synchronized (this) {
                state = REALIZED;
            }
            post(PlayerListener.DURATION_UPDATED, new Long(duration));
        }

        /** Opens the http locator as the handset would before it can play it. */
        private void fetch() throws MediaException {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(locator).openConnection();
                c.setConnectTimeout(5000);
                c.setReadTimeout(5000);
                int code = c.getResponseCode();
                if (code != 200) {
                    c.disconnect();
                    throw new MediaException("HTTP " + code + " for " + locator);
                }
                if (c.getContentType() != null) {
                    contentType = c.getContentType();
                }
                InputStream in = c.getInputStream();
                byte[] buf = new byte[4096];
                while (in.read(buf) >= 0) {
                }
                in.close();
            } catch (IOException e) {
                throw new MediaException(e.toString());
            }
        }

        public void prefetch() throws MediaException {
            realize();
            synchronized (this) {
                if (state < PREFETCHED) {
                    state = PREFETCHED;
                }
            }
        }

        public void start() throws MediaException {
            prefetch();
            long time;
            synchronized (this) {
                if (state == STARTED) {
                    return;
                }
                if (mediaTime >= duration) {
                    mediaTime = 0;
                }
                state = STARTED;
                startedAt = System.currentTimeMillis();
                time = mediaTime;
                clock = new Thread(this, "stub-media-clock");
                clock.start();
            }
            post(PlayerListener.STARTED, new Long(time));
        }

        /** The clock: ends the clip when its media time reaches the duration. */
        public void run() {
            while (true) {
                long left;
                synchronized (this) {
                    if (state != STARTED || clock != Thread.currentThread()) {
                        return;
                    }
                    left = (duration - currentTime()) / 1000L;
                    if (left <= 0) {
                        mediaTime = duration;
                        startedAt = 0;
                        state = PREFETCHED;
                        clock = null;
                        break;
                    }
                    try {
                        wait(left);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
            post(PlayerListener.END_OF_MEDIA, new Long(duration));
        }

        private long currentTime() {
            if (state == STARTED && startedAt != 0) {
                return Math.min(duration, mediaTime + (System.currentTimeMillis() - startedAt) * 1000L);
            }
            return mediaTime;
        }

        public void stop() throws MediaException {
            long time;
            synchronized (this) {
                checkOpen();
                if (state != STARTED) {
                    return;
                }
                mediaTime = currentTime();
                startedAt = 0;
                state = PREFETCHED;
                clock = null;
                notifyAll();
                time = mediaTime;
            }
            post(PlayerListener.STOPPED, new Long(time));
        }

        /**
         * In JSR-135, deallocate on a started player first stops it, which posts STOPPED, and on a
         * closed player it throws IllegalStateException. Here a started player only has its clock
         * dropped, with no event, and a closed player is left as it is.
         */
        public void deallocate() {
            synchronized (this) {
                if (state == STARTED) {
                    mediaTime = currentTime();
                    startedAt = 0;
                    clock = null;
                    notifyAll();
                }
                if (state > REALIZED) {
                    state = REALIZED;
                }
            }
        }

        public void close() {
            synchronized (this) {
                if (state == CLOSED) {
                    return;
                }
                state = CLOSED;
                startedAt = 0;
                clock = null;
                notifyAll();
            }
            post(PlayerListener.CLOSED, null);
        }

        public synchronized long setMediaTime(long now) throws MediaException {
            checkOpen();
            if (state == UNREALIZED) {
                throw new IllegalStateException("unrealized");
            }
            mediaTime = Math.max(0, Math.min(duration, now));
            if (state == STARTED) {
                startedAt = System.currentTimeMillis();
                notifyAll();
            }
            return mediaTime;
        }

        public synchronized long getMediaTime() {
            return (state == UNREALIZED || state == CLOSED) ? TIME_UNKNOWN : currentTime();
        }

        public synchronized int getState() {
            return state;
        }

        public synchronized long getDuration() {
            return (state == UNREALIZED) ? TIME_UNKNOWN : duration;
        }

        public synchronized String getContentType() {
            return contentType;
        }

        /**
         * The body is empty, so every clip plays once. In JSR-135 this sets the number of plays,
         * and it throws IllegalStateException on a started or closed player and
         * IllegalArgumentException for 0.
         */
        public void setLoopCount(int count) {
        }

        /**
         * A listener is added even to a closed player; JSR-135 throws IllegalStateException in
         * that case.
         */
        public void addPlayerListener(PlayerListener listener) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.addElement(listener);
            }
        }

        public void removePlayerListener(PlayerListener listener) {
            listeners.removeElement(listener);
        }

        public synchronized Control[] getControls() {
            checkRealized();
            return new Control[] { videoControl, volumeControl };
        }

        public synchronized Control getControl(String type) {
            checkRealized();
            // Only the simple name after the last dot is compared, so a control name from any
            // package matches and a null type throws NullPointerException. JSR-135 reads the name
            // as fully qualified, with a bare name taken as javax.microedition.media.control, and
            // throws IllegalArgumentException for null.
            String name = type.substring(type.lastIndexOf('.') + 1);
            if (name.equals("VideoControl")) {
                return videoControl;
            }
            if (name.equals("VolumeControl")) {
                return volumeControl;
            }
            return null;
        }

        private void checkOpen() {
            if (state == CLOSED) {
                throw new IllegalStateException("closed");
            }
        }

        private void checkRealized() {
            checkOpen();
            if (state == UNREALIZED) {
                throw new IllegalStateException("unrealized");
            }
        }

        /** Events go out in order on one thread, never on the caller's. */
        private void post(String event, Object data) {
            synchronized (events) {
                events.addElement(new Object[] { event, data });
                if (dispatcher == null) {
                    dispatcher = new Thread(new Runnable() {
                        public void run() {
                            dispatch();
                        }
                    }, "stub-media-events");
                    dispatcher.start();
                }
                events.notifyAll();
            }
        }

        private void dispatch() {
            while (true) {
                Object[] e;
                synchronized (events) {
                    while (events.isEmpty()) {
                        try {
                            events.wait(1000);
                        } catch (InterruptedException ie) {
                            return;
                        }
                        if (events.isEmpty() && getState() == CLOSED) {
                            dispatcher = null;
                            return;
                        }
                    }
                    e = (Object[]) events.elementAt(0);
                    events.removeElementAt(0);
                }
                Object[] targets;
                synchronized (listeners) {
                    targets = new Object[listeners.size()];
                    listeners.copyInto(targets);
                }
                for (int i = 0; i < targets.length; i++) {
                    ((PlayerListener) targets[i]).playerUpdate(this, (String) e[0], e[1]);
                }
            }
        }
    }
}

package unnamed;

/**
 * Playback controller. The controller can change the way the playback is done
 * at runtime.
 *
 */

public class MediaController {
    /**
     * Indexed by quality; the default of 1 selects "medium".
     */
    static final String[] QUALITY_NAMES =
        { "low", "medium", "high", "novideo" };
    private StreamHandler connector;
    private VideoTask request;

    private int mode;
    private int quality;
    private String url;
    private String referer;
    private String userAgent;
    private RtspSession player;
    private boolean muted;
    private MessageListener listener;

    public MediaController(StreamHandler connector, MessageListener listener) {
        this.connector = connector;
        this.listener = listener;
        this.mode = 0;
        this.quality = 1;
    }

    /**
     * begin() is called on the pending request as it is dropped; modes 2 and 4 also halt the
     * player, and the mode then goes back to 0.
     */
    public void stop() {
        if (request != null) {
            request.begin();
            request = null;
        }

        switch (getMode()) {
            case 2:
                if (player != null) {
                    player.halt();
                }

                player = null;

                break;

            case 4:
                if (player != null) {
                    player.halt();
                }

                player = null;
        }

        mode = 0;
    }

    public void pause() {
        if (request != null) {
            request.process();
        }

        switch (getMode()) {
            case 2:
            case 4:
                if (player != null) {
                    player.markCycleDone();
                }
        }
    }

    public void setMuted(boolean muted) {
        this.muted = muted;

        switch (mode) {
            case 2:
            case 4:
                // Expects player to be set in modes 2 and 4; a null player throws here.
                player.setKeepAlive(muted);

                break;
        }
    }

    public void setMode(int newMode) {
        if (this.mode == newMode) {
            return;
        }

        // A new request replaces the old one only when the connector makes one; otherwise the
        // previous request stays.
        VideoTask request = connector.createRedirect(newMode);

        if (request != null) {
            stop();
            this.request = request;
            this.request.setPartnerToken(referer);
            this.request.setQuality(QUALITY_NAMES[quality]);
            this.request.setListener(listener);
        }
        else if (player != null) {
            // The old mode's session ends even where its request stays.
            player.halt();
            player = null;
        }

        // Setup playback parameters
        switch (newMode) {
            case 1:
            case 3:
                break;

            // Modes 2 and 4 start a fresh RTSP session that uses the current muted flag, user
            // agent and referer.
            case 2:
            case 4:
                player = new RtspSession(0, listener, muted, userAgent, referer);
                player.start();

                break;

            // For any mode other than 1 to 4, stop() resets the mode to 0 before it is set to
            // newMode below.
            default:
                stop();
        }

        mode = newMode;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserAgent(String ua) {
        this.userAgent = ua;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    /**
     * Prepares the current request for playback.
     */
    public VideoTask prepareRequest() {
        // Assumes request, and in modes 2 and 4 player, are set; otherwise this throws. Unknown
        // modes return the request unchanged.
        switch (mode) {
            case 1:
            case 3:
                request.setVideoId(null);
                request.setTimeMillis(0);
                request.setBaseUrl(url);

                break;

            case 2:
            case 4:
                player.attach(request);
                request.setVideoId(null);
                request.setTimeMillis(0);
                request.setRunning(true);
                request.setBaseUrl(player.getStreamUrl());

                break;

            default:
                break;
        }

        return request;
    }

    public int getMode() {
        return mode;
    }

    public void setQuality(int quality) {
        // Values out of range are ignored, so quality always stays a valid index into
        // QUALITY_NAMES.
        if (quality < 0 || quality >= QUALITY_NAMES.length) {
            return;
        }

        this.quality = quality;

        if (request != null) {
            request.setQuality(QUALITY_NAMES[quality]);
        }
    }
}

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
    private String userAgent;
    private String resolverBase;
    private RtspSession session;
    private boolean keepAlive;
    private MessageListener listener;

    public MediaController(StreamHandler connector, MessageListener listener) {
        this.connector = connector;
        this.listener = listener;
        this.mode = 0;
        this.quality = 1;
    }

    /**
     * stop() is called on the pending request as it is dropped; modes 2 and 4 also halt the
     * session, and the mode then goes back to 0.
     */
    public void stop() {
        if (request != null) {
            request.stop();
            request = null;
        }

        switch (getMode()) {
            case 2:
                if (session != null) {
                    session.halt();
                }

                session = null;

                break;

            case 4:
                if (session != null) {
                    session.halt();
                }

                session = null;
        }

        mode = 0;
    }

    public void pause() {
        if (request != null) {
            request.pause();
        }

        switch (getMode()) {
            case 2:
            case 4:
                if (session != null) {
                    session.markCycleDone();
                }
        }
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;

        switch (mode) {
            case 2:
            case 4:
                // Expects session to be set in modes 2 and 4; a null session throws here.
                session.setKeepAlive(keepAlive);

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
            this.request.setPartnerToken(userAgent);
            this.request.setQuality(QUALITY_NAMES[quality]);
            this.request.setListener(listener);
        }
        else if (session != null) {
            // The old mode's session ends even where its request stays.
            session.halt();
            session = null;
        }

        // Setup playback parameters
        switch (newMode) {
            case 1:
            case 3:
                break;

            // Modes 2 and 4 start a fresh RTSP session that uses the current keep-alive flag,
            // resolver base and user agent.
            case 2:
            case 4:
                session = new RtspSession(0, listener, keepAlive, resolverBase, userAgent);
                session.start();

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

    public void setResolverBase(String resolverBase) {
        this.resolverBase = resolverBase;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * Prepares the current request for playback.
     */
    public VideoTask prepareRequest() {
        // Assumes request, and in modes 2 and 4 session, are set; otherwise this throws. Unknown
        // modes return the request unchanged.
        switch (mode) {
            case 1:
            case 3:
                request.setTitle(null);
                request.setDuration(0);
                request.setBaseUrl(url);

                break;

            case 2:
            case 4:
                session.attach(request);
                request.setTitle(null);
                request.setDuration(0);
                request.setRunning(true);
                request.setBaseUrl(session.getStreamUrl());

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

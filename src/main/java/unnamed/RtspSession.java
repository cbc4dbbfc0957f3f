/*
 * Serves an RTSP control connection and turns the client's requests into actions on an
 * RtpStreamer. processStep reads a request, builds and sends the response, then applies the
 * nextState the builder chose, until teardown or a pause while paused. A DESCRIBE for an
 * unresolved clip starts TcpSourceResolver, which fills the BufferQueue shared with the streamer.
 * The resolver's callback into onNotify sends the held-back DESCRIBE answer. onStart runs before
 * sessions, markCycleDone resets per-session state, and halt closes the queue, resolver and
 * streamer for good.
 */
package unnamed;

import java.io.IOException;
import java.util.Calendar;
import java.util.Random;

public class RtspSession extends SocketServer {
    /**
     * CSeq of the latest request, echoed by every builder. The DESCRIBE answer sent later from
     * onNotify reuses the value left by the DESCRIBE request.
     */
    private int cseq;
    /**
     * These two flags decide whether the SDP and RTP-Info list the video and audio tracks; both
     * start true.
     */
    private boolean audioEnabled;
    private boolean videoEnabled;
    private Random random;
    /**
     * Request URL with its query string removed; Content-Base and each RTP-Info track URL are
     * built from it. It is null between sessions.
     */
    private String contentBase;
    private String host;
    /**
     * "h263" selects the H263 video line; any other value, null included, selects MP4V-ES.
     */
    private String codec;
    /**
     * "high" selects 320 by 240 framing for MP4V-ES; openUrl resets it to "medium" and sets
     * "novideo" when a=1.
     */
    private String quality;
    /**
     * Inserted after "config=" in the MP4V-ES fmtp line.
     */
    private String config;
    private String title;
    /**
     * Put into a=range; 0 or below makes getDuration use 36000.
     */
    private long duration;
    private TcpSourceResolver tcpClient;
    private BufferQueue bufferQueue;
    private RtpStreamer streamer;
    /**
     * Set by attach and cleared by markCycleDone. When set, a finished resolve plays the attached
     * request instead of answering a DESCRIBE.
     */
    private ParseThread requestThread;
    private int sessionId;
    // Action after the response is sent: 1 play, 2 pause, 3 resume, 4 end of session
    private int nextState;
    private MessageListener listener;

    public RtspSession(int port, MessageListener listener, boolean keepAlive, String resolverBase, String userAgent) {
        super(port);
        this.listener = listener;
        // The queue is made first because both the resolver and the streamer are built on it.
        this.bufferQueue = new BufferQueue();
        this.tcpClient = new TcpSourceResolver(this, this.bufferQueue, listener, keepAlive, resolverBase, userAgent);
        this.streamer = new RtpStreamer(this, this.bufferQueue);
        this.random = new Random();
        this.sessionId = 0;
        this.nextState = 0;
        this.audioEnabled = true;
        this.videoEnabled = true;
    }

    /**
     * Each part is closed and nulled, and the null checks elsewhere let other methods run after
     * halt without touching closed parts.
     */
    public void halt() {
        ByteUtil.trace("RTSP: close");
        super.halt();
        if (this.bufferQueue != null) {
            this.bufferQueue.close();
        }
        this.bufferQueue = null;
        if (this.tcpClient != null) {
            this.tcpClient.close();
        }
        this.tcpClient = null;
        if (this.streamer != null) {
            this.streamer.halt();
        }
        this.streamer = null;
    }

    public void onStart() {
        try {
            super.onStart();
            if (this.streamer != null) {
                this.streamer.start();
            }
            if (this.bufferQueue != null) {
                this.bufferQueue.allocate();
            }
        } catch (Exception exception) {
            this.halt();
            this.onNotify(exception);
        }
    }

    public void markCycleDone() {
        ByteUtil.trace("RTSP: stop");
        super.markCycleDone();
        this.contentBase = null;
        this.host = null;
        if (this.bufferQueue != null) {
            // The queue is disposed rather than closed, so a later session can use it again; only
            // halt closes it.
            this.bufferQueue.dispose();
        }
        if (this.tcpClient != null) {
            this.tcpClient.stop();
        }
        if (this.streamer != null) {
            this.streamer.markCycleDone();
        }
        this.requestThread = null;
    }

    public String getStreamUrl() {
        // The trailing '?' lets VideoTask.buildUrl append its "&name=value" parameters.
        return UrlUtils.buildBaseUrl("rtsp", this.getServerUrl(), "/video.3gp");
    }

    public void setKeepAlive(boolean keepAlive) {
        if (this.tcpClient != null) {
            this.tcpClient.setKeepAlive(keepAlive);
        }
    }

    public void attach(VideoTask request) {
        // The new ParseThread replaces any earlier one; its requests are routed through onNotify
        // as the requestThread source.
        this.requestThread = new ParseThread(this, request);
        request.setWorker(this.requestThread);
    }

    protected void processStep() {
        try {
            // Reseeded per session from the clock. The mask keeps the session id in 0 to
            // 268435455, so it prints without a minus sign.
            this.random.setSeed(Calendar.getInstance().getTime().getTime());
            this.sessionId = 268435455 & this.random.nextInt();
            // RTP goes back to the address that opened this control connection.
            this.streamer.getVideoTrack().setHost(this.getRemoteAddress());
            this.streamer.getAudioTrack().setHost(this.getRemoteAddress());
            do {
                // Reset each turn so that requests whose builder sets no state (OPTIONS, SETUP,
                // DESCRIBE, unknown or without CSeq) trigger no streamer action.
                this.nextState = 0;
                this.sendResponse(this.handleRequest(this.readRequest()));
                switch (this.nextState) {
                    case 1: {
                        this.streamer.play();
                        break;
                    }
                    case 2: {
                        this.streamer.pause();
                        break;
                    }
                    case 3: {
                        this.streamer.wakeUp();
                        break;
                    }
                    case 4: {
                        // The session state is reset before the loop sees 4 and exits.
                        this.markCycleDone();
                        break;
                    }
                }
            } while (this.nextState != 4);
        } catch (Exception exception) {
            // Any exception from reading, parsing or sending ends this session's loop and is only
            // traced.
            ByteUtil.trace(new StringBuffer().append("RTSP: ").append(exception.toString()).toString());
        }
        ByteUtil.trace("RTSP: End");
    }

    protected boolean hasConfig() {
        return this.config != null;
    }

    protected void setConfig(String config) {
        this.config = config;
    }

    protected void setAudioEnabled(boolean enabled) {
        this.audioEnabled = enabled;
    }

    protected void setVideoEnabled(boolean enabled) {
        this.videoEnabled = enabled;
    }

    protected synchronized void onNotify(Object source) {
        if (source == null) {
            return;
        }
        try {
            if (source == this.tcpClient) {
                // The resolver reporting in must still be running with data queued; otherwise the
                // IOException below ends the session through markCycleDone.
                if (!this.tcpClient.isRunning()) {
                    throw new IOException("TCPClient is not active");
                }
                if (this.bufferQueue.isEmpty()) {
                    throw new IOException("BufferQueue is empty");
                }
                // With no attached request, this completes a DESCRIBE from the client whose answer
                // handleRequest held back while the gid was being resolved.
                if (this.requestThread == null) {
                    ByteUtil.trace("RTSP: send Describe");
                    this.sendResponse(this.buildDescribeResponse());
                } else {
                    ByteUtil.trace("RTSP: play");
                    try {
                        this.requestThread.getRequest().play();
                    } catch (Exception exception) {
                        // The play failure is re-sent as its own source, which matches neither
                        // branch, so it reaches the listener's wakeUp.
                        this.onNotify(exception);
                    }
                }
            } else if (source == this.requestThread) {
                // openUrl returns true only when the resolver is already running, which counts as
                // an error here.
                if (this.openUrl(this.requestThread.getRequest().getUrl())) {
                    throw new IOException("Invalid state of TCPClient");
                }
            } else if (this.listener != null) {
                this.listener.wakeUp(source);
            }
        } catch (Exception exception) {
            ByteUtil.trace(new StringBuffer().append("NotifyServer ").append(exception.toString()).toString());
            this.markCycleDone();
        }
    }

    private String handleRequest(String request) throws IOException {
        String value;
        // A missing or non-numeric CSeq makes the response null, so sendResponse sends nothing and
        // the loop reads the next request.
        this.cseq = 0;
        try {
            this.cseq = Integer.parseInt(HttpUtil.headerValue(request, "CSeq"));
        } catch (Exception exception) {
            return null;
        }
        String response = null;
        if (request.startsWith("DESCRIBE")) {
            value = HttpUtil.firstLine(request);
            value = UrlUtils.extractUrl(value, "rtsp", " ");
            // A running resolver means the clip is already resolved, so the answer goes out now.
            // Otherwise openUrl starts resolving, returns false, and onNotify sends the answer
            // later.
            if (this.openUrl(value)) {
                response = this.buildDescribeResponse();
            }
        } else if (request.startsWith("SETUP")) {
            // A missing client_port or trackID throws and ends the session loop; a trackID tail
            // that is not a number throws NumberFormatException, which ends it too.
            value = HttpUtil.headerValue(request, "Transport");
            String clientPorts = this.parseClientPort(value);
            value = HttpUtil.firstLine(request);
            int trackId = this.parseTrackId(value);
            response = this.buildSetupResponse(clientPorts, trackId);
        } else if (request.startsWith("OPTIONS")) {
            response = this.buildOptionsResponse();
        } else if (request.startsWith("PLAY")) {
            // The Range header is echoed back unchanged in the reply.
            value = HttpUtil.headerValue(request, "Range");
            response = this.buildPlayResponse(value);
        } else if (request.startsWith("PAUSE")) {
            response = this.buildPauseResponse();
        } else if (request.startsWith("TEARDOWN")) {
            response = this.buildTeardownResponse();
        }
        return response;
    }

    private String buildDescribeResponse() {
        StringBuffer stringBuffer = new StringBuffer();
        // Session-level SDP: origin uses the clip host, the name is the title cut to 32
        // characters, and the range runs from 0 to getDuration.
        String sessionLines = new StringBuffer().append("v=0\r\no=streamhubserver 1181136513605071 2 IN IP4 ").append(this.host)
                .append("\r\ns=").append(this.getTitleOrDefault())
                .append("\r\nc=IN IP4 0.0.0.0\r\nb=AS:37\r\nt=0 0\r\na=control:*\r\na=range:npt=0-").toString();
        String withRange = new StringBuffer().append(sessionLines).append(this.getDuration()).toString();
        String sdp = new StringBuffer().append(withRange).append("\r\n").toString();
        if (this.videoEnabled) {
            if ("h263".equals(this.codec)) {
                // Either quality gives the same 176 by 144 H263 description.
                sdp = new StringBuffer().append(sdp)
                        .append("high".equals(this.quality)
                        ? "m=video 0 RTP/AVP 96\r\nb=AS:32\r\na=control:trackID=1\r\na=rtpmap:96 H263-1998/90000\r\na=cliprect:0,0,144,176\r\na=framesize:96 176-144\r\n"
                        : "m=video 0 RTP/AVP 96\r\nb=AS:32\r\na=control:trackID=1\r\na=rtpmap:96 H263-1998/90000\r\na=cliprect:0,0,144,176\r\na=framesize:96 176-144\r\n")
                        .toString();
            } else {
                // The MP4V-ES line needs config set, since its value is written into fmtp as it
                // is.
                sdp = new StringBuffer().append(sdp)
                        .append("m=video 0 RTP/AVP 96\r\nb=AS:32\r\na=control:trackID=1\r\na=rtpmap:96 MP4V-ES/90000\r\na=mpeg4-esid:1\r\na=fmtp:96 profile-level-id=1; config=")
                        .append(this.config)
                        .append("high".equals(this.quality) ? ";\r\na=cliprect:0,0,240,320\r\na=framesize:96 320-240\r\n"
                        : ";\r\na=cliprect:0,0,144,176\r\na=framesize:96 176-144\r\n").toString();
            }
        }
        if (this.audioEnabled) {
            // Audio is AMR at 8000 Hz on payload 97 as trackID 2, matching the trackID that
            // buildSetupResponse maps to the audio track.
            sdp = new StringBuffer().append(sdp)
                    .append("m=audio 0 RTP/AVP 97\r\nb=AS:5\r\na=control:trackID=2\r\na=rtpmap:97 AMR/8000/1\r\na=fmtp:97 octet-align=1;\r\n")
                    .toString();
        }
        HttpUtil.appendLine(stringBuffer, "RTSP/1.0 200 OK");
        HttpUtil.appendHeader(stringBuffer, "Content-type", "application/sdp");
        HttpUtil.appendHeader(stringBuffer, "Server", "Streamhub Server");
        HttpUtil.appendHeader(stringBuffer, "CSeq", Integer.toString(this.cseq));
        // The trailing slash makes the client's "trackID=n" controls resolve under the clip URL.
        HttpUtil.appendHeader(stringBuffer, "Content-Base", new StringBuffer().append(this.contentBase).append("/").toString());
        // Content-Length counts the SDP's characters.
        HttpUtil.appendHeader(stringBuffer, "Content-Length", Integer.toString(sdp.length()));
        HttpUtil.appendHeader(stringBuffer, "Cache-Control", "no-cache");
        HttpUtil.appendBlankLine(stringBuffer);
        stringBuffer.append(sdp);
        return stringBuffer.toString();
    }

    private String buildSetupResponse(String clientPorts, int trackId) {
        StringBuffer stringBuffer = new StringBuffer();
        HttpUtil.appendLine(stringBuffer, "RTSP/1.0 200 OK");
        HttpUtil.appendHeader(stringBuffer, "CSeq", Integer.toString(this.cseq));
        HttpUtil.appendHeader(stringBuffer, "Session", Integer.toString(this.sessionId));
        HttpUtil.appendHeader(stringBuffer, "Server", "Streamhub Server");
        HttpUtil.appendHeader(stringBuffer, "Cache-Control", "no-cache");
        RtpTrack track = null;
        // Track numbers follow the SDP: 1 is video and 2 is audio. Any other id is traced and the
        // reply goes out without a Transport header.
        if (trackId == 1) {
            track = this.streamer.getVideoTrack();
        } else if (trackId == 2) {
            track = this.streamer.getAudioTrack();
        } else {
            ByteUtil.trace("RTSP: Wrong TrackId");
        }
        if (track != null) {
            // The track is reset with the session's Random before its ports are set and its ssrc
            // is printed.
            track.reset(this.random);
            track.setClientPorts(clientPorts);
            String transport = new StringBuffer().append("RTP/AVP/UDP;unicast;source=").append(this.host).append(";").append("client_port=").append(clientPorts).append(";").append("server_port=").append(this.streamer.getServerPort()).append(";").append("ssrc=").append(track.getSsrcHex()).toString();
            HttpUtil.appendHeader(stringBuffer, "Transport", transport);
        }
        HttpUtil.appendBlankLine(stringBuffer);
        return stringBuffer.toString();
    }

    private String buildOptionsResponse() {
        StringBuffer stringBuffer = new StringBuffer();
        HttpUtil.appendLine(stringBuffer, "RTSP/1.0 200 OK");
        HttpUtil.appendHeader(stringBuffer, "Server", "Streamhub Server");
        HttpUtil.appendHeader(stringBuffer, "CSeq", Integer.toString(this.cseq));
        HttpUtil.appendHeader(stringBuffer, "Public", "DESCRIBE, SETUP, TEARDOWN, PLAY, PAUSE, OPTIONS");
        HttpUtil.appendBlankLine(stringBuffer);
        return stringBuffer.toString();
    }

    private String buildPlayResponse(String range) {
        StringBuffer stringBuffer = new StringBuffer();
        String rtpInfo = "";
        if (this.videoEnabled) {
            rtpInfo = new StringBuffer().append(rtpInfo).append(this.buildTrackUrl(this.streamer.getVideoTrack(), 1)).toString();
        }
        // A comma goes between the entries only when both tracks are listed.
        if (rtpInfo.length() > 0 && this.audioEnabled) {
            rtpInfo = new StringBuffer().append(rtpInfo).append(",").toString();
        }
        if (this.audioEnabled) {
            rtpInfo = new StringBuffer().append(rtpInfo).append(this.buildTrackUrl(this.streamer.getAudioTrack(), 2)).toString();
        }
        HttpUtil.appendLine(stringBuffer, "RTSP/1.0 200 OK");
        HttpUtil.appendHeader(stringBuffer, "Server", "Streamhub Server");
        HttpUtil.appendHeader(stringBuffer, "CSeq", Integer.toString(this.cseq));
        HttpUtil.appendHeader(stringBuffer, "Session", Integer.toString(this.sessionId));
        HttpUtil.appendHeader(stringBuffer, "Range", range);
        HttpUtil.appendHeader(stringBuffer, "RTP-Info", rtpInfo);
        HttpUtil.appendBlankLine(stringBuffer);
        // PLAY starts streaming when it is not playing and resumes it through wakeUp when it is.
        if (!this.streamer.isPlaying()) {
            this.nextState = 1;
        } else {
            this.nextState = 3;
        }
        return stringBuffer.toString();
    }

    private String buildPauseResponse() {
        StringBuffer stringBuffer = new StringBuffer();
        HttpUtil.appendLine(stringBuffer, "RTSP/1.0 200 OK");
        HttpUtil.appendHeader(stringBuffer, "Server", "Streamhub Server");
        HttpUtil.appendHeader(stringBuffer, "CSeq", Integer.toString(this.cseq));
        HttpUtil.appendHeader(stringBuffer, "Session", Integer.toString(this.sessionId));
        HttpUtil.appendBlankLine(stringBuffer);
        // A first PAUSE pauses the stream; a PAUSE while already paused sets state 4, which ends
        // the session like TEARDOWN.
        if (!this.streamer.isPaused()) {
            this.nextState = 2;
        } else {
            this.nextState = 4;
        }
        return stringBuffer.toString();
    }

    private String buildTeardownResponse() {
        StringBuffer stringBuffer = new StringBuffer();
        HttpUtil.appendLine(stringBuffer, "RTSP/1.0 200 OK");
        HttpUtil.appendHeader(stringBuffer, "Server", "Streamhub Server");
        HttpUtil.appendHeader(stringBuffer, "CSeq", Integer.toString(this.cseq));
        HttpUtil.appendHeader(stringBuffer, "Session", Integer.toString(this.sessionId));
        HttpUtil.appendBlankLine(stringBuffer);
        this.nextState = 4;
        return stringBuffer.toString();
    }

    /**
     * Null or empty responses are skipped. The lock keeps a DESCRIBE answer sent from onNotify
     * from being written at the same time as a reply from the request loop.
     */
    private synchronized void sendResponse(String response) {
        if (ByteUtil.isNotEmpty(response)) {
            this.send(response);
        }
    }

    private boolean openUrl(String url) throws IOException {
        if (this.tcpClient.isRunning()) {
            // True means the resolver is already busy, and no URL fields are changed.
            return true;
        }
        this.contentBase = url;
        String[] urlParts = UrlUtils.splitUrl(this.contentBase, true);
        this.host = urlParts[1];
        String gid = null;
        this.codec = null;
        // Per-clip fields are reset first, so nothing carries over from an earlier clip.
        this.quality = "medium";
        this.title = null;
        this.duration = 0;
        // Title and duration from an attached request act as defaults; matching query parameters
        // below override them.
        if (this.requestThread != null) {
            VideoTask request = this.requestThread.getRequest();
            this.setTitle(request.getTitle());
            this.setDuration(request.getDuration());
        }
        // Query parameters are applied in order, so the last one wins: "?a=1&quality=high" ends
        // with "high", while "?quality=high&a=1" ends with "novideo".
        ItemIterator params = UrlUtils.createSource(this.contentBase);
        while (params.hasNext()) {
            NameValuePair param = (NameValuePair) params.next();
            String name = param.getName();
            String value = param.getValue();
            if (name.equals("gid")) {
                gid = value;
                continue;
            }
            if (name.equals("vcodec")) {
                this.codec = value;
                continue;
            }
            if (name.equals("quality")) {
                this.quality = value;
                continue;
            }
            if (name.equals("a")) {
                if (!value.equals("1")) continue;
                this.quality = "novideo";
                continue;
            }
            if (name.equals("title")) {
                this.setTitle(value);
                continue;
            }
            if (!name.equals("ct")) continue;
            try {
                // A ct value that is not a number is ignored and leaves the duration as it was.
                this.setDuration(Long.parseLong(value));
            } catch (NumberFormatException e) {}
        }
        int queryStart = this.contentBase.indexOf(63);
        this.contentBase = queryStart >= 0 ? this.contentBase.substring(0, queryStart) : this.contentBase;
        // The query is stripped before this check, so even a clip without a gid leaves contentBase
        // trimmed.
        if (!ByteUtil.isNotEmpty(gid)) {
            throw new IOException("Invalid Gid");
        }
        this.tcpClient.resolve(gid, this.codec, this.quality);
        return false;
    }

    private int parseTrackId(String line) throws IOException {
        String url = UrlUtils.extractUrl(line, "rtsp", " ");
        int index = url.indexOf("trackID=");
        if (index >= 0) {
            // Everything after "trackID=" is parsed, so ".../video.3gp/trackID=2" gives 2.
            return Integer.parseInt(url.substring(index + "trackID=".length()));
        }
        throw new IOException("TrackID cannot be read");
    }

    private String parseClientPort(String transport) throws IOException {
        int index = transport.indexOf("client_port=");
        if (index >= 0) {
            int start = index + "client_port=".length();
            // The value ends at the next ';' (char 59) or at the string's end:
            // "RTP/AVP;unicast;client_port=5000-5001;mode=play" gives "5000-5001".
            int end = transport.indexOf(59, start);
            return end >= 0 ? transport.substring(start, end) : transport.substring(start);
        }
        throw new IOException("Client Ports cannot be read");
    }

    private String buildTrackUrl(RtpTrack track, int trackId) {
        return new StringBuffer().append("url=").append(this.contentBase).append("/").append("trackID=").append(trackId).append(";seq=").append(track.getNextSequence()).append(";rtptime=").append(track.getTimestamp() & ~0L).toString();
    }

    private String getTitleOrDefault() {
        String title = "Video";
        if (ByteUtil.isNotEmpty(this.title)) {
            // Titles over 32 characters are cut; a null or empty title gives "Video".
            title = this.title.substring(0, Math.min(32, this.title.length()));
        }
        return title;
    }

    private void setTitle(String title) {
        this.title = title;
    }

    private long getDuration() {
        long duration = 36000;
        if (this.duration > 0) {
            duration = this.duration;
        }
        return duration;
    }

    private void setDuration(long duration) {
        this.duration = duration;
    }
}

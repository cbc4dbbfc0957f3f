package unnamed;

import java.io.IOException;
import java.util.Calendar;
import java.util.Random;

public class RtspSession extends SocketServer {
    private int cseq;
    private boolean audioEnabled;
    private boolean videoEnabled;
    private Random random;
    private String contentBase;
    private String host;
    private String codec;
    private String quality;
    private String config;
    private String title;
    private long contentLength;
    private TcpSourceResolver tcpClient;
    private BufferQueue bufferQueue;
    private RtpStreamer streamer;
    private ParseThread playSession;
    private int session;
    // Action after the response is sent: 1 play, 2 pause, 3 resume, 4 end of session
    private int nextState;
    private MessageListener listener;

    public RtspSession(int n, MessageListener action, boolean flag, String string, String string2) {
        super(n);
        this.listener = action;
        this.bufferQueue = new BufferQueue();
        this.tcpClient = new TcpSourceResolver(this, this.bufferQueue, action, flag, string, string2);
        this.streamer = new RtpStreamer(this, this.bufferQueue);
        this.random = new Random();
        this.session = 0;
        this.nextState = 0;
        this.audioEnabled = true;
        this.videoEnabled = true;
    }

    public void halt() {
        ByteUtil.trace((String) "RTSP: close");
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
            this.onNotify((Object) exception);
        }
    }

    public void markCycleDone() {
        ByteUtil.trace((String) "RTSP: stop");
        super.markCycleDone();
        this.contentBase = null;
        this.host = null;
        if (this.bufferQueue != null) {
            this.bufferQueue.dispose();
        }
        if (this.tcpClient != null) {
            this.tcpClient.stop();
        }
        if (this.streamer != null) {
            this.streamer.markCycleDone();
        }
        this.playSession = null;
    }

    public String getStreamUrl() {
        // The trailing '?' lets VideoTask.buildUrl append its "&name=value" parameters.
        return UrlUtils.buildBaseUrl("rtsp", this.getServerUrl(), "/video.3gp");
    }

    public void setBlocked(boolean bl) {
        if (this.tcpClient != null) {
            this.tcpClient.setEnabled(bl);
        }
    }

    public void attach(VideoTask videoTask) {
        this.playSession = new ParseThread(this, videoTask);
        videoTask.setWorker(this.playSession);
    }

    protected void processStep() {
        try {
            long l = Calendar.getInstance().getTime().getTime();
            this.random.setSeed(l);
            this.session = 268435455 & this.random.nextInt();
            this.streamer.getVideoTrack().setHost(this.getRemoteAddress());
            this.streamer.getAudioTrack().setHost(this.getRemoteAddress());
            do {
                this.nextState = 0;
                String string = this.handleRequest(this.readRequest());
                this.sendResponse(string);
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
                        this.markCycleDone();
                        break;
                    }
                }
            } while (this.nextState != 4);
        } catch (Exception exception) {
            ByteUtil.trace((String) new StringBuffer().append((String) "RTSP: ").append((String) exception.toString()).toString());
        }
        ByteUtil.trace((String) "RTSP: End");
    }

    protected boolean hasConfig() {
        return this.config != null;
    }

    protected void setConfig(String string) {
        this.config = string;
    }

    protected void setAudioEnabled(boolean bl) {
        this.audioEnabled = bl;
    }

    protected void setVideoEnabled(boolean bl) {
        this.videoEnabled = bl;
    }

    protected synchronized void onNotify(Object object) {
        if (object == null) {
            return;
        }
        try {
            if (object == this.tcpClient) {
                if (!this.tcpClient.isRunning()) {
                    throw new IOException((String) "TCPClient is not active");
                }
                if (this.bufferQueue.isEmpty()) {
                    throw new IOException((String) "BufferQueue is empty");
                }
                if (this.playSession == null) {
                    ByteUtil.trace((String) "RTSP: send Describe");
                    String string = this.buildDescribeResponse();
                    this.sendResponse(string);
                } else {
                    ByteUtil.trace((String) "RTSP: play");
                    try {
                        this.playSession.getRequest().finish();
                    } catch (Exception exception) {
                        this.onNotify((Object) exception);
                    }
                }
            } else if (object == this.playSession) {
                if (this.openUrl(this.playSession.getRequest().getUrl())) {
                    throw new IOException((String) "Invalid state of TCPClient");
                }
            } else if (this.listener != null) {
                this.listener.wakeUp(object);
            }
        } catch (Exception exception) {
            ByteUtil.trace((String) new StringBuffer().append((String) "NotifyServer ").append((String) exception.toString()).toString());
            this.markCycleDone();
        }
    }

    private String handleRequest(String string) throws IOException {
        String string2;
        this.cseq = 0;
        try {
            String string3 = HttpUtil.headerValue((String) string, (String) "CSeq");
            this.cseq = Integer.parseInt((String) string3);
        } catch (Exception exception) {
            return null;
        }
        String string4 = null;
        if (string.startsWith((String) "DESCRIBE")) {
            string2 = HttpUtil.firstLine((String) string);
            string2 = UrlUtils.extractUrl((String) string2, (String) "rtsp", (String) " ");
            if (this.openUrl((String) string2)) {
                string4 = this.buildDescribeResponse();
            }
        } else if (string.startsWith((String) "SETUP")) {
            string2 = HttpUtil.headerValue((String) string, (String) "Transport");
            String string5 = this.parseClientPort((String) string2);
            string2 = HttpUtil.firstLine((String) string);
            int n = this.parseTrackId((String) string2);
            string4 = this.buildSetupResponse((String) string5, (int) n);
        } else if (string.startsWith((String) "OPTIONS")) {
            string4 = this.buildOptionsResponse();
        } else if (string.startsWith((String) "PLAY")) {
            string2 = HttpUtil.headerValue((String) string, (String) "Range");
            string4 = this.buildPlayResponse(string2);
        } else if (string.startsWith((String) "PAUSE")) {
            string4 = this.buildPauseResponse();
        } else if (string.startsWith((String) "TEARDOWN")) {
            string4 = this.buildTeardownResponse();
        }
        return string4;
    }

    private String buildDescribeResponse() {
        StringBuffer stringBuffer = new StringBuffer();
        String string = new StringBuffer().append("v=0\r\no=streamhubserver 1181136513605071 2 IN IP4 ").append(this.host)
                .append("\r\ns=").append(this.getTitleOrDefault())
                .append("\r\nc=IN IP4 0.0.0.0\r\nb=AS:37\r\nt=0 0\r\na=control:*\r\na=range:npt=0-").toString();
        String string2 = new StringBuffer().append(string).append(this.getContentLength()).toString();
        String sdp = new StringBuffer().append(string2).append("\r\n").toString();
        if (this.videoEnabled) {
            if ("h263".equals(this.codec)) {
                sdp = new StringBuffer().append(sdp)
                        .append("high".equals(this.quality)
                        ? "m=video 0 RTP/AVP 96\r\nb=AS:32\r\na=control:trackID=1\r\na=rtpmap:96 H263-1998/90000\r\na=cliprect:0,0,144,176\r\na=framesize:96 176-144\r\n"
                        : "m=video 0 RTP/AVP 96\r\nb=AS:32\r\na=control:trackID=1\r\na=rtpmap:96 H263-1998/90000\r\na=cliprect:0,0,144,176\r\na=framesize:96 176-144\r\n")
                        .toString();
            } else {
                sdp = new StringBuffer().append(sdp)
                        .append("m=video 0 RTP/AVP 96\r\nb=AS:32\r\na=control:trackID=1\r\na=rtpmap:96 MP4V-ES/90000\r\na=mpeg4-esid:1\r\na=fmtp:96 profile-level-id=1; config=")
                        .append(this.config)
                        .append("high".equals(this.quality) ? ";\r\na=cliprect:0,0,240,320\r\na=framesize:96 320-240\r\n"
                        : ";\r\na=cliprect:0,0,144,176\r\na=framesize:96 176-144\r\n").toString();
            }
        }
        if (this.audioEnabled) {
            sdp = new StringBuffer().append(sdp)
                    .append("m=audio 0 RTP/AVP 97\r\nb=AS:5\r\na=control:trackID=2\r\na=rtpmap:97 AMR/8000/1\r\na=fmtp:97 octet-align=1;\r\n")
                    .toString();
        }
        HttpUtil.appendLine(stringBuffer, "RTSP/1.0 200 OK");
        HttpUtil.appendHeader(stringBuffer, "Content-type", "application/sdp");
        HttpUtil.appendHeader(stringBuffer, "Server", "Streamhub Server");
        HttpUtil.appendHeader(stringBuffer, "CSeq", Integer.toString(this.cseq));
        HttpUtil.appendHeader(stringBuffer, "Content-Base", new StringBuffer().append(this.contentBase).append("/").toString());
        HttpUtil.appendHeader(stringBuffer, "Content-Length", Integer.toString(sdp.length()));
        HttpUtil.appendHeader(stringBuffer, "Cache-Control", "no-cache");
        HttpUtil.appendBlankLine(stringBuffer);
        stringBuffer.append(sdp);
        return stringBuffer.toString();
    }

    private String buildSetupResponse(String string, int n) {
        StringBuffer stringBuffer = new StringBuffer();
        HttpUtil.appendLine((StringBuffer) stringBuffer, (String) "RTSP/1.0 200 OK");
        HttpUtil.appendHeader((StringBuffer) stringBuffer, (String) "CSeq", (String) Integer.toString((int) this.cseq));
        HttpUtil.appendHeader((StringBuffer) stringBuffer, (String) "Session", (String) Integer.toString((int) this.session));
        HttpUtil.appendHeader((StringBuffer) stringBuffer, (String) "Server", (String) "Streamhub Server");
        HttpUtil.appendHeader((StringBuffer) stringBuffer, (String) "Cache-Control", (String) "no-cache");
        RtpTrack rtpTrack = null;
        if (n == 1) {
            rtpTrack = this.streamer.getVideoTrack();
        } else if (n == 2) {
            rtpTrack = this.streamer.getAudioTrack();
        } else {
            ByteUtil.trace((String) "RTSP: Wrong TrackId");
        }
        if (rtpTrack != null) {
            rtpTrack.reset(this.random);
            rtpTrack.setWindow((String) string);
            String string2 = new StringBuffer().append((String) "RTP/AVP/UDP;unicast;source=").append((String) this.host).append((String) ";").append((String) "client_port=").append((String) string).append((String) ";").append((String) "server_port=").append(this.streamer.getServerPort()).append((String) ";").append((String) "ssrc=").append(rtpTrack.getNonceHex()).toString();
            HttpUtil.appendHeader((StringBuffer) stringBuffer, (String) "Transport", (String) string2);
        }
        HttpUtil.appendBlankLine((StringBuffer) stringBuffer);
        return stringBuffer.toString();
    }

    private String buildOptionsResponse() {
        StringBuffer stringBuffer = new StringBuffer();
        HttpUtil.appendLine((StringBuffer) stringBuffer, (String) "RTSP/1.0 200 OK");
        HttpUtil.appendHeader((StringBuffer) stringBuffer, (String) "Server", (String) "Streamhub Server");
        HttpUtil.appendHeader((StringBuffer) stringBuffer, (String) "CSeq", (String) Integer.toString((int) this.cseq));
        HttpUtil.appendHeader((StringBuffer) stringBuffer, (String) "Public", (String) "DESCRIBE, SETUP, TEARDOWN, PLAY, PAUSE, OPTIONS");
        HttpUtil.appendBlankLine((StringBuffer) stringBuffer);
        return stringBuffer.toString();
    }

    private String buildPlayResponse(String string) {
        StringBuffer stringBuffer = new StringBuffer();
        String string2 = "";
        if (this.videoEnabled) {
            string2 = new StringBuffer().append((String) string2).append((String) this.buildTrackUrl(this.streamer.getVideoTrack(), (int) 1)).toString();
        }
        if (string2.length() > 0 && this.audioEnabled) {
            string2 = new StringBuffer().append((String) string2).append((String) ",").toString();
        }
        if (this.audioEnabled) {
            string2 = new StringBuffer().append((String) string2).append((String) this.buildTrackUrl(this.streamer.getAudioTrack(), (int) 2)).toString();
        }
        HttpUtil.appendLine((StringBuffer) stringBuffer, (String) "RTSP/1.0 200 OK");
        HttpUtil.appendHeader((StringBuffer) stringBuffer, (String) "Server", (String) "Streamhub Server");
        HttpUtil.appendHeader((StringBuffer) stringBuffer, (String) "CSeq", (String) Integer.toString((int) this.cseq));
        HttpUtil.appendHeader((StringBuffer) stringBuffer, (String) "Session", (String) Integer.toString((int) this.session));
        HttpUtil.appendHeader((StringBuffer) stringBuffer, (String) "Range", (String) string);
        HttpUtil.appendHeader((StringBuffer) stringBuffer, (String) "RTP-Info", (String) string2);
        HttpUtil.appendBlankLine((StringBuffer) stringBuffer);
        if (!this.streamer.isPlaying()) {
            this.nextState = 1;
        } else {
            this.nextState = 3;
        }
        return stringBuffer.toString();
    }

    private String buildPauseResponse() {
        StringBuffer stringBuffer = new StringBuffer();
        HttpUtil.appendLine((StringBuffer) stringBuffer, (String) "RTSP/1.0 200 OK");
        HttpUtil.appendHeader((StringBuffer) stringBuffer, (String) "Server", (String) "Streamhub Server");
        HttpUtil.appendHeader((StringBuffer) stringBuffer, (String) "CSeq", (String) Integer.toString((int) this.cseq));
        HttpUtil.appendHeader((StringBuffer) stringBuffer, (String) "Session", (String) Integer.toString((int) this.session));
        HttpUtil.appendBlankLine((StringBuffer) stringBuffer);
        if (!this.streamer.isPaused()) {
            this.nextState = 2;
        } else {
            this.nextState = 4;
        }
        return stringBuffer.toString();
    }

    private String buildTeardownResponse() {
        StringBuffer stringBuffer = new StringBuffer();
        HttpUtil.appendLine((StringBuffer) stringBuffer, (String) "RTSP/1.0 200 OK");
        HttpUtil.appendHeader((StringBuffer) stringBuffer, (String) "Server", (String) "Streamhub Server");
        HttpUtil.appendHeader((StringBuffer) stringBuffer, (String) "CSeq", (String) Integer.toString((int) this.cseq));
        HttpUtil.appendHeader((StringBuffer) stringBuffer, (String) "Session", (String) Integer.toString((int) this.session));
        HttpUtil.appendBlankLine((StringBuffer) stringBuffer);
        this.nextState = 4;
        return stringBuffer.toString();
    }

    private synchronized void sendResponse(String string) {
        if (ByteUtil.isNotEmpty((String) string)) {
            this.send((String) string);
        }
    }

    private boolean openUrl(String string) throws IOException {
        if (this.tcpClient.isRunning()) {
            return true;
        }
        this.contentBase = string;
        String[] stringArray = UrlUtils.splitUrl((String) this.contentBase, (boolean) true);
        this.host = stringArray[1];
        String string2 = null;
        this.codec = null;
        this.quality = "medium";
        this.title = null;
        this.contentLength = 0;
        if (this.playSession != null) {
            VideoTask videoTask = this.playSession.getRequest();
            this.setTitle((String) videoTask.getVideoId());
            this.setContentLength((long) videoTask.getTimeMillis());
        }
        ItemIterator itemIterator = UrlUtils.createSource((String) this.contentBase);
        while (itemIterator.hasNext()) {
            NameValuePair nameValuePair = (NameValuePair) itemIterator.next();
            String string3 = nameValuePair.getName();
            String string4 = nameValuePair.getValue();
            if (string3.equals((Object) "gid")) {
                string2 = string4;
                continue;
            }
            if (string3.equals((Object) "vcodec")) {
                this.codec = string4;
                continue;
            }
            if (string3.equals((Object) "quality")) {
                this.quality = string4;
                continue;
            }
            if (string3.equals((Object) "a")) {
                if (!string4.equals((Object) "1")) continue;
                this.quality = "novideo";
                continue;
            }
            if (string3.equals((Object) "title")) {
                this.setTitle((String) string4);
                continue;
            }
            if (!string3.equals((Object) "ct")) continue;
            try {
                this.setContentLength((long) Long.parseLong((String) string4));
            } catch (NumberFormatException numberFormatException) {}
        }
        int n = this.contentBase.indexOf((int) 63);
        this.contentBase = n >= 0 ? this.contentBase.substring((int) 0, (int) n) : this.contentBase;
        if (!ByteUtil.isNotEmpty((String) string2)) {
            throw new IOException((String) "Invalid Gid");
        }
        this.tcpClient.resolve((String) string2, (String) this.codec, (String) this.quality);
        return false;
    }

    private int parseTrackId(String string) throws IOException {
        String string2 = UrlUtils.extractUrl((String) string, (String) "rtsp", (String) " ");
        int n = string2.indexOf((String) "trackID=");
        if (n >= 0) {
            String string3 = string2.substring((int) (n + "trackID=".length()));
            return Integer.parseInt((String) string3);
        }
        throw new IOException((String) "TrackID cannot be read");
    }

    private String parseClientPort(String string) throws IOException {
        String string2;
        int n = string.indexOf((String) "client_port=");
        if (n >= 0) {
            int n2 = n + "client_port=".length();
            int n3 = string.indexOf((int) 59, (int) n2);
            string2 = n3 >= 0 ? string.substring((int) n2, (int) n3) : string.substring((int) n2);
            return string2;
        }
        throw new IOException((String) "Client Ports cannot be read");
    }

    private String buildTrackUrl(RtpTrack rtpTrack, int n) {
        return new StringBuffer().append((String) "url=").append((String) this.contentBase).append((String) "/").append((String) "trackID=").append((int) n).append((String) ";seq=").append(rtpTrack.getNextSequence()).append((String) ";rtptime=").append(rtpTrack.getTimestamp() & ~0L).toString();
    }

    private String getTitleOrDefault() {
        String string = "Video";
        if (ByteUtil.isNotEmpty((String) this.title)) {
            int n = 32;
            int n2 = Math.min((int) n, (int) this.title.length());
            string = this.title.substring((int) 0, (int) n2);
        }
        return string;
    }

    private void setTitle(String string) {
        this.title = string;
    }

    private long getContentLength() {
        long l = 36000;
        if (this.contentLength > 0) {
            l = this.contentLength;
        }
        return l;
    }

    private void setContentLength(long l) {
        this.contentLength = l;
    }
}

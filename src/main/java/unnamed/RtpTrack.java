package unnamed;

import java.io.IOException;
import java.util.Random;

/**
 * RTP parameters for a track.
 */
public class RtpTrack {

    private String host;

    private int windowStart;

    private int windowEnd;

    private long nonce = 0L;

    private int sequence;

    private long timestamp = 0L;

    private int channel;

    protected RtpTrack(int channel) {
        sequence  = 0;
        this.channel = channel;
        host      = "127.0.0.1";
        windowStart = windowEnd = 0;
    }

    /**
     * Start next session.
     */
    protected void reset(Random random) {
        // nextInt may be negative; the signed value is widened into the long.
        this.nonce     = random.nextInt();
        this.timestamp = 0L;
        this.sequence = 0;
    }

    protected void setHost(String host) {
        this.host = host;
    }

    protected void setWindow(String window) {

        // Expects "start-end", for example "5000-5001" gives 5000 and 5001. Without a hyphen,
        // substring(0, -1) throws.
        int hyphen = window.indexOf("-");

        this.windowStart = Integer.parseInt(window.substring(0, hyphen));
        this.windowEnd   = Integer.parseInt(window.substring(hyphen + "-".length()));
    }

    protected int getNextSequence() {
        // 0 until a packet has been answered, then one past the last sequence seen.
        return sequence + ((sequence == 0) ? 0 : 1);
    }

    protected String getNonceHex(){
        // Keeps the low 32 bits, so a nonce of -1 gives "ffffffff".
        return Integer.toHexString((int)(nonce & 0xffffffffL));
    }

    protected long getTimestamp() {
        return timestamp;
    }

    protected int getChannel() {
        return channel;
    }

    protected void respond(UdpSocket socket, ByteSlice packet, long timestamp) throws IOException {
        byte[] buffer = packet.getBytes();
        // Reads the RTP sequence number at offset 2 and overwrites the SSRC at offset 8 with this
        // track's nonce before sending to windowStart.
        this.sequence = ByteUtil.readInt(buffer, 2, 2);
        this.timestamp = timestamp;
        ByteUtil.writeLong(buffer, 8, 4, nonce);
        socket.send(buffer, packet.getEnd(), host, windowStart);
    }

    protected void sendHandshake(UdpSocket socket) throws IOException {
        byte[] handshake = new byte[6];
        handshake[0] = (byte)0x80;
        handshake[1] = (byte)0xcb;
        ByteUtil.writeLong(handshake, 2, 4, nonce);
        // The handshake goes to windowEnd, while responses go to windowStart.
        socket.send(handshake, handshake.length, host, windowEnd);
    }
}

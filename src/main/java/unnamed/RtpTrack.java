package unnamed;

import java.io.IOException;
import java.util.Random;

/**
 * RTP parameters for a track.
 */
public class RtpTrack {

    private String host;

    private int rtpPort;

    private int rtcpPort;

    private long ssrc = 0L;

    private int sequence;

    private long timestamp = 0L;

    private int payloadType;

    protected RtpTrack(int payloadType) {
        sequence  = 0;
        this.payloadType = payloadType;
        host      = "127.0.0.1";
        rtpPort = rtcpPort = 0;
    }

    /**
     * Start next session.
     */
    protected void reset(Random random) {
        // nextInt may be negative; the signed value is widened into the long.
        this.ssrc      = random.nextInt();
        this.timestamp = 0L;
        this.sequence = 0;
    }

    protected void setHost(String host) {
        this.host = host;
    }

    protected void setClientPorts(String ports) {

        // Expects "start-end", for example "5000-5001" gives 5000 and 5001. Without a hyphen,
        // substring(0, -1) throws.
        int hyphen = ports.indexOf("-");

        this.rtpPort = Integer.parseInt(ports.substring(0, hyphen));
        this.rtcpPort = Integer.parseInt(ports.substring(hyphen + "-".length()));
    }

    protected int getNextSequence() {
        // 0 until a packet has been sent, then one past the last sequence sent.
        return sequence + ((sequence == 0) ? 0 : 1);
    }

    protected String getSsrcHex(){
        // Keeps the low 32 bits, so an SSRC of -1 gives "ffffffff".
        return Integer.toHexString((int)(ssrc & 0xffffffffL));
    }

    protected long getTimestamp() {
        return timestamp;
    }

    protected int getPayloadType() {
        return payloadType;
    }

    protected void sendPacket(UdpSocket socket, ByteSlice packet, long timestamp) throws IOException {
        byte[] buffer = packet.getBytes();
        // Reads the RTP sequence number at offset 2 and overwrites the SSRC at offset 8 with this
        // track's SSRC before sending to rtpPort.
        this.sequence = ByteUtil.readInt(buffer, 2, 2);
        this.timestamp = timestamp;
        ByteUtil.writeLong(buffer, 8, 4, ssrc);
        socket.send(buffer, packet.getEnd(), host, rtpPort);
    }

    protected void sendBye(UdpSocket socket) throws IOException {
        byte[] bye = new byte[6];
        bye[0] = (byte)0x80;
        bye[1] = (byte)0xcb;
        ByteUtil.writeLong(bye, 2, 4, ssrc);
        // The BYE goes to rtcpPort, while packets go to rtpPort.
        socket.send(bye, bye.length, host, rtcpPort);
    }
}

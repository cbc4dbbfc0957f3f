/*
 * Wraps a UDP datagram connection whose URL is built in the constructor and opened by open(). send
 * and getLocalPort use the open connection, so they need open() to have run and close() not yet.
 * close() sets the connection to null.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.Datagram;
import javax.microedition.io.UDPDatagramConnection;

/**
 * Class implementing UDP sockets.
 *
 */

public class UdpSocket {
    private UDPDatagramConnection socket;
    private String url;

    public UdpSocket(int localPort) {
        // "datagram://:0" asks for a system-assigned port; buildUrl would drop a port of 0.
        this.url = UrlUtils.buildBaseUrl(
            "datagram",
            ":" + localPort, null);
    }

    public void open() throws IOException {
        this.socket = (UDPDatagramConnection)Connector.open( url);
    }

    /**
     * An IOException from closing is ignored. The field is cleared anyway, so a second call does
     * nothing more.
     */
    public void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ioe) {
        }

        socket = null;
    }

    public int getLocalPort() throws IOException {
        return socket.getLocalPort();
    }

    /**
     * Only the first size bytes of data are sent. The destination is built for each call as a
     * datagram URL for host and port.
     */
    public void send(byte[] data, int size, String host, int port) throws IOException {
        Datagram packet = socket.newDatagram(
            data, size, UrlUtils.buildUrl("datagram", host, port, null));

        socket.send(packet);
    }
}

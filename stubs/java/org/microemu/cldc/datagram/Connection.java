/*
 * Stands in for the handset's datagram stack (MIDP "datagram://"), on the test class path ahead of
 * MicroEmulator 2.0.4's class of the same name. That class takes a Datagram's target only as
 * "host:port", while MIDP gives it as "datagram://host:port"; and its SocketConnection.getAddress
 * gives a peer as "/127.0.0.1". This one reads both forms; otherwise it does what MicroEmulator's
 * does.
 */
package org.microemu.cldc.datagram;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;

import javax.microedition.io.Datagram;
import javax.microedition.io.UDPDatagramConnection;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements UDPDatagramConnection, ConnectionImplementation {
    public static final String PROTOCOL = "datagram://";

    private DatagramSocket socket;
    private String address;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        if (!org.microemu.cldc.http.Connection.isAllowNetworkConnection()) {
            throw new IOException("No network");
        }
        if (!name.startsWith(PROTOCOL)) {
            throw new IOException("Invalid Protocol " + name);
        }
        address = name.substring(PROTOCOL.length());
        int colon = address.lastIndexOf(':');
        if (colon == -1) {
            throw new IOException("port missing");
        }
        int port = Integer.parseInt(address.substring(colon + 1));
        if (colon == 0) {
            socket = new DatagramSocket(port);
        } else {
            socket = new DatagramSocket();
            socket.connect(InetAddress.getByName(host(address)), port);
        }
        return this;
    }

    /** "datagram://host:port", "host:port" or "/host:port" as "host:port". */
    private static String host(String addr) {
        if (addr.startsWith(PROTOCOL)) {
            addr = addr.substring(PROTOCOL.length());
        }
        while (addr.startsWith("/")) {
            addr = addr.substring(1);
        }
        int colon = addr.lastIndexOf(':');
        return colon >= 0 ? addr.substring(0, colon) : addr;
    }

    private static String hostPort(String addr) {
        return host(addr) + addr.substring(addr.lastIndexOf(':'));
    }

    public void close() throws IOException {
        socket.close();
    }

    public int getMaximumLength() throws IOException {
        return Math.min(socket.getReceiveBufferSize(), socket.getSendBufferSize());
    }

    public int getNominalLength() throws IOException {
        return getMaximumLength();
    }

    public void send(Datagram dgram) throws IOException {
        socket.send(((DatagramImpl) dgram).getDatagramPacket());
    }

    public void receive(Datagram dgram) throws IOException {
        socket.receive(((DatagramImpl) dgram).getDatagramPacket());
    }

    public Datagram newDatagram(int size) throws IOException {
        return newDatagram(size, address);
    }

    public Datagram newDatagram(int size, String addr) throws IOException {
        Datagram d = new DatagramImpl(size);
        d.setAddress(hostPort(addr));
        return d;
    }

    public Datagram newDatagram(byte[] buf, int size) throws IOException {
        return newDatagram(buf, size, address);
    }

    public Datagram newDatagram(byte[] buf, int size, String addr) throws IOException {
        Datagram d = new DatagramImpl(buf, size);
        d.setAddress(hostPort(addr));
        return d;
    }

    public String getLocalAddress() throws IOException {
        InetAddress a = socket.getInetAddress();
        return (a == null ? InetAddress.getLocalHost() : socket.getLocalAddress()).getHostAddress();
    }

    public int getLocalPort() throws IOException {
        return socket.getLocalPort();
    }
}

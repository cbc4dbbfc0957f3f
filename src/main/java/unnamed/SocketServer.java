/*
 * Accepts socket clients and exchanges text with one connected client at a time, on top of
 * PausableWorker. onStart opens the listening socket and awaitWork blocks until a client connects.
 * readRequest and send then open that client's streams on first use. markCycleDone closes the
 * streams and the client socket together; halt calls it before closing the listening socket.
 * Checked failures leave every method unchecked through sneakyThrow.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.ServerSocketConnection;
import javax.microedition.io.SocketConnection;

public abstract class SocketServer extends PausableWorker {
	private InputStream in;
	private OutputStream out;
	private SocketConnection socket;
	private ServerSocketConnection serverSocket;
	private String socketUrl;

	protected SocketServer(int port) {
		// "socket://:0" asks for a system-assigned port; buildUrl would drop a port of 0.
		this(UrlUtils.buildBaseUrl("socket", ":" + port, null));
	}

	protected SocketServer(String socketUrl) {
		this.socketUrl = socketUrl;
	}

	public void halt() {
		super.halt();
		markCycleDone();
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (IOException e) {
		}
		serverSocket = null;
	}

	public void onStart() {
		try {
			// The cast needs a URL without a host, such as the one the int constructor builds, so
			// that Connector returns a server connection.
			serverSocket = (ServerSocketConnection) Connector.open(this.socketUrl);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Each close has its own try, so a failure on one still lets the others close. The fields are
	 * nulled so the next connection opens fresh streams.
	 */
	public void markCycleDone() {
		super.markCycleDone();
		try {
			if (in != null) {
				in.close();
			}
		} catch (IOException e) {
		}
		in = null;
		try {
			if (out != null) {
				out.close();
			}
		} catch (IOException e2) {
		}
		out = null;
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e2) {
		}
		socket = null;
	}

	public String getServerUrl() {
		try {
			// getLocalPort reports the port actually bound, which is how callers learn it when
			// port 0 was requested.
			return UrlUtils.buildAuthority("127.0.0.1", serverSocket.getLocalPort());
		} catch (IOException ioe) {
			return null;
		}
	}

	protected void awaitWork() {
		try {
			socket = (SocketConnection) serverSocket.acceptAndOpen();
			// A DELAY of 0 turns off Nagle's algorithm, so small replies are sent without waiting
			// to be combined.
			socket.setSocketOption(SocketConnection.DELAY, 0);
			// The done flag is cleared only after a client has connected.
			clearCycleDone();
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	protected String readRequest() {
		try {
			if (in == null) {
				in = socket.openInputStream();
			}
			StringBuffer buff = new StringBuffer();
			// state counts how much of CR LF CR LF has just been read. For "...\r\n\r\n" it goes
			// 1, 2, 3, 4, and reaching 4 stops the loop.
			int state = 0;
			int ch = 0;
			while ((ch = in.read()) != -1) {
				buff.append((char) ch);
				state = nextState(state, ch);
				if (state > 3) {
					break;
				}
			}
			// Reaching end of stream before the blank line throws, and any bytes already read are
			// discarded.
			if (ch == -1) {
				throw new IOException("Read -1");
			}
			// Each byte was widened to a char, so ISO-8859-1 gives the bytes back for decoding as
			// UTF-8.
			return new String(buff.toString().getBytes("ISO-8859-1"), "UTF-8");
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	protected void send(String data) {
		try {
			if (out == null) {
				out = socket.openOutputStream();
			}
			// getBytes() with no argument encodes with the platform default charset.
			out.write(data.getBytes());
			out.flush();
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	protected String getRemoteAddress() {
		try {
			return socket.getAddress();
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	// Tracks progress through the CR LF CR LF sequence that ends a request header
	private int nextState(int state, int ch) {
		// newState starts at 0, so any character that doesn't continue the sequence starts the
		// match over. For example, '\r' read in state 1 gives 0, not 1.
		int newState = 0;
		switch (state) {
			case 0 :
				if (ch == '\r') {
					newState = 1;
				}
				break;
			case 1 :
				if (ch == '\n') {
					newState = 2;
				}
				break;
			case 2 :
				if (ch == '\r') {
					newState = 3;
				}
				break;
			case 3 :
				if (ch == '\n') {
					newState = 4;
				}
				break;
		}
		return newState;
	}

	// Rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is erased, so the original throwable is rethrown unchanged. Callers write "throw
		// sneakyThrow(t)" only to satisfy the compiler, since this method never returns.
		throw (T) thrown;
	}
}

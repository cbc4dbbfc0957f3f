package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * HTTP stream that reads either through a plain HttpConnection or through a reusable buffered HttpClient.
 */
public class HttpStream {

	private HttpConnection httpConnection;
	private HttpClient bufferedConnection;
	private DataInputStream inputStream;
	
	private boolean buffered;
	private String cachedHost;
	private boolean postMethod;
	private volatile boolean cancelled;

	/**
	 * Creates a new HttpStream instance
	 */
	public HttpStream() {
		super();
	}

	/**
	 * Creates a new HttpStream with the given buffering setting
	 *
	 * @param enableBuffering
	 */
	public HttpStream(boolean enableBuffering) {
		super();
		this.buffered = enableBuffering;
	}

	/**
	 * Closes this connection.
	 */
	public void close() {
		cancel();

		if (buffered == true) {
			closeBuffer();
		}
	}

	/**
	 * Opens a connection to the specified url. 
	 * In buffered mode the client is reused while the host stays the same.
	 *    
	 * @param url
	 */
	public void open(String url) throws IOException {
		cancelled = false;

		String[] tokens = UrlUtils.splitUrl(url, false);
		if (buffered == true) {
			// The buffered client is reused only for the same non-empty host; any other host, or
			// none, forces a fresh client.
			if (ByteUtil.isNotEmpty(cachedHost) == false || ByteUtil.isNotEmpty(tokens[1]) == false || cachedHost.equals(tokens[1]) == false) {
				closeBuffer();
			}
			if (bufferedConnection == null) {
				bufferedConnection = new HttpClient();
				cachedHost = tokens[1];
				bufferedConnection.open(url);
			} else {
				// On reuse only the path changes and the previous response is rewound; headers set
				// earlier may persist on the client.
				bufferedConnection.setPath(tokens[2]);
				bufferedConnection.rewindResponse();
			}
		} else {
			// Plain mode always opens a new connection built from host and path.
			// The connection and data stream opened before are closed first; the URL keeps its
			// scheme, http when it names none.
			closeConnections();
			httpConnection = (HttpConnection) Connector.open(UrlUtils.buildBaseUrl(tokens[0] != null ? tokens[0] : "http", tokens[1] + tokens[2], null));
		}
	}

	/**
	 * Cancels interruptible operations behind this HttpStream instance. Closes the connections only when buffering is
	 * not enabled.
	 */
	public void cancel() {
		// Buffered mode keeps its client open so the next open on the same host can reuse it.
		cancelled = true;
		if (buffered == false) {
			closeConnections();
		}
	}

	/**
	 * Enables/disables buffering.
	 * 
	 * @param enabled true for buffering, false otherwise.  
	 */
	public void setBuffered(boolean enabled) {
		// Closes first so a connection opened in the old mode is never used in the new one.
		close();
		this.buffered = enabled;
	}

	/**
	 * Returns whether buffering is enabled.
	 * 
	 * @return boolean
	 */
	public boolean isBuffered() {
		return buffered;
	}

	/**
	 * Returns the connected port.
	 * 
	 * @return int
	 */
	public int getPort() throws IOException {
		return buffered == true ? bufferedConnection.getPort() : httpConnection.getPort();
	}

	/**
	 * Sets the request type: POST or GET.
	 * 
	 * @param postMethod <code>true</code> for POST, false for GET. 
	 */
	public void setPostMethod(boolean postMethod) throws IOException {
		this.postMethod = postMethod;
		if (buffered == true) {
			bufferedConnection.setMethod(postMethod == true ? "POST" : "GET");
		} else {
			httpConnection.setRequestMethod(postMethod == true ? "POST" : "GET");
		}
	}

	/**
	 * Adds a request header to the request.
	 * 
	 * @param name
	 * @param value
	 */
	public void setHeader(String name, String value) throws IOException {
		if (buffered == true) {
			bufferedConnection.setHeader(name, value);
		} else {
			httpConnection.setRequestProperty(name, value);
		}
	}

	/**
	 * Sends the request; the body is written only for POST requests.
	 * 
	 * @param body 
	 */
	public void sendBody(byte[] body) throws IOException {
		if (buffered == true) {
			if (postMethod == true) {
				bufferedConnection.setBody(body);
			}
			bufferedConnection.execute();
		} else if (postMethod == true) {
			OutputStream os = null;
			try {
				os = httpConnection.openOutputStream();
				// stops writing when cancelled
				if (cancelled == true) {
					return;
				}
				os.write(body);
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (IOException ioe) {
						// ignore
					}
				}
				os = null;
			}
		}
	}

	/**
	 * Creates an input stream by fetching the response from the target provided earlier.
	 *
	 * @return input stream from this connections
	 */
	public InputStream openStream() throws IOException {
		return buffered == true ? bufferedConnection.getInputStream() : httpConnection.openInputStream();
	}

	public int getContentLength() {
		return buffered == true ? bufferedConnection.getContentLength() : (int)httpConnection.getLength();
	}
	
	public int getResponseCode() throws IOException {
		return buffered == true ? bufferedConnection.getResponseCode() : httpConnection.getResponseCode();
	}

	public ByteSlice readResponse(byte[] buffer, int incrementStep) throws IOException {
		InputStream in = null;
		int readBytes = 0;
		try {
			readBytes = 0;
			int responseCode = getResponseCode();
			if (cancelled == true) {
				return null;
			}
			switch(responseCode) {
				case HttpConnection.HTTP_OK:
					in = openStream();
					// an unknown length reads until the end of the stream
					int contentLength = getContentLength();
					// A zero or negative length means unknown, so reading continues until the
					// stream ends.
					if (contentLength <= 0) {
						contentLength = Integer.MAX_VALUE;
					}
					// fills the buffer with the response data, growing it if necessary
					int toRead = 0;
					int socketReadBytes = 0;
					if (cancelled == true) {
						return null;
					}
					while (contentLength > 0) {
						// Grows the buffer by incrementStep once it is full; the returned slice
						// may therefore hold a different array than the one passed in.
						if (buffer.length <= readBytes) {
							buffer = ByteUtil.expand(buffer, incrementStep);
						}
						while (contentLength > 0 && buffer.length > readBytes && cancelled == false) {
							toRead = Math.min(contentLength, buffer.length - readBytes);
							socketReadBytes = in.read(buffer, readBytes, toRead);
							// End of stream ends the read loop with whatever arrived so far.
							if (socketReadBytes == -1) {
								contentLength = 0;
								break;
							}

							// updates and prepares next steps
							contentLength -= socketReadBytes;
							readBytes += socketReadBytes;
						}
						if (cancelled == true) {
							break;
						}
					}
					break;
				case HttpConnection.HTTP_NOT_MODIFIED:
					// not modified: no data
					readBytes = 0;
					buffer = null;
					break;
				default:
					return null;
			}
		} finally {
			// Buffered streams belong to the reusable client and are left open.
			if (buffered == false && in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
					// ignore
				}
			}
		}
	
		// A cancel during reading still returns the bytes read so far.
		return new ByteSlice(buffer, 0, readBytes);
	}
	
	/**
	 * Reads data from the connection/stream.
	 * 
	 * @param buffer buffer where to read data
	 * @param offset start offset for reading into the buffer
	 * @param maxSize bytes to read
	 * 
	 * @throws IOException if reading fails or the stream ends early
	 */
	public void readFully(byte[] buffer, int offset, int maxSize) throws IOException {
		if (buffered == true) {
			InputStream in = bufferedConnection.getInputStream();
			int read = 0;
			while (read < maxSize) {
				int count = in.read(buffer, offset + read, maxSize - read);
				if (count < 0) {
					throw new EOFException();
				}
				read += count;
			}
		} else {
			// The data stream is opened once and reused for later reads until the connections are
			// closed.
			inputStream = inputStream != null ? inputStream : httpConnection.openDataInputStream();
			inputStream.readFully(buffer, offset, maxSize);
		}
	}
	
	private void closeBuffer() {
		if (bufferedConnection != null) {
			bufferedConnection.close();
		}
		bufferedConnection = null;
	}

	private void closeConnections() {
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException ioe) {
				// ignore
			}
		}
		inputStream = null;
		if (httpConnection != null) {
			try {
				httpConnection.close();
			} catch (IOException ioe) {
				// ignore
			}
		}
		httpConnection = null;
	}
}

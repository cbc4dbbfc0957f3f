/*
 * Sends HTTP/1.1 requests over one plain or TLS socket and parses the status line and headers of
 * each response, leaving the body on the socket's input wrapped in a ChunkedInputStream. open
 * splits the URL, stores host and path and connects. setMethod, setHeader and setBody then shape
 * the request, and execute writes it, reads the header block and sets the response code, headers
 * and body mode. A failure inside execute closes the socket, and the next attempt reconnects.
 * Package-level static accessors expose the parse results and the shared read buffer to other
 * classes.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public class HttpClient {
	private SocketConnection socket;
	private ChunkedInputStream responseStream;
    private OutputStream requestStream;
    /**
     * Headers sent with every request; they persist across execute calls and are emptied only by
     * setPath, which open also calls.
     */
    private Hashtable requestHeaders;
    private String method;
    private byte[] body;
    /**
     * Authority including the port, used both to open the socket and as the Host header value.
     */
    private String host;
    private boolean secure;
    private String path;
    private Hashtable responseHeaders = null;
    /**
     * Defaults that hold until a response is parsed; responseMessage keeps its earlier value when
     * a status line has no reason phrase.
     */
    private int responseCode = 200;
    private String responseMessage = "OK";
    /**
     * -1 when the last response had no Content-Length.
     */
    private int contentLength = -1;
    private boolean connectionClose;
    private boolean http11;
    /**
     * How the body is delimited: 1 by Content-Length, 0 chunked, 3 HTTP/1.1 with neither header, 2
     * until the server closes; -1 before parsing.
     */
    private int bodyMode;
    /**
     * After readResponse this holds the last read, whose bytes from headerEnd up to bytesRead
     * already lie past the header block.
     */
    private byte[] readBuffer = null;
    private int headerEnd;
    private int bytesRead;

    public HttpClient () {
        this.requestHeaders = new Hashtable ();
        this.method = "POST";
        this.body = "".getBytes();
        readBuffer = new byte [1024];
    }

    /**
     * Clearing here drops every header set earlier, so custom headers must be set after open or
     * setPath.
     */
    public synchronized void setPath(String path) {
        this.path = path;
        this.requestHeaders.clear();
    }
    
    public void rewindResponse() {
        if (this.responseStream != null) {
            this.responseStream.reset();
        }
    }
    
    public synchronized InputStream getInputStream() {
    		return this.responseStream;
    }
    
    public void setMethod(String method) {
        this.method = method;
    }
    
    public void setHeader(String header, String value) {
        this.requestHeaders.put(header , value);
        return;
    }
    
    public void setBody(byte[] bytes) {
        this.body = bytes;
    }
    
    public int getContentLength() {
        return this.contentLength;
    }
    
    public int getResponseCode() {
        return this.responseCode;
    }
    
    /**
     * Names are stored lowercased, so lookup ignores case; null before any response has been
     * parsed.
     */
    public String getResponseHeader(String header) {
        if (this.responseHeaders != null) {
            return (String)this.responseHeaders.get(header.toLowerCase());
        }
        return null;
    }

    /**
     * Works only while connected, because close sets socket to null.
     */
    public int getPort() throws IOException {
        return this.socket.getPort();
    }

    public synchronized void open(String url) throws IOException {
        String[] pieces = UrlUtils.splitUrl(url, true);
        // An https URL is carried over TLS, on port 443 unless it names one.
        this.secure = "https".equals(pieces[0]);

        // An https URL with no port gets 443; any other port text goes through HttpUtil.parsePort.
        this.host = UrlUtils.buildAuthority(pieces[1], secure && ByteUtil.isNotEmpty(pieces[2]) == false ? 443 : HttpUtil.parsePort(pieces[2]));
        
        setPath(pieces[3]);
        
        connect();
    }
    
    /**
     * Opens an ssl: or socket: connection to host, with the Nagle delay and linger turned off, and
     * wraps the input in a ChunkedInputStream tied to this client. Any failure closes what was
     * opened before rethrowing, which leaves socket null so execute calls connect again.
     */
    private void connect() throws IOException {
        try {
            this.socket = (SocketConnection)Connector.open(UrlUtils.buildBaseUrl(secure ? "ssl" : "socket", this.host , null));
    
            this.socket.setSocketOption(SocketConnection.DELAY, 0);
            this.socket.setSocketOption(SocketConnection.LINGER, 0);
            this.requestStream = this.socket.openOutputStream();
            this.responseStream = new ChunkedInputStream (this, this.socket.openInputStream());
        } catch (Exception x) {
        	
            close();
            throw x;
        }
    }
    
    /**
     * Discards the response by reading 1024-byte blocks until the stream returns -1; does nothing
     * when not connected.
     */
    public void skipResponse() throws IOException {
        if (this.responseStream == null) {
            return;
        }

        Logger.VERBOSE.forward("skipping response-start");

        byte[] trash = new byte[1024];
        while (this.responseStream.read(trash, 0, trash.length) != -1) {
            /* skip */
        }

        Logger.VERBOSE.forward("skipping response-end");
    }
    
    /**
     * Makes at most four attempts. Every failure, including a malformed response or a connection
     * closed mid-header, closes the socket so the next pass reconnects; the fourth failure is
     * rethrown. Each pass writes Host, Content-Length and Connection over the stored headers.
     */
    public synchronized void execute() throws IOException, ProtocolException {

    	        int ioRetries = 0;
    	                
    	        while (true) {
    	        	
    	            try {
    	            	
    	                if (socket == null) {
    	                    connect();
    	                }
    	
    	                // parseHeaders relies on bodyMode starting at -1, and flags from the
    	                // previous response must not carry over.
    	                resetState();
    	                setHeader("Host", host);
    	                
    	                if (method.equals("POST")) {
    	                	setHeader("Content-Length", Integer.toString(body.length));
    	                } else {
    	                	// a length kept from an earlier POST would announce a body that is not sent
    	                	requestHeaders.remove("Content-Length");
    	                }
    	                
    	                setHeader("Connection", "keep-alive");
    	                requestStream.write(HttpUtil.buildHeaders(
    	                						method + " " + 
    	                						path + 
    	                						" HTTP/1.1",
    	                						requestHeaders).getBytes());
    	                
    	                
    	                // Only the exact method name POST sends a body; any other method sends the
    	                // request line and headers only.
    	                if (method.equals("POST")) {
    	                    requestStream.write(body);
    	                }
    	                
    	                requestStream.flush();
    	                Thread.yield();
    	                
    	                readResponse();

    	                return;
    	            } catch (Exception io) {
    	                close();
    	                	
    	                if (ioRetries < 3) {
    	                    Logger.VERBOSE.forward("Retrying .. ");
    	                    ++ioRetries;
    	                } else {
    	                    throw io;
    	                }
    	            }
    	        }
    }
    
    	private void resetState() {
        	contentLength = -1;
        	bodyMode = -1;
        	connectionClose = false;
        	http11 = false;
    	}
    	
    	private void readResponse() throws IOException, ProtocolException {
		   
    		StringBuffer buffer = new StringBuffer();
    		boolean searching = true;
    		
    		while (searching) {				
    					final InputStream contentStream = responseStream.getInputStream();
    					int available = contentStream.available();
    							
    					// With nothing buffered it yields, then reads a single byte, which blocks
    					// until data arrives; otherwise it reads what is available, capped at the
    					// 1024-byte buffer.
    					if (available == 0) {
    							Thread.yield();
    					}
    					
    					available = Math.min (available == 0 ? 1 : available, readBuffer.length);
    					
    					int bytes = contentStream.read(readBuffer, 0, available);
    					
    					// End of stream before the blank line fails this attempt, and execute
    					// retries.
    					if (bytes == -1) {
    						throw new ProtocolException ("Connection closed.");
    					}

    					String text = new String(readBuffer, 0, bytes);
    					int idx;
    					// The blank line may be split across reads, so it is searched for in all
    					// that has arrived.
    					int chunkStart = buffer.length();
    					buffer.append(text);

    					// Searching from 3 chars before the new text catches a terminator split
    					// across reads. Example: 100 chars held, 50 read, CRLFCRLF at 120; the
    					// buffer is cut to 124 and headerEnd = 24, so readBuffer bytes 24 to 49
    					// already belong to the body.
    					if ((idx = buffer.toString().indexOf("\r\n\r\n", Math.max(0, chunkStart - 3))) != -1) {
    						buffer.setLength(idx + 4);
    						this.headerEnd = idx + 4 - chunkStart;
    						this.bytesRead = bytes;
    						searching = false;
    					}
    		}
    		

    		String headers = buffer.toString();
    		Logger.VERBOSE.forward(headers);
    		
    		String line;
    		int pos1 = 0;
    		int pos2;
    		if ((pos2 = headers.indexOf("\r\n", pos1)) == -1) {
    				throw new IOException("Invalid Response Headers");
    		} else {
    				line = headers.substring(pos1, pos2);
    				pos1 = pos2;
    		}

			parseStatusLine(line);

			this.responseHeaders = new Hashtable();
			// Each pass takes the text between the previous CRLF and the next; the blank line that
			// ends the block stops the loop. A line without ": " is rejected, keys and values are
			// trimmed, keys lowercased, and a repeated name keeps its last value.
			while ((pos2 = headers.indexOf("\r\n", pos2 + "\r\n".length())) != -1) {
				if (pos1 + "\r\n".length() == pos2) {
					break;
				}

				line = headers.substring(pos1 + "\r\n".length(), pos2);
				pos1 = pos2;

				int pos3 = line.indexOf(": ");
				if (pos3 == -1) {
					throw new IOException("Invalid Response Headers");
				}

				String k = line.substring(0, pos3).trim();
				String v = line.substring(pos3 + 1).trim();

				this.responseHeaders.put(k.toLowerCase(), v);
			}
			parseHeaders();
		}

		/**
		 * HTTP/1.1 takes Content-Length first, then Transfer-Encoding, where only the exact
		 * lowercase value chunked is accepted; anything else leaves bodyMode -1 and is rejected.
		 * Connection: close sets connectionClose whichever length header came first. HTTP/1.0 uses
		 * Content-Length or reads to close, and always closes. Any error, such as a non-numeric
		 * length, becomes one IOException.
		 */
		private void parseHeaders() throws IOException {
			try {
				String value = null;

				if (http11) {
					value = (String) this.responseHeaders.get("Content-Length".toLowerCase());
					if (value != null) {
						this.contentLength = Integer.parseInt(value.trim());
						this.bodyMode = 1;
						this.connectionClose = false;
					} else {
						value = (String) this.responseHeaders.get("Transfer-Encoding".toLowerCase());
						if (value != null) {
							if ("chunked".toLowerCase().equals(value)) {
								this.bodyMode = 0;
								this.connectionClose = false;
							}
						} else if (this.bodyMode == -1) {
							this.bodyMode = 3;
						}
					}
					value = (String) this.responseHeaders.get("Connection".toLowerCase());
					if (value != null) {
						if (("Close".toLowerCase()).equals(value.toLowerCase())) {
							this.connectionClose = true;
						}
					}
				} else {
					value = (String) this.responseHeaders.get("Content-Length".toLowerCase());
					if (value != null) {
						this.contentLength = Integer.parseInt(value.trim());
						this.bodyMode = 1;
					} else {
						this.bodyMode = 2;
					}
					this.connectionClose = true;
				}

				if (this.bodyMode == -1) {
						throw new IOException("Invalid Response Headers");
				}
				if ((this.bodyMode == 3) && (this.connectionClose)) {
					// with Connection: close the body runs until the server closes, as in HTTP/1.0
					this.bodyMode = 2;
				}
			} catch (Exception e) {
				throw new IOException("Invalid Response Headers");
			}
		}

		/**
		 * Example: "HTTP/1.1 404 Not Found" gives http11 true, code 404 and message " Not Found"
		 * with its leading space; "HTTP/1.1 204" sets the code and leaves the message unchanged. A
		 * version other than HTTP/1.0 or HTTP/1.1 (case ignored), or a non-numeric code, throws
		 * IOException.
		 */
		private void parseStatusLine(String line) throws IOException {

			int rCode = 0;
			boolean rCodeFound = false;
			int pos2 = 0;

			line = line.trim();

			int pos1 = line.indexOf(' ');

			if (pos1 == -1) {
					throw new IOException("First line Response Header invalid");
			}

			this.http11 = line.substring(pos2, pos1).trim().toLowerCase().equals("HTTP/1.1".toLowerCase());
			
			if (!this.http11) {
				if (!line.substring(pos2, pos1).trim().toLowerCase().equals("HTTP/1.0".toLowerCase())) {
						throw new IOException("First line Response Header invalid - neither HTTP/1.0 nor HTTP/1.1");
				}
			}

			try {
				pos2 = 0;
				// Skips extra spaces after the version so that the next space found is the one
				// after the code.
				for (pos2 = pos1; pos2 < line.length(); pos2++) {
					if (line.charAt(pos2) == ' ') {
						continue;
					}
					break;
				}

				if ((pos2 = line.indexOf(' ', pos2)) != -1) {
					rCode = Integer.parseInt(line.substring(pos1, pos2).trim());
					rCodeFound = true;
				} else {
					rCode = Integer.parseInt(line.substring(pos1).trim());
				}

			} catch (Exception e) {
				throw new IOException("First line Response Header invalid - Response Code not valid");
			}

			if (rCodeFound) {
				this.responseMessage = line.substring(pos2);
			}
			this.responseCode = rCode;
		}
    
    
    /**
     * Closes input, output and socket, ignoring their errors, then nulls all three so execute
     * reconnects; parsed headers and the response code stay readable.
     */
    public void close() {

        if (responseStream!=null) {
            try {
                responseStream.close();
            } catch (IOException ex) {
            }
        }

        if (this.requestStream != null) {
            try {
                this.requestStream.close();
            } catch (IOException ex) {
            }
        }

        if (this.socket != null) {
            try {
                this.socket.close();
            } catch (IOException ex) {
            }
        }

        this.responseStream = null;
        this.requestStream = null;
        this.socket = null;
        
        return;
    }
    
    /**
     * Package-level static accessors over per-response parse state and the read buffer;
     * setHeaderEnd returns the value it stores.
     */
    static int getHeaderEnd (HttpClient client)
    {
        return client.headerEnd;
    }
    
    static int getBytesRead (HttpClient client)
    {
        return client.bytesRead;
    }
    
    static byte[] getReadBuffer (HttpClient client)
    {
        return client.readBuffer;
    }
    
    static int setHeaderEnd (HttpClient client, int value)
    {
        return client.headerEnd = value;
    }
    
    static int getBodyMode (HttpClient client)
    {
        return client.bodyMode;
    }
    
    static int getStoredContentLength (HttpClient client)
    {
        return client.contentLength;
    }
    
    static boolean isConnectionClose (HttpClient client)
    {
        return client.connectionClose;
    }
}

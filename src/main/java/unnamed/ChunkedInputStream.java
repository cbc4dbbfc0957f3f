/*
 * Reads an HTTP response body from a connection in one of three modes chosen by the connection's
 * body mode: a fixed content length (1), until the stream ends (2), or chunked transfer encoding
 * (0). Every read goes through readBuffered, which first hands out bytes the connection already
 * buffered past the header and only then reads the underlying stream. Chunked bodies are parsed by
 * a state machine that cycles from size line to chunk data to the trailing CRLF and back, stopping
 * at a zero-size chunk. Parse errors and I/O failures close the connection before the exception
 * reaches the caller.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

class ChunkedInputStream extends InputStream {
    //the underlying stream
    private InputStream in;
    // bytes read so far (within the current chunk for a chunked body)
    private int bytesRead;
    // chunk parsing states: size line, chunk data, CRLF after the data, body finished
    private static final int SIZE_LINE = 0;
    private static final int CHUNK_DATA = 1;
    private static final int CHUNK_CRLF = 2;
    private static final int BODY_FINISHED = 3;
    /**
     * Current parser state, one of the four constants above; only chunked reads consult it.
     */
    private int chunkState;
    // the size of the current chunk
    private int chunkSize;
    /**
     * Reusable one-byte buffer for reading the size line and the CRLF one byte at a time.
     */
    byte[] singleByte;
    /**
     * Source of the body mode, content length, read buffer and header end that drive every read.
     */
    private final HttpClient connection;

    public ChunkedInputStream(HttpClient connection, final InputStream in) {
        this.connection = connection;
        this.in = null;
        this.singleByte = new byte[1];
        this.in = in;
        reset();
    }

    /**
     * Puts the parser back at the start of a size line with no bytes counted.
     */
    public void reset() {
        this.bytesRead = 0;
        this.chunkState = SIZE_LINE;
    }

    public InputStream getInputStream() {
        return this.in;
    }

    public void close() throws IOException {
        this.in.close();
    }

    /**
     * Uses the connection's header end as a cursor into its read buffer. For example, with 100
     * bytes buffered, header end 60 and len 50, it copies 40 bytes from positions 60 to 99 and
     * moves the header end to 100, so the next call reads the stream.
     */
    private int readBuffered(byte[] b, int off, final int len) throws IOException {
        if (HttpClient.getHeaderEnd(this.connection) >= HttpClient.getBytesRead(this.connection)) {
            // No buffered bytes are left after the header
            return this.in.read(b, off, len);
        }
        // Bytes were read into the read buffer together with the header
        int readable = Math.min(len, HttpClient.getBytesRead(this.connection) - HttpClient.getHeaderEnd(this.connection));
        System.arraycopy(HttpClient.getReadBuffer(this.connection), HttpClient.getHeaderEnd(this.connection), b, off, readable);
        HttpClient.setHeaderEnd(this.connection, HttpClient.getHeaderEnd(this.connection) + readable);
        return readable;
    }

    public int read() throws IOException {
        byte[] b = new byte[1];
        int result = read(b, 0, 1);
        // A result of 0 or -1 both yield -1.
        if (result > 0) {
            return ByteUtil.readInt(b, 0, 1);
        }
        return -1;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (off < 0 || len + off > b.length) {
            return 0;
        }
        int readable;
        try {
            // body with a known content length
            if (HttpClient.getBodyMode(this.connection) == 1) {
                // For example, with content length 10, 8 bytes read and len 4, at most 2 bytes are
                // read.
                readable = Math.min(len, HttpClient.getStoredContentLength(this.connection) - this.bytesRead);
                if (readable == 0) {
                    if (HttpClient.isConnectionClose(this.connection)) {
                        this.connection.close();
                    }
                    return -1;
                }
                // readable buffered bytes
                readable = readBuffered(b, off, readable);
                // Only the underlying stream returns -1 here, meaning it ended before the content
                // length was reached.
                if (readable == -1) {
                    throw new IOException("Connection closed abruptly in between");
                }
                this.bytesRead += readable;
                return readable;
            }
            // body that ends when the connection is closed
            if (HttpClient.getBodyMode(this.connection) == 2) {
                readable = readBuffered(b, off, len);
                this.bytesRead += readable;
                if (readable == -1) {
                    this.connection.close();
                }
                return readable;
            }
            // chunked transfer encoding
            if (HttpClient.getBodyMode(this.connection) == 0) {
                // Once the terminating chunk has been consumed, further reads return -1 without
                // touching the stream.
                if (this.chunkState == BODY_FINISHED) {
                    return -1;
                }
                //terminates loop when reached
                boolean querying = true;
                int result;
                while (querying) {
                    querying = false;
                    switch (this.chunkState) {
                        case SIZE_LINE:
                            /*
                             * Loop until a CRLF sequence was found
                             */
                            this.chunkSize = 0;
                            do {
                                result = readBuffered(this.singleByte, 0, 1);
                                if (result != -1) {
                                    result = this.singleByte[0];
                                }
                                // Valid hexadecimal digit
                                if (Character.isDigit((char) result)
                                        || (Character.toLowerCase((char) result) >= 'a'
                                        && Character.toLowerCase((char) result) <= 'f')) {
                                    // Move hexadecimal number one digit to the left
                                    this.chunkSize = this.chunkSize * 16 + Character.digit((char) result, 16);
                                    // Must not be negative
                                    if (this.chunkSize < 0) {
                                        // Multiplying by 16 can wrap past the int range; a
                                        // negative size is the sign of that.
                                        fail("chunk size overflow");
                                    }
                                } else {
                                    // Not a hexadecimal digit
                                    if (result == '\r') {
                                        result = readBuffered(this.singleByte, 0, 1);
                                        if (result != -1) {
                                            result = this.singleByte[0];
                                        }
                                        // If this is a newline the end of the length token
                                        if (result != '\n') {
                                            fail("Error at the end of chunk size");
                                        }
                                        this.bytesRead = 0;
                                        this.chunkState = CHUNK_DATA;
                                        // Leaves the do-while loop only; control falls through the
                                        // switch into CHUNK_DATA.
                                        break;
                                    }
                                    // End of stream also lands here, because -1 cast to char is
                                    // neither a hex digit nor a carriage return.
                                    fail("Not a legal character in chunk size");
                                }
                            } while (true);

                            // Handle newly calculated chunk-size
                        case CHUNK_DATA:
                            // Caps the read at what is left of the current chunk, so bytes of the
                            // next size line never reach the caller. For example, a size line "1A"
                            // gives 26; with 20 bytes read and len 100, 6 bytes are read.
                            readable = Math.min(this.chunkSize - this.bytesRead, len);

                            if (readable != 0) {
                                try {
                                    readable = readBuffered(b, off, readable);

                                    if (readable == -1) {
                                        throw new IOException("Connection closed abruptly in between");
                                    }
                                } catch (IOException e) {
                                    this.connection.close();
                                    throw e;
                                }
                                this.bytesRead += readable;
                                return readable;
                            } else {
                                // The chunk is fully consumed, or it had size zero; either way a
                                // CR LF must follow.
                                this.chunkState = CHUNK_CRLF;
                            }
                        case CHUNK_CRLF:
                            // Get CLRF sequence
                            result = readBuffered(this.singleByte, 0, 1);
                            if (result != -1) {
                                result = this.singleByte[0];
                            }

                            if (result == '\r') {
                                result = readBuffered(this.singleByte, 0, 1);
                                if (result != -1) {
                                    result = this.singleByte[0];
                                }
                                if (result != '\n') {
                                    fail("Error at the end of chunk");
                                }
                            } else {
                                fail("Error at the end of chunk");
                            }

                            // After the zero-size chunk the code expects CR LF directly; no
                            // trailer lines are read.
                            if (this.chunkSize == 0) { //zero-length chunks terminates the body
                                this.chunkState = BODY_FINISHED;
                                if (HttpClient.isConnectionClose(this.connection)) {
                                    this.connection.close();
                                }
                                return -1;
                            }

                            // Looping back re-enters the switch at SIZE_LINE, so one read call can
                            // cross into the next chunk but returns data from only one chunk.
                            this.chunkState = SIZE_LINE;
                            // Make the loop begin anew
                            querying = true;
                            break;
                    }
                }
            }
        } catch (IOException e) {
            // Any I/O failure in any body mode leaves the connection closed.
            this.connection.close();
            throw e;
        }
        // Reached only when the body mode is not 0, 1 or 2, since every chunked path returns,
        // loops or throws.
        return -1;
    }

    /**
     * Closes the connection before throwing, so every chunk-format error leaves it closed.
     */
    private void fail(String message) throws IOException {
        this.connection.close();
        throw new IOException(message);
    }

    /**
     * Fills as much of the whole array as one read allows.
     */
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }
}

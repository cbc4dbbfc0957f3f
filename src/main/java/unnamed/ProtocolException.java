package unnamed;

import java.io.IOException;

/**
 * A response that breaks the HTTP wire format (HttpClient).
 */
public class ProtocolException extends IOException {

	/**
	 * An IOException, so the callers' I/O error handling catches it too.
	 */
	public ProtocolException(String message) {
		super(message);
	}
}

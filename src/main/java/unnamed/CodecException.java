package unnamed;

/**
 * Checked exception without a message.
 */
 
class CodecException extends Exception {
    /**
     * Creates exception.
     */
	private CodecException() {
		super();
	}
	
	/**
	 * The cause is discarded; the exception carries neither message nor cause.
	 */
	CodecException(Throwable cause) {
		this();
	}
}

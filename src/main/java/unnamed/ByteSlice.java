package unnamed;

/**
 * A view of a subarray of a larger byte array; the bytes are referenced, not copied.
 */

public class ByteSlice {
	
	private byte[] bytes;
	private int offset;
	private int end;

	/**
	 * end is an index into bytes, not a length; the slice covers offset up to end.
	 */
	public ByteSlice(byte[] bytes, int offset, int end) {
		this.bytes = bytes;
		this.offset = offset;
		this.end = end;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public int getEnd() {
		return end;
	}

	public int getOffset() {
		return offset;
	}

	/**
	 * A null array counts as empty, as does offset equal to end.
	 */
	public boolean isEmpty() {
		return bytes == null || end - offset == 0;
	}
}

/*
 * Static helpers for fixed-width big-endian integer fields inside byte arrays: read or write a
 * value of a given byte count at an offset, grow an array, and compare a field with an encoded
 * value.
 */
package unnamed;

public class ByteUtil {
	
	public static boolean isNotEmpty(String value) {
		return value != null && !value.equals("");
	}
	
	/**
	 * Returns a longer copy with the original bytes at the front and the added tail zeroed.
	 */
	public static byte[] expand (byte[] original, int additionalSpace) {
		byte[] expanded = new byte[original.length + additionalSpace];
		System.arraycopy(original, 0, expanded, 0, original.length);
		return expanded;
		
	}

	/**
	 * Most significant byte first, using at most three bytes from index; for example, bytes
	 * 0x01,0x02 with length 2 give 258.
	 */
	public static int readInt (byte[] buffer, int index, int length) {
		int result = 0;
		int shift = 0;
		for (int i = Math.min(length, 3) - 1; i >= 0; --i) {
			result |= (buffer[i + index] & 0xFF)<<shift;
			shift +=8;
		}
		
		return result;
	}
	public static long readLong (byte[] buffer, int index, int length) {
		long result = 0L;
		int shift = 0;
		for (int i = Math.min(length, 7) - 1; i >= 0; --i) {
			result |= ((long) ((buffer[i + index]) & 0xFF))<<shift;
			shift +=8;
		}
		
		return result;
	}
	
	/**
	 * Stores the low length bytes of data with the lowest byte at the last position; higher bits
	 * are dropped.
	 */
	public static void writeInt (byte[] buffer, int index, int length, int data) {
		int shift = 0;
		for (int i = length - 1; i >= 0; --i) {
			buffer[i + index] = (byte) ((data >> shift) & 0xFF);
			shift +=8;
		}
		
	}
	public static void writeLong (byte[] buffer, int index, int length, long data) {
		int shift = 0;
		for (int i = length - 1; i >= 0; --i) {
			buffer[i + index] = (byte) ((data >> shift) & 0xff);
			shift +=8;
		}
		
	}
	/**
	 * Encodes data with writeLong, so it uses the same width and byte order, then compares byte by
	 * byte.
	 */
	public static boolean matchesLong(byte[] buffer, int index, int length, long data) {
		byte[] expected = new byte[length];
		writeLong(expected, 0, length, data);
		for (int i = 0; i < length ; ++i) {
			if (buffer[i + index] != expected[i]) {
				return false;
			}
		}
		return true;
	}
	
	public static void trace (String message) {
	}
}

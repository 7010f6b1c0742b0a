package elletia.fw.net;

public class CByteConvertor {
	private CByteConvertor() {
	}

	//
	// Write in method.
	//
	public static byte[] toBytes(boolean value) {
		byte[] bytes = new byte[4];

		if (value) {
			bytes[0] = 0x01;
		} else {
			bytes[0] = 0x00;
		}

		bytes[1] = 0x00;
		bytes[2] = 0x00;
		bytes[3] = 0x00;

		return bytes;
	}

	/**
	 * 4 bytes into a byte array.
	 */
	public static byte[] toBytes(int n) {
		byte[] bytes = new byte[4];

		bytes[0] = (byte) (n);
		bytes[1] = (byte) (n >>> 8);
		bytes[2] = (byte) (n >>> 16);
		bytes[3] = (byte) (n >>> 24);

		return bytes;
	}

	//
	// Write out method.
	//
	public static boolean toBoolean(byte[] buff) {
		if (buff == null)
			throw new RuntimeException("null");

		if (buff.length != 4)
			throw new RuntimeException("int is must be 4 bytes.");

		boolean result = false;
		// Any non-zero first byte reads as true, and the other three bytes are ignored.
		if (buff[0] != 0x00)
			result = true;

		return result;
	}

	/**
	 * 4 bytes to 1 int.
	 */
	public static int toInteger(byte[] buff) {
		if (buff == null) {
			throw new RuntimeException("null");
		}

		if (buff.length != 4) {
			throw new RuntimeException("int is must be 4 bytes.");
		}

		int n = 0;
		// The 0xFF mask stops sign extension: a byte 0xFF would otherwise become -1 and set every
		// high bit of n.
		n = n | (((int) buff[0] & 0xFF) << 0);
		n = n | (((int) buff[1] & 0xFF) << 8);
		n = n | (((int) buff[2] & 0xFF) << 16);
		n = n | (((int) buff[3] & 0xFF) << 24);

		return n;
	}
	
	// Using this you can convert unsigned bytes in range 128-255 to ints 128-255,
    // whereas normal conversion would yield -128 to -1
	
	public static int unsignedByteToInt(final byte value) {
	    return (int) value & 0xff;
	}

	// Converts a byte to the hex string of its unsigned value (no zero padding)
	public static String byteToHex(final byte value) {
	    final int unsigned = value & 0xff;
	    return Integer.toHexString(unsigned);
	}
}

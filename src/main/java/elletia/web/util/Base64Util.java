package elletia.web.util;

import java.util.Base64;

/**
 * Base64 of password bytes, compared with the stored USER.PASSWORD values.
 */
public class Base64Util {

	/**
	 * Standard alphabet with padding and no line breaks.
	 */
	public static String encode(byte[] bytes) {
		return Base64.getEncoder().encodeToString(bytes);
	}
}

package elletia.beans.util;

import java.io.UnsupportedEncodingException;

/**
 * Hands on to java.net.URLDecoder.
 */
public class URLDecoder {

	public static String decode(String s, String charset) throws UnsupportedEncodingException {
		return java.net.URLDecoder.decode(s, charset);
	}
}

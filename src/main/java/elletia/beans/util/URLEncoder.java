package elletia.beans.util;

import java.io.UnsupportedEncodingException;

/**
 * Hands on to java.net.URLEncoder.
 */
public class URLEncoder {

	public static String encode(String s, String charset) throws UnsupportedEncodingException {
		return java.net.URLEncoder.encode(s, charset);
	}
}

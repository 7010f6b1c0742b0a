/*
 * Turns a table of string settings into one servlet Cookie and adds it to the response, returning
 * whether a cookie was added.
 */
package elletia.web.util;

import java.util.Hashtable;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

public class CookieUtil {
	
	public CookieUtil() {
		
	}
	
	/**
	 * 쿠키를 추가한다.
	 * 
	 * @param res
	 * @param params
	 *                           (key : NAME[이름], VALUE[값], DOMAIN[도메인], MAX_AGE[유효기간],
	 *                           PATH[기본경로])
	 * @return
	 */
	public boolean addCookie(HttpServletResponse res, Hashtable params) {
		String name = (String) params.get("NAME");
		String value = (String) params.get("VALUE");
		String domain = (String) params.get("DOMAIN");
		String maxAge = (String) params.get("MAX_AGE");
		String path = (String) params.get("PATH");
		Cookie cookie = null;

		// Without a name or a value nothing is added and false is returned; domain, max age and
		// path are optional.
		if (name == null || value == null)
			return false;

		cookie = new Cookie(name, value);

		if (domain != null)
			cookie.setDomain(domain);

		if (maxAge != null) {
			// A non-numeric MAX_AGE leaves expiry at 0, and under the servlet API a max age of 0
			// tells the browser to delete the cookie.
			int expiry = 0;
			try {
				expiry = Integer.parseInt(maxAge);
			} catch (Exception e) {
			}
			cookie.setMaxAge(expiry);
		}

		if (path != null)
			cookie.setPath(path);

		res.addCookie(cookie);

		return true;
	}
}

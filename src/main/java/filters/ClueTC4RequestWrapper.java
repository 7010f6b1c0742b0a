/*
 * Wraps a request and replaces its URI, URL and servlet path with decoded text, computed once in
 * the constructor from a snapshot of the wrapped request's values. Decoding tries UTF-8 first and
 * falls back to the configured encoding when the result shows '?' or U+FFFD; the branch taken
 * depends on whether the URI has a %E escape, raw characters 128–255, or neither. The servlet path
 * is then derived from the decoded URI minus the context path and stored as the
 * include.servlet_path attribute on the wrapped request, which getServletPath reads first.
 * Parameters and attributes still come from the wrapped request, and decodeUriPath gives the
 * filter the same decoding without a wrapper.
 */
package filters;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class ClueTC4RequestWrapper extends HttpServletRequestWrapper {
	HttpServletRequest hreq = null;;

	/**
	 * Returned by getInfo.
	 */
	protected static final String info = "ClueTC4RequestWrapper/1.6.2";

	/**
	 * Formats timestamps in debug lines; hh is a 12-hour field and there is no AM/PM marker.
	 */
	protected static SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd hh:mm:ss");

	/**
	 * The orig fields keep the wrapped request's values as read at construction; each decoding
	 * step starts from these, not from its own partly decoded results.
	 */
	private String origRequestURI = null;

	private String origQueryString = null;

	private String origPathInfo = null;

	private String origPathTranslated = null;

	private String origServletPath = null;

	private StringBuffer origRequestURL = null;

	/**
	 * The overriding getters return these fields; queryString, pathInfo and pathTranslated are
	 * never changed from the originals.
	 */
	private String requestURI = null;

	private String queryString = null;

	private String pathInfo = null;

	private String pathTranslated = null;

	private String servletPath = null;

	private StringBuffer requestURL = null;

	private String FILE_SEP = System.getProperty("file.separator");

	private String encoding = "MS949";

	/**
	 * Higher levels add output: above 0 the URI mapping, above 1 the URL, above 2 the servlet
	 * path, above 3 a stack trace, above 5 the per-step values in the raw-character branch.
	 */
	private int debug = 0;

	public ClueTC4RequestWrapper(HttpServletRequest req, String encoding,
			int debug) throws IOException {
		super(req);
		this.hreq = req;
		this.encoding = encoding;
		this.debug = debug;

		origRequestURI = req.getRequestURI();
		origQueryString = req.getQueryString();
		origPathInfo = req.getPathInfo();
		origPathTranslated = req.getPathTranslated();
		origServletPath = req.getServletPath();
		origRequestURL = req.getRequestURL();

		if (debug > 0) {
			System.out.println("origRequestURI = " + origRequestURI);
			System.out.println("origQueryString = " + origQueryString);
			System.out.println("origPathInfo = " + origPathInfo);
			System.out.println("origPathTranslated = " + origPathTranslated);
			System.out.println("origServletPath = " + origServletPath);
			System.out.println("origRequestURL = " + origRequestURL);
		}

		requestURI = origRequestURI;
		queryString = origQueryString;
		pathInfo = origPathInfo;
		pathTranslated = origPathTranslated;
		servletPath = origServletPath;
		// A new buffer, so edits to the returned URL don't touch the wrapped request's buffer.
		requestURL = new StringBuffer(origRequestURL.toString());

		String ctxPath = req.getContextPath();
		try {
			// A three-byte UTF-8 sequence starts with a byte E0–EF, so its first escape begins
			// with %E or %e; URIs with only other escapes take the last branch.
			if (origRequestURI.indexOf("%E") >= 0
					|| origRequestURI.indexOf("%e") >= 0) {
				// URLDecoder also turns '+' into a space.
				requestURI = URLDecoder.decode(origRequestURI, "UTF8");
				requestURL = new StringBuffer(URLDecoder.decode(origRequestURL
						.toString(), "UTF8"));
				servletPath = URLDecoder.decode(origServletPath, "UTF8");

				// Example: context "/app" and decoded URI "/app/x.jsp" give servlet path "/x.jsp";
				// when no case matches, the decoded original servlet path stays.
				if (requestURI.startsWith(ctxPath))
					servletPath = requestURI.substring(ctxPath.length());
				else if ("".equals(ctxPath) || "/".equals(ctxPath))
					servletPath = requestURI;
				else if (requestURI.startsWith("/"))
					;

				// If the UTF-8 result holds a '?' or a U+FFFD (bytes that are not valid UTF-8),
				// everything is decoded again from the originals with the configured encoding.
				if (requestURI.indexOf("?") >= 0 || containsFFFD(requestURI)) {
					requestURI = URLDecoder.decode(origRequestURI, encoding);
					requestURL = new StringBuffer(URLDecoder.decode(
							origRequestURL.toString(), encoding));
					servletPath = URLDecoder.decode(origServletPath, encoding);
					if (requestURI.startsWith(ctxPath))
						servletPath = requestURI.substring(ctxPath.length());
					else if ("".equals(ctxPath) || "/".equals(ctxPath))
						servletPath = requestURI;
					else if (requestURI.startsWith("/"))
						;
				}

				if (debug > 0) {
					GregorianCalendar gc = new GregorianCalendar();
					Date now = gc.getTime();
					String remoteAddr = getRemoteAddr();
					System.out.println("Conneted from " + remoteAddr + " at time "
							+ sdf.format(now));
					System.out.println("    " + origRequestURI
							+ " is mapped to " + requestURI);

					if (debug > 1) {
						System.out.println("    " + origRequestURL
								+ " is mapped to " + requestURL);

						if (debug > 2) {
							System.out.println("    the requested servlet path is "
									+ servletPath);
						}
					}
				}
			} else {
				// Each character 0–255 maps back to one byte under ISO-8859-1, so this rebuilds
				// the raw bytes and reads them as UTF-8; a character above 255 becomes '?' in that
				// step.
				if (hasInvalidASCII(origRequestURI)) {
					requestURI = new String(origRequestURI.getBytes("8859_1"),
							"UTF8");
					servletPath = new String(origServletPath.getBytes("8859_1"),
							"UTF8");

					if (containsFFFD(requestURI)) {
						requestURI = new String(origRequestURI
								.getBytes("8859_1"), encoding);
						servletPath = new String(origServletPath.getBytes("8859_1"),
								encoding);

						if (debug > 5) {
							System.out.println("  (Step-1) requestURI = "
									+ requestURI);
							System.out.println("  (Step-1) servletPath = "
									+ servletPath);
						}
					}

					// Escapes left after the byte step are decoded with the configured encoding,
					// e.g. "/app/a+b" becomes "/app/a b"; requestURL is not touched in this branch
					// and keeps the original's text.
					if (requestURI.indexOf("%") >= 0
							|| requestURI.indexOf("+") >= 0) {
						requestURI = URLDecoder.decode(requestURI, encoding);
						servletPath = URLDecoder.decode(servletPath, encoding);

						if (debug > 5) {
							System.out.println("    (Step-2) requestURI = "
									+ requestURI);
							System.out.println("    (Step-2) servletPath = "
									+ servletPath);
						}
					}

					if (requestURI.startsWith(ctxPath))
						servletPath = requestURI.substring(ctxPath.length());
					else if ("".equals(ctxPath) || "/".equals(ctxPath))
						servletPath = requestURI;
					else if (requestURI.startsWith("/"))
						;

					if (debug > 5) {
						System.out.println("      (Step-3) requestURI = "
								+ requestURI);
						System.out.println("      (Step-3) servletPath = "
								+ servletPath);
					}

					if (debug > 0) {
						GregorianCalendar gc = new GregorianCalendar();
						Date now = gc.getTime();
						String remoteAddr = getRemoteAddr();
						System.out.println("Conneted from " + remoteAddr + " at time "
								+ sdf.format(now));
						System.out.println("    " + origRequestURI
								+ " is mapped to " + requestURI);
						if (debug > 1) {
							System.out.println("    " + origRequestURL
									+ " is mapped to " + requestURL);
							if (debug > 2) {
								System.out
										.println("    the requested servlet path is "
												+ servletPath);
							}
						}
					}
				} else {
					// In this branch the URI's escapes are decoded with the configured encoding; the
					// URL's stay encoded. The ISO-8859-1 round trip leaves ASCII text unchanged when
					// the configured encoding is ASCII-compatible.
					requestURI = URLDecoder.decode(origRequestURI, encoding);
					requestURL = new StringBuffer(new String(origRequestURL
							.toString().getBytes("8859_1"), encoding));
					servletPath = new String(
							origServletPath.getBytes("8859_1"), encoding);
					if (requestURI.startsWith(ctxPath))
						servletPath = requestURI.substring(ctxPath.length());
					else if ("".equals(ctxPath) || "/".equals(ctxPath))
						servletPath = requestURI;
					else if (requestURI.startsWith("/"))
						;

					if (debug > 0) {
						GregorianCalendar gc = new GregorianCalendar();
						Date now = gc.getTime();
						String remoteAddr = getRemoteAddr();
						System.out.println("Conneted from " + remoteAddr + " at time "
								+ sdf.format(now));
						System.out.println("    " + origRequestURI
								+ " is mapped to " + requestURI);
						if (debug > 1) {
							System.out.println("    " + origRequestURL
									+ " is mapped to " + requestURL);
							if (debug > 2) {
								System.out
										.println("    the requested servlet path is "
												+ servletPath);
							}
						}
					}
				}
			}

			// Set after every branch; getServletPath returns this attribute before its own field,
			// so later reads see the decoded path.
			hreq.setAttribute("javax.servlet.include.servlet_path",
					servletPath);
			// Prints the call chain that built this wrapper; the Exception exists only to capture
			// the stack.
			if (debug > 3) {
				try {
					Exception e = new Exception();
					StackTraceElement[] ste = e.getStackTrace();
					for (int i = 0; i < ste.length; i++) {
						System.out.println("  " + i + " : " + ste[i]);
					}
				} finally {
					System.out.println("Done!!");
				}
			}
		} catch (UnsupportedEncodingException uee) {
			// An unknown encoding name lands here: construction still succeeds, fields keep
			// whatever was assigned before the failing call, and the attribute above may be left
			// unset.
			System.out.println(uee.getMessage());
		}
	}

	/**
	 * Prints each char's code in hex, e.g. "Ab" gives "41, 62, ".
	 */
	private void printChars(String s) {
		for (int i = 0; i < s.length(); i++) {
			System.out.print(Integer.toHexString(s.charAt(i)) + ", ");
		}
		System.out.println();
	}

	/**
	 * Same UTF-8-then-fallback rule as the constructor, but any '%' triggers it and no servlet
	 * path is derived; e.g. "/a%20b" gives "/a b". Input with neither escapes nor characters
	 * 128–255 comes back unchanged, and an unknown encoding name only matters when the fallback is
	 * needed, in which case the UTF-8 result is returned.
	 */
	protected String decodeUriPath(String uriPath, String encoding) {
		String ret = uriPath;

		try {
			if (ret.indexOf("%") >= 0) {
				ret = URLDecoder.decode(uriPath, "UTF8");
				if (ret.indexOf("?") >= 0 || containsFFFD(ret))
					ret = URLDecoder.decode(uriPath, encoding);
			} else if (hasInvalidASCII(uriPath)) {
				ret = new String(uriPath.getBytes("8859_1"), "UTF8");
				if (containsFFFD(ret))
					ret = new String(uriPath.getBytes("8859_1"), encoding);
			}
		} catch (UnsupportedEncodingException uee) {
			System.out.println(uee.getMessage());
		}

		return ret;
	}

	/**
	 * 65533 is U+FFFD, the replacement character decoders put where a byte sequence can't be
	 * mapped.
	 */
	private boolean containsFFFD(String s) {
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch == 65533)
				return true;
		}

		return false;
	}

	/**
	 * Same test as the filter's: only characters U+0080–U+00FF count.
	 */
	private boolean hasInvalidASCII(String s) {
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch >= 128 && ch <= 255)
				return true;
		}

		return false;
	}

	/**
	 * Parameters come from the wrapped request, so they use the encoding the filter set before
	 * creating this wrapper.
	 */
	public Enumeration getParameterNames() {
		return hreq.getParameterNames();
	}

	public String getParameter(String name) {
		return hreq.getParameter(name);
	}

	public String[] getParameterValues(String name) {
		return hreq.getParameterValues(name);
	}

	/**
	 * Builds a new HashMap on each call, so changes to it don't reach the request.
	 */
	public Map getParameterMap() {
		Map map = new HashMap();
		Enumeration enu = getParameterNames();
		while (enu.hasMoreElements()) {
			String name = (String) enu.nextElement();
			map.put(name, hreq.getParameterValues(name));
		}
		return map;
	}

	/**
	 * Unwrapping gives the original request with its undecoded URI and servlet path.
	 */
	public ServletRequest getRequest() {
		return hreq;
	}

	public String getPathInfo() {
		return pathInfo;
	}

	public String getPathTranslated() {
		return pathTranslated;
	}

	public String getQueryString() {
		return queryString;
	}

	public String getRequestURI() {
		return requestURI;
	}

	public StringBuffer getRequestURL() {
		return requestURL;
	}

	/**
	 * Reads the filter's static context, which is null until the filter's init has run.
	 */
	public ServletContext getServletContext() {
		return ClueTC4RequestFilter.context;
	}

	/**
	 * Lookup order: the include.servlet_path attribute, which the constructor sets to the decoded
	 * path, then forward.request_uri, which the filter sets to the decoded URI, then the field.
	 */
	public synchronized String getServletPath() {
		String hreqPath = (String) hreq
				.getAttribute("javax.servlet.include.servlet_path");
		if (hreqPath != null)
			return hreqPath;

		hreqPath = (String) hreq
				.getAttribute("javax.servlet.forward.request_uri");
		if (hreqPath != null)
			return hreqPath;
		return servletPath;
	}

	public String getInfo() {
		return info;
	}
}

package elletia.fw.util.multipart;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * Request handed on by MultipartFilter: the body is parsed by MultipartRequest (files saved into
 * dir) and the form fields are served as request parameters. Names not in the body fall back to
 * the wrapped request (the query string).
 */
public class MultipartWrapper extends HttpServletRequestWrapper {

	private MultipartRequest mreq = null;

	public MultipartWrapper(HttpServletRequest req, String dir, int maxSize, String charset) throws IOException {
		super(req);
		mreq = new MultipartRequest(req, dir, maxSize, charset);
	}

	public String getParameter(String name) {
		String value = mreq.getParameter(name);
		return value != null ? value : super.getParameter(name);
	}

	public Enumeration getParameterNames() {
		Vector names = new Vector();
		for (Enumeration e = mreq.getParameterNames(); e.hasMoreElements();) {
			names.addElement(e.nextElement());
		}
		for (Enumeration e = super.getParameterNames(); e.hasMoreElements();) {
			Object name = e.nextElement();
			if (!names.contains(name)) {
				names.addElement(name);
			}
		}
		return names.elements();
	}

	public String[] getParameterValues(String name) {
		String[] values = mreq.getParameterValues(name);
		return values != null ? values : super.getParameterValues(name);
	}

	/**
	 * The uploaded files, for the page that handles the form.
	 */
	public MultipartRequest getMultipartRequest() {
		return mreq;
	}

}

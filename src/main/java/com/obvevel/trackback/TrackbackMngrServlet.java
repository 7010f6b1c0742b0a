/*
 * Receives trackback requests and hands all rendering to /blog/TrackBackRecived.jsp. Both GET and
 * POST set the content type to text/html and forward. POST first stores the request path info
 * under the "param" attribute, so the forwarded page can read the path segment that follows the
 * servlet mapping.
 */
package com.obvevel.trackback;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TrackbackMngrServlet extends HttpServlet {

	private String msg = "";

	@Override
	public void destroy() {
		super.destroy();
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		System.out.println("TRACKBACK : GET");
		response.setContentType("text/html");
		
		System.out.println("TB CALL START");
		
		RequestDispatcher view = request.getRequestDispatcher("/blog/TrackBackRecived.jsp");
		// forward needs a response that is not yet committed; the END line prints only after the
		// forwarded page has run.
		view.forward(request, response);

		System.out.println("TB CALL END");
		
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		System.out.println("TRACKBACK : POST");
		// getPathInfo gives null when nothing follows the servlet mapping in the request path.
		request.setAttribute("param", request.getPathInfo());
		response.setContentType("text/html");
		RequestDispatcher view = request.getRequestDispatcher("/blog/TrackBackRecived.jsp");
		view.forward(request, response);

	}

	public void init() throws ServletException {
	}

}

/*
 * Sets the request character encoding and, for URIs that contain '%' or characters 128–255, swaps
 * in a ClueTC4RequestWrapper carrying the decoded path. The decoded path is refused with 400 if
 * any form of it has a ".." segment, redirected to the first existing welcome file when it maps to
 * a directory, and otherwise passed down the chain inside the wrapper. init must run first: it
 * fills the static config, context and welcomeFiles that doFilter and the wrapper read.
 */
package filters;

import java.io.File;
import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ClueTC4RequestFilter implements Filter
{
  protected static FilterConfig config = null;
  protected static ServletContext context = null;
  private String encoding = "MS949";
  private int debug = 0;
  /**
   * Context attribute read in init for the welcome file list; when it is absent the list is empty
   * and no directory redirect happens.
   */
  private String WELCOME_FILES_ATTR = "org.apache.catalina.WELCOME_FILES";
  protected static String[] welcomeFiles = null;
  private String FILE_SEP = System.getProperty("file.separator");

  public void init(FilterConfig config) throws ServletException
  {
    ClueTC4RequestFilter.config = config;
    String enc = config.getInitParameter("encoding");
    if (enc != null) encoding = enc;
    // A missing debug init parameter makes parseInt throw NumberFormatException, so init fails.
    debug = Integer.parseInt(config.getInitParameter("debug"));
    context = config.getServletContext();
    welcomeFiles = (String[])context.getAttribute(WELCOME_FILES_ATTR);

    if (welcomeFiles == null) welcomeFiles = new String[] {};
  }

  public void destroy()
  {
    config = null;
  }

  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException
  {
    if ( ! (request instanceof HttpServletRequest) )
    {
      chain.doFilter(request, response);
      return;
    }
    HttpServletRequest req = (HttpServletRequest)request;
    // Set before anything reads parameters, which the wrapper later reads from this request.
    req.setCharacterEncoding(encoding);
    String uri = req.getRequestURI();
    if (uri.indexOf("%") >= 0 || hasInvalidASCII(uri))
    {
      ClueTC4RequestWrapper wrapper = new ClueTC4RequestWrapper(req, encoding, debug);
      String decodedPath = wrapper.decodeUriPath(uri, encoding);
      // Checked after decoding so that an escaped form such as %2e%2e is caught as "..".
      if (hasParentSegment(decodedPath) || hasParentSegment(wrapper.getRequestURI())
          || hasParentSegment(wrapper.getServletPath()))
      {
        if (response instanceof HttpServletResponse)
          ((HttpServletResponse)response).sendError(HttpServletResponse.SC_BAD_REQUEST);
        else
          chain.doFilter(request, response);
        return;
      }
      String cp = req.getContextPath();
      // The context path is cut off before mapping: with context "/app", "/app/docs" is looked up
      // as "/docs".
      String realPath = context.getRealPath(decodedPath.startsWith(cp) ? decodedPath.substring(cp.length()) : decodedPath);
      File dir = realPath == null ? null : new File(realPath);
      if (dir != null && dir.isDirectory())
      {
        String welcome = null;
        for ( int i = 0; i < welcomeFiles.length; i++ )
        {
          File f = new File(realPath + FILE_SEP + welcomeFiles[i]);
          if ( f.exists() )
          {
            // Built from the raw, still-encoded uri: "/app/docs" with index.jsp becomes
            // "/app/docs/index.jsp", and the query string, if any, is appended.
            if (uri.endsWith("/"))
              welcome = uri + welcomeFiles[i];
            else
              welcome = uri + "/" + welcomeFiles[i];

            // Printed whatever the debug level.
            System.out.println(" (1) welcome = " + welcome);
            if (response instanceof HttpServletResponse)
            {
              System.out.println(" (2) welcome = " + welcome);
              String qs = req.getQueryString();
              if (qs != null && qs.length() != 0)
                ((HttpServletResponse)response).sendRedirect(welcome + "?" + qs);
              else
                ((HttpServletResponse)response).sendRedirect(welcome);
            }
            // Stops the chain even when no redirect could be sent.
            return;
          }
        }
      }
      // Downstream code reading these attributes sees the decoded URI; setAttribute on the wrapper
      // stores them on the wrapped request.
      String wrapperUri = wrapper.getRequestURI();
      wrapper.setAttribute("javax.servlet.include.request_uri", wrapperUri);
      wrapper.setAttribute("javax.servlet.forward.servlet_path", wrapperUri);
      wrapper.setAttribute("javax.servlet.forward.request_uri", wrapperUri);
      chain.doFilter(wrapper, response);
    } else 
      chain.doFilter(request, response);
  }

  private boolean hasParentSegment(String path)
  {
    if (path == null) return false;
    // Backslashes count as separators and segments are trimmed, so "a\..\b" and "a/ .. /b" both
    // match; null returns false.
    String[] segments = path.replace('\\', '/').split("/");
    for (int i = 0; i < segments.length; i++)
    {
      if ("..".equals(segments[i].trim())) return true;
    }
    return false;
  }

  public boolean hasInvalidASCII(String s)
  {
    for (int i = 0; i < s.length(); i++)
    {
      char ch = s.charAt(i);
      // Only U+0080–U+00FF count: 'é' (0xE9) does, a character above 255 does not.
      if (ch >= 128 && ch <= 255) return true;
    }

    return false;
  }
}

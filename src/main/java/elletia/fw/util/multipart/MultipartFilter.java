/*
 * Servlet filter that hands multipart/form-data requests on as a MultipartWrapper, which gets a
 * per-request upload directory, a byte limit and a charset; every other request passes through
 * unchanged. init must run first, since it fixes the charset, upload root and limit that doFilter
 * uses. The two public helpers work on a parsed MultipartRequest: one checks file extensions
 * against an allowed list, the other deletes the saved files.
 */
package elletia.fw.util.multipart;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class MultipartFilter implements Filter {

  private FilterConfig config = null;
  private String dir = null;
  private String charset = null;
	private boolean isDebug = false;
	private int m_maxSize = -1;

  private void debug(Object obj) {
		if (isDebug) { System.out.println("[MultipartFilter]" + obj); }
  }

  // Save away the config for later use
  public void init(FilterConfig config) throws ServletException {
    this.config = config;
    charset = config.getInitParameter("charset");
    dir = config.getInitParameter("uploadDir");
  
    // maxSize is in megabytes: "10" gives 10 * 1024 * 1024 = 10485760 bytes; a missing or
    // non-numeric value gives -1. Values of 2048 or more overflow int.
    String maxSize = config.getInitParameter("maxSize");
    try {
      m_maxSize = Integer.parseInt(maxSize) * 1024 * 1024;
    } catch (Exception e) {
      m_maxSize = -1;
    }

		debug("init()...charset=" + charset + ", dir=" + dir + ", maxSize=" + m_maxSize);

    // Without uploadDir the container's temp directory is used; if that is absent too, init fails.
    if (dir == null) {
      File tempdir = (File) config.getServletContext().getAttribute("javax.servlet.context.tempdir");
      if (tempdir == null) {
        throw new ServletException("MultipartFilter: No upload directory found: set an uploadDir init parameter or ensure the javax.servlet.context.tempdir directory is valid");
      } else {
        dir = tempdir.toString();
      }
    }
  }

  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
    HttpServletRequest req = (HttpServletRequest) request;
    String type = req.getHeader("Content-Type");
    if (type != null && type.startsWith("multipart/form-data")) {
      // Each request gets a subdirectory named by the current millisecond count. The prefix match
      // on the content type is case-sensitive.
      MultipartWrapper multi = new MultipartWrapper(req, dir + "/" + System.currentTimeMillis(), m_maxSize, charset);
      chain.doFilter(multi, response);
  		debug("doFilter()...2 " + type);
		} else {
      chain.doFilter(request, response);
  		debug("doFilter()...1 " + type);
		}
  }

  /**
   * Returns true only if every uploaded file's extension, taken with its dot from the last ".",
   * equals one of accessExt ignoring case, so entries need the dot: "a.JPG" passes with ".jpg",
   * and "a.tar.gz" is checked as ".gz". Blank or "null" names are skipped, and no files at all
   * yields true.
   */
  public boolean fileExeCheck(MultipartRequest multi, String[] accessExt) {
    Enumeration e = multi.getFileNames();
    boolean result = true;
    
    while ( e.hasMoreElements () ) {
      String fileName = multi.getFilesystemName((String)e.nextElement());
      if (fileName == null || fileName.equals("") || fileName.equals("null")) {
        continue;
      }
      // a name without an extension matches no allowed extension
      int dot = fileName.lastIndexOf(".");
      String fileExt = dot >= 0 ? fileName.substring(dot) : "";

      boolean check = false;
      for (int i=0; i<accessExt.length; i++) {
        if (fileExt.equalsIgnoreCase(accessExt[i])) { check = true; }
      }
      if (!check) {
        result = false;
      }
    }

    return result;
  } //end method

  public void fileRollBack(MultipartRequest multi, String path) {
    Enumeration e = multi.getFileNames();
    while ( e.hasMoreElements () ) {
      String fileName = multi.getFilesystemName((String)e.nextElement());
      if ( fileName == null || "".equals(fileName) )
        continue;

      if(File.separatorChar != '/') 
      path = path.replace(File.separatorChar, '/');

      File file = new File(path+fileName);
      if( !file.exists() ) {
        System.out.println("File not exists : " + path + fileName);
        continue;
      }
      file.delete();
      System.out.println("File Deleted : " + fileName);
    }//end while
  }//end method

  public void destroy() {
    config = null;
  }

}

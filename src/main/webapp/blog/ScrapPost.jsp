<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="com.obvevel.Utils, com.obvevel.scrap.ScrapManager, elletia.beans.repository.Request" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Scraps a post (TITLE, CONTENT, POST_URL, KEYWORDS, CATEGORY) to the blog BLOG_ID of the user
	// BLOG_LOGIN_ID / BLOG_PASSWORD over the metaWeblog API at SCRAP_BLOG_API (serverinfo.properties).
	// Relative links and images in the content are made absolute against this server first.
	String base = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort();
	ScrapManager scrap = new ScrapManager();
	Hashtable result = scrap.TistoryPosting("TISTORY", value(params, "BLOG_ID"), value(params, "BLOG_LOGIN_ID"), value(params, "BLOG_PASSWORD"),
			value(params, "POST_URL"), value(params, "TITLE"), Utils.urlConvert(base, value(params, "CONTENT")), value(params, "KEYWORDS"),
			value(params, "CATEGORY"), Request.getProperty("SCRAP_BLOG_API"));
%><!DOCTYPE html>
<html><head><title>Scrap</title></head>
<body><p id="message"><%= scrap.getReturnMsg() %></p><p id="postno"><%= esc(result.get("postno")) %></p></body></html><%!
	static String value(Hashtable params, String name) {
		return params.get(name) == null ? "" : (String) params.get(name);
	}
%>

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="com.obvevel.trackback.*" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Sends a trackback ping for a post (TITLE, URL, EXCERPT, BLOG_NAME) to the trackback URL T_URL,
	// in CHARSET (UTF-8 when none is chosen).
	TrackbackBean ping = new TrackbackBean();
	ping.setT_url((String) params.get("T_URL"));
	ping.setTitle(value(params, "TITLE"));
	ping.setUrl(value(params, "URL"));
	ping.setExcerpt(value(params, "EXCERPT"));
	ping.setBlog_name(value(params, "BLOG_NAME"));
	ping.setCharset("".equals(value(params, "CHARSET")) ? "UTF-8" : value(params, "CHARSET"));
	String message;
	try {
		String error = new SendPing().send(ping);
		message = error == null ? "TRACKBACK_SENT" : error;
	} catch (Exception e) {
		message = "TRACKBACK_FAILED " + e;
	}
%><!DOCTYPE html>
<html><head><title>Send a trackback</title></head>
<body><p id="message"><%= esc(message) %></p></body></html><%!
	static String value(Hashtable params, String name) {
		return params.get(name) == null ? "" : (String) params.get(name);
	}
%>

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="java.util.*, com.obvevel.Utils, com.obvevel.trackback.*, elletia.web.context.Context" %><%
	// TrackbackMngrServlet forwards /trackback/<type>/<communityKey>/<boardId> here. A POST is a ping
	// (title, url, excerpt, blog_name; an EUC-KR ping is read as ISO-8859-1 and turned back into
	// Korean), stored and answered in the trackback protocol's XML; a GET lists the post's pings
	// (delete=<seq> removes one, for a logged-in user).
	String path = (String) request.getAttribute("param");
	if (path == null) path = (String) request.getAttribute("javax.servlet.forward.path_info");
	HashMap post = URLToken.Tokenize(path == null ? "" : path, "/");
	TrackbackDao dao = new TrackbackDao();
	if ("POST".equals(request.getMethod())) {
		String type = request.getContentType();
		boolean eucKr = type != null && type.toUpperCase().contains("EUC-KR");
		request.setCharacterEncoding(eucKr ? "ISO-8859-1" : "UTF-8");
		TrackbackBean ping = new TrackbackBean();
		String[] values = new String[4];
		String[] names = { "title", "excerpt", "url", "blog_name" };
		for (int i = 0; i < names.length; i++) {
			values[i] = request.getParameter(names[i]);
			if (eucKr && values[i] != null) values[i] = Utils.setEngToKor(values[i]);
		}
		ping.setTitle(values[0]); ping.setExcerpt(values[1]); ping.setUrl(values[2]); ping.setBlog_name(values[3]);
		String error = post.get("id") == null ? "Invalid trackback URL" : dao.insertTrackBackData(post, ping) == 0 ? "Trackback not saved" : null;
		response.setContentType("text/xml; charset=UTF-8");
		out.clear();
%><?xml version="1.0" encoding="UTF-8"?>
<response>
<% if (error == null) { %><error>0</error>
<% } else { %><error>1</error>
<message><%= error %></message>
<% } %></response>
<%		return;
	}
	Context context = (Context) session.getAttribute("context");
	String seq = request.getParameter("delete");
	if (seq != null && context != null && context.isLogin() && post.get("id") != null) {
		dao.deleteTrackBackData((String) post.get("id"), (String) post.get("key"), seq);
	}
	List pings = post.get("id") == null ? new LinkedList() : dao.selectTrackBackData((String) post.get("id"), (String) post.get("key"));
%><!DOCTYPE html>
<html><head><title>Trackbacks</title></head>
<body><table class="rows" data-size="<%= pings.size() %>"><tr><th>T_SEQ</th><th>TITLE</th><th>EXCERPT</th><th>URL</th><th>BLOG_NAME</th></tr>
<% for (Iterator it = pings.iterator(); it.hasNext();) { TrackbackBean tb = (TrackbackBean) it.next(); %><tr><td><%= tb.getT_seq() %></td><td><%= esc(tb.getTitle()) %></td><td><%= esc(tb.getExcerpt()) %></td><td><%= esc(tb.getUrl()) %></td><td><%= esc(tb.getBlog_name()) %></td></tr>
<% } %></table></body></html><%!
	static String esc(String value) {
		return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
%>

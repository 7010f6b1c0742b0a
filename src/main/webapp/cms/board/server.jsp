<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="elletia.mboard.controller.server.BoardServerController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Board servers of a site (BoardServerController): by group (TEST, REAL ...) and type (WEB, WAS, DB).
	BoardServerController server = new BoardServerController();
	String message = "";
	RowSet rows = null;
	if ("insert".equals(act)) {
		params.put("STATUS", "A");
		message = "SERVER_ID=" + server.insert(params);
	} else if ("update".equals(act)) {
		server.update(params);
		message = "UPDATED";
	} else if ("delete".equals(act)) {
		// one SERVER_ID, several, or the servers matching the other fields (SITE_ID, SERVER_GROUP ...)
		String[] ids = request.getParameterValues("SERVER_ID");
		if (ids != null && ids.length > 1) server.delete(new ArrayList(Arrays.asList(ids)));
		else server.delete(params);
		message = "DELETED";
	} else if ("ofCategory".equals(act)) {
		rows = server.selectServerList((String) params.get("CATEGORY_ID"), (String) params.get("SERVER_TYPE"), (String) params.get("SERVER_GROUP"));
		message = rows == null ? "NO_CATEGORY" : "";
	} else if ("ids".equals(act)) {
		message = "SERVERS=" + server.selectServerList((String) params.get("SITE_ID"), (String) params.get("SERVER_GROUP"));
	} else if ("multiSite".equals(act)) {
		Hashtable info = server.getFormattedMultiSiteInfo(request.getParameterValues("TEST_SERVER"), request.getParameterValues("REAL_SERVER"));
		message = "SITES=" + info.get("SITE_ID_LIST") + " CATEGORIES=" + info.get("ROOT_CATEGORY_ID_LIST") + " SERVERS=" + info.get("SITE_SERVER_ID_LIST");
	} else {
		rows = server.select(params);
	}
%><!DOCTYPE html>
<html><head><title>Board servers</title></head>
<body>
<p id="message"><%= esc(message) %></p>
<% if (rows != null || "".equals(message)) { %><%= table(rows) %><% } %>
</body></html>

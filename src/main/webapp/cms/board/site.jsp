<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="elletia.mboard.controller.site.BoardSiteController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Board sites (BoardSiteController): the top of the board category tree, numbered in order.
	BoardSiteController site = new BoardSiteController();
	String userID = context.getElement("USER_ID");
	String message = "";
	RowSet rows = null;
	if ("insert".equals(act)) {
		String sequence = site.getNextSequence();
		params.put("SITE_NUMBER", sequence == null ? "1" : sequence);
		params.put("STATUS", "A");
		message = "SITE_ID=" + site.insert(params);
	} else if ("update".equals(act)) {
		site.update(params);
		message = "UPDATED";
	} else if ("delete".equals(act)) {
		site.delete(params, userID);
		message = "DELETED";
	} else if ("disable".equals(act)) {
		params.put("USER_ID", userID);
		site.disable(params);
		message = "DISABLED";
	} else if ("categories".equals(act)) {
		rows = site.selectChildCategory((String) params.get("SITE_ID"));
	} else if ("accessible".equals(act)) {
		rows = site.getAccessableSite(userID, context.getElement("USER_TYPE"));
	} else {
		message = "NEXT_SITE_NUMBER=" + site.getNextSequence();
		rows = site.select(params);
	}
%><!DOCTYPE html>
<html><head><title>Board sites</title></head>
<body>
<p id="message"><%= esc(message) %></p>
<% if (rows != null || "".equals(message)) { %><%= table(rows) %><% } %>
</body></html>

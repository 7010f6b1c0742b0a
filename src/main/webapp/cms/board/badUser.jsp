<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="elletia.mboard.controller.user.BadUserController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Bad users (BadUserController): warned (W) or stopped (S) for a period; the check a board makes before writing.
	BadUserController badUser = new BadUserController();
	String message = "";
	RowSet rows = null;
	if ("insert".equals(act)) {
		params.put("STATUS", "A");
		message = "BAD_USER_ID=" + badUser.insert(params);
	} else if ("update".equals(act)) {
		badUser.update(params);
		message = "UPDATED";
	} else if ("delete".equals(act)) {
		message = badUser.deleteBadUserList(request.getParameterValues("BAD_USER_ID"));
	} else if ("check".equals(act)) {
		Hashtable check = badUser.checkBadUserAccess((String) params.get("LOGIN_ID"));
		message = check.isEmpty() ? "ALLOWED" : check.get("BAD_TYPE") + ": " + check.get("MESSAGE");
	} else {
		message = "count=" + badUser.selectBadUserCount(params);
		rows = badUser.selectBadUserList(params);
	}
%><!DOCTYPE html>
<html><head><title>Bad users</title></head>
<body>
<p id="message"><%= esc(message) %></p>
<% if (rows != null) { %><%= table(rows) %><% } %>
</body></html>

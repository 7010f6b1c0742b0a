<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="elletia.mboard.controller.access.AccessController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Rights on board sites, categories and menus (mboard AccessController): WRITE_GROUP, READ_GROUP and
	// VIEW_GROUP as '|'-separated group ids (menus: READ_GROUP as user ids), RANGE R for the whole subtree.
	AccessController access = new AccessController();
	String message = "";
	RowSet rows = null;
	if ("update".equals(act)) {
		message = access.updateBoardAccessControls(params) ? "UPDATED" : "FAILED";
	} else if ("parents".equals(act)) {
		access.updateAllParentBoardSubMenuAccessControl((String) params.get("SUB_ID"), new ArrayList(Arrays.asList(((String) params.get("READ_GROUP")).split("\\|"))));
		message = "UPDATED";
	} else if ("groups".equals(act)) {
		rows = access.selectBoardAccessGroupByCategory((String) params.get("CATEGORY_ID"), (String) params.get("ACCESS_TYPE"));
	} else if ("users".equals(act)) {
		rows = access.selectUserByAsc(params);
	} else if ("lock".equals(act)) {
		message = "UNLOCKED=" + access.checkLock(params);
	} else {
		rows = access.select(params);
	}
%><!DOCTYPE html>
<html><head><title>Board rights</title></head>
<body>
<p id="message"><%= esc(message) %></p>
<% if (rows != null || "".equals(message)) { %><%= table(rows) %><% } %>
</body></html>

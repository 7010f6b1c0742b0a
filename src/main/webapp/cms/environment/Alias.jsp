<%@ page import="elletia.web.controller.environment.*" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Aliases (ordered sets of deploy tables of an entry template): add, change, remove with their members,
	// the aliases of an entry template, an alias's tables and the tables it may still take, and setting its tables in order.
	AliasController controller = new AliasController();
	AliasMemberController members = new AliasMemberController();
	String message = "";
	RowSet rows = null;
	RowSet others = null;
	if ("insert".equals(act)) {
		message = "INSERTED " + controller.insert(params);
	} else if ("update".equals(act)) {
		controller.update(params);
		message = "UPDATED";
	} else if ("delete".equals(act)) {
		String[] ids = request.getParameterValues("ALIAS_ID");
		ArrayList list = new ArrayList(Arrays.asList(ids == null ? new String[0] : ids));
		members.deleteMemberList(list);
		controller.deleteList(list);
		message = "DELETED";
	} else if ("byEntry".equals(act)) {
		rows = controller.selectAliasList(params);
	} else if ("updateMember".equals(act) || "members".equals(act)) {
		if ("updateMember".equals(act)) {
			members.updateMember((String) params.get("ALIAS_ID"), request.getParameterValues("TABLE_ID"));
			message = "MEMBERS_UPDATED";
		}
		rows = members.getTableList(params, false);
		others = members.getTableList(params, true);
	}
	if (rows == null) rows = controller.selectAliasList();
%><!DOCTYPE html>
<html><head><title>Aliases</title></head>
<body>
<p id="language"><%= esc(controller.getLanguage()) %></p>
<p id="message"><%= esc(message) %></p>
<p id="count">COUNT <%= controller.selectCount(new Hashtable()) %></p>
<%= table(rows) %>
<% if (others != null) { %><div id="others"><%= table(others) %></div><% } %>
</body></html>

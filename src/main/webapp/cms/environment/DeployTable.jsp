<%@ page import="elletia.web.controller.environment.*" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Deploy tables: add, change, remove (the tables' columns first), the tables of an entry template,
	// and the list with the entry template names.
	TableController controller = new TableController();
	String message = "";
	RowSet rows = null;
	if ("insert".equals(act)) {
		message = "INSERTED " + controller.insert(params);
	} else if ("update".equals(act)) {
		controller.update(params);
		message = "UPDATED";
	} else if ("delete".equals(act)) {
		String[] ids = request.getParameterValues("TABLE_ID");
		ArrayList list = new ArrayList(Arrays.asList(ids == null ? new String[0] : ids));
		new ColumnController().deleteTableIDList(list);
		controller.deleteList(list);
		message = "DELETED";
	} else if ("byEntry".equals(act)) {
		rows = controller.selectByEntry(params);
	}
	if (rows == null) rows = controller.selectList(new Hashtable());
%><!DOCTYPE html>
<html><head><title>Deploy tables</title></head>
<body>
<p id="language"><%= esc(controller.getLanguage()) %></p>
<p id="message"><%= esc(message) %></p>
<p id="count">COUNT <%= controller.selectCount(new Hashtable()) %></p>
<%= table(rows) %>
</body></html>

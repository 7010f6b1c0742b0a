<%@ page import="elletia.web.controller.environment.FileTypeController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// File types: add, change, remove (with their folder-map extensions), the types a site's folder map
	// does not take yet for a deploy type, and the list.
	FileTypeController controller = new FileTypeController();
	String message = "";
	RowSet rows = null;
	if ("insert".equals(act)) {
		message = "INSERTED " + controller.insert(params);
	} else if ("update".equals(act)) {
		controller.update(params);
		message = "UPDATED";
	} else if ("delete".equals(act)) {
		String[] ids = request.getParameterValues("FILE_TYPE_ID");
		controller.deleteList(ids == null ? new String[0] : ids);
		message = "DELETED";
	} else if ("notInSite".equals(act)) {
		rows = controller.selectNotInSiteFolderMap(params);
	}
	Hashtable filter = act == null || "list".equals(act) ? params : new Hashtable();
	if (rows == null) rows = controller.select(filter);
%><!DOCTYPE html>
<html><head><title>File types</title></head>
<body>
<p id="language"><%= esc(controller.getLanguage()) %></p>
<p id="message"><%= esc(message) %></p>
<p id="count">COUNT <%= controller.selectCount(filter) %></p>
<%= table(rows) %>
</body></html>

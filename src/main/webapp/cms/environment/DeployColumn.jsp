<%@ page import="elletia.web.controller.environment.*" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Columns of a deploy table: add, change, remove (ColumnController.deleteList, which frees the table
	// from its entry template when no extension column is left), and the table's columns.
	ColumnController controller = new ColumnController();
	String tableID = (String) params.get("TABLE_ID");
	String message = "";
	if ("insert".equals(act) || "update".equals(act)) {
		if ("".equals(params.get("ENTRY_TEMPLATE_ID"))) params.remove("ENTRY_TEMPLATE_ID"); // no entry template: NULL, as the reset on delete expects
		if ("insert".equals(act)) message = "INSERTED " + controller.insert(params);
		else { controller.update(params); message = "UPDATED"; }
		// an extension column binds its table to the column's entry template
		String entryID = controller.existExtensionColumn(tableID, null);
		if (tableID != null && entryID != null && !entryID.equals("") && !entryID.equals("0")) {
			Hashtable table = new Hashtable();
			table.put("TABLE_ID", tableID);
			table.put("ENTRY_TEMPLATE_ID", entryID);
			new TableController().update(table);
		}
	} else if ("delete".equals(act) && tableID != null) {
		String[] ids = request.getParameterValues("COLUMN_ID");
		controller.deleteList(new ArrayList(Arrays.asList(ids == null ? new String[0] : ids)), tableID);
		message = "DELETED";
	}
	Hashtable filter = new Hashtable();
	if (tableID != null) filter.put("TABLE_ID", tableID);
%><!DOCTYPE html>
<html><head><title>Deploy columns</title></head>
<body>
<p id="language"><%= esc(controller.getLanguage()) %></p>
<p id="message"><%= esc(message) %></p>
<p id="count">COUNT <%= controller.selectCount(filter) %></p>
<%= table(controller.select(filter)) %>
</body></html>

<%@ page import="elletia.web.controller.environment.CodeController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Codes: add, change, remove (CodeController.deleteList), the count under a hierarchy and the list.
	CodeController controller = new CodeController();
	String message = "";
	if ("insert".equals(act)) {
		message = "INSERTED " + controller.insert(params);
	} else if ("update".equals(act)) {
		controller.update(params);
		message = "UPDATED";
	} else if ("delete".equals(act)) {
		String[] ids = request.getParameterValues("CODE_ID");
		controller.deleteList(new ArrayList(Arrays.asList(ids == null ? new String[0] : ids)));
		message = "DELETED";
	} else if ("count".equals(act)) {
		message = "CODE_COUNT " + controller.selectCodeCount(params);
	} else if ("isType".equals(act)) {
		message = "IS_TYPE " + controller.isType((String) params.get("CODE_ID"), (String) params.get("TYPE"));
	}
	// the list shows the rows the list request names; after a change, every row
	Hashtable filter = act == null || "list".equals(act) ? params : new Hashtable();
%><!DOCTYPE html>
<html><head><title>Codes</title></head>
<body>
<p id="language"><%= esc(controller.getLanguage()) %></p>
<p id="message"><%= esc(message) %></p>
<p id="count">COUNT <%= controller.selectCount(filter) %></p>
<%= table(controller.select(filter)) %>
</body></html>

<%@ page import="elletia.web.controller.environment.EntryRuleController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Entry rules: add, change, remove (EntryRuleController.deleteList) and the list.
	EntryRuleController controller = new EntryRuleController();
	String message = "";
	if ("insert".equals(act)) {
		message = "INSERTED " + controller.insert(params);
	} else if ("update".equals(act)) {
		controller.update(params);
		message = "UPDATED";
	} else if ("delete".equals(act)) {
		String[] ids = request.getParameterValues("RULE_ID");
		controller.deleteList(new ArrayList(Arrays.asList(ids == null ? new String[0] : ids)));
		message = "DELETED";
	}
	Hashtable filter = act == null || "list".equals(act) ? params : new Hashtable();
%><!DOCTYPE html>
<html><head><title>Entry rules</title></head>
<body>
<p id="language"><%= esc(controller.getLanguage()) %></p>
<p id="message"><%= esc(message) %></p>
<p id="count">COUNT <%= controller.selectCount(filter) %></p>
<%= table(controller.select(filter)) %>
</body></html>

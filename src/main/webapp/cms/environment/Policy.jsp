<%@ page import="elletia.web.controller.environment.PolicyController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// System policies: add a policy level, switch a policy type to a level (PolicyController.updateSystemPolicy),
	// remove a level, and the list.
	PolicyController controller = new PolicyController();
	String message = "";
	if ("insert".equals(act)) {
		message = "INSERTED " + controller.insert(params);
	} else if ("change".equals(act)) {
		controller.updateSystemPolicy((String) params.get("POLICY_TYPE"), (String) params.get("POLICY_LEVEL"));
		message = "CHANGED";
	} else if ("delete".equals(act) && params.get("SYSTEM_POLICY_ID") != null) {
		Hashtable key = new Hashtable();
		key.put("SYSTEM_POLICY_ID", params.get("SYSTEM_POLICY_ID"));
		controller.delete(key);
		message = "DELETED";
	}
	Hashtable filter = act == null || "list".equals(act) ? params : new Hashtable();
	if ("change".equals(act) && params.get("POLICY_TYPE") != null) filter.put("POLICY_TYPE", params.get("POLICY_TYPE"));
%><!DOCTYPE html>
<html><head><title>System policies</title></head>
<body>
<p id="language"><%= esc(controller.getLanguage()) %></p>
<p id="message"><%= esc(message) %></p>
<p id="count">COUNT <%= controller.selectCount(filter) %></p>
<%= table(controller.select(filter)) %>
</body></html>

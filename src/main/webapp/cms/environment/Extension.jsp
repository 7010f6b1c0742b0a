<%@ page import="elletia.web.controller.environment.ExtensionController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Extension attribute definitions (ENTRY_PROPERTIES rows): add, change, remove one, and the distinct
	// extension (ME) and attachment (BP) definitions, optionally of one entry template.
	ExtensionController controller = new ExtensionController();
	String message = "";
	if ("insert".equals(act)) {
		message = "INSERTED " + controller.insert(params);
	} else if ("update".equals(act)) {
		controller.update(params);
		message = "UPDATED";
	} else if ("delete".equals(act) && params.get("PROPERTY_ID") != null) {
		Hashtable key = new Hashtable();
		key.put("PROPERTY_ID", params.get("PROPERTY_ID"));
		controller.delete(key);
		message = "DELETED";
	}
	Hashtable filter = act == null || "list".equals(act) ? params : new Hashtable();
%><!DOCTYPE html>
<html><head><title>Extension attributes</title></head>
<body>
<p id="language"><%= esc(controller.getLanguage()) %></p>
<p id="message"><%= esc(message) %></p>
<p id="count">COUNT <%= controller.selectCount(new Hashtable(filter)) %></p>
<div id="extensions"><%= table(controller.selectExtensionList(new Hashtable(filter))) %></div>
<div id="attachFiles"><%= table(controller.selectAttachFileList(new Hashtable(filter))) %></div>
</body></html>

<%@ page import="elletia.web.controller.content.ContentController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Rollback of CONTENT_ID to ROLLBACK_VERSION as a new version (UPDATE_TYPE L0-L3, COMMENTS URL-encoded):
	// act=behavior (default) runs the ROLLBACK behaviour (ContentController.checkServerManager),
	// act=content ContentController.rollbackContent. Shows the content row afterwards.
	ContentController controller = new ContentController();
	params.put("USER_ID", context.getElement("USER_ID"));
	if ("content".equals(act)) {
		controller.rollbackContent(params);
	} else {
		params.put("COMMAND", "ROLLBACK");
		controller.checkServerManager(params);
	}
	Hashtable key = new Hashtable();
	key.put("CONTENT_ID", params.get("CONTENT_ID"));
%><!DOCTYPE html>
<html><head><title>Rollback</title></head>
<body><%= table(controller.select(key)) %></body></html>

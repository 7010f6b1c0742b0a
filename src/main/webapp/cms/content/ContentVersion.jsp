<%@ page import="elletia.web.controller.content.ContentController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%@ include file="/WEB-INF/jspf/content.jspf" %><%
	// Versions of CONTENT_ID (ContentController): act=list (default), info (VERSION), next (CURRENT_VERSION,
	// CONTENT_STATE, UPDATE_TYPE L0-L3 or none for the content's ME_VERSION_UPDATE_TYPE), insert (VERSION, STATE,
	// COMMENTS), comments (VERSION, COMMENTS URL-encoded), delete (VERSION once or more; the deploy proxy removes them).
	ContentController controller = new ContentController();
	String id = (String) params.get("CONTENT_ID");
	String userID = context.getElement("USER_ID");
	String message = "";
	if ("next".equals(act)) {
		message = controller.getNewContentVersion(id, (String) params.get("CURRENT_VERSION"), (String) params.get("CONTENT_STATE"), (String) params.get("UPDATE_TYPE"));
	} else if ("insert".equals(act)) {
		params.put("USER_ID", userID);
		controller.insertContentVersion(params);
	} else if ("comments".equals(act)) {
		controller.updateContentVersionInfo(params);
	} else if ("delete".equals(act)) {
		controller.deleteVersion(id, values(params.get("VERSION")), userID);
	}
%><!DOCTYPE html>
<html><head><title>Content versions</title></head>
<body><p id="message"><%= esc(message) %></p>
<%= table("info".equals(act) ? controller.selectContentVersionInfo(id, (String) params.get("VERSION")) : controller.selectContentVersionList(id)) %>
</body></html>

<%@ page import="elletia.web.controller.content.ContentController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Copy (act=copy, default) or move (act=move, the source then deleted under DEL_RANGE L1-L5) of CONTENT_ID
	// from SOURCE_CATEGORY_ID to TARGET_CATEGORY_ID (ContentController.checkServerManager COPY/MOVE).
	// Shows the contents of the target category afterwards.
	ContentController controller = new ContentController();
	params.put("USER_ID", context.getElement("USER_ID"));
	params.put("COMMAND", "move".equals(act) ? "MOVE" : "COPY");
	Object result = controller.checkServerManager(params);
	Hashtable key = new Hashtable();
	key.put("CATEGORY_ID", params.get("TARGET_CATEGORY_ID"));
%><!DOCTYPE html>
<html><head><title>Copy or move</title></head>
<body><p id="result"><%= esc(result) %></p>
<%= table(controller.select(key)) %></body></html>

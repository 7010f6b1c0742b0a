<%@ page import="elletia.web.controller.content.ContentController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%@ include file="/WEB-INF/jspf/content.jspf" %><%
	// Content delete (ContentController): act=delete (default) deletes CONTENT_ID (once or more) under DELETE_RANGE
	// L1-L5; act=category deletes the live contents of CATEGORY_ID under the current DELETE_CONTENT system policy
	// (S done, P no policy, F failed). Shows the contents' rows afterwards.
	ContentController controller = new ContentController();
	String userID = context.getElement("USER_ID");
	String message = "";
	String[] ids = values(params.remove("CONTENT_ID"));
	if ("category".equals(act)) {
		message = controller.deleteContentByCategory((String) params.get("CATEGORY_ID"), userID);
	} else {
		params.put("CONTENT_LIST", ids);
		params.put("USER_ID", userID);
		controller.deleteContent(params);
	}
	Hashtable key = new Hashtable();
	if (params.get("CATEGORY_ID") != null) key.put("CATEGORY_ID", params.get("CATEGORY_ID"));
	else key.put("CONTENT_ID", ids.length == 0 ? "0" : ids[0]);
%><!DOCTYPE html>
<html><head><title>Delete content</title></head>
<body><p id="message"><%= esc(message) %></p>
<%= table(controller.select(key)) %></body></html>

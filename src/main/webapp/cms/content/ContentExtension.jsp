<%@ page import="elletia.web.controller.content.ContentExtensionController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Extension attributes of contents (ContentExtensionController): act=value (default; CONTENT_ID, ATTRIBUTE),
	// list (CONTENT_ID: every attribute), notice (CATEGORY_ID: the category's notice content).
	ContentExtensionController controller = new ContentExtensionController();
	String html;
	if ("notice".equals(act)) html = "<p id=\"notice\">" + esc(controller.existNoticeContent((String) params.get("CATEGORY_ID"))) + "</p>";
	else if ("list".equals(act)) html = table(controller.select(params));
	else html = "<p id=\"value\">" + esc(controller.getAttributeValue((String) params.get("CONTENT_ID"), (String) params.get("ATTRIBUTE"))) + "</p>";
%><!DOCTYPE html>
<html><head><title>Content extension attributes</title></head>
<body><%= html %></body></html>

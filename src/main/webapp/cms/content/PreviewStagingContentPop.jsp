<%@ page import="elletia.web.controller.content.ContentController, elletia.web.controller.content.contentBehavior.PreviewBehavior, elletia.fw.sql.Row" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Content preview. The review mail's form (MailSend: content_id, category_id, entry_id, content_version, ...)
	// opens the content's preview: its servers (selectPreviewServerList), their preview addresses (getPreviewURLMap)
	// and the HTML of its body (getPreviewXMLData). act=url gives ContentController.selectPreviewURL: PREVIEW_TYPE
	// XML (a presentation: PRESENTATION_TYPE [, PRESENTATIONSET]) or other (an attachment: ATTACH_FILE_NAME,
	// ATTACH_FILE_TYPE), with CONTENT_ID, CATEGORY_ID, ENTRY_TEMPLATE_ID [, SERVER_ID, CONTENT_VERSION, LAST_VERSION].
	ContentController controller = new ContentController();
	if ("url".equals(act)) {
		out.print("<p id=\"url\">" + esc(controller.selectPreviewURL(params)) + "</p>");
		return;
	}
	String contentID = (String) params.get("content_id");
	String categoryID = (String) params.get("category_id");
	String version = (String) params.get("content_version");
	Map[] urls = new PreviewBehavior(controller).getPreviewURLMap(contentID);
	Hashtable key = new Hashtable();
	key.put("CONTENT_ID", contentID);
%><!DOCTYPE html>
<html><head><title>Content preview</title></head>
<body><%= table(controller.select(key)) %>
<%= table(controller.selectPreviewServerList(categoryID, contentID)) %>
<ul id="urls"><% for (int i = 0; i < urls.length; i++) { %><li><%= esc(((Row) urls[i].get("ROW")).getString("SERVER_NAME")) %> <%= esc(urls[i].get("PREVIEW_URL")) %></li><% } %></ul>
<div id="preview"><%= new PreviewBehavior(controller).getPreviewXMLData(contentID, version, categoryID) %></div>
</body></html>

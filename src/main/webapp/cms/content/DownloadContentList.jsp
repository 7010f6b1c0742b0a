<%@ page import="elletia.web.controller.content.ContentController, elletia.web.controller.content.resource.Content" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%@ include file="/WEB-INF/jspf/content.jspf" %><%
	// The batch-download selection (ContentController.selectDownloadContentList: SITE_ID or ALL, DEPLOY_TYPE
	// IMMEDIATE|SPECIFIED, DEPLOY_DATE and CONTENT_STATE or ALL) and the contents it names as loaded by
	// getMaxContentMap; act=map loads CONTENT_ID (once or more) the same way.
	ContentController controller = new ContentController();
	ArrayList ids = "map".equals(act) ? new ArrayList(Arrays.asList(values(params.get("CONTENT_ID")))) : controller.selectDownloadContentList(params);
	HashMap contents = controller.getMaxContentMap(context.getElement("USER_ID"), ids);
%><!DOCTYPE html>
<html><head><title>Batch download selection</title></head>
<body><p id="ids"><%= esc(ids) %></p>
<ul id="contents"><% for (int i = 0; i < ids.size(); i++) { Content c = (Content) contents.get(ids.get(i)); if (c == null) continue; %>
<li><%= esc(c.getID()) %> <%= esc(c.getName()) %> <%= esc(c.getVersion()) %> <%= esc(c.getContentState()) %> <%= c.getAttachFileList().size() %> <%= esc(c.getPath()) %></li><% } %>
</ul></body></html>

<%@ page import="elletia.web.controller.content.PageContentController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// One portlet of a page being edited, opened in the iframe that PageContentController.getIFramePage puts into
	// the portlet's <div type="mxplayer">: is_new, CONTENT_TYPE, portlet_id, category_id, page_member_id,
	// page_content_id, temp_path (the page's temp file), file_name, content_version, include_type (STATIC_include,
	// DYNAMIC_include, ...), layer_name, and ACT=ADD with content_id (list_category_id) for the portlet's content.
	// ACT=ADD puts content_id into the portlet of the temp page and shows what it includes (setTempPageContentReplace);
	// ACT=DEL empties the portlet; no ACT shows the empty portlet.
	String act2 = (String) params.get("ACT");
	String included = "";
	if (act2 != null) {
		included = new PageContentController().setTempPageContentReplace(act2, context.getElement("USER_ID"), (String) params.get("content_id"),
				(String) params.get("temp_path"), (String) params.get("page_member_id"), (String) params.get("file_name"),
				(String) params.get("CONTENT_TYPE"), (String) params.get("include_type"), (String) params.get("content_version"));
	}
%><!DOCTYPE html>
<html><head><title><%= esc(params.get("layer_name")) %></title></head>
<body><p id="portlet"><%= esc(params.get("portlet_id")) %> <%= esc(params.get("page_member_id")) %> <%= esc(params.get("content_id")) %></p>
<div id="included"><%= included %></div>
</body></html>

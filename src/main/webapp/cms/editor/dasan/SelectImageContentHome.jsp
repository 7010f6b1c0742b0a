<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.editor.DasanEditorController, elletia.fw.sql.Row" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// The picture picker the HTML editor opens (menu 1): pictures attached to the current versions of a category's
	// contents (CATEGORY_ID, CURPAGE, PERPAGE); choosing one hands its URL on the TEST server back to the editor.
	DasanEditorController editor = DasanEditorController.getInstance();
	String categoryID = (String) params.get("CATEGORY_ID");
	RowSet rows = null;
	int count = 0;
	if (categoryID != null) {
		count = editor.selectImageContentCount(categoryID);
		params.put("TOTAL_COUNT", "" + count);
		if (params.get("CURPAGE") == null) params.put("CURPAGE", "1");
		if (params.get("PERPAGE") == null) params.put("PERPAGE", "10");
		rows = editor.selectImageContentList(params);
	}
%><!DOCTYPE html>
<html><head><title>Pictures</title>
<script>function choose(url) { window.returnValue = url; window.close(); }</script></head>
<body>
<form method="post"><input type="hidden" name="act" value="list">Category <input name="CATEGORY_ID" value="<%= esc(categoryID) %>"><input type="submit" value="Show"></form>
<p id="count">COUNT <%= count %></p>
<ul id="pictures"><% for (int i = 0; rows != null && i < rows.size(); i++) {
	Row row = rows.getRow(i);
	String url = editor.getSaveURL(categoryID, row.getString("ENTRY_TEMPLATE_ID")) + row.getString("FILE_NAME"); %>
<li><a href="#" onclick="choose('<%= esc(url) %>')"><%= esc(row.getString("NAME")) %> : <%= esc(url) %></a></li><% } %>
</ul>
</body></html>

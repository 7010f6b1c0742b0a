<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="elletia.mboard.controller.skin.SkinController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Board skins (SkinController): a page of skins searched by KEYWORD in CONDITION (NAME, IMAGE or CSS), and the
	// soft delete that keeps skins a community still uses.
	SkinController skin = new SkinController();
	String message = "";
	RowSet rows = null;
	if ("insert".equals(act)) {
		params.put("STATUS", "A");
		message = "SKIN_ID=" + skin.insert(params);
	} else if ("update".equals(act)) {
		skin.update(params);
		message = "UPDATED";
	} else if ("delete".equals(act)) {
		message = skin.deleteSkinList(request.getParameterValues("SKIN_ID"));
	} else {
		rows = skin.selectSkinList(params);
		message = "count=" + skin.selectSkinCount(params);
	}
%><!DOCTYPE html>
<html><head><title>Skins</title></head>
<body>
<p id="message"><%= esc(message) %></p>
<% if (rows != null) { %><%= table(rows) %><% } %>
</body></html>

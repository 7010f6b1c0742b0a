<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="elletia.mboard.controller.generator.BoardHtmlListController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// HTML list pages of a community (BoardHtmlListController): a list names a board template (XSL), how many
	// posts it shows and the query that picks them; act=build shows its XML and HTML, act=deploy writes the page
	// under LIST_PAGE_ROOT and asks the deploy proxy to publish it.
	BoardHtmlListController htmlList = new BoardHtmlListController();
	String communityID = (String) params.get("COMMUNITY_ID");
	String listID = (String) params.get("BOARD_HTML_LIST_ID");
	String message = "";
	RowSet rows = null;
	String html = "";
	if ("insert".equals(act)) {
		message = "BOARD_HTML_LIST_ID=" + htmlList.insert(params);
	} else if ("update".equals(act)) {
		htmlList.update(params);
		message = "UPDATED";
	} else if ("delete".equals(act)) {
		if (listID == null) htmlList.deleteBoardHtmlList(communityID);
		else htmlList.delete(params);
		message = "DELETED";
	} else if ("build".equals(act)) {
		htmlList.createXMLPage(listID, communityID);
		html = "<pre id=\"xml\">" + esc(htmlList.toXML()) + "</pre><pre id=\"html\">" + esc(htmlList.toHtml()) + "</pre>";
	} else if ("deploy".equals(act)) {
		message = "DEPLOY=" + htmlList.deploy(context.getElement("USER_ID"), communityID, listID);
	} else if ("deployAll".equals(act)) {
		htmlList.deploy(communityID);
		message = "DEPLOYED";
	} else if ("all".equals(act)) {
		rows = htmlList.selectList(new Hashtable());
	} else {
		int count = htmlList.getNumerOfHtmlList(communityID);
		if (params.get("CURPAGE") == null) params.put("CURPAGE", "1");
		if (params.get("PERPAGE") == null) params.put("PERPAGE", "10");
		params.put("TOTAL_COUNT", String.valueOf(count));
		message = "count=" + count;
		rows = htmlList.selectCurpageHtmlList(params);
	}
%><!DOCTYPE html>
<html><head><title>Board HTML lists</title></head>
<body>
<p id="message"><%= esc(message) %></p>
<% if (rows != null) { %><%= table(rows) %><% } %>
<%= html %>
</body></html>

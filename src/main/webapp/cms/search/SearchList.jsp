<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="java.sql.ResultSet, elletia.web.controller.search.*" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Content search (selectList of the index SearchDBController.getInstance() picks): SEARCH_TYPE COUNT, PAGE_LIST
	// (a page count) or none (the page CURPAGE of PERPAGE rows), by SITE_ID, CONTENT_NAME, FILE_NAME, UPDATE_USER,
	// KEYWORD (in the text), START_DATE/END_DATE (yyyy-MM-dd) of PERIOD_TYPE 1 (created) or 2 (updated); authors other
	// than SUPER_AUTHOR see the categories their groups may write.
	params.put("USER_ID", context.getElement("USER_ID"));
	params.put("USER_TYPE", context.getElement("USER_TYPE"));
	SearchDBController controller = SearchDBController.getInstance();
	String rows = null;
	if (controller instanceof MS_SearchDBController) rows = table(((MS_SearchDBController) controller).selectList(params));
	else {
		ResultSet rs = ((ORACLE_SearchDBController) controller).selectList(params);
		if (rs == null) rows = table(null);
		else {
			StringBuffer html = new StringBuffer("<table class=\"rows\">");
			for (int n = rs.getMetaData().getColumnCount(); rs.next();) {
				html.append("<tr>");
				for (int i = 1; i <= n; i++) html.append("<td>").append(esc(rs.getString(i))).append("</td>");
				html.append("</tr>");
			}
			rows = html.append("</table>").toString();
		}
		((ORACLE_SearchDBController) controller).close();
	}
%><!DOCTYPE html>
<html><head><title>Search</title></head>
<body><%= rows %></body></html>

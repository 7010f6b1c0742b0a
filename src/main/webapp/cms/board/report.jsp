<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="elletia.mboard.controller.board.ReportController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Board statistics (ReportController) by category (CATEGORY_ID 0 = all), by community type, or for one community.
	ReportController report = new ReportController();
	String start = (String) params.get("START_DATE"), end = (String) params.get("END_DATE");
	String order = params.get("ORDER_BY") == null ? "ASC" : (String) params.get("ORDER_BY");
	String searchType = params.get("SEARCH_TYPE") == null ? "DAY" : (String) params.get("SEARCH_TYPE");
	RowSet rows;
	if ("community".equals(act)) rows = report.searchCommunityReport((String) params.get("BOARD_TYPE"), start, end, order);
	else if ("board".equals(act)) rows = report.searchBoardReport((String) params.get("COMMUNITY_ID"), searchType, start, end, order);
	else rows = report.searchCategoryReport((String) params.get("CATEGORY_ID"), searchType, start, end, order);
%><!DOCTYPE html>
<html><head><title>Board statistics</title></head>
<body><%= table(rows) %></body></html>

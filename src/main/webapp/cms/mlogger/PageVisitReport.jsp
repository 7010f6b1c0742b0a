<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.mlogger.controller.report.PageVisitReport" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Visits of the period by TYPE (act chart, the default), by month (act=month), by day against the
	// recent average (act=list) or the 20 busiest addresses (act=rank).
	PageVisitReport report = new PageVisitReport();
	String start = (String) params.get("START_DATE"), end = (String) params.get("END_DATE"), type = (String) params.get("TYPE");
	RowSet result;
	if ("month".equals(act)) result = report.getVisitorMonthChart(start, end);
	else if ("list".equals(act)) result = report.getVisitorReportList(start, end, type);
	else if ("rank".equals(act)) result = report.getVisitRank(start, end);
	else result = report.getVisitorChart(start, end, type);
%><!DOCTYPE html>
<html><head><title>Visitors</title></head>
<body><%= table(result) %></body></html>

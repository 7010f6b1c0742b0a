<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.mlogger.controller.report.PageViewReport" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Page views of the period by TYPE (hour, day, week ...; LOGIN_ID: one user's), or against the
	// recent average by hour (act=hour), weekday (act=week) or day (act=day).
	PageViewReport report = new PageViewReport();
	String start = (String) params.get("START_DATE"), end = (String) params.get("END_DATE");
	RowSet result;
	if ("hour".equals(act)) result = report.getPageViewReportList(start, end);
	else if ("week".equals(act)) result = report.getPageViewWeekReportList(start, end);
	else if ("day".equals(act)) result = report.getPageViewDayReportList(start, end);
	else result = report.getPageViewReportChart(start, end, (String) params.get("TYPE"), (String) params.get("LOGIN_ID"));
%><!DOCTYPE html>
<html><head><title>Page views</title></head>
<body><%= table(result) %></body></html>

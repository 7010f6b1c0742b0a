<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.mlogger.report.ContentStatisticsReport" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Content statistics: per month of the dates starting with DATE (default; CONDITION CREATE,
	// UPDATE or DEPLOY), per user from START_DATE to END_DATE (act=user), the most viewed ROWNUM
	// contents or ALL (act=top), a search by CONDITION column and KEYWORD by CURPAGE/PERPAGE
	// (act=search) and its count (act=count).
	ContentStatisticsReport report = new ContentStatisticsReport();
	String result;
	if ("user".equals(act)) result = table(report.getUserContentStatisticsReportChart((String) params.get("START_DATE"), (String) params.get("END_DATE"), (String) params.get("CONDITION")));
	else if ("top".equals(act)) result = table(report.getContentViewStatisticsReportChart((String) params.get("ROWNUM")));
	else if ("search".equals(act)) result = table(report.getContentViewStatisticsReportChart(params));
	else if ("count".equals(act)) result = "COUNT=" + report.getContentViewTotalCount(params);
	else result = table(report.getMonthContentStatisticsReportChart((String) params.get("DATE"), (String) params.get("CONDITION")));
%><!DOCTYPE html>
<html><head><title>Content statistics</title></head>
<body><div id="result"><%= result %></div></body></html>

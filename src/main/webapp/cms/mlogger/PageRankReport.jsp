<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.mlogger.controller.report.PageRankReport" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Page ranking, or with act=directory the directory ranking, of the period (LOGIN_ID: one user's).
	PageRankReport report = new PageRankReport();
	String start = (String) params.get("START_DATE"), end = (String) params.get("END_DATE"), user = (String) params.get("LOGIN_ID");
	RowSet result = "directory".equals(act) ? report.getRankDirectoryReport(start, end, user) : report.getRankPageViewReport(start, end, user);
%><!DOCTYPE html>
<html><head><title>Page ranking</title></head>
<body><%= table(result) %></body></html>

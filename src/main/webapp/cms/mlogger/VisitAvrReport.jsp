<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.mlogger.controller.report.VisitAvrReport" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Average visits of the period by TYPE (hour, day, week, month or year).
	RowSet result = new VisitAvrReport().getVisitAvrPage((String) params.get("START_DATE"), (String) params.get("END_DATE"), (String) params.get("TYPE"));
%><!DOCTYPE html>
<html><head><title>Average visitors</title></head>
<body><%= table(result) %></body></html>

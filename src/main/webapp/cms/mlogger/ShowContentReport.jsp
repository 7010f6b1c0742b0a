<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.mlogger.controller.report.ShowContentReport" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Accesses to one content item (CONTENT_ID) in the period, by TYPE.
	RowSet result = new ShowContentReport().getTimePerPage((String) params.get("START_DATE"), (String) params.get("END_DATE"),
			(String) params.get("TYPE"), (String) params.get("CONTENT_ID"));
%><!DOCTYPE html>
<html><head><title>Content accesses</title></head>
<body><%= table(result) %></body></html>

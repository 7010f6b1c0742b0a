<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.mlogger.controller.report.PageUserInfoReport" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Visitors of the period by the LOCATION of their user.
	RowSet result = new PageUserInfoReport().getLocationChart((String) params.get("START_DATE"), (String) params.get("END_DATE"));
%><!DOCTYPE html>
<html><head><title>Visitor location</title></head>
<body><%= table(result) %></body></html>

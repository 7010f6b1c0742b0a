<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.report.ErrorCodeController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// The error of a deploy job log (LOG_ID): its code, the log's details and the code's name and description.
	String result = esc(new TreeMap(new ErrorCodeController().selectErrorCode((String) params.get("LOG_ID"))));
%><!DOCTYPE html>
<html><head><title>Deploy error</title></head>
<body><div id="result"><%= result %></div></body></html>

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.access.AccessController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Asks the client listening on this host's PORT for request ID (COMMAND SERVER_REQUEST); on its RESULT OK the
	// socket goes to CheckServer, which reads the client's command from it.
	new AccessController().notifyRequest(params);
%><!DOCTYPE html>
<html><head><title>Notify request</title></head>
<body><p id="message">NOTIFIED</p></body></html>

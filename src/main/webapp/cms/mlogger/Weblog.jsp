<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.mlogger.controller.MloggerController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Whether the web log is on (MLOG) and the language setting.
	MloggerController weblog = new MloggerController();
%><!DOCTYPE html>
<html><head><title>Web log</title></head>
<body><p id="weblog">USE_MLOGGER <%= esc(weblog.getWeblog()) %></p><p id="language">LANGUAGE <%= esc(weblog.getLanguage()) %></p></body></html>

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.deploy.DeployController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Delete deploy job logs (LOG_ID, once per log) with their server, content and file logs.
	String[] logs = request.getParameterValues("LOG_ID");
	Hashtable list = new Hashtable();
	for (int i = 0; logs != null && i < logs.length; i++) list.put(String.valueOf(i), logs[i]);
	new DeployController().deleteDeployLog(list);
%><!DOCTYPE html>
<html><head><title>Delete deploy logs</title></head>
<body><div id="result">DELETED</div></body></html>

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.deploy.DeployController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Roll the contents of the given deploy job logs (LOG_ID, once per log) back to the version
	// deployed before and deploy them again to the servers of each log.
	String[] logs = request.getParameterValues("LOG_ID");
	new DeployController().rollback(logs == null ? new ArrayList() : new ArrayList(Arrays.asList(logs)), context.getElement("USER_ID"));
%><!DOCTYPE html>
<html><head><title>Roll back deployed contents</title></head>
<body><div id="result">ROLLED_BACK</div></body></html>

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.deploy.DeployController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Probe the deploy agents (SERVER_ID once per server, none for all) and store each result on
	// the servers with that IP (act=agents), probe the deploy proxy (act=proxy), or show the deploy
	// message queue size (act=queue).
	DeployController deploy = new DeployController();
	String result;
	if ("proxy".equals(act)) {
		result = "PROXY=" + deploy.checkDeployProxy();
	} else if ("queue".equals(act)) {
		result = "QUEUE_SIZE=" + deploy.getDeployMsgQueueSize();
	} else {
		deploy.checkDeployAgent(request.getParameterValues("SERVER_ID"));
		result = table(deploy.selectDeployAgent());
	}
%><!DOCTYPE html>
<html><head><title>Deploy agents</title></head>
<body><div id="result"><%= result %></div></body></html>

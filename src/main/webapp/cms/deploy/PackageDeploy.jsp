<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.deploy.DeployController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Package deploy lists: the contents of a site (SITE_ID, CONTENT_STATE or ALL; act=contents)
	// and the deploy agents, of a site when SITE_ID is given (act=agents).
	DeployController deploy = new DeployController();
	String result;
	if ("agents".equals(act)) {
		String siteID = (String) params.get("SITE_ID");
		result = table(siteID == null ? deploy.selectDeployAgent() : deploy.selectDeployAgent(siteID));
	} else {
		result = table(deploy.selectContentList((String) params.get("SITE_ID"), (String) params.get("CONTENT_STATE")));
	}
%><!DOCTYPE html>
<html><head><title>Package deploy</title></head>
<body><div id="result"><%= result %></div></body></html>

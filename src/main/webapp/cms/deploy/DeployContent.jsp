<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.content.ContentController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Deploy requests to the deploy proxy (DeployManager through ContentController.deployContent):
	// COMMAND 500 deploy, 510 delete, 520 or 1 execute/compile, 531 batch; CLASSIFIER; SERVER_GROUP
	// 101 TEST, 102 REAL, 104 STAGING, 100 all, 200 all file servers; CONTENT_ID, SERVER_ID and
	// VERSION may each be given more than once.
	String[] contents = request.getParameterValues("CONTENT_ID");
	String[] servers = request.getParameterValues("SERVER_ID");
	String[] versions = request.getParameterValues("VERSION");
	Vector serverList = servers == null ? null : new Vector(Arrays.asList(servers));
	new ContentController().deployContent(Integer.parseInt((String) params.get("COMMAND")),
			params.get("CLASSIFIER") == null ? 0 : Integer.parseInt((String) params.get("CLASSIFIER")), serverList,
			params.get("SERVER_GROUP") == null ? -1 : Integer.parseInt((String) params.get("SERVER_GROUP")),
			contents == null ? null : new ArrayList(Arrays.asList(contents)),
			versions == null ? null : new ArrayList(Arrays.asList(versions)), null, context.getElement("USER_ID"));
%><!DOCTYPE html>
<html><head><title>Deploy contents</title></head>
<body><div id="result">REQUESTED</div></body></html>

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.deploy.DeployController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Deploy a site's contents now (DEPLOY_TYPE=IMMEDIATE: SITE_ID, CONTENT_STATE or ALL, SERVER_LIST
	// once per server, in batches of 500) or reserve it (any other DEPLOY_TYPE: DEPLOY_DATE,
	// DEPLOY_HOUR, DEPLOY_MINUTE); act=reserve stores a reserved task and answers its id, with the
	// given CONTENT_IDs for each SERVER_ID as its servers.
	DeployController deploy = new DeployController();
	String userID = context.getElement("USER_ID");
	String result;
	if ("reserve".equals(act)) {
		String id = deploy.reserve((String) params.get("TASK_NAME"), userID, (String) params.get("DEPLOY_DATE"),
				(String) params.get("DEPLOY_HOUR"), (String) params.get("DEPLOY_MINUTE"), (String) params.get("SITE_ID"));
		String[] servers = request.getParameterValues("SERVER_ID");
		String[] contents = request.getParameterValues("CONTENT_ID");
		Hashtable senderList = new Hashtable();
		for (int i = 0; servers != null && contents != null && i < servers.length; i++)
			senderList.put(servers[i], new ArrayList(Arrays.asList(contents)));
		deploy.reserve(id, senderList);
		result = "RESERVED_TASK_ID=" + id;
	} else {
		params.put("USER_ID", userID);
		if (request.getParameterValues("SERVER_LIST") != null) params.put("SERVER_LIST", request.getParameterValues("SERVER_LIST"));
		result = "CONTENT_COUNT=" + deploy.deploy(params);
	}
%><!DOCTYPE html>
<html><head><title>Deploy a site</title></head>
<body><div id="result"><%= result %></div></body></html>

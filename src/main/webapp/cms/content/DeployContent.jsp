<%@ page import="elletia.web.controller.content.ContentController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%@ include file="/WEB-INF/jspf/content.jspf" %><%
	// Deploy calls to the deploy proxy (ContentController): act=test|staging|real deploy CONTENT_ID (once or more)
	// to that server group; act=execute runs CONTENT_ID on SERVER_ID (once or more) with CLASSIFIER (0 deploy,
	// 1 run); act=result shows the execution results of CONTENT_ID per SERVER_ID; act=remote checks CONTENT_ID out
	// to the work server; act=servers (default) lists the servers of CONTENT_ID in SERVER_GROUP (101 TEST, 102 REAL,
	// other all).
	ContentController controller = new ContentController();
	String userID = context.getElement("USER_ID");
	String[] ids = values(params.get("CONTENT_ID"));
	String html = "";
	if ("test".equals(act)) controller.deployContentToTestServer(userID, ids);
	else if ("staging".equals(act)) controller.deployContentToStagingServer(userID, ids);
	else if ("real".equals(act)) controller.deployContentToRealServer(userID, ids);
	else if ("execute".equals(act)) controller.executeContent(userID, ids[0], values(params.get("SERVER_ID")), Integer.parseInt((String) params.get("CLASSIFIER")));
	else if ("remote".equals(act)) controller.checkOutToRemoteServer(ids, userID);
	else if ("result".equals(act)) {
		params.put("SERVER_LIST", values(params.get("SERVER_ID")));
		html = map(controller.viewExecuteResult(params));
	} else {
		String group = (String) params.get("SERVER_GROUP");
		html = "<p id=\"servers\">" + esc(controller.getDeployServerList(ids[0], group == null ? 0 : Integer.parseInt(group))) + "</p>";
	}
%><!DOCTYPE html>
<html><head><title>Deploy content</title></head>
<body><%= html %></body></html>

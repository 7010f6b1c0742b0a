<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.process.CommandController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Agent commands of a content: read the COMMANDINFO file attached to each CONTENT_ID into its
	// command and details (act=register), a command's details (default: COMMAND_ID), the last
	// command on a server (act=result: CONTENT_ID, SERVER_ID).
	CommandController command = new CommandController();
	String result;
	if ("register".equals(act)) {
		Hashtable senderList = new Hashtable();
		senderList.put("1", new ArrayList(Arrays.asList(request.getParameterValues("CONTENT_ID"))));
		command.insertCommand(senderList);
		Hashtable query = new Hashtable();
		query.put("CONTENT_ID", request.getParameterValues("CONTENT_ID")[0]);
		result = table(command.select(query));
	} else if ("result".equals(act)) {
		Hashtable query = new Hashtable();
		query.put("PARAM", new ArrayList(Arrays.asList(new Object[] { params.get("CONTENT_ID"), params.get("SERVER_ID") })));
		result = table(command.getActionResult(query));
	} else {
		result = table(command.selectCommandDetail(params));
	}
%><!DOCTYPE html>
<html><head><title>Agent commands</title></head>
<body><div id="result"><%= result %></div></body></html>

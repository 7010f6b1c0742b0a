<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.deploy.*" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Reserved deploy tasks: a page of the tasks (default) or of the contents' own reservations
	// (act=individual), and their counts (act=size, individualSize), each by SITE, CREATE_USER (ALL for
	// any), START_DATE/END_DATE, CURPAGE/PERPAGE; cancel or delete tasks (act=cancel, delete with
	// RESERVED_TASK_ID once per task); a task's servers (act=servers) and contents, of one SERVER_ID
	// when given (act=contents).
	ReservedTaskController task = new ReservedTaskController();
	ReservedTaskServerController server = new ReservedTaskServerController();
	String[] ids = request.getParameterValues("RESERVED_TASK_ID");
	String result;
	if ("size".equals(act)) {
		result = table(task.selectReservedTaskSize(params));
	} else if ("individualSize".equals(act)) {
		result = table(task.selectIndividualReservedTaskSize(params));
	} else if ("individual".equals(act)) {
		result = table(task.selectIndividualReservedTask(params));
	} else if ("cancel".equals(act)) {
		task.cancelReservedTask(new ArrayList(Arrays.asList(ids)));
		result = "CANCELLED";
	} else if ("delete".equals(act)) {
		task.delete(new ArrayList(Arrays.asList(ids)));
		result = "DELETED";
	} else if ("servers".equals(act)) {
		result = table(server.getServerInfo(new ArrayList(Arrays.asList(ids))));
	} else if ("contents".equals(act)) {
		ArrayList list = new ArrayList(Arrays.asList(ids));
		if (params.get("SERVER_ID") != null) list.add(params.get("SERVER_ID"));
		result = table(server.selectContentListInServer(list));
	} else {
		result = table(task.selectReservedTask(params));
	}
%><!DOCTYPE html>
<html><head><title>Reserved tasks</title></head>
<body><div id="result"><%= result %></div></body></html>

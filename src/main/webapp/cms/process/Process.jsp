<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.process.ProcessController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// The agent process screen: the process contents (default), the servers of every group a CONTENT_ID
	// goes to (act=senders), a SERVER_ID's deploy logs (act=logs), the last command on a SERVER_ID for a
	// CONTENT_ID (act=result), the start or shutdown order (act=order, COMMAND 1000 or 1900), a
	// CONTENT_ID's executable files and dropping them (act=execFiles, deleteExecFiles).
	ProcessController process = new ProcessController();
	ArrayList param = new ArrayList();
	if (params.get("CONTENT_ID") != null) param.add(params.get("CONTENT_ID"));
	if (params.get("SERVER_ID") != null) param.add(params.get("SERVER_ID"));
	Hashtable query = new Hashtable();
	query.put("PARAM", param);
	String result;
	if ("senders".equals(act)) {
		param.add("%");
		result = table(process.selectServerList(query));
	} else if ("logs".equals(act)) {
		result = table(process.selectLogGroupbyServer(query));
	} else if ("result".equals(act)) {
		result = esc(new TreeMap(process.getActionResult(query)));
	} else if ("order".equals(act)) {
		Hashtable order = process.selectContentListSortbySeq(params);
		result = order.isEmpty() ? "NO_PROCESS" : esc(Arrays.asList((String[]) order.get("CONTENT_ID_LIST")) + " " + Arrays.asList((String[]) order.get("CONTENT_NAME_LIST")));
	} else if ("execFiles".equals(act)) {
		result = table(process.selectExecList(query));
	} else if ("deleteExecFiles".equals(act)) {
		process.deleteExecFile(query);
		result = "DELETED";
	} else {
		result = table(process.selectContentList(params));
	}
%><!DOCTYPE html>
<html><head><title>Agent processes</title></head>
<body><div id="result"><%= result %></div></body></html>

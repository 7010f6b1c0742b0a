<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.workflow.*" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Approval workflow definition: act=build writes <PROCESS_ROOT><PROCESS_ID> from one THRESHOLD and one USERS
	// (";"-separated user ids) per level, in level order, with AUTHOR_ID (default: the logged-in user) for EDIT; a
	// new process (no PROCESS_ID) gets its WCM_PROCESS row by NAME first. act=read lists the levels read back.
	String message = "";
	String processID = (String) params.get("PROCESS_ID");
	if ("build".equals(act)) {
		List thresholds = params.get("THRESHOLD") instanceof List ? (List) params.get("THRESHOLD") : Arrays.asList(params.get("THRESHOLD"));
		List users = params.get("USERS") instanceof List ? (List) params.get("USERS") : Arrays.asList(params.get("USERS"));
		ProcessController processController = new ProcessController();
		if (processID == null) {
			Hashtable row = new Hashtable();
			row.put("NAME", params.get("NAME"));
			processID = processController.insert(row);
		}
		ApprovalProcessInfo info = new ApprovalProcessInfo();
		info.setProcessID(processID);
		info.setProcessName((String) params.get("NAME"));
		info.setAuthorID(params.get("AUTHOR_ID") != null ? (String) params.get("AUTHOR_ID") : context.getElement("USER_ID"));
		for (int i = 0; i < users.size(); i++) {
			ProcessApprovalLevelInfo level = new ProcessApprovalLevelInfo();
			level.setProcessLevel(i + 1);
			level.setThreshold(Integer.parseInt((String) thresholds.get(i)));
			level.setUserList((String) users.get(i), ";");
			info.getLevelInfoList().add(level);
		}
		new ApprovalProcessXMLBuilder(info).build();
		message = "BUILT " + processID;
	} else if ("read".equals(act)) {
		for (Object level : new ApprovalProcessXMLReader(processID).read()) message += "<li>" + esc(level) + "</li>";
	}
%><!DOCTYPE html>
<html><head><title>Approval process</title></head>
<body><p id="message"><%= "read".equals(act) ? "" : message %></p><% if ("read".equals(act)) { %><ul><%= message %></ul><% } %></body></html>

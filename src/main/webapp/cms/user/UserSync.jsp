<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.beans.usersync.*" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// The daily user sync that the program schedules at start-up: its reserved first run, and (act=sync) the
	// same task run now, which copies the external user table into the users by LOGIN_ID.
	if ("sync".equals(act)) new UserSyncMonitorTask().run();
%><!DOCTYPE html>
<html><head><title>User sync</title></head>
<body><p id="reserved">RESERVED <%= UserSyncMonitor.dDate %></p><p id="message"><%= "sync".equals(act) ? "SYNCED" : "" %></p></body></html>

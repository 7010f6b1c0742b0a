<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="elletia.mboard.controller.board.BoardController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// The fixed calendar (BoardController.*_calendar_data): events by start date, with a count per day.
	BoardController board = new BoardController();
	String month = (String) params.get("YEAR_MONTH");
	String message = "";
	RowSet rows = null;
	if ("insert".equals(act) || "update".equals(act)) {
		String[] f = new String[8];
		String[] keys = { "EVENT_START_DATE", "EVENT_TITLE", "EVENT_CONTENT", "EVENT_TIME", "EVENT_PLACE", "EVENT_TARGET", "EVENT_SUPERVISION", "SHOW_YN" };
		for (int i = 0; i < keys.length; i++) f[i] = (String) params.get(keys[i]);
		if ("insert".equals(act)) board.insert_calendar_data(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7]);
		else board.update_calendar_data(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], Integer.parseInt((String) params.get("CALENDAR_ID")));
		message = act.toUpperCase() + "D";
	} else if ("delete".equals(act)) {
		board.delete_calendar_data(Integer.parseInt((String) params.get("CALENDAR_ID")));
		message = "DELETED";
	} else if ("count".equals(act)) {
		rows = board.select_register_count(month);
	} else if ("day".equals(act)) {
		rows = board.select_contents_by_event_start_date((String) params.get("EVENT_START_DATE"));
	} else if ("info".equals(act)) {
		rows = board.select_contents_by_calendar_id(Integer.parseInt((String) params.get("CALENDAR_ID")));
	} else {
		rows = board.select_calendar_data(month);
	}
%><!DOCTYPE html>
<html><head><title>Calendar</title></head>
<body>
<p id="message"><%= esc(message) %></p>
<% if (rows != null || "".equals(message)) { %><%= table(rows) %><% } %>
</body></html>

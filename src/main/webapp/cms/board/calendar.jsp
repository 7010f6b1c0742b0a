<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.mboard.controller.board.CalendarController, elletia.fw.util.DateTime" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// A calendar community's own calendar (CalendarController on WCM_CALENDAR_<community>): a user's entries per day.
	String communityKey = (String) params.get("communityKey");
	CalendarController calendar = new CalendarController();
	calendar.setTableName("WCM_CALENDAR_" + communityKey);
	String loginID = context.getElement("LOGIN_ID");
	String year = (String) params.get("YEAR"), month = (String) params.get("MONTH"), day = (String) params.get("DAY");
	String message = "";
	RowSet rows = null;
	if ("insert".equals(act) || "update".equals(act)) {
		// the day's entries arrive as one text: entries split by "∥", fields (time|memo|bold|colour) by "|"
		if ("update".equals(act)) calendar.updateCalendar(loginID, year, month, day);
		Hashtable user = new Hashtable();
		user.put("COMMUNITY_ID", communityKey);
		user.put("LOGIN_ID", loginID);
		user.put("YEAR", year);
		user.put("MONTH", month);
		user.put("DAY", day);
		user.put("CREATE_DATE", DateTime.getFormatString("yyyyMMddHHmmss"));
		message = "SAVED=" + calendar.insertCalendar(user, (String) params.get("INFO"), communityKey);
	} else if ("delete".equals(act)) {
		calendar.deleteCalendar(loginID, year, month, day);
		message = "DELETED";
	} else if ("month".equals(act)) {
		rows = calendar.checkCalendarList(loginID, Integer.parseInt(year), Integer.parseInt(month));
	} else {
		rows = calendar.selectCalendarList(loginID, year, month, day);
	}
%><!DOCTYPE html>
<html><head><title>Calendar</title></head>
<body>
<p id="message"><%= esc(message) %></p>
<% if (rows != null || "".equals(message)) { %><%= table(rows) %><% } %>
</body></html>

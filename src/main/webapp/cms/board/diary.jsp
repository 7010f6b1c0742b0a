<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.mboard.controller.board.DiaryController, elletia.fw.util.DateTime" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// A diary community (DiaryController on WCM_DIARY_<community>): a user's entries by day.
	String communityKey = (String) params.remove("communityKey");
	DiaryController diary = new DiaryController();
	diary.setTableName("WCM_DIARY_" + communityKey);
	String loginID = context.getElement("LOGIN_ID");
	String message = "";
	RowSet rows = null;
	if ("insert".equals(act)) {
		params.put("LOGIN_ID", loginID);
		params.put("COMMUNITY_ID", communityKey);
		params.put("CREATE_DATE", DateTime.getFormatString("yyyyMMddHHmmss"));
		message = "INSERTED=" + diary.insertDiary(params) + " DIARY_ID=" + params.get("DIARY_ID");
	} else if ("update".equals(act)) {
		params.put("UPDATE_DATE", DateTime.getFormatString("yyyyMMddHHmmss"));
		message = "UPDATED=" + diary.updateDiary(params);
	} else if ("check".equals(act)) {
		message = "EXISTS=" + diary.checkDiaryData(loginID, Integer.parseInt((String) params.get("YEAR")), Integer.parseInt((String) params.get("MONTH")),
				Integer.parseInt((String) params.get("DAY")));
	} else {
		rows = diary.checkDiaryList(loginID, Integer.parseInt((String) params.get("YEAR")), Integer.parseInt((String) params.get("MONTH")));
	}
%><!DOCTYPE html>
<html><head><title>Diary</title></head>
<body>
<p id="message"><%= esc(message) %></p>
<% if (rows != null || "".equals(message)) { %><%= table(rows) %><% } %>
</body></html>

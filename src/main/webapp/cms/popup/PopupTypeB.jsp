<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jspf/popup.jspf" %><%
	// All members of a merging popup in one window; no log-in: the public site opens it. popup_member_id holds one
	// record a member: pop_mamber_id=..|content_id=..|posLeft=..|posTop=..|sequence=..|
	StringBuilder windows = new StringBuilder();
	String records = request.getParameter("popup_member_id");
	String[] fields = records == null ? new String[0] : records.split("\\|");
	for (int i = 0; i + 4 < fields.length; i += 5) {
		Hashtable member = new Hashtable();
		for (int j = i; j < i + 5; j++) {
			String[] kv = fields[j].split("=", 2);
			if (kv.length == 2) member.put(kv[0], kv[1]);
		}
		windows.append(popup((String) member.get("pop_mamber_id"), (String) member.get("content_id"), (String) member.get("posLeft"),
				(String) member.get("posTop"), request.getParameter("is_today_check")));
	}
%><!DOCTYPE html>
<html><head><title>Popup</title></head>
<body><%= windows %></body></html>

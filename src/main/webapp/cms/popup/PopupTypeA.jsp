<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jspf/popup.jspf" %><%
	// One member's popup window (the viewer URL of a popup that does not merge its members); no log-in: the public site opens it.
%><!DOCTYPE html>
<html><head><title>Popup</title></head>
<body><%= popup(request.getParameter("popup_member_id"), request.getParameter("content_id"), request.getParameter("posLeft"),
		request.getParameter("posTop"), request.getParameter("is_today_check")) %></body></html>

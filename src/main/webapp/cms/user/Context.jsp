<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// The session checks every page relies on, for the logged-in user (the include has run isLogin already: an
	// AUTHOR counts as logged in only while no system work is under way).
%><!DOCTYPE html>
<html><head><title>Session</title></head>
<body><p id="context"><%= esc(context.getElement("LOGIN_ID")) %> LOGIN <%= context.isLogin() %> AUTHOR <%= context.isAuthor() %> ADMIN <%= context.isAdmin() %></p></body></html>

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.mlogger.controller.tree.MloggerTreeMenu" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// The web-log admin menu tree: main menus, then their sub menus.
	MloggerTreeMenu menu = new MloggerTreeMenu();
%><!DOCTYPE html>
<html><head><title>Web log menu</title></head>
<body><div id="main"><%= table(menu.selectWebLogMainMenuList(params)) %></div>
<div id="sub"><%= table(menu.selectWebLogSubMenuList(params)) %></div></body></html>

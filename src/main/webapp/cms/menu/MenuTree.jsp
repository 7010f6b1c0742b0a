<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.menu.MenuTreeController, elletia.web.controller.menu.adminMenuController, elletia.web.controller.menu.SubMenuController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// The logged-in user's menu trees: main menus and sub menus (all active ones for the super admin, the READ grants
	// otherwise; act=main, act=sub), an admin's main menus (act=admin); whether a menu and its parents are active
	// (act=available, PARENT_ID and TYPE MAIN_MENU or SUB_MENU).
	params.put("USER_ID", context.getElement("USER_ID"));
	params.put("USER_TYPE", context.getElement("USER_TYPE"));
	RowSet rows = null;
	String result = "";
	if ("main".equals(act)) rows = new MenuTreeController().selectMainMenuList(params);
	else if ("sub".equals(act)) rows = new MenuTreeController().selectSubMenuList(params);
	else if ("admin".equals(act)) rows = new adminMenuController().selectAdminMenuList(params);
	else if ("available".equals(act)) result = new SubMenuController().checkAvailable((String) params.get("PARENT_ID"), (String) params.get("TYPE"));
%><!DOCTYPE html>
<html><head><title>Menus</title></head>
<body><p id="result"><%= esc(result) %></p><%= "available".equals(act) ? "" : table(rows) %></body></html>

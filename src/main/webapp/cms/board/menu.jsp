<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.mboard.controller.menu.*" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// The board admin menu tree (BoardMainMenuController, BoardSubMenuController, BoardMenuTreeController):
	// main menus, and sub menus under a main menu (PARENT_ID 0) or under another sub menu.
	BoardMenuTreeController main = new BoardMenuTreeController();
	BoardSubMenuController sub = new BoardSubMenuController();
	String message = "";
	RowSet rows = null;
	RowSet subRows = null;
	if ("insertMain".equals(act)) {
		params.put("SEQUENCE", main.getNextSequence());
		params.put("STATUS", "A");
		message = "MAIN_ID=" + main.insert(params);
	} else if ("insertSub".equals(act)) {
		// a sub menu goes only under an active chain of menus
		String parent = (String) params.get("PARENT_ID");
		message = "0".equals(parent) ? sub.checkAvailable((String) params.get("MAIN_ID"), "BOARD_MAIN_MENU") : sub.checkAvailable(parent, "BOARD_SUB_MENU");
		if ("TRUE".equals(message)) {
			params.put("STATUS", "A");
			message = "SUB_ID=" + sub.insert(params);
		} else {
			message = "NOT_AVAILABLE";
		}
	} else if ("updateMain".equals(act)) {
		main.update(params);
		message = "UPDATED";
	} else if ("updateSub".equals(act)) {
		sub.update(params);
		message = "UPDATED";
	} else if ("deleteMain".equals(act)) {
		main.delete(params);
		message = "DELETED";
	} else if ("deleteSub".equals(act)) {
		sub.delete(params);
		message = "DELETED";
	} else {
		// the menus the logged-in user may open: all active ones for the super admin
		Hashtable user = new Hashtable();
		user.put("USER_ID", context.getElement("USER_ID"));
		user.put("USER_TYPE", context.getElement("USER_TYPE"));
		rows = main.selectMainMenuList(user);
		subRows = main.selectSubMenuList(user);
	}
%><!DOCTYPE html>
<html><head><title>Board menus</title></head>
<body>
<p id="message"><%= esc(message) %></p>
<% if (rows != null || "".equals(message)) { %><%= table(rows) %><%= table(subRows) %><% } %>
</body></html>

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.access.AccessController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Grant rights: DATA_TYPE (SITE, CATEGORY, BOARD_CATEGORY, MAIN_MENU, SUB_MENU, MENU_ROOT) and DATA_ID get the
	// WRITE_GROUP, READ_GROUP and VIEW_GROUP ids (split by '|'); RANGE R pushes them down the tree. parents adds the
	// READ_GROUP ids to a SUB_ID and the menus above it.
	AccessController controller = new AccessController();
	String message = "";
	if ("grant".equals(act)) {
		controller.updateAccessControls(params);
		message = "GRANTED";
	} else if ("parents".equals(act)) {
		controller.updateAllParentSubMenuAccessControl((String) params.get("SUB_ID"), new ArrayList(Arrays.asList(((String) params.get("READ_GROUP")).split("\\|"))));
		message = "GRANTED";
	}
%><!DOCTYPE html>
<html><head><title>Grant rights</title></head>
<body><p id="message"><%= message %></p></body></html>

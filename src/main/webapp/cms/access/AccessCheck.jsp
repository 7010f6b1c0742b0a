<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.access.AccessController, elletia.web.controller.user.UserController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Check and list rights: check whether USER_ID (default: the logged-in user) holds ACCESS_TYPE (VIEW, READ,
	// WRITE) on DATA_TYPE (SITE, CATEGORY, CONTENT) DATA_ID; the users and groups granted on DATA_ID/DATA_TYPE;
	// the active users granted on every active main menu (DATA_TYPE MAIN_MENU).
	AccessController controller = new AccessController();
	String message = "";
	RowSet result = null;
	if ("check".equals(act)) {
		ArrayList list = new ArrayList();
		list.add(params.get("DATA_ID"));
		list.add(params.containsKey("USER_ID") ? params.get("USER_ID") : context.getElement("USER_ID"));
		list.add(params.get("ACCESS_TYPE"));
		params.put("PARAM", list);
		message = "ACCESSIBLE " + controller.selectAccessControl(params);
	} else if ("users".equals(act)) result = controller.selectUserByAsc(params);
	else if ("groups".equals(act)) result = controller.selectGroupByAsc(params);
	else if ("menuusers".equals(act)) {
		Hashtable active = new Hashtable();
		active.put("STATUS", "A");
		message = "USERS " + controller.selectAccessMenuUser(new UserController().select(active), (String) params.get("DATA_TYPE"));
	}
%><!DOCTYPE html>
<html><head><title>Check rights</title></head>
<body><p id="message"><%= message %></p><%= result == null ? "" : table(result) %></body></html>

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.message.MessageController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Person-to-person messages from the logged-in user: act=send (RECEIVER ";"-separated login ids, SUBJECT, MESSAGE)
	// gives each known receiver a MESSAGE row and a to-do (TODO_TYPE MESSAGE); act=received lists his messages;
	// act=delete (MESSAGE_ID).
	MessageController controller = new MessageController();
	String userID = context.getElement("USER_ID");
	String message = "";
	RowSet result = null;
	if ("send".equals(act)) {
		params.put("SENDER_ID", userID);
		message = "SENT " + controller.sendMessage(params).size();
	} else if ("received".equals(act)) {
		Hashtable mine = new Hashtable();
		mine.put("RECEIVER_ID", userID);
		result = controller.select(mine);
	} else if ("delete".equals(act)) {
		Hashtable key = new Hashtable();
		key.put("MESSAGE_ID", params.get("MESSAGE_ID"));
		controller.delete(key);
		message = "DELETED";
	}
%><!DOCTYPE html>
<html><head><title>Messages</title></head>
<body><p id="message"><%= esc(message) %></p><%= message.length() > 0 ? "" : table(result) %></body></html>

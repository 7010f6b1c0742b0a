<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.notice.MessageBoxController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// The logged-in user's message box: act=insert keeps a notice (NOTICE_ID, TITLE, CONTENT, FILE its attachment's
	// name, copied into the box's folder) and answers the box id; act=list, act=files (MESSAGE_BOX_ID), act=delete
	// (MESSAGE_BOX_ID, one or more). The client downloads a kept file over CheckServer (DOWNLOAD, CLASSIFIER MESSAGE).
	MessageBoxController controller = new MessageBoxController();
	String userID = context.getElement("USER_ID");
	String message = "";
	RowSet result = null;
	if ("insert".equals(act)) {
		params.put("USER_ID", userID);
		message = "INSERTED " + controller.insert(params);
	} else if ("list".equals(act)) {
		Hashtable mine = new Hashtable();
		mine.put("USER_ID", userID);
		result = controller.select(mine);
	} else if ("files".equals(act)) message = "FILES " + controller.getAttachFileName((String) params.get("MESSAGE_BOX_ID"));
	else if ("delete".equals(act)) {
		Object ids = params.get("MESSAGE_BOX_ID");
		controller.delete(ids instanceof List ? (String[]) ((List) ids).toArray(new String[0]) : new String[] { (String) ids });
		message = "DELETED";
	}
%><!DOCTYPE html>
<html><head><title>Message box</title></head>
<body><p id="message"><%= esc(message) %></p><%= message.length() > 0 ? "" : table(result) %></body></html>

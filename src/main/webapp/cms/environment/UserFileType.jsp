<%@ page import="elletia.web.controller.environment.*" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// A user's file types: every file type with the user's open program and status, set them all at once
	// (FileTypeController.updateFileTypeData), or add, change and remove one (UserFileTypeController).
	UserFileTypeController controller = new UserFileTypeController();
	String userID = (String) params.get("USER_ID");
	String message = "";
	if ("updateAll".equals(act)) {
		// the three lists as the arrays the controller takes (a missing one stays missing)
		for (String name : new String[] { "FILE_TYPE_ID", "OPEN_PROGRAM", "FILE_TYPE_STATUS" }) {
			String[] values = request.getParameterValues(name);
			if (values == null) params.remove(name); else params.put(name, values);
		}
		message = "UPDATED " + new FileTypeController().updateFileTypeData(params);
	} else if ("insert".equals(act)) {
		message = "INSERTED " + controller.insert(params);
	} else if ("update".equals(act)) {
		controller.update(params);
		message = "UPDATED";
	} else if ("delete".equals(act) && userID != null && params.get("FILE_TYPE_ID") != null) {
		Hashtable key = new Hashtable();
		key.put("USER_ID", userID);
		key.put("FILE_TYPE_ID", params.get("FILE_TYPE_ID"));
		controller.delete(key);
		message = "DELETED";
	}
	Hashtable filter = new Hashtable();
	if (userID != null) filter.put("USER_ID", userID);
%><!DOCTYPE html>
<html><head><title>User file types</title></head>
<body>
<p id="language"><%= esc(controller.getLanguage()) %></p>
<p id="message"><%= esc(message) %></p>
<p id="count">COUNT <%= controller.selectCount(filter) %></p>
<%= table(new FileTypeController().selectUserFileTypeList(userID)) %>
</body></html>

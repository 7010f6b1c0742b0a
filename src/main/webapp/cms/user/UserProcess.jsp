<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.user.UserProcessController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Users per workflow process of an entry template: assign (insert) and unassign (delete) USER_PROCESS rows,
	// a user's processes (of one PROCESS_TYPE), the target users of a process, and the users of a GROUP_ID
	// ("all" for every group) that hold (FLAG IN) or lack (FLAG NOT IN) all the given PROCESS_IDs.
	UserProcessController controller = new UserProcessController();
	String message = "";
	RowSet result = null;
	if ("insert".equals(act)) {
		controller.insert(params);
		message = "INSERTED";
	} else if ("delete".equals(act)) {
		controller.delete(params);
		message = "DELETED";
	} else if ("list".equals(act)) result = controller.selectList(params);
	else if ("type".equals(act)) result = controller.selectListType(params);
	else if ("target".equals(act)) result = controller.selectUserList(params);
	else if ("users".equals(act)) {
		Object ids = params.remove("PROCESS_ID");
		result = controller.selectListUser(params, ids instanceof ArrayList ? (ArrayList) ids : new ArrayList(Arrays.asList(ids)));
	}
%><!DOCTYPE html>
<html><head><title>Users per process</title></head>
<body><p id="message"><%= message %></p><%= result == null && message.length() > 0 ? "" : table(result) %></body></html>

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.task.TaskController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%!
	static String[] array(Object value) {
		return value instanceof List ? (String[]) ((List) value).toArray(new String[0]) : new String[] { (String) value };
	}
%><%
	// To-do lists of the logged-in user (USER_ID, and OPERATOR_ID of act=type*, default to him): act=mine, act=page (CURPAGE, PERPAGE,
	// SORT_COLUMN, SORTYPE), act=count, act=type (TODO_TYPE, CURPAGE, PERPAGE, SORT_COLUMN, SORT_TYPE),
	// act=typecount (TODO_TYPE, PROCESS_TYPE), act=status (CONTENT_ID),
	// act=users (PROCESS_INSTANCE_ID), act=contentusers (CONTENT_ID); act=delete ends the tasks TODO_LIST_ID (with
	// CONTENT_STATE: the second form), act=deletecontent every task of CONTENT_ID (with PROCESS_TYPE per content: copy leaves the content's state), act=deleteset those of CONTENT_SET_ID.
	TaskController controller = new TaskController();
	String userID = context.getElement("USER_ID");
	if (params.get("USER_ID") == null && params.get("OPERATOR_ID") == null) params.put("USER_ID", userID);
	if (act != null && act.startsWith("type") && params.get("OPERATOR_ID") == null) params.put("OPERATOR_ID", userID);
	String message = "";
	RowSet result = null;
	if ("mine".equals(act)) result = controller.selectTaskList(userID);
	else if ("page".equals(act)) result = controller.selectTaskPageList(params);
	else if ("count".equals(act)) message = "COUNT " + controller.selectTaskCount(params);
	else if ("type".equals(act)) result = controller.selectMyTodoTypeList(params);
	else if ("typecount".equals(act)) message = "COUNT " + controller.selectMyTodoTypeListCount(params);
	else if ("status".equals(act)) result = controller.selectContentTaskStatus((String) params.get("CONTENT_ID"));
	else if ("users".equals(act)) result = controller.selectTodoUserList((String) params.get("PROCESS_INSTANCE_ID"));
	else if ("contentusers".equals(act)) result = controller.selectTodoUserListByContent((String) params.get("CONTENT_ID"));
	else if ("delete".equals(act)) {
		if (params.get("CONTENT_STATE") == null) controller.deleteTask(array(params.get("TODO_LIST_ID")));
		else controller.deleteTask(array(params.get("TODO_LIST_ID")), (String) params.get("CONTENT_STATE"));
		message = "DELETED";
	} else if ("deletecontent".equals(act)) {
		String[] contents = array(params.get("CONTENT_ID"));
		if (params.get("PROCESS_TYPE") == null) controller.deleteTask(contents, (String) params.get("TODO_TYPE"), (String) params.get("CONTENT_STATE"));
		else controller.deleteTask(contents, array(params.get("PROCESS_TYPE")), (String) params.get("TODO_TYPE"), (String) params.get("CONTENT_STATE"));
		message = "DELETED";
	} else if ("deleteset".equals(act)) {
		controller.deleteSetTask((String) params.get("CONTENT_SET_ID"));
		message = "DELETED";
	}
%><!DOCTYPE html>
<html><head><title>Tasks</title></head>
<body><p id="message"><%= message %></p><%= message.length() > 0 ? "" : table(result) %></body></html>

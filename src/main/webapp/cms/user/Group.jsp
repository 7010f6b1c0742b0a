<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.user.*" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Manage groups as a tree (PARENT_ID) and their members (USER_LIST = user ids split by ':'): create, update,
	// delete (DELETE_TYPE ALL takes the sub-groups along, any other value hands them to the parent), detail with
	// members and non-members, page list with count, list without paging (also the children of a PARENT_ID),
	// remove users from all their groups, drop the group's grants.
	GroupController controller = new GroupController();
	String message = "";
	ArrayList results = new ArrayList();
	if ("insert".equals(act)) message = "GROUP_ID " + controller.insert(params);
	else if ("update".equals(act)) {
		controller.update(params);
		message = "UPDATED";
	} else if ("delete".equals(act)) {
		controller.delete(params);
		message = "DELETED";
	} else if ("detail".equals(act)) results = controller.selectGroup(params);
	else if ("list".equals(act)) {
		message = "COUNT " + controller.selectGroupCount(params);
		results.add(controller.selectList(params));
	} else if ("all".equals(act)) results.add(controller.selectListWithoutpage(params));
	else if ("removeusers".equals(act)) {
		Object ids = params.get("USER_ID");
		new GroupUserController().delete(ids instanceof ArrayList ? (ArrayList) ids : new ArrayList(Arrays.asList(ids)));
		message = "REMOVED";
	} else if ("deleteac".equals(act)) {
		controller.deleteAccessControl((String) params.get("GROUP_ID"));
		message = "DELETED";
	}
%><!DOCTYPE html>
<html><head><title>Groups</title></head>
<body><p id="message"><%= message %></p>
<% for (int i = 0; i < results.size(); i++) { %><%= table((RowSet) results.get(i)) %>
<% } %></body></html>

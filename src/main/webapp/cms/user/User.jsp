<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.user.*, elletia.web.util.Base64Util" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Manage users: page list with search and count, list without paging, detail with groups, create (in one
	// group), update (with one group), soft delete, the user's group, authors, user info. Passwords are stored
	// Base64-encoded, as the log-in compares them.
	UserSearchController controller = new UserSearchController();
	if (params.get("PASSWORD") != null) params.put("PASSWORD", Base64Util.encode(((String) params.get("PASSWORD")).getBytes("UTF-8")));
	String message = "";
	ArrayList results = new ArrayList();
	if ("list".equals(act)) {
		message = "COUNT " + controller.selectUserCount((Hashtable) params.clone());
		results.add(controller.selectList(params));
	} else if ("all".equals(act)) results.add(controller.selectListWithoutpage(params));
	else if ("detail".equals(act)) results = controller.selectUser(params);
	else if ("insert".equals(act)) {
		String groupID = (String) params.remove("GROUP_ID");
		String userID = controller.insert(params);
		if (groupID != null) {
			Hashtable member = new Hashtable();
			member.put("USER_ID", userID);
			member.put("GROUP_ID", groupID);
			new GroupUserController().insert(member);
		}
		message = "USER_ID " + userID;
	} else if ("update".equals(act)) {
		controller.update(params);
		message = "UPDATED";
	} else if ("delete".equals(act)) {
		Object ids = params.get("USER_ID");
		controller.delete(ids instanceof ArrayList ? (ArrayList) ids : new ArrayList(Arrays.asList(ids)));
		message = "DELETED";
	} else if ("group".equals(act)) results.add(controller.selectUserGroupInfo((String) params.get("USER_ID")));
	else if ("authors".equals(act)) results.add(controller.selectAuthorList());
	else if ("info".equals(act)) results.add(controller.select_userInfo((String) params.get("USER_ID")));
%><!DOCTYPE html>
<html><head><title>Users</title></head>
<body><p id="message"><%= message %></p>
<% for (int i = 0; i < results.size(); i++) { %><%= table((RowSet) results.get(i)) %>
<% } %></body></html>

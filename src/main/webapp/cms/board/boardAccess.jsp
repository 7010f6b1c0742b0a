<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.mboard.controller.access.BoardAccessController, elletia.mboard.controller.access.AccessConstant" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Role rights of one community (BoardAccessController): LIST, VIEW, INSERT, REPLY and MEMO, each given to
	// groups (<ROLE>_APPROVE_TYPE=GROUP, group ids) or to member levels (USER, the sum of the level flags);
	// SPECIAL ids; and the check of a user against them.
	BoardAccessController access = new BoardAccessController();
	String message = "";
	RowSet rows = null;
	StringBuffer html = new StringBuffer();
	if ("update".equals(act)) {
		String[] roles = { "LIST", "VIEW", "INSERT", "REPLY", "MEMO" };
		for (int i = 0; i < roles.length; i++) {
			String[] ids = request.getParameterValues(roles[i] + "_APPROVE_ID");
			params.put(roles[i] + "_APPROVE_ID", ids == null ? new ArrayList() : new ArrayList(Arrays.asList(ids)));
			if (request.getParameterValues(roles[i] + "_AUTHOR_GROUP") != null) params.put(roles[i] + "_AUTHOR_GROUP", request.getParameterValues(roles[i] + "_AUTHOR_GROUP"));
		}
		message = access.updateBoardAccessControlAll(params);
	} else if ("special".equals(act)) {
		params.put("ROLE_TYPE", "SPECIAL");
		message = "SPECIAL" + access.insertSpecialID(params);
	} else if ("check".equals(act)) {
		// the logged-in user, or the USER_ID and USER_STATUS (a member level) given
		String type = context.getElement("USER_TYPE");
		if (params.get("USER_STATUS") == null) params.put("USER_STATUS", String.valueOf("SUPER_AUTHOR".equals(type) ? AccessConstant.SUPER_AUTHOR
				: "ADMIN".equals(type) || "SUPER_ADMIN".equals(type) ? AccessConstant.ADMIN : "AUTHOR".equals(type) ? AccessConstant.AUTHOR : 0));
		if (params.get("USER_ID") == null) params.put("USER_ID", context.getElement("USER_ID"));
		Hashtable rights = access.checkUserAccessInfo(params);
		message = "LIST_YN=" + rights.get("LIST_YN") + " VIEW_YN=" + rights.get("VIEW_YN") + " INSERT_YN=" + rights.get("INSERT_YN")
				+ " REPLY_YN=" + rights.get("REPLY_YN") + " MEMO_YN=" + rights.get("MEMO_YN") + " SPECIAL=" + rights.get("SPECIAL");
	} else if ("byUser".equals(act)) {
		rows = access.selectBoardAcceessByGroup((String) params.get("USER_ID"), (String) params.get("COMMUNITY_ID"), (String) params.get("TYPE"));
	} else if ("levels".equals(act)) {
		message = "LEVELS=" + access.checkMembers(Integer.parseInt((String) params.get("APPROVE_ID")))
				+ " COMMUNITY_LEVELS=" + access.checkCommunityAccessInfo((String) params.get("COMMUNITY_ID"), (String) params.get("ROLE_TYPE"));
	} else {
		Hashtable lists = access.selectBoardAccessList((String) params.get("CATEGORY_ID"));
		String[] roles = { "LIST", "VIEW", "INSERT", "REPLY", "MEMO", "SPECIAL" };
		for (int i = 0; i < roles.length; i++) html.append("<h2>").append(roles[i]).append("</h2>").append(table((RowSet) lists.get(roles[i])));
	}
%><!DOCTYPE html>
<html><head><title>Community rights</title></head>
<body>
<p id="message"><%= esc(message) %></p>
<% if (rows != null) { %><%= table(rows) %><% } %>
<%= html %>
</body></html>

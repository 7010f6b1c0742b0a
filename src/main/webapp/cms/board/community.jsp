<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.mboard.controller.board.CommunityController, elletia.fw.util.DateTime" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Community lifecycle (CommunityController): a community row, its category, its tables and the search view.
	CommunityController community = new CommunityController();
	String userID = context.getElement("USER_ID");
	String[] branches = request.getParameterValues("BRANCH_LIST");
	params.remove("BRANCH_LIST");
	if (branches != null) params.put("BRANCH_LIST", branches);
	String message = "";
	RowSet rows = null;
	if ("insert".equals(act)) {
		params.put("CREATE_USER_ID", userID);
		params.put("CREATE_DATE", DateTime.getFormatString("yyyyMMddHHmmss"));
		String categoryID = community.insertCommunity(params);
		message = "CATEGORY_ID=" + categoryID + " COMMUNITY_ID=" + (categoryID.equals("") ? "" : params.get("COMMUNITY_ID"));
	} else if ("update".equals(act)) {
		params.put("UPDATE_USER_ID", userID);
		params.put("UPDATE_DATE", DateTime.getFormatString("yyyyMMddHHmmss"));
		community.updateCommunity(params);
		message = "UPDATED";
	} else if ("delete".equals(act)) {
		community.deleteCommunity((String) params.get("COMMUNITY_ID"), userID);
		message = "DELETED";
	} else if ("realName".equals(act)) {
		community.updateRealNameYn(params);
		message = "UPDATED";
	} else if ("view".equals(act)) {
		rows = community.selectCommunity((String) params.get("COMMUNITY_ID"));
		message = table(community.selectBranchList((String) params.get("COMMUNITY_ID")));
	} else if ("search".equals(act)) {
		rows = community.selectCommunityList(params);
	} else if ("deleted".equals(act)) {
		rows = community.selectCommunityInfo(params);
	} else if ("approved".equals(act)) {
		rows = community.selectApproCommunityList((String) params.get("COMMUNITY_TYPE"));
	} else if ("memo".equals(act)) {
		rows = community.selectCommunityMemoList(params);
	} else if ("category".equals(act)) {
		rows = community.selectCommunityListByCategoryID((String) params.get("SITE_ID"), (String) params.get("CATEGORY_ID"), userID, context.getElement("USER_TYPE"));
	} else if ("writable".equals(act)) {
		rows = community.selectCommunityList(userID);
	} else if ("same".equals(act)) {
		rows = community.selectSameCommunity(params);
	} else if ("count".equals(act)) {
		String type = (String) params.get("TYPE");
		message = "cnt=" + (params.get("LOGIN_ID") == null ? community.selectBoardCount((String) params.get("TABLE_NAME"), type)
				: community.selectBoardCount((String) params.get("TABLE_NAME"), type, (String) params.get("LOGIN_ID")));
	} else {
		rows = community.selectCommunityInfo(params.get("SEARCH_TYPE") == null ? "ALL" : (String) params.get("SEARCH_TYPE"));
	}
%><!DOCTYPE html>
<html><head><title>Communities</title></head>
<body>
<p id="message"><%= message %></p>
<% if (rows != null || "".equals(message)) { %><%= table(rows) %><% } %>
</body></html>

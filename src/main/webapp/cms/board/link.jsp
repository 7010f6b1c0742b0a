<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.mboard.controller.board.*, elletia.fw.util.DateTime" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// A link board (LinkController on the community's WCM_LINK_<community>).
	String communityKey = (String) params.remove("communityKey");
	RowSet communityRows = new CommunityController().selectCommunity(communityKey);
	if (communityRows == null || communityRows.size() == 0) {
		out.print("<p id=\"message\">NO_COMMUNITY</p>");
		return;
	}
	LinkController link = new LinkController();
	link.setBoardTable(communityRows.getRow(0).getString("BOARD_TABLE_NAME"));
	String loginID = context.getElement("LOGIN_ID");
	String now = DateTime.getFormatString("yyyyMMddHHmmss");
	String message = "";
	RowSet rows = null;
	if ("insert".equals(act)) {
		String sort = link.getNextSequence();
		params.put("SORT_NO", sort == null ? "1" : sort);
		params.put("COMMUNITY_ID", communityKey);
		params.put("CREATE_USER_ID", loginID);
		params.put("CREATE_DATE", now);
		message = "LINK_ID=" + link.insertBoard(params);
	} else if ("update".equals(act)) {
		params.put("UPDATE_USER_ID", loginID);
		params.put("UPDATE_DATE", now);
		message = "UPDATED=" + link.updateBoard(params);
	} else if ("delete".equals(act)) {
		params.put("DBSTS", "D");
		params.put("UPDATE_USER_ID", loginID);
		params.put("UPDATE_DATE", now);
		message = "DELETED=" + link.deleteBoard(params, communityKey);
	} else if ("remove".equals(act)) {
		message = "REMOVED=" + link.deleteBoardList(params, communityKey);
	} else if ("view".equals(act)) {
		rows = link.selectBoardInfo((String) params.get("LINK_ID"));
	} else if ("search".equals(act)) {
		rows = link.searchBoardList((String) params.get("SEARCH_TYPE"), (String) params.get("SEARCH_WORD"));
	} else {
		if (params.get("SEARCH_TYPE") == null) params.put("SEARCH_TYPE", "ALL");
		if (params.get("DBSTS") == null) params.put("DBSTS", "A");
		rows = link.selectBoardList(params, Integer.parseInt(params.get("page") == null ? "1" : (String) params.get("page")), 10);
		message = "total=" + link.getTotalNum();
	}
%><!DOCTYPE html>
<html><head><title>Links</title></head>
<body>
<p id="message"><%= esc(message) %></p>
<% if (rows != null || message.startsWith("total")) { %><%= table(rows) %><% } %>
</body></html>

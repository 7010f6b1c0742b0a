<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.mboard.controller.board.*, elletia.mboard.util.PageUtil, elletia.mboard.util.DescriptionUtil" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// A community's home (the TARGET_URL of its category): its latest entries, with the board's labels and paging.
	String communityKey = (String) params.get("communityKey");
	String lang = params.get("lang") == null || "".equals(params.get("lang")) ? "k" : (String) params.get("lang");
	int pageNum = Integer.parseInt(params.get("page") == null ? "1" : (String) params.get("page"));
	DescriptionUtil.setDescriptionUtil(lang, "board");
	RowSet communityRows = new CommunityController().selectCommunity(communityKey);
	if (communityRows == null || communityRows.size() == 0) {
		out.print("<p id=\"message\">NO_COMMUNITY</p>");
		return;
	}
	Row info = communityRows.getRow(0);
	String type = info.getString("COMMUNITY_TYPE");
	Hashtable reqs = new Hashtable();
	reqs.put("SEARCH_TYPE", "ALL");
	reqs.put("SEARCH_WORD", "");
	RowSet list;
	int total;
	if ("PHOTO".equals(type)) {
		PhotoController photo = new PhotoController();
		photo.setPhotoTable(info.getString("BOARD_TABLE_NAME"));
		reqs.put("DBSTS", "'A'");
		list = photo.selectPhotoList(reqs, pageNum, 10, info.getString("FILE_TABLE_NAME"));
		total = photo.getTotalNum();
	} else if ("LINK".equals(type)) {
		LinkController link = new LinkController();
		link.setBoardTable(info.getString("BOARD_TABLE_NAME"));
		reqs.put("DBSTS", "A");
		list = link.selectBoardList(reqs, pageNum, 10);
		total = link.getTotalNum();
	} else {
		BoardController board = new BoardController();
		board.setBoardTable(info.getString("BOARD_TABLE_NAME"));
		reqs.put("DBSTS", "'A'");
		reqs.put("COMMUNITY_TYPE", type);
		list = board.selectBoardList(reqs, pageNum, 10);
		total = board.getTotalNum();
	}
%><!DOCTYPE html>
<html><head><title><%= esc(info.getString("COMMUNITY_NAME")) %></title></head>
<body>
<h1 id="community"><%= esc(info.getString("COMMUNITY_NAME")) %> (<%= esc(type) %>, design <%= esc(params.get("design_num")) %>)</h1>
<p id="label"><%= esc(DescriptionUtil.getDescriptionString("BOARD_LIST")) %> / <%= esc(DescriptionUtil.getDescriptionString("TOTAL_COUNT")) %> <%= total %></p>
<%= table(list) %>
<%= PageUtil.getBoardPageAnchor(pageNum, 10, total, 10, 1) %>
</body></html>

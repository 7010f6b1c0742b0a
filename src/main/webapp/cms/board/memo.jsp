<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.mboard.controller.board.*, elletia.mboard.util.mail.MailSend, elletia.fw.util.DateTime" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Comments on a post or photo (MemoController) in the community's memo table.
	String communityKey = (String) params.remove("communityKey");
	RowSet communityRows = new CommunityController().selectCommunity(communityKey);
	if (communityRows == null || communityRows.size() == 0) {
		out.print("<p id=\"message\">NO_COMMUNITY</p>");
		return;
	}
	Row info = communityRows.getRow(0);
	String type = info.getString("COMMUNITY_TYPE");
	String boardTable = info.getString("BOARD_TABLE_NAME");
	MemoController memo = new MemoController();
	memo.setMemoTable(info.getString("MEMO_TABLE_NAME"));
	memo.setBoardTable(boardTable);
	memo.setPkName("BOARD_ID");
	String loginID = context.getElement("LOGIN_ID");
	String now = DateTime.getFormatString("yyyyMMddHHmmss");
	String message = "";
	RowSet rows = null;
	if ("insert".equals(act)) {
		// a comment may ask someone for an answer by mail
		Hashtable mail = new Hashtable();
		String[] mailKeys = { "RECEIVER_MAIL", "RECEIVER_NAME", "SENDER_MAIL", "SENDER_NAME", "BOARD_TITLE" };
		for (int i = 0; i < mailKeys.length; i++) if (params.get(mailKeys[i]) != null) mail.put(mailKeys[i], params.remove(mailKeys[i]));
		params.put("COMMUNITY_ID", communityKey);
		params.put("CREATE_USER_ID", loginID);
		params.put("CREATE_DATE", now);
		params.put("CREATE_DATE_MOD", now);
		message = "INSERTED=" + memo.insertMemo(params, boardTable, type) + " MEMO_ID=" + params.get("MEMO_ID");
		if (mail.get("RECEIVER_MAIL") != null) {
			mail.put("SENDER_WRITE_NAME", String.valueOf(params.get("KOR_NAME")));
			mail.put("COMMUNITY_NAME", info.getString("COMMUNITY_NAME"));
			mail.put("COMMUNITY_ID", communityKey);
			mail.put("BOARD_ID", params.get("BOARD_ID"));
			mail.put("CONTENTS", String.valueOf(params.get("CONTENTS")));
			mail.put("URL", request.getRequestURL().toString());
			mail.put("LINK_PAGE", "/board/board/Board.jsp?act=VIEW&communityKey=" + communityKey);
			new MailSend().sendMemoMail(mail);
		}
	} else if ("update".equals(act) || "delete".equals(act)) {
		params.put("_TABLE", memo.getMemoTable());
		params.put("PRIMARY_KEY", "MEMO_ID");
		if ("delete".equals(act)) params.put("DBSTS", "D");
		params.put("UPDATE_USER_ID", loginID);
		params.put("UPDATE_DATE", now);
		message = "UPDATED=" + memo.updateMemo(params, boardTable, type);
	} else if ("copyDelete".equals(act)) {
		params.put("_TABLE", params.get("TARGET_TABLE"));
		params.put("PRIMARY_KEY", "MEMO_ID");
		params.put("DBSTS", "D");
		message = "UPDATED=" + memo.deleteCopyMemo(params);
	} else if ("remove".equals(act)) {
		message = "REMOVED=" + memo.updateMemos((String) params.get("BOARD_ID"), loginID);
	} else if ("recover".equals(act)) {
		message = "RECOVERED=" + memo.recoveryMemos((String) params.get("BOARD_ID"));
	} else if ("erase".equals(act)) {
		message = "ERASED=" + memo.deleteMemos((String) params.get("BOARD_ID"));
	} else if ("page".equals(act)) {
		rows = memo.selectMemoListPage((String) params.get("BOARD_ID"), params.get("DBSTS") == null ? "A" : (String) params.get("DBSTS"),
				Integer.parseInt(params.get("page") == null ? "1" : (String) params.get("page")));
		message = "total=" + memo.getTotalNum();
	} else if ("all".equals(act)) {
		params.put("USER_TYPE", String.valueOf(context.getElement("USER_TYPE")).endsWith("ADMIN") ? "ADMIN" : "AUTHOR");
		params.put("LOGIN_ID", loginID);
		rows = memo.selectMemoAllList(params, Integer.parseInt(params.get("page") == null ? "1" : (String) params.get("page")), 10);
		message = "total=" + memo.getTotalNum();
	} else {
		rows = memo.selectMemoList((String) params.get("BOARD_ID"), params.get("DBSTS") == null ? "A" : (String) params.get("DBSTS"));
	}
%><!DOCTYPE html>
<html><head><title>Comments</title></head>
<body>
<p id="message"><%= esc(message) %></p>
<% if (rows != null || "".equals(message)) { %><%= table(rows) %><% } %>
</body></html>

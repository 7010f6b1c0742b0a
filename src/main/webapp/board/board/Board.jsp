<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.mboard.controller.board.*, elletia.mboard.controller.access.*, elletia.mboard.util.PageUtil, elletia.mboard.util.mail.MailSend, elletia.fw.util.DateTime, elletia.fw.util.multipart.*, java.io.File" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Posts of one community (BoardController): the page the permalink servlet and the category's home link lead to.
	String communityKey = (String) params.remove("communityKey");
	String boardId = (String) params.remove("boardId");
	int pageNum = Integer.parseInt((String) (params.get("page") == null ? "1" : params.remove("page")));
	RowSet communityRows = new CommunityController().selectCommunity(communityKey);
	if (communityRows == null || communityRows.size() == 0) {
		out.print("<p id=\"message\">NO_COMMUNITY</p>");
		return;
	}
	Row info = communityRows.getRow(0);
	String type = info.getString("COMMUNITY_TYPE");
	String memoTable = info.getString("MEMO_TABLE_NAME");
	BoardController board = new BoardController();
	board.setBoardTable(info.getString("BOARD_TABLE_NAME"));
	String loginID = context.getElement("LOGIN_ID");
	String now = DateTime.getFormatString("yyyyMMddHHmmss");
	if (act == null) act = "LIST";
	// the community's role rights (BoardAccessController) decide the list, a read, a post and a reply; the super admin is not checked
	String right = "WRITE".equals(act) ? "INSERT_YN" : "REPLY".equals(act) ? "REPLY_YN" : "VIEW".equals(act) ? "VIEW_YN" : "LIST".equals(act) ? "LIST_YN" : null;
	String userType = context.getElement("USER_TYPE");
	if (right != null && !"SUPER_ADMIN".equals(userType)) {
		Hashtable check = new Hashtable();
		check.put("COMMUNITY_ID", communityKey);
		check.put("USER_ID", context.getElement("USER_ID"));
		check.put("USER_STATUS", String.valueOf("SUPER_AUTHOR".equals(userType) ? AccessConstant.SUPER_AUTHOR
				: "ADMIN".equals(userType) ? AccessConstant.ADMIN : "AUTHOR".equals(userType) ? AccessConstant.AUTHOR : 0));
		if (!"true".equals(new BoardAccessController().checkUserAccessInfo(check).get(right))) {
			out.print("<p id=\"message\">NO_RIGHT " + right + "</p>");
			return;
		}
	}
	String message = "";
	StringBuffer html = new StringBuffer();
	if ("WRITE".equals(act) || "REPLY".equals(act)) {
		Row parent = null;
		params.put("COMMUNITY_ID", communityKey);
		params.put("CREATE_USER_ID", loginID);
		params.put("CREATE_DATE", now);
		params.put("CREATE_DATE_MOD", now);
		if (params.get("START_DATE") == null) params.put("START_DATE", now);
		if ("WRITE".equals(act)) {
			boardId = board.insertBoard(params);
		} else {
			RowSet parentRows = board.selectBoardInfo(boardId, "'A'");
			parent = parentRows.getRow(0);
			params.put("GROUP_ID", parent.getString("GROUP_ID"));
			params.put("RE_LEVEL", String.valueOf(parent.getInt("RE_LEVEL") + 1));
			params.put("RE_DEPTH", String.valueOf(parent.getInt("RE_DEPTH") + 1));
			if (params.get("RE_PROC_YN") == null) params.put("RE_PROC_YN", "Y");
			boardId = board.replyBoard(params, (String) params.get("RE_DEPTH"));
		}
		// an attached file: kept under BOARD_ROOT, where the download servlet reads it
		if (request instanceof MultipartWrapper && ((MultipartWrapper) request).getMultipartRequest().getFile("FILE") != null) {
			File upload = ((MultipartWrapper) request).getMultipartRequest().getFile("FILE");
			String root = (String) elletia.beans.repository.Request.request(elletia.beans.repository.Request.SYSTEM, "BOARD_ROOT", null);
			String saveName = communityKey + "_" + boardId + "_" + System.currentTimeMillis() + "_" + upload.getName();
			new File(root).mkdirs();
			File saved = new File(root, saveName);
			upload.renameTo(saved);
			Hashtable file = new Hashtable();
			file.put("COMMUNITY_ID", communityKey);
			file.put("BOARD_ID", boardId);
			file.put("APPD_FILE_NAME", upload.getName());
			file.put("SAVE_FILE_NAME", saveName);
			file.put("FILE_SIZE", String.valueOf(saved.length()));
			file.put("MIME_TYPE", String.valueOf(application.getMimeType(upload.getName())));
			file.put("SERVER_PATH", root);
			file.put("WEB_PATH", "/FileDownload");
			file.put("CREATE_USER_ID", loginID);
			file.put("CREATE_DATE", now);
			file.put("UPDATE_USER_ID", loginID);
			file.put("UPDATE_DATE", now);
			BoardFileController boardFile = new BoardFileController();
			message = "FILE_APPD_ID=" + boardFile.insertBoardFile(file) + " ";
			boardFile.updateBoardCount(boardId, info.getString("BOARD_TABLE_NAME"));
		}
		// notification mails: the community's subscribers, and the asker of an answered question
		MailSend mail = new MailSend();
		if ("WRITE".equals(act) && mail.useMail(communityKey)) {
			params.put("BOARD_ID", boardId);
			params.put("SENDER_NAME", String.valueOf(params.get("KOR_NAME")));
			params.put("SENDER_MAIL", params.get("EMAIL") == null ? "board@localhost" : params.get("EMAIL"));
			mail.sendMail(params);
		}
		if (parent != null && "Y".equals(parent.getString("ANSWER_EMAIL")) && parent.getString("EMAIL") != null) {
			params.put("ASKER_MAIL", parent.getString("EMAIL"));
			params.put("ASKER_NAME", String.valueOf(parent.getString("KOR_NAME")));
			params.put("SENDER_MAIL", params.get("EMAIL") == null ? "board@localhost" : params.get("EMAIL"));
			params.put("SENDER_NAME", String.valueOf(params.get("KOR_NAME")));
			mail.sendReplyMail(params);
		}
		message += "BOARD_ID=" + boardId;
	} else if ("UPDATE".equals(act)) {
		params.put("BOARD_ID", boardId);
		params.put("UPDATE_USER_ID", loginID);
		params.put("UPDATE_DATE", now);
		message = "UPDATED=" + board.updateBoard(params);
	} else if ("DELETE".equals(act) || "REMOVE".equals(act) || "RECOVER".equals(act)) {
		params.put("BOARD_ID", boardId);
		params.put("DBSTS", "D");
		params.put("UPDATE_USER_ID", loginID);
		params.put("UPDATE_DATE", now);
		boolean done = "DELETE".equals(act) ? board.deleteBoard(params, communityKey, memoTable)
				: "REMOVE".equals(act) ? board.deleteBoardList(params, communityKey, memoTable)
				: board.recoveryBoardList(params, communityKey, memoTable);
		message = act + "=" + done;
	} else if ("VIEW".equals(act)) {
		RowSet post = board.selectBoardInfo(boardId, "'A'");
		if (post == null || post.size() == 0) {
			message = "NO_POST";
		} else {
			board.updateCount(boardId, "READ");
			Hashtable log = new Hashtable();
			log.put("COMMUNITY_KEY", communityKey);
			log.put("BOARD_ID", boardId);
			log.put("LOGIN_ID", loginID);
			log.put("USER_NAME", context.getElement("USER_NAME") == null ? loginID : context.getElement("USER_NAME"));
			log.put("POSITION", context.getElement("DEPARTMENT") == null ? "" : context.getElement("DEPARTMENT"));
			board.insertBoardLog(log);
			MemoController memo = new MemoController();
			memo.setMemoTable(memoTable);
			memo.setPkName("BOARD_ID");
			html.append("<h2>Post</h2>").append(table(post));
			html.append("<h2>Files</h2>").append(table(new BoardFileController().selectFileList(communityKey, boardId)));
			html.append("<h2>Comments</h2>").append(table(memo.selectMemoList(boardId, "A")));
			html.append("<h2>Related</h2>").append(table(board.selectRelated(communityKey, boardId)));
		}
	} else if ("SEARCH".equals(act)) {
		html.append(table(board.searchBoardList((String) params.get("SEARCH_TYPE"), (String) params.get("SEARCH_WORD"))));
	} else if ("COUNT".equals(act)) {
		board.updateCount(boardId, (String) params.get("FLAG"));
		message = "COUNTED";
	} else if ("RATE".equals(act)) {
		params.put("COMMUNITY_TYPE", "BOARD");
		params.put("BOARD_ID", boardId);
		message = "RATED=" + board.insertValuation(params);
	} else if ("RATINGS".equals(act)) {
		Hashtable ratings = board.selectAllValueList(params, pageNum, 10);
		message = "TOTAL_COUNT=" + ratings.get("TOTAL_COUNT");
		html.append(table((RowSet) ratings.get("QUERY_DATA")));
	} else if ("RELATE".equals(act) || "RELATE_UPDATE".equals(act) || "RELATE_DELETE".equals(act)) {
		Hashtable related = new Hashtable();
		related.put("COMMUNITY_ID", communityKey);
		related.put("BOARD_ID", boardId);
		if (request.getParameterValues("RELATED_DATA") != null) related.put("RELATED_DATA", request.getParameterValues("RELATED_DATA"));
		if ("RELATE".equals(act)) board.insertRelated(related);
		else if ("RELATE_UPDATE".equals(act)) board.updateRelated(related);
		else board.deleteRelated(related);
		html.append(table(board.selectRelated(communityKey, boardId)));
	} else if ("RSS".equals(act)) {
		html.append(table(board.selectBoardRssList(Integer.parseInt((String) params.get("COUNT")), (String) params.get("COLUMN_NAME"))));
	} else if ("LOG".equals(act)) {
		params.put("COMMUNITY_KEY", communityKey);
		params.put("BOARD_ID", boardId);
		html.append(table(board.selectBoardLog(params)));
	} else if ("REPLIES".equals(act)) {
		html.append(table(board.selectBoardReplyInfo(boardId)));
	} else if ("GROUP".equals(act)) {
		html.append(table(board.getBoardListByGroupID(boardId)));
	} else if ("NOTICE".equals(act)) {
		html.append(table(board.selectBoardNotifyList((String) params.get("BRANCH_ID"))));
	} else if ("WAITING".equals(act)) {
		message = "cnt=" + board.selectApproCount(info.getString("BOARD_TABLE_NAME"));
	} else if ("PREV".equals(act) || "NEXT".equals(act)) {
		params.put("TYPE", act);
		params.put("BOARD_ID", boardId);
		params.put("TABLE_NAME", info.getString("BOARD_TABLE_NAME"));
		message = act + "=" + board.naviPage(params);
	} else {
		if (params.get("SEARCH_TYPE") == null) params.put("SEARCH_TYPE", "ALL");
		if (params.get("SEARCH_WORD") == null) params.put("SEARCH_WORD", "");
		if ("MY".equals(act)) params.put("LOGIN_ID", loginID);
		RowSet list;
		if ("GUEST".equals(type)) {
			if (params.get("DBSTS") == null) params.put("DBSTS", "A");
			list = board.selectGuestList(params, pageNum, 10);
		} else {
			if (params.get("DBSTS") == null) params.put("DBSTS", "'A'");
			params.put("COMMUNITY_TYPE", type);
			list = "MY".equals(act) ? board.selectMyBoardList(params, pageNum, 10) : board.selectBoardList(params, pageNum, 10);
		}
		message = "total=" + board.getTotalNum();
		html.append(table(list)).append(PageUtil.getBoardPageAnchor(pageNum, 10, board.getTotalNum(), 10, 1));
	}
%><!DOCTYPE html>
<html><head><title><%= esc(info.getString("COMMUNITY_NAME")) %></title></head>
<body>
<p id="message"><%= esc(message) %></p>
<%= html %>
</body></html>

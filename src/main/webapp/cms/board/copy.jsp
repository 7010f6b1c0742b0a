<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.mboard.controller.board.*, elletia.fw.util.DateTime" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Copying a post to other communities (CopyBoardController): the copy, the copy record, its attachments and related posts.
	CopyBoardController copy = new CopyBoardController();
	CommunityController communities = new CommunityController();
	String communityKey = (String) params.get("communityKey");
	String boardId = (String) params.get("boardId");
	String message = "";
	if ("copy".equals(act)) {
		Row source = communities.selectCommunity(communityKey).getRow(0);
		BoardController board = new BoardController();
		board.setBoardTable(source.getString("BOARD_TABLE_NAME"));
		Row post = board.selectBoardInfo(boardId, "'A'").getRow(0);
		String[] targets = request.getParameterValues("TARGET_COMM_ID");
		String[] columns = { "TITLE", "CONTENTS", "KOR_NAME", "EMAIL", "TAG_WORD", "OPEN_YN", "START_DATE", "END_DATE" };
		for (int i = 0; i < targets.length; i++) {
			Row target = communities.selectCommunity(targets[i]).getRow(0);
			Hashtable data = new Hashtable();
			for (int c = 0; c < columns.length; c++) if (post.getString(columns[c]) != null) data.put(columns[c], post.getString(columns[c]));
			data.put("COMMUNITY_ID", targets[i]);
			data.put("CREATE_USER_ID", context.getElement("LOGIN_ID"));
			data.put("CREATE_DATE", DateTime.getFormatString("yyyyMMddHHmmss"));
			data.put("CREATE_DATE_MOD", data.get("CREATE_DATE"));
			String copyId;
			if ("PHOTO".equals(target.getString("COMMUNITY_TYPE"))) {
				PhotoController photo = new PhotoController();
				photo.setPhotoTable(target.getString("BOARD_TABLE_NAME"));
				copyId = photo.insertPhoto(data);
			} else {
				BoardController targetBoard = new BoardController();
				targetBoard.setBoardTable(target.getString("BOARD_TABLE_NAME"));
				copyId = targetBoard.insertBoard(data);
			}
			Hashtable record = new Hashtable();
			record.put("MASTER_COMMUNITY_ID", communityKey);
			record.put("MASTER_BOARD_ID", boardId);
			record.put("COPY_COMMUNITY_ID", targets[i]);
			record.put("COPY_BOARD_ID", copyId);
			copy.insertCopyInfo(record);
			Hashtable files = new Hashtable();
			files.put("SOURCE_BOARD_ID", boardId);
			files.put("SOURCE_COMM_ID", communityKey);
			files.put("TARGET_BOARD_ID", copyId);
			files.put("TARGET_COMM_ID", targets[i]);
			copy.copyAttachFile(files);
			Hashtable related = new Hashtable();
			related.put("COMMUNITY_ID", communityKey);
			related.put("BOARD_ID", boardId);
			related.put("COPY_COMMUNITY_ID", targets[i]);
			related.put("COPY_BOARD_ID", copyId);
			board.insertCopyRelated(related);
			message += targets[i] + "=" + copyId + " ";
		}
	} else if ("deleteTarget".equals(act)) {
		copy.deleteTarget(communityKey, boardId);
		message = "DELETED";
	} else if ("copies".equals(act)) {
		message = String.valueOf(copy.checkCopyTable(communityKey, boardId));
	} else {
		message = String.valueOf(copy.checkTarget(communityKey, boardId));
	}
%><!DOCTYPE html>
<html><head><title>Copy a post</title></head>
<body>
<p id="message"><%= esc(message) %></p>
</body></html>

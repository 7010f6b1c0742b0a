<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.mboard.controller.board.*, elletia.beans.repository.Request, elletia.fw.util.DateTime" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// A post's attachments (BoardFileController); they are uploaded with the post on Board.jsp and downloaded from /FileDownload.
	BoardFileController boardFile = new BoardFileController();
	String communityKey = (String) params.get("communityKey");
	String boardId = (String) params.get("boardId");
	String fileId = (String) params.get("FILE_APPD_ID");
	String message = "";
	RowSet rows = null;
	if ("delete".equals(act)) {
		Hashtable file = new Hashtable();
		file.put("FILE_APPD_ID", fileId);
		file.put("DBSTS", "D");
		file.put("UPDATE_USER_ID", context.getElement("LOGIN_ID"));
		file.put("UPDATE_DATE", DateTime.getFormatString("yyyyMMddHHmmss"));
		message = "DELETED=" + boardFile.deleteFileInfo(file);
		RowSet community = new CommunityController().selectCommunity(communityKey);
		if (community != null && community.size() > 0) boardFile.updateBoardCount(boardId, community.getRow(0).getString("BOARD_TABLE_NAME"));
	} else if ("remove".equals(act)) {
		ArrayList ids = new ArrayList(Arrays.asList(request.getParameterValues("FILE_APPD_ID")));
		boardFile.delete(ids);
		message = "REMOVED";
	} else if ("ftpGet".equals(act)) {
		// an attachment kept on the FTP server comes back under BOARD_ROOT, where /FileDownload reads it
		Hashtable key = new Hashtable();
		key.put("FILE_APPD_ID", fileId);
		Row file = boardFile.select(key).getRow(0);
		String local = Request.request(Request.SYSTEM, "BOARD_ROOT", null) + file.getString("SAVE_FILE_NAME");
		message = "FETCHED=" + boardFile.getFtpDownloadFile(file.getString("COMMUNITY_ID") + "/" + file.getString("SAVE_FILE_NAME"), local);
	} else if ("temp".equals(act)) {
		boardFile.deleteBoardTempFiles();
		message = "CLEARED";
	} else if ("info".equals(act)) {
		rows = boardFile.selectAcubeFileInfo(params);
	} else if ("deleted".equals(act)) {
		rows = boardFile.selectDeleteFileList(communityKey, boardId);
	} else if ("movie".equals(act)) {
		rows = boardFile.selectMovieFileList(communityKey, boardId);
	} else {
		rows = boardFile.selectFileList(communityKey, boardId);
	}
%><!DOCTYPE html>
<html><head><title>Attachments</title></head>
<body>
<p id="message"><%= esc(message) %></p>
<% if (rows != null || "".equals(message)) { %><%= table(rows) %><% } %>
</body></html>

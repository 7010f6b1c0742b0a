<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.mboard.controller.board.*, elletia.beans.repository.Request, elletia.fw.util.DateTime, elletia.fw.util.multipart.*, java.io.*" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Photo albums (PhotoController, PhotoFileController): photos with their 115x79 thumbnails, kept under BOARD_ROOT/photo/<community>/.
	String communityKey = (String) params.remove("communityKey");
	RowSet communityRows = new CommunityController().selectCommunity(communityKey);
	if (communityRows == null || communityRows.size() == 0) {
		out.print("<p id=\"message\">NO_COMMUNITY</p>");
		return;
	}
	Row info = communityRows.getRow(0);
	String photoTable = info.getString("BOARD_TABLE_NAME");
	String fileTable = info.getString("FILE_TABLE_NAME");
	String memoTable = info.getString("MEMO_TABLE_NAME");
	PhotoController photo = new PhotoController();
	photo.setPhotoTable(photoTable);
	PhotoFileController photoFile = new PhotoFileController();
	photoFile.setPhotoFileTable(fileTable);
	String loginID = context.getElement("LOGIN_ID");
	String now = DateTime.getFormatString("yyyyMMddHHmmss");
	String photoId = (String) params.get("PHOTO_ID");
	String message = "";
	RowSet rows = null;
	if ("image".equals(act)) {
		// a photo or ("small" = Y) its thumbnail, as an image
		Row file = photoFile.selectFileInfo((String) params.get("PHOTO_FILE_ID")).getRow(0);
		File image = new File(file.getString("SERVER_PATH"), "Y".equals(params.get("small")) ? file.getString("S_IMG_NAME") : file.getString("L_IMG_NAME"));
		out.clear();
		response.setContentType("image/jpeg");
		try (InputStream in = new FileInputStream(image); OutputStream os = response.getOutputStream()) {
			in.transferTo(os);
		}
		return;
	}
	if ("insert".equals(act) || "addFiles".equals(act)) {
		if ("insert".equals(act)) {
			params.put("COMMUNITY_ID", communityKey);
			params.put("CREATE_USER_ID", loginID);
			params.put("CREATE_DATE", now);
			params.put("CREATE_DATE_MOD", now);
			if (params.get("START_DATE") == null) params.put("START_DATE", now);
			photoId = photo.insertPhoto(params);
		}
		int count = 0;
		if (request instanceof MultipartWrapper) {
			MultipartRequest multi = ((MultipartWrapper) request).getMultipartRequest();
			String dir = Request.request(Request.SYSTEM, "BOARD_ROOT", null) + "photo/" + communityKey + "/";
			new File(dir).mkdirs();
			for (Enumeration e = multi.getFileNames(); e.hasMoreElements();) {
				File upload = multi.getFile((String) e.nextElement());
				String name = photoId + "_" + System.currentTimeMillis() + "_" + (count++) + "_" + upload.getName();
				upload.renameTo(new File(dir, name));
				Hashtable file = new Hashtable();
				file.put("PHOTO_ID", photoId);
				file.put("APPD_FILE_NAME", upload.getName());
				file.put("FILE_SIZE", String.valueOf(new File(dir, name).length()));
				file.put("SERVER_PATH", dir);
				file.put("WEB_PATH", "/cms/board/photo.jsp?act=image&communityKey=" + communityKey);
				file.put("L_IMG_NAME", name);
				file.put("CREATE_USER_ID", loginID);
				file.put("CREATE_DATE", now);
				file.put("UPDATE_USER_ID", loginID);
				file.put("UPDATE_DATE", now);
				photoFile.makeSmallImage(file, dir, name);
				photoFile.insertPhotoFile(file, communityKey);
			}
		}
		photoFile.updatePhotoCount(photoId, photoTable);
		message = "PHOTO_ID=" + photoId + " FILES=" + count;
	} else if ("update".equals(act)) {
		params.put("UPDATE_USER_ID", loginID);
		params.put("UPDATE_DATE", now);
		message = "UPDATED=" + photo.updatePhoto(params);
	} else if ("delete".equals(act) || "recover".equals(act) || "remove".equals(act)) {
		params.put("DBSTS", "D");
		params.put("UPDATE_USER_ID", loginID);
		params.put("UPDATE_DATE", now);
		boolean done = "delete".equals(act) ? photo.deletePhoto(params, communityKey, memoTable, fileTable)
				: "recover".equals(act) ? photo.recoveryPhotoList(params, communityKey, memoTable)
				: photo.deletePhotoList(params, communityKey, memoTable);
		message = act + "=" + done;
	} else if ("count".equals(act)) {
		photo.updateCount(photoId, (String) params.get("FLAG"));
		message = "COUNTED";
	} else if ("relate".equals(act)) {
		Hashtable related = new Hashtable();
		related.put("COMMUNITY_ID", communityKey);
		related.put("BOARD_ID", photoId);
		related.put("RELATED_DATA", request.getParameterValues("RELATED_DATA"));
		photo.updateRelated(related);
		rows = photo.selectRelated(communityKey, photoId);
	} else if ("prev".equals(act) || "next".equals(act)) {
		params.put("TYPE", act.toUpperCase());
		params.put("BOARD_ID", photoId);
		message = act + "=" + photo.naviPage(params);
	} else if ("view".equals(act)) {
		rows = photo.selectPhotoInfo(photoId, "'A'");
		if (rows != null && rows.size() > 0) {
			photo.updateCount(photoId, "READ");
			message = table(photoFile.selectFileList(photoId));
		}
	} else if ("deletedFiles".equals(act)) {
		rows = photoFile.selectDeleteFileList(photoId);
	} else {
		params.put("SEARCH_TYPE", params.get("SEARCH_TYPE") == null ? "ALL" : params.get("SEARCH_TYPE"));
		params.put("SEARCH_WORD", params.get("SEARCH_WORD") == null ? "" : params.get("SEARCH_WORD"));
		params.put("DBSTS", "'A'");
		rows = photo.selectPhotoList(params, Integer.parseInt(params.get("page") == null ? "1" : (String) params.get("page")), 10, fileTable);
		message = "total=" + photo.getTotalNum();
	}
%><!DOCTYPE html>
<html><head><title>Photos</title></head>
<body>
<p id="message"><%= "view".equals(act) ? "" : esc(message) %></p>
<% if (rows != null && "list".equals(act == null ? "list" : act)) {
	for (int i = 0; i < rows.size(); i++) { Row row = rows.getRow(i); %>
<div class="photo"><img src="/cms/board/photo.jsp?act=image&amp;small=Y&amp;communityKey=<%= esc(communityKey) %>&amp;PHOTO_FILE_ID=<%= esc(row.getString("PHOTO_FILE_ID")) %>" alt="<%= esc(row.getString("S_IMG_NAME")) %>"> <%= esc(row.getString("TITLE")) %></div>
<% } } %>
<% if (rows != null || "".equals(message)) { %><%= table(rows) %><% } %>
<%= "view".equals(act) ? message : "" %>
</body></html>

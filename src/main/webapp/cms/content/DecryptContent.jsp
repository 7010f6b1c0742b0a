<%@ page import="elletia.beans.repository.Request, elletia.web.controller.content.ContentController, elletia.fw.sql.Row" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// An attached file of an encrypted content (IS_ENCRYPT=Y) read back in plain text: Request DECRYPT with the key
	// that Request read from ENCRYPT_KEY_ROOT/encrypt_key. CONTENT_ID, FILE_NAME [, VERSION: the current one by default].
	ContentController controller = new ContentController();
	Hashtable key = new Hashtable();
	key.put("CONTENT_ID", params.get("CONTENT_ID"));
	RowSet rs = controller.select(key);
	String text = null;
	if (rs != null && rs.size() > 0) {
		Row row = rs.getRow(0);
		String version = params.get("VERSION") != null ? (String) params.get("VERSION") : row.getString("VERSION");
		Hashtable data = new Hashtable();
		data.put("_TYPE", new Integer(Request._STREAM));
		data.put("_PATH", controller.getContentPath(row.getString("CONTENT_ID"), version, row.getString("CATEGORY_ID")));
		data.put("_NAME", params.get("FILE_NAME"));
		byte[] plain = (byte[]) Request.request(Request.DECRYPT, "CONTENT", data);
		if (plain != null) text = new String(plain, Request.getCharSet());
	}
%><!DOCTYPE html>
<html><head><title>Decrypted content</title></head>
<body><pre id="text"><%= esc(text) %></pre></body></html>

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="elletia.mboard.controller.board.ReplaceWordController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// The word filter (ReplaceWordController): saving replaces the whole list; a line is "word␜replacement␜Y/N" (0x1C between).
	ReplaceWordController words = new ReplaceWordController();
	String message = "";
	if ("save".equals(act)) {
		String[] lines = request.getParameterValues("WORD_LINE");
		message = words.insert(lines == null ? new String[0] : lines);
	}
	RowSet rows = words.select(new Hashtable());
%><!DOCTYPE html>
<html><head><title>Word filter</title></head>
<body>
<p id="message"><%= esc(message) %></p>
<%= table(rows) %>
</body></html>

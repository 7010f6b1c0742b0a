<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="java.io.File, elletia.web.controller.content.BatchContentController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Batch logs (BatchContentController): the log files of the batch uploads, or one of them (act=view, FILE_NAME).
	BatchContentController controller = new BatchContentController();
	byte[] log = "view".equals(act) ? controller.viewLog((String) params.get("FILE_NAME")) : null;
	File[] logs = "view".equals(act) ? null : controller.getLogs();
%><!DOCTYPE html>
<html><head><title>Batch logs</title></head>
<body>
<% if ("view".equals(act)) { %>
<pre id="log"><%= log == null ? "NO_RESULT" : esc(new String(log)) %></pre>
<% } else { %>
<ul id="logs" data-path="<%= esc(controller.getSavePath()) %>">
<% for (int i = 0; logs != null && i < logs.length; i++) { %><li><%= esc(logs[i].getName()) %></li>
<% } %></ul>
<% } %>
</body></html>

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="java.io.File, elletia.fw.util.multipart.MultipartWrapper, elletia.web.controller.category.CategoryBatchController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Batch import of categories from an uploaded tab-separated file (BATCH_FILE; name, parent path,
	// folder map path, folder type a line) under a site or a category (NODE_ID, NODE_TYPE), the
	// import logs, and the export of a site's categories to an .xls file.
	CategoryBatchController batch = new CategoryBatchController();
	String result = "";
	if ("import".equals(act)) {
		File file = request instanceof MultipartWrapper ? ((MultipartWrapper) request).getMultipartRequest().getFile("BATCH_FILE") : null;
		if (file != null) params.put("BATCH_FILE", file);
		params.put("USER_ID", context.getElement("USER_ID"));
		batch.batchCategory(params);
		result = "IMPORTED";
	} else if ("logs".equals(act)) {
		File[] logs = batch.getLogs();
		for (int i = 0; logs != null && i < logs.length; i++) result += "<p class=\"log\">" + esc(logs[i].getName()) + "</p>";
	} else if ("viewLog".equals(act)) {
		byte[] log = batch.viewLog((String) params.get("FILE_NAME"));
		result = log == null ? "NO_LOG" : esc(new String(log));
	} else if ("savePath".equals(act)) {
		result = "PATH=" + esc(batch.getSavePath());
	} else if ("export".equals(act)) {
		result = "PATH=" + esc(batch.parseCategoryDownload(Integer.parseInt((String) params.get("SITE_ID"))));
	}
%><!DOCTYPE html>
<html><head><title>Category batch</title></head>
<body><div id="result"><%= result %></div></body></html>

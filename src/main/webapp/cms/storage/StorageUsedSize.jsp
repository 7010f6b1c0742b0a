<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.storage.StorageController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Storage used-size bookkeeping (STORAGE_ID, ACTION PLUS or MINUS, SIZE in bytes) and the
	// default docbase, as the content uploads use them.
	StorageController storage = new StorageController();
	String result = "";
	if ("usedSize".equals(act)) {
		storage.updateUsedSize((String) params.get("STORAGE_ID"), (String) params.get("ACTION"), Long.parseLong((String) params.get("SIZE")));
		result = "UPDATED";
	} else {
		result = "DOCBASE=" + esc(storage.getDefaultStorageDocbase());
	}
%><!DOCTYPE html>
<html><head><title>Storage used size</title></head>
<body><div id="result"><%= result %></div></body></html>

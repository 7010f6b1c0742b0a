<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.category.CategoryAutoController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// One-click theme category: PARENT_ID, CATEGORY_NAME, ENTRY_ID, TARGET_PATH; the category, its
	// entry template link, inherited grants and a folder map on every non-DB server of the site.
	params.put("USER_ID", context.getElement("USER_ID"));
	String result = new CategoryAutoController().autoInsert(params);
%><!DOCTYPE html>
<html><head><title>Theme category</title></head>
<body><div id="result"><%= esc(result) %></div></body></html>

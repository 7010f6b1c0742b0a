<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.category.CategoryMoveController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Copy or move a category subtree: COMMAND (COPY or MOVE), SID (source category), DID and DTYPE
	// (destination category or SITE), SITE_ID (the site of a copy under a category).
	params.put("USER_ID", context.getElement("USER_ID"));
	new CategoryMoveController().process(params);
%><!DOCTYPE html>
<html><head><title>Copy or move categories</title></head>
<body><div id="result">DONE</div></body></html>

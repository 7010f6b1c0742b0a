<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.category.CategorySetTreeController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// The "set category" tree: roots, the whole tree, create and update (FULL_PATH kept along the
	// tree; a first-level entry has PARENT_ID 0 and hangs under its ROOT_ID).
	CategorySetTreeController tree = new CategorySetTreeController();
	String result = "";
	if ("insert".equals(act)) {
		result = "SET_CATEGORY_ID=" + tree.insert(params);
	} else if ("update".equals(act)) {
		tree.update(params);
		result = "UPDATED";
	} else if ("roots".equals(act)) {
		result = table(tree.selectRootList(params));
	} else {
		result = table(tree.selectChildList(params));
	}
%><!DOCTYPE html>
<html><head><title>Set categories</title></head>
<body><div id="result"><%= result %></div></body></html>

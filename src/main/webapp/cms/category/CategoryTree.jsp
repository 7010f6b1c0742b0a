<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.category.CategoryTreeController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Site and category trees of the logged-in user: everything for the administrators, the granted
	// sites and categories for anyone else; the "page" variants for list pages. CONTENT_TYPE narrows
	// an administrator's category tree to one entry template type.
	CategoryTreeController tree = new CategoryTreeController();
	params.put("USER_ID", context.getElement("USER_ID"));
	params.put("USER_TYPE", context.getElement("USER_TYPE"));
	RowSet rows = null;
	if ("sites".equals(act)) {
		rows = tree.selectSiteList(params);
	} else if ("pageSites".equals(act)) {
		rows = tree.selectPageSiteList(params);
	} else if ("pageCategories".equals(act)) {
		rows = tree.selectPageCategoryTreeList(params);
	} else {
		rows = tree.selectCategoryTreeList(params);
	}
%><!DOCTYPE html>
<html><head><title>Category tree</title></head>
<body><div id="result"><%= table(rows) %></div></body></html>

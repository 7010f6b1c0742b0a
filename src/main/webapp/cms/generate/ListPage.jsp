<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.generator.ListPageController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// List pages: build one (LIST_PAGE_ID of CATEGORY_ID) into LIST_PAGE_ROOT/<category>/<name>.html and ask the
	// deploy proxy to publish it (act=deploy), or those of the contents' categories (act=deploycontents, CONTENT_ID
	// once or more); wait for a deploy (act=wait, DEPLOY_ID); the list pages (act=list), those of other categories
	// (act=notrelated, CATEGORY_ID), a category's by rows (act=rows, CATEGORY_ID, START, END, ORDERBY); the TEST
	// server address of a category's list pages (act=url, CATEGORY_ID); the parts of a list page's CONDITION, its
	// content conditions joined by AND, then (after the 0x1B separator) its extension conditions joined by OR (act=condition).
	ListPageController controller = new ListPageController();
	String userID = context.getElement("USER_ID");
	String categoryID = (String) params.get("CATEGORY_ID");
	String result = "";
	RowSet rows = null;
	if ("deploy".equals(act)) {
		long deployID = controller.deploy(userID, categoryID, (String) params.get("LIST_PAGE_ID"));
		result = "DEPLOY_ID " + deployID;
	} else if ("deploycontents".equals(act)) {
		Object ids = params.get("CONTENT_ID");
		ArrayList contents = ids instanceof ArrayList ? (ArrayList) ids : new ArrayList(Arrays.asList(ids));
		result = "DEPLOY_ID " + controller.deploy(userID, contents);
	} else if ("wait".equals(act)) {
		result = controller.waitDeployResult(Long.parseLong((String) params.get("DEPLOY_ID"))) ? "DEPLOYED" : "NOT_DEPLOYED";
	} else if ("list".equals(act)) {
		rows = controller.selectList(params);
	} else if ("notrelated".equals(act)) {
		params.put("PARAM", new ArrayList(Arrays.asList(categoryID)));
		rows = controller.selectListNotRelatedList(params);
	} else if ("rows".equals(act)) {
		String orderBy = (String) params.get("ORDERBY");
		// the order is put into the SQL as it is: a column list only
		if (orderBy == null || !orderBy.matches("ORDER BY [A-Za-z0-9_., ]+")) orderBy = "";
		rows = controller.selectListPage(categoryID, (String) params.get("START"), (String) params.get("END"), orderBy);
	} else if ("condition".equals(act)) {
		result = String.valueOf(controller.getConditionInfo((String) params.get("CONDITION")));
	} else if ("url".equals(act)) {
		result = String.valueOf(controller.getTestServerURL(categoryID));
	}
%><!DOCTYPE html>
<html><head><title>List pages</title></head>
<body><p id="result"><%= esc(result) %></p>
<%= rows != null || "list".equals(act) || "notrelated".equals(act) || "rows".equals(act) ? table(rows) : "" %></body></html>

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.generator.GenerateContentListController, elletia.web.controller.generator.ListPageController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// The HTML list of a list page that is not a file (the iframe PageContentController.getIncludedString names):
	// list page listID gives the category, the presentation (its XSL file) and the contents a page; CURPAGE, KEYWORD
	// and CONDITION (a content column) come from the request.
	Hashtable key = new Hashtable();
	key.put("LIST_PAGE_ID", String.valueOf(params.get("listID")));
	RowSet listPage = new ListPageController().select(key);
	if (listPage == null || listPage.size() == 0) {
		out.print("<p id=\"result\">NO_LIST_PAGE</p>");
		return;
	}
	params.put("CATEGORY_ID", listPage.getRow(0).getString("CATEGORY_ID"));
	params.put("PID", listPage.getRow(0).getString("PRESENTATION_TEMPLATE_ID"));
	params.put("PERPAGE", listPage.getRow(0).getString("LIST_COUNT"));
%><%= new GenerateContentListController().generate(params) %>

<%@ page import="elletia.web.controller.content.ContentSearchController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%@ include file="/WEB-INF/jspf/content.jspf" %><%
	// Content search and listing (ContentSearchController). A count and a list each:
	//   category (default): CATEGORY_ID, CONTENT_TYPE (one or two, comma-separated), KEYWORD, CONDITION NAME|DESCRIPTION|UPDATE_USER;
	//     the list also CURPAGE, PERPAGE, TOTAL_COUNT, SORTCOLUMN ("ORDER BY <column>"), SORTYPE
	//   notinset: KEYWORD, CONDITION, CATEGORY_TYPE CATEGORY|SITE, CATEGORY_ID, CURPAGE, PERPAGE
	//   active: KEYWORD, CONDITION, CATEGORY_ID, CURPAGE, PERPAGE
	//   search: KEYWORD, ATTACH_FILE, CONTENT_STATE, PERIOD_TYPE 1|2|3, START_DATE, END_DATE, UPDATE_USER_NAME, SITE_ID, CURPAGE, PERPAGE
	//   report: PERIOD_TYPE, START_DATE, END_DATE, SITE_ID [, CURPAGE, PERPAGE]
	//   deleted: KEYWORD, CONDITION, CURPAGE, PERPAGE, TOTAL_COUNT
	//   waiting (the user's own): CONTENT_STATE, SITE_ID, CONTENT_NAME, SORT_COLUMN, SORT_TYPE, CURPAGE, PERPAGE
	// and act=versions (DATA_ID), latest (CATEGORY_ID, COUNT), comments (CONTENT_ID once or more), setcomments
	// (the first CONTENT_ID, VERSION, COMMENTS), access (CONTENT_ID: the user's own access).
	ContentSearchController controller = new ContentSearchController();
	String userID = context.getElement("USER_ID");
	if (act == null) act = "category";
	int count = -1;
	RowSet rows = null;
	String html = "";
	if ("category".equals(act)) {
		count = controller.getNumberOfContents(params);
		if (params.get("CURPAGE") != null) rows = controller.selectContentList(params);
	} else if ("notinset".equals(act)) {
		count = controller.selectContentCountNotIncludeSet(params);
		rows = controller.selectContentListNotIncludeSet(params);
	} else if ("active".equals(act)) {
		count = controller.selectContentCountVersionActive(params);
		rows = controller.selectContentListVersionActive(params);
	} else if ("search".equals(act)) {
		params.put("USER_ID", userID);
		params.put("USER_TYPE", context.getElement("USER_TYPE"));
		count = controller.getNumberOfSearchContents(params);
		rows = controller.searchContentList(params);
	} else if ("report".equals(act)) {
		count = controller.getNumberOfReportContents(params);
		params.put("SEARCH_TYPE", "LIST");
		rows = controller.searchReportContentList(params);
	} else if ("deleted".equals(act)) {
		count = controller.getNumberOfDeleteContents(params);
		rows = controller.deleteContentList(params);
	} else if ("waiting".equals(act)) {
		params.put("USER_ID", userID);
		count = controller.selectWaitingListCount(params);
		rows = controller.selectWaitingListbyUser(params);
	} else if ("versions".equals(act)) {
		count = controller.getNumberOfDataID((String) params.get("DATA_ID"));
	} else if ("latest".equals(act)) {
		rows = controller.getContentListWithCount((String) params.get("COUNT"), (String) params.get("CATEGORY_ID"));
	} else if ("comments".equals(act) || "setcomments".equals(act)) {
		if ("setcomments".equals(act)) controller.updateComments(values(params.get("CONTENT_ID"))[0], (String) params.get("VERSION"), (String) params.get("COMMENTS"));
		Hashtable comments = controller.selectComments(values(params.get("CONTENT_ID")));
		Hashtable shown = new Hashtable();
		for (Iterator it = comments.keySet().iterator(); it.hasNext();) {
			Object id = it.next();
			shown.put(id, Arrays.asList((String[]) comments.get(id)));
		}
		html = map(shown);
	} else if ("access".equals(act)) {
		html = "<p id=\"access\">" + controller.getAccessControl(userID, (String) params.get("CONTENT_ID")) + "</p>";
	}
%><!DOCTYPE html>
<html><head><title>Content search</title></head>
<body><% if (count >= 0) { %><p id="count">COUNT <%= count %></p><% } %>
<%= rows != null ? table(rows) : html %></body></html>

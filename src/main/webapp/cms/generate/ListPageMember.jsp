<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.generator.ListPageMemberController, elletia.web.controller.generator.DisplayCategory, elletia.beans.workflow.WorkflowMessage" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// List-page members: copy contents (CONTENT_ID once or more, of CATEGORY_ID) into the list pages' categories
	// (PAGE_ID once or more), a second copy updating the first (act=copy); the categories a content waits to be
	// copied to (act=request: CONTENT_ID, PAGE_ID once or more; act=requested; act=others: those it is neither in nor
	// waits for), copying it there once its copy process is approved (act=approve, as the workflow does) or at once
	// (act=add: CONTENT_ID, PAGE_ID ...); deploying copies to the REAL servers (act=deploy: CONTENT_ID ...); the
	// copies of a content (act=related) and their categories, with whether a copy changed since (act=display).
	ListPageMemberController controller = new ListPageMemberController();
	String userID = context.getElement("USER_ID");
	String contentID = params.get("CONTENT_ID") instanceof String ? (String) params.get("CONTENT_ID") : null;
	String[] contents = values(params.get("CONTENT_ID")), pages = values(params.get("PAGE_ID"));
	String result = "";
	RowSet rows = null;
	if ("copy".equals(act)) result = String.valueOf(controller.copyTo(userID, contents, pages, (String) params.get("CATEGORY_ID")));
	else if ("add".equals(act)) result = String.valueOf(controller.addMember(contentID, userID, pages));
	else if ("request".equals(act)) {
		controller.insertCopyedContentCategory(contentID, pages);
		result = "REQUESTED";
	} else if ("requested".equals(act)) rows = controller.selectCopyedContentCategory(contentID);
	else if ("others".equals(act)) rows = controller.selectCategoryNotInCopyedContentCategory(contentID);
	else if ("approve".equals(act)) {
		controller.approveMemberContent(contentID, new WorkflowMessage(false, 0, userID, null));
		result = "APPROVED";
	} else if ("deploy".equals(act)) {
		controller.deployMember(new ArrayList(Arrays.asList(contents)), userID);
		result = "DEPLOYED";
	} else if ("related".equals(act)) rows = controller.selectRelatedPageList(contentID);
	else if ("display".equals(act)) {
		ArrayList list = controller.getDisplayCategoryList(contentID);
		for (int i = 0; i < list.size(); i++) {
			DisplayCategory category = (DisplayCategory) list.get(i);
			result += category.m_name + ":" + category.getContentName() + ":" + category.getContentVersion() + (category.isModify() ? ":MODIFIED" : "") + ";";
		}
	}
%><%!
	static String[] values(Object value) {
		if (value == null) return new String[0];
		if (value instanceof ArrayList) return (String[]) ((ArrayList) value).toArray(new String[0]);
		return new String[] { (String) value };
	}
%><!DOCTYPE html>
<html><head><title>List-page members</title></head>
<body><p id="result"><%= esc(result) %></p><%= rows != null || "requested".equals(act) || "others".equals(act) || "related".equals(act) ? table(rows) : "" %></body></html>

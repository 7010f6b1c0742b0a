<%@ page import="elletia.web.controller.content.ContentSetController, elletia.web.controller.content.ContentSetMemberController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%@ include file="/WEB-INF/jspf/content.jspf" %><%
	// Content sets (ContentSetController, ContentSetMemberController) for the logged-in user:
	//   list (default): KEYWORD, SET_CATEGORY_ID, CURPAGE, PERPAGE, TOTAL_COUNT, MY=Y for his own
	//   insert: NAME, SET_CATEGORY_ID, DESCRIPTION, MEMBER (content ids, once or more; the first opens)
	//   info: CONTENT_SET_ID (the set, its members, the member list of ContentSetMemberController)
	//   exclude: CONTENT_SET_ID, CONTENT_ID (once or more); delete: CONTENT_SET_ID (once or more)
	//   doopen: CONTENT_SET_ID, DO_OPEN for every member
	//   checkout: TYPE ROOT or a set category root in ID, SORTING_COLUMN SET_NAME|CREATE_DATE, SORTING_TYPE; release: CONTENT_SET_ID
	//   state: CONTENT_SET_ID (free of locks and to-dos, members free to check out), or CONTENT_ID (once or more: none under approval)
	//   locktype: CONTENT_ID (1: a member of a locked set); todo: CURPAGE, PERPAGE; cancel: CONTENT_SET_ID, TODO_TYPE
	ContentSetController controller = new ContentSetController();
	String userID = context.getElement("USER_ID");
	String setID = (String) params.get("CONTENT_SET_ID");
	String html = "";
	if ("insert".equals(act)) {
		setID = controller.insertContentSet((String) params.get("NAME"), (String) params.get("SET_CATEGORY_ID"), (String) params.get("DESCRIPTION"),
				userID, new ArrayList(Arrays.asList(values(params.get("MEMBER")))));
		act = "info";
	} else if ("exclude".equals(act)) {
		controller.excludeSetMemberContent(setID, values(params.get("CONTENT_ID")));
		act = "info";
	} else if ("doopen".equals(act)) {
		new ContentSetMemberController().updateDoOpen(setID, (String) params.get("DO_OPEN"));
		act = "info";
	} else if ("cancel".equals(act)) {
		controller.cancelApprovalRequest(setID, (String) params.get("TODO_TYPE"));
		act = "info";
	}
	if ("info".equals(act)) {
		String[] members = new ContentSetMemberController().getMemberList(setID);
		html = "<p id=\"set\">" + esc(setID) + "</p>" + table(controller.getContentSetInfo(setID)) + table(controller.selectContentMemberList(setID))
				+ "<p id=\"members\">" + esc(controller.getMemberContentList(setID)) + "</p><p id=\"memberlist\">"
				+ esc(members == null ? null : Arrays.asList(members).toString().replace('\u001b', '|')) + "</p>";
	} else if ("delete".equals(act)) {
		html = "<p id=\"deleted\">" + controller.deleteContentSet(userID, new ArrayList(Arrays.asList(values(params.get("CONTENT_SET_ID"))))) + "</p>";
	} else if ("checkout".equals(act)) {
		params.put("USER_ID", userID);
		params.put("USER_TYPE", context.getElement("USER_TYPE"));
		ArrayList list = controller.selectCheckOutContentSetList(params);
		html = "<p id=\"count\">COUNT " + list.size() + "</p>";
		for (int i = 0; i < list.size(); i++) html += map((Map) list.get(i));
	} else if ("release".equals(act)) {
		controller.releaseLock(new ArrayList(Arrays.asList(values(params.get("CONTENT_SET_ID")))), userID);
		html = "<p id=\"released\">RELEASED</p>";
	} else if ("state".equals(act)) {
		if (setID != null) html = "<p id=\"state\">" + controller.checkContentSetState(setID) + " " + controller.checkMemberContent(setID, controller.getMemberContentList(setID)) + "</p>";
		else html = "<p id=\"state\">" + controller.checkContentSetState(new ArrayList(Arrays.asList(values(params.get("CONTENT_ID"))))) + "</p>";
	} else if ("locktype".equals(act)) {
		html = "<p id=\"locktype\">" + controller.selectLockType((String) params.get("CONTENT_ID")) + "</p>";
	} else if ("todo".equals(act)) {
		int count = controller.selectContentSetTodoListCount(userID);
		params.put("USER_ID", userID);
		html = "<p id=\"count\">COUNT " + count + "</p>" + table(controller.selectContentSetTodoList(params));
	} else if (act == null || "list".equals(act)) {
		if ("Y".equals(params.get("MY"))) params.put("USER_ID", userID);
		html = table(controller.selectContentSetList(params));
	}
%><!DOCTYPE html>
<html><head><title>Content sets</title></head>
<body><%= html %></body></html>

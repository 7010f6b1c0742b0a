<%@ page import="elletia.web.controller.content.ContentController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%@ include file="/WEB-INF/jspf/content.jspf" %><%
	// Content locks and check-out lists (ContentController) for the logged-in user: act=checkout (default; TYPE
	// ROOT|SITE|CATEGORY, ID, SORTING_COLUMN SITE_NAME|CREATE_DATE, SORTING_TYPE, INCLUDE_MEMBER_CONTENT Y|N),
	// locked (the same sorting), all, count, release (CONTENT_ID), update (CONTENT_ID, USER_IP, USER_PORT),
	// grant (CONTENT_ID: write access), path (CONTENT_ID, DATA_TYPE).
	ContentController controller = new ContentController();
	String userID = context.getElement("USER_ID");
	String id = (String) params.get("CONTENT_ID");
	params.put("USER_ID", userID);
	params.put("USER_TYPE", context.getElement("USER_TYPE"));
	StringBuffer html = new StringBuffer();
	if (act == null || "checkout".equals(act) || "locked".equals(act)) {
		ArrayList list = "locked".equals(act) ? controller.selectLockedContentList(params) : controller.selectCheckOutContentList(params);
		html.append("<p id=\"count\">COUNT ").append(list.size()).append("</p>");
		for (int i = 0; i < list.size(); i++) html.append(map((Map) list.get(i)));
	} else if ("all".equals(act)) html.append(table(controller.selectLockContent()));
	else if ("count".equals(act)) html.append("<p id=\"count\">COUNT ").append(controller.countLockedList()).append("</p>");
	else if ("release".equals(act)) controller.releaseLock(userID, id);
	else if ("update".equals(act)) controller.updateLock(userID, id, (String) params.get("USER_IP"), (String) params.get("USER_PORT"));
	else if ("grant".equals(act)) controller.insertLockInfo(id, userID);
	else if ("path".equals(act)) html.append("<p id=\"path\">").append(esc(controller.selectDataPath(userID, id, (String) params.get("DATA_TYPE")))).append("</p>");
%><!DOCTYPE html>
<html><head><title>Locked contents</title></head>
<body><%= html %></body></html>

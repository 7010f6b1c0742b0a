<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.popup.PopupController, elletia.web.controller.popup.PopupMemberController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Popups of a category and their members: create (act=insert: CATEGORY_ID, NAME, IS_MERGE, IS_TODAY_CHECK) and
	// change (act=update: POPUP_ID ...) a popup as the logged-in user; add a member (act=addmember: POPUP_ID,
	// CONTENT_ID, SEQUENCE, START_DATE, END_DATE as yyyy-MM-dd-HH-mm, POSITION_LEFT, POSITION_TOP) or drop one
	// (act=deletemember: POPUP_MEMBER_ID); the members (act=members: POPUP_ID); the category's popups by page
	// (act=list: CATEGORY_ID, CURPAGE, PERPAGE, KEYWORD and CONDITION NAME or UPDATE_USER, SORTCOLUMN and SORTYPE)
	// with their number, or all of them (act=info: CATEGORY_ID).
	PopupController popups = new PopupController();
	PopupMemberController members = new PopupMemberController();
	String result = "";
	RowSet rows = null;
	if ("insert".equals(act)) {
		params.put("USER_ID", context.getElement("USER_ID"));
		result = "POPUP_ID " + popups.insertPopup(params);
	} else if ("update".equals(act)) {
		params.put("USER_ID", context.getElement("USER_ID"));
		popups.updatePopup(params);
		result = "UPDATED";
	} else if ("addmember".equals(act)) {
		result = "POPUP_MEMBER_ID " + members.insert(params);
	} else if ("deletemember".equals(act)) {
		members.delete(params);
		result = "DELETED";
	} else if ("members".equals(act)) {
		result = new TreeMap(members.selectPopList((String) params.get("POPUP_ID"))).toString();
	} else if ("list".equals(act)) {
		result = "COUNT " + PopupController.getNumberOfPopup(params);
		rows = PopupController.selectPopupList(params);
	} else if ("info".equals(act)) {
		rows = popups.selectPopupInfo((String) params.get("CATEGORY_ID"));
	}
%><!DOCTYPE html>
<html><head><title>Popups</title></head>
<body><p id="result"><%= esc(result) %></p><%= "list".equals(act) || "info".equals(act) ? table(rows) : "" %></body></html>

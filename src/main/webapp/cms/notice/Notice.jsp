<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.notice.*" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Notices: act=insert (TITLE, CONTENT, FILE the attachment's local path, RECEIVER ";"-separated user ids with
	// SELECT_TYPE=USER, or group ids; the writer USER_ID defaults to the logged-in user) answers the notice id, whose
	// file the client then sends over CheckServer (SEND_MESSAGE); act=update (NOTICE_ID, BEFORE_FILE as well),
	// act=delete (NOTICE_ID, one or more). act=receivers, act=receiverlist and act=files (NOTICE_ID); as the logged-in
	// user: act=mine, act=read and act=keep (NOTICE_ID) set his read and keep flags.
	NoticeController controller = new NoticeController();
	NotifyController notify = new NotifyController();
	String userID = context.getElement("USER_ID");
	String noticeID = (String) params.get("NOTICE_ID");
	String message = "";
	RowSet result = null;
	if ("insert".equals(act)) {
		if (params.get("USER_ID") == null) params.put("USER_ID", userID);
		message = "INSERTED " + controller.insert(params);
	} else if ("update".equals(act)) { controller.update(params); message = "UPDATED"; }
	else if ("delete".equals(act)) {
		Object ids = params.get("NOTICE_ID");
		controller.delete(ids instanceof List ? (String[]) ((List) ids).toArray(new String[0]) : new String[] { noticeID });
		message = "DELETED";
	} else if ("receivers".equals(act)) {
		Hashtable receivers = controller.selectReceiverStr(noticeID);
		message = "RECEIVER " + receivers.get("RECEIVER") + " READ_COUNT " + receivers.get("READ_COUNT") + " TOTAL_COUNT " + receivers.get("TOTAL_COUNT");
	} else if ("receiverlist".equals(act)) result = controller.selectReceiverList(noticeID);
	else if ("files".equals(act)) message = "FILES " + controller.getAttachFileName(noticeID);
	else if ("mine".equals(act)) {
		Hashtable mine = new Hashtable();
		mine.put("USER_ID", userID);
		result = controller.selectListAtUser(mine);
	} else if ("read".equals(act) || "keep".equals(act)) {
		Hashtable flag = new Hashtable();
		flag.put("DATA_ID", noticeID);
		flag.put("USER_ID", userID);
		if ("read".equals(act)) notify.updateNotifyStatus(flag);
		else notify.updateKeepingStatus(flag);
		message = "read".equals(act) ? "READ" : "KEPT";
	}
%><!DOCTYPE html>
<html><head><title>Notices</title></head>
<body><p id="message"><%= esc(message) %></p><%= message.length() > 0 ? "" : table(result) %></body></html>

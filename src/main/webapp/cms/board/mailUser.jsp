<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.mboard.controller.user.*, elletia.fw.util.DateTime" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Mail subscribers (MailUserController) and the communities they follow (MailUserCommuController); Board.jsp mails them new posts.
	MailUserController users = new MailUserController();
	MailUserCommuController links = new MailUserCommuController();
	String message = "";
	RowSet rows = null;
	if ("insert".equals(act)) {
		params.put("STATUS", "A");
		params.put("CREATE_DATE", DateTime.getFormatString("yyyyMMddHHmmss"));
		users.insert(params);
		message = "INSERTED";
	} else if ("subscribe".equals(act)) {
		links.insert(params);
		message = "SUBSCRIBED";
	} else if ("unsubscribe".equals(act)) {
		links.delete(new ArrayList(Arrays.asList(request.getParameterValues("MAIL_USER_ID"))));
		message = "UNSUBSCRIBED";
	} else if ("delete".equals(act)) {
		users.delete(new ArrayList(Arrays.asList(request.getParameterValues("USER_ID"))));
		message = "DELETED";
	} else if ("groups".equals(act)) {
		rows = links.getGroupList(params, !"N".equals(params.get("HAS")));
	} else if ("communities".equals(act)) {
		rows = links.selectMailCommunityList(params);
	} else if ("readers".equals(act)) {
		rows = links.selectMailUserList(params);
	} else {
		message = "count=" + users.selectMailUserCount(params);
		rows = users.selectMailUserList(params);
	}
%><!DOCTYPE html>
<html><head><title>Mail subscribers</title></head>
<body>
<p id="message"><%= esc(message) %></p>
<% if (rows != null) { %><%= table(rows) %><% } %>
</body></html>

<%@ page import="elletia.web.util.mail.MailSend" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// The approval mail (MailSend.mailSendApproval) through the SMTP server of <MAIL_ROOT>/mail.properties: to the user
	// OPERATOR_ID from SEND_USER_ID (the logged-in user when not given) about CONTENT_ID; TODO_TYPE REVIEW asks for the
	// review (with TODO_LIST_ID, PROCESS_INSTANCE_ID, ACTIVITY_ID for the preview link), EDIT tells of a rejection and its
	// MESSAGE. A mail that cannot be made (an unknown user or content) is not sent.
	if (params.get("SEND_USER_ID") == null) params.put("SEND_USER_ID", context.getElement("USER_ID"));
	new MailSend().mailSendApproval(params);
%><!DOCTYPE html>
<html><head><title>Approval mail</title></head>
<body><p id="message">DONE</p></body></html>

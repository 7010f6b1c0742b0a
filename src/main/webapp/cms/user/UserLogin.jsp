<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.user.UserController, elletia.web.util.Base64Util" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Log-in variants of UserController: session log-in by LOGIN_ID, log-in by USER_ID, the password age of the
	// logged-in user (DAYS), host and user-context information, and the super admin's new password.
	UserController controller = new UserController();
	Object result = null;
	if ("session".equals(act)) result = controller.sessionLogin((String) params.get("LOGIN_ID"));
	else if ("user".equals(act)) result = controller.login((String) params.get("USER_ID"));
	else if ("host".equals(act)) result = controller.getHost();
	else if ("context".equals(act)) result = controller.getUserContextInfo();
	else if ("pwdage".equals(act)) {
		String lastPwdDate = context.getElement("LAST_PWD_DATE");
		result = lastPwdDate == null ? "NO_DATE" : "PWD_EXPIRED " + controller.checkLastPwdDate(lastPwdDate, Long.parseLong((String) params.get("DAYS")));
	} else if ("superpw".equals(act)) {
		controller.writeSuperPassword(Base64Util.encode(((String) params.get("PASSWORD")).getBytes("UTF-8")));
		result = "SAVED";
	}
	if (result instanceof Hashtable) result = new TreeMap((Hashtable) result);
%><!DOCTYPE html>
<html><head><title>Log-in</title></head>
<body><p id="result"><%= esc(result) %></p></body></html>

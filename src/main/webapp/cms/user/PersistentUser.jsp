<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.persistent.User, elletia.fw.sql.persistent.Persistent, elletia.fw.base.FWException" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// A WCM_USER row through the elletia.fw data-access layer (elletia.web.persistent.User):
	// act insert (the new USER_ID comes from WCM_USER_SEQ), update or delete by USER_ID, or load
	// (the default) by USER_ID or by the columns given.
	User user = new User();
	String message = "OK";
	try {
		if ("insert".equals(act) || "update".equals(act) || "delete".equals(act)) {
			for (Iterator it = params.keySet().iterator(); it.hasNext();) {
				String key = (String) it.next();
				user.set(key, params.get(key));
			}
			user.setOperation("insert".equals(act) ? Persistent.INSERT : "update".equals(act) ? Persistent.UPDATE : Persistent.DELETE);
			user.save();
		} else if (params.containsKey("USER_ID")) {
			user.set("USER_ID", params.get("USER_ID"));
			user.load();
		} else {
			user.load(params);
		}
	} catch (FWException e) {
		message = "FW_ERROR " + e.getMessage();
	}
%><!DOCTYPE html>
<html><head><title>User</title></head>
<body><p id="message"><%= esc(message) %></p>
<table class="user"><% for (Iterator it = new TreeMap(user.getMap()).entrySet().iterator(); it.hasNext();) { Map.Entry e = (Map.Entry) it.next(); %>
<tr><th><%= esc(e.getKey()) %></th><td><%= esc(e.getValue()) %></td></tr><% } %>
</table></body></html>

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.site.SiteController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Manage sites: create (default deploy row, WRITE for the creator's groups), update, disable,
	// delete, next SITE_NUMBER, the sites the logged-in user may reach, list.
	SiteController site = new SiteController();
	String userID = context.getElement("USER_ID");
	String result = "";
	if ("insert".equals(act)) {
		params.put("USER_ID", userID);
		result = "SITE_ID=" + site.insert(params);
	} else if ("update".equals(act)) {
		site.update(params);
		result = "UPDATED";
	} else if ("disable".equals(act)) {
		params.put("USER_ID", userID);
		site.disable(params);
		result = "DISABLED";
	} else if ("delete".equals(act)) {
		site.delete(params, userID);
		result = "DELETED";
	} else if ("nextNumber".equals(act)) {
		result = "SITE_NUMBER=" + site.getNextSequence();
	} else if ("accessible".equals(act)) {
		result = table(site.getAccessableSite(userID, context.getElement("USER_TYPE")));
	} else {
		result = table(site.select(params));
	}
%><!DOCTYPE html>
<html><head><title>Sites</title></head>
<body><div id="result"><%= result %></div></body></html>

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.server.ServerController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Deploy target servers: create, update, delete (one, a filtered set, or a list of SERVER_IDs,
	// each with its folder maps), servers of a category, SERVER_IDs of a site group, multi-site info.
	ServerController server = new ServerController();
	String result = "";
	if ("insert".equals(act)) {
		result = "SERVER_ID=" + server.insert(params);
	} else if ("update".equals(act)) {
		server.update(params);
		result = "UPDATED";
	} else if ("delete".equals(act)) {
		server.delete(params);
		result = "DELETED";
	} else if ("deleteList".equals(act)) {
		server.delete(new ArrayList(Arrays.asList(request.getParameterValues("SERVER_ID"))));
		result = "DELETED";
	} else if ("categoryServers".equals(act)) {
		result = table(server.selectServerList((String) params.get("CATEGORY_ID"), (String) params.get("SERVER_TYPE"), (String) params.get("SERVER_GROUP")));
	} else if ("groupServerIDs".equals(act)) {
		result = "SERVER_IDS=" + server.selectServerList((String) params.get("SITE_ID"), (String) params.get("SERVER_GROUP"));
	} else if ("multiSite".equals(act)) {
		result = esc(server.getFormattedMultiSiteInfo(request.getParameterValues("TEST_SITE_INFO"), request.getParameterValues("REAL_SITE_INFO")));
	} else {
		result = table(server.select(params));
	}
%><!DOCTYPE html>
<html><head><title>Servers</title></head>
<body><div id="result"><%= result %></div></body></html>

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.site.SiteFileDeployController, elletia.web.controller.site.SiteFolderMapController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Per-site file-deploy rules (one site or every active site) and per-file-type folders. The
	// folder fields come as parallel lists, one entry a file type (FILE_TYPE_CNT entries).
	String[] lists = { "FOLDER_MAP_SITE_ID", "FILE_TYPE_ID", "FOLDER_TYPE", "FILE_PATH" };
	if (act != null && act.startsWith("folder")) {
		for (int i = 0; i < lists.length; i++) {
			if (request.getParameterValues(lists[i]) != null) params.put(lists[i], request.getParameterValues(lists[i]));
		}
	}
	SiteFileDeployController deploy = new SiteFileDeployController();
	SiteFolderMapController folders = new SiteFolderMapController();
	String result = "SAVED";
	if ("basic".equals(act)) {
		deploy.SiteBasicInsert(params);
	} else if ("totalBasic".equals(act)) {
		deploy.TotalSiteBasicInsert(params);
	} else if ("folderInsert".equals(act)) {
		folders.AttachFolderMapInsert(params);
	} else if ("folderUpdate".equals(act)) {
		folders.AttachFolderMapUpdate(params);
	} else if ("folderTotalInsert".equals(act)) {
		folders.TotalAttachFolderMapInsert(params);
	} else if ("folderList".equals(act)) {
		result = table(folders.selectFolderMapSite(params));
	} else {
		result = table(deploy.select(params));
	}
%><!DOCTYPE html>
<html><head><title>Site file deploy</title></head>
<body><div id="result"><%= result %></div></body></html>

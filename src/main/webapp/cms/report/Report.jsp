<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.report.ReportController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Content and deploy reports. Contents (CONTENT_STATE or ALL, START_DATE/END_DATE yyyy-MM-dd or
	// empty, CREATE_USER part of a login id or name): per category of a SITE_ID (act=site), of the
	// children of a CATEGORY_ID (act=category), the contents of a CATEGORY_ID (act=content), of a SITE_ID
	// or ALL by CURPAGE/PERPAGE (act=siteContent, siteContentSize). Deploy jobs (TYPE, RESULT or ALL,
	// dates, CURPAGE/PERPAGE): act=deploySize, deploy; a LOG_ID's site (act=siteName), servers
	// (act=servers, with CONTENT_ID for one content), contents (act=contents, or of a SERVER_LOG_ID);
	// a content's files and tables on a SERVER_LOG_ID (act=files, tables), its table servers (act=dbServers);
	// whether a CONTENT_LOG_ID has file or table logs (act=hasFiles, hasTables).
	ReportController report = new ReportController();
	String result;
	if ("site".equals(act)) result = table(report.selectSiteList(params));
	else if ("category".equals(act)) result = table(report.selectCategoryList(params));
	else if ("content".equals(act)) result = table(report.selectContentList(params));
	else if ("siteContent".equals(act)) result = table(report.selectSiteContentList(params));
	else if ("siteContentSize".equals(act)) result = table(report.selectSiteContentListSize(params));
	else if ("deploySize".equals(act)) result = table(report.selectDeployListSize(params));
	else if ("deploy".equals(act)) result = table(report.selectDeployList(params));
	else if ("siteName".equals(act)) result = "SITE_NAME=" + esc(report.selectDeploySiteName((String) params.get("LOG_ID")));
	else if ("servers".equals(act)) result = table(report.selectDeployServerList(params));
	else if ("contents".equals(act)) result = table(report.selectDeployContentList(params));
	else if ("files".equals(act)) result = table(report.selectDeployFileInfo(params));
	else if ("tables".equals(act)) result = table(report.selectDeployDBInfo(params));
	else if ("dbServers".equals(act)) result = table(report.selectDeployDBServerList(params));
	else if ("hasFiles".equals(act)) result = "FILES=" + report.selectDeployFileList(params);
	else if ("hasTables".equals(act)) result = "TABLES=" + report.selectDeployDBList(params);
	else result = "";
%><!DOCTYPE html>
<html><head><title>Reports</title></head>
<body><div id="result"><%= result %></div></body></html>

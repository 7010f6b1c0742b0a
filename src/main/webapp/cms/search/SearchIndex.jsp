<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.search.*" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Search indexing (SearchDBController.getInstance(): the MS SQL index for METADATA_DB_VENDOR=MSSQL, the Oracle search
	// database for every other vendor): the contents of a site (act=site, SITE_ID), a category (act=category,
	// CATEGORY_ID) or one content (CONTENT_ID) go in as COMMAND says (INSERT_CONTENT, UPDATE_CONTENT, DELETE_CONTENT).
	SearchDBController controller = SearchDBController.getInstance();
	String command = params.get("COMMAND") == null ? "INSERT_CONTENT" : (String) params.get("COMMAND");
	if ("site".equals(act)) controller.batchSite((String) params.get("SITE_ID"), command);
	else if ("category".equals(act) && controller instanceof MS_SearchDBController) ((MS_SearchDBController) controller).batchCategory((String) params.get("CATEGORY_ID"), command);
	else if ("category".equals(act)) ((ORACLE_SearchDBController) controller).batchCategory((String) params.get("CATEGORY_ID"), command);
	else if (controller instanceof MS_SearchDBController) ((MS_SearchDBController) controller).batchContent((String) params.get("CONTENT_ID"), command);
	else ((ORACLE_SearchDBController) controller).batchContent((String) params.get("CONTENT_ID"), command);
%><!DOCTYPE html>
<html><head><title>Search index</title></head>
<body><p id="message">INDEXED <%= esc(controller.getClass().getSimpleName()) %></p></body></html>

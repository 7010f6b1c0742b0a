<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.collection.*, elletia.beans.repository.Request" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// The manual collection screen (CollectionPassiveController) on table 0 of conf/collector.properties: its rows
	// with AUTO_YN N and STATUS (R unless given), page CURPAGE of PERPAGE rows. act=metadata, update, delete work on
	// COLLECTION_ID; act=ftp fetches the files of the listed rows from the FTP server into COLLECTION_ROOT;
	// act=execute makes the chosen rows (COLLECTION_ID, one or more) into contents of CATEGORY_ID (PROCESS_ID and
	// PRESENTATION_LIST optional).
	CollectionPassiveController passive = new CollectionPassiveController();
	String message = "";
	Hashtable metadata = null;
	if (params.get("CURPAGE") == null) params.put("CURPAGE", "1");
	if (params.get("PERPAGE") == null) params.put("PERPAGE", "10");
	params.put("TOTAL_COUNT", "" + passive.getNumberOfCollectList(params));
	if ("metadata".equals(act)) {
		metadata = passive.selectMetadata((String) params.get("COLLECTION_ID"));
	} else if ("update".equals(act)) {
		passive.update(params);
		message = "UPDATED";
	} else if ("delete".equals(act)) {
		Hashtable key = new Hashtable();
		key.put("COLLECTION_ID", params.get("COLLECTION_ID"));
		passive.deleteCollectionData(key);
		message = "DELETED";
	} else if ("ftp".equals(act)) {
		passive.collectFile(passive.selectList(params), Request.getCollectionMonitor().collectionInfo.getCollectionTables()[0]);
		message = "FETCHED";
	} else if ("execute".equals(act)) {
		String[] presentations = request.getParameterValues("PRESENTATION_LIST");
		passive.execute((String) params.get("CATEGORY_ID"), new ArrayList(Arrays.asList(request.getParameterValues("COLLECTION_ID"))),
				(String) params.get("PROCESS_ID"), null, presentations == null ? new String[0] : presentations);
		message = "EXECUTED";
	}
	int count = passive.getNumberOfCollectList(params);
	params.put("TOTAL_COUNT", "" + count);
%><!DOCTYPE html>
<html><head><title>Collection</title></head>
<body>
<p id="message"><%= esc(message) %></p>
<% if (metadata != null) { %><p id="metadata"><%= esc(new TreeMap(metadata)) %></p><% } %>
<p id="count">COUNT <%= count %></p>
<%= table(passive.selectList(params)) %>
</body></html>

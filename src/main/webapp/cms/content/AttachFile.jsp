<%@ page import="elletia.web.controller.content.ContentController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%@ include file="/WEB-INF/jspf/content.jspf" %><%
	// Attached files and their accounting (ContentController): act=list (default; CONTENT_ID [, VERSION]), attached
	// (ATTACH_FILE columns as filter), open (CONTENT_ID, VERSION, ATTACH_FILE_ID once or more: the files a preview
	// opens), policy (CONTENT_ID, CATEGORY_ID, FILE_NAME once or more: older versions pruned by FILE_TYPE.VERSION_LEVEL),
	// size (the attachment size limit), setsize (SIZE: written to repository.properties).
	ContentController controller = new ContentController();
	String id = (String) params.get("CONTENT_ID");
	String version = (String) params.get("VERSION");
	String html = "";
	if ("attached".equals(act)) html = table(controller.selectAttachedFileList(params));
	else if ("open".equals(act)) {
		controller.updateAttachFileOpenInfo(id, version, new ArrayList(Arrays.asList(values(params.get("ATTACH_FILE_ID")))));
		html = table(controller.selectAttachFileList(id, version));
	} else if ("policy".equals(act)) {
		controller.checkAttachFilePolicy(id, (String) params.get("CATEGORY_ID"), null, new ArrayList(Arrays.asList(values(params.get("FILE_NAME")))));
		Hashtable key = new Hashtable();
		key.put("DATA_TYPE", "CONTENT");
		key.put("DATA_ID", id);
		key.put("SORTING_COLUMN", "ATTACH_FILE_ID");
		key.put("SORTING_TYPE", "ASC");
		html = table(controller.selectAttachedFileList(key));
	} else if ("size".equals(act) || "setsize".equals(act)) {
		if ("setsize".equals(act)) controller.setAttacheFileSize(params);
		html = "<p id=\"size\">" + esc(controller.getAttachedFileSize()) + "</p>";
	} else html = table(version == null ? controller.selectAttachFileList(id) : controller.selectAttachFileList(id, version));
%><!DOCTYPE html>
<html><head><title>Attached files</title></head>
<body><%= html %></body></html>

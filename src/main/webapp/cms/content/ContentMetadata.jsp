<%@ page import="elletia.web.controller.content.ContentController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%@ include file="/WEB-INF/jspf/content.jspf" %><%
	// Content metadata and its XML (ContentController): act=metadata (default; CONTENT_ID), xml (CONTENT_ID
	// [, CATEGORY_ID, VERSION]), string (CONTENT_ID, FILE_EXT [, FILE_NAME]), category, evaluation ([EVAL_COUNT,
	// EVAL_VALUE] to set), url, urlid (URL), deploypath (SERVER_TYPE), sequence (CATEGORY_ID), samename
	// (CATEGORY_ID, NAME), validate (CATEGORY_ID, FILE_NAME, CONTENT_ID), virtual, filename (CONTENT columns),
	// description (CONTENT_ID, DESCRIPTION).
	ContentController controller = new ContentController();
	String id = (String) params.get("CONTENT_ID");
	String html = "";
	if (act == null || "metadata".equals(act)) html = map(controller.selectContentMetadata(params));
	else if ("xml".equals(act)) html = map(params.get("VERSION") == null ? controller.readXMLFile(id)
			: controller.readXMLFile(id, (String) params.get("CATEGORY_ID"), (String) params.get("VERSION")));
	else if ("string".equals(act)) html = "<pre id=\"string\">" + esc(controller.getContentString(params)) + "</pre>";
	else if ("category".equals(act)) html = map(controller.getCategoryInfo(id));
	else if ("evaluation".equals(act)) {
		if (params.get("EVAL_COUNT") != null)
			controller.setEvaluation(id, Integer.parseInt((String) params.get("EVAL_COUNT")), Integer.parseInt((String) params.get("EVAL_VALUE")));
		html = map(controller.getEvaluation(id));
	} else if ("url".equals(act)) html = "<p id=\"url\">" + esc(controller.getContentURL(id)) + "</p>";
	else if ("urlid".equals(act)) html = "<p id=\"id\">" + esc(controller.getContentIDFromURL((String) params.get("URL"))) + "</p>";
	else if ("deploypath".equals(act)) html = "<p id=\"path\">" + esc(controller.getDeployPath(id, (String) params.get("SERVER_TYPE"))) + "</p>";
	else if ("sequence".equals(act)) html = table(controller.moveSequenceContent((String) params.get("CATEGORY_ID")));
	else if ("samename".equals(act)) html = table(controller.selectSameNameContents(params));
	else if ("validate".equals(act)) html = table(controller.validateAttachFile(params));
	else if ("virtual".equals(act)) html = table(controller.getContentVirtualInfo(id));
	else if ("filename".equals(act)) html = table(controller.findFileName(params));
	else if ("description".equals(act)) {
		controller.updateContentDesription(params);
		html = map(controller.readXMLFile(id));
	}
%><!DOCTYPE html>
<html><head><title>Content metadata</title></head>
<body><%= html %></body></html>

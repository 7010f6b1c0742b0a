<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.template.LayerTemplateController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Layer templates (LayerTemplateController): a new one from its HTML (NAME, DESCRIPTION, FILE_NAME, SOURCE,
	// ENTRY_TEMPLATE_ID), lock, change (only while locked; releases the lock), release, delete (LAYER_TEMPLATE_ID once
	// or more; locked ones stay), the list (of a CATEGORY_ID's entry templates), one with its HTML, and the temp page
	// the page editor works on, from a layer template (LAYER_TEMPLATE_ID) or a content's file (CONTENT_ID).
	LayerTemplateController controller = new LayerTemplateController();
	String userID = context.getElement("USER_ID");
	String id = (String) params.get("LAYER_TEMPLATE_ID");
	String result = "";
	if (params.get("DESCRIPTION") == null) params.put("DESCRIPTION", "");
	try {
		if ("insert".equals(act)) {
			result = "INSERTED " + controller.insert((String) params.get("NAME"), (String) params.get("DESCRIPTION"), (String) params.get("FILE_NAME"),
					(String) params.get("SOURCE"), (String) params.get("ENTRY_TEMPLATE_ID"));
		} else if ("lock".equals(act)) {
			result = "LOCK " + controller.lock(id, userID);
		} else if ("update".equals(act)) {
			controller.update(id, (String) params.get("NAME"), (String) params.get("FILE_NAME"), (String) params.get("SOURCE"),
					(String) params.get("DESCRIPTION"), (String) params.get("ENTRY_TEMPLATE_ID"), userID);
			result = "UPDATED";
		} else if ("release".equals(act)) {
			controller.releaseLock(request.getParameterValues("LAYER_TEMPLATE_ID"), userID);
			result = "RELEASED";
		} else if ("delete".equals(act)) {
			controller.delete(request.getParameterValues("LAYER_TEMPLATE_ID"));
			result = "DELETED";
		} else if ("list".equals(act)) {
			String categoryID = (String) params.get("CATEGORY_ID");
			result = table(categoryID == null ? controller.selectLayerTemplateRowSet() : controller.selectLayerTemplateRowSet(categoryID));
		} else if ("select".equals(act)) {
			Row row = controller.getRow(id);
			result = row == null ? "NO_TEMPLATE" : "<p id=\"template\">" + esc(row.getString("NAME")) + " LOCKED " + controller.isLock(id) + "</p><pre id=\"source\">"
					+ esc(controller.getTempTemplateFileSource(controller.getLayerFilePath(id))) + "</pre>";
		} else if ("temp".equals(act) || "contentTemp".equals(act)) {
			String path = "temp".equals(act) ? controller.saveTempPage(id) : controller.saveContentTempPage((String) params.get("CONTENT_ID"));
			result = "<p id=\"path\">" + esc(path) + "</p><pre id=\"source\">" + esc(controller.getTempTemplateFileSource(path)) + "</pre>";
		}
	} catch (Exception e) {
		e.printStackTrace();
		result = "<p id=\"error\">" + esc(e.getMessage() != null ? e.getMessage() : e.toString()) + "</p>";
	}
%><!DOCTYPE html>
<html><head><title>Layer templates</title></head>
<body><div id="result"><%= result %></div></body></html>

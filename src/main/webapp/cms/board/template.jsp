<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.mboard.controller.template.*" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Board XSL templates from the admin pages (BoardTemplateController, BoardTemplateEditor): lists, the editor,
	// preview, lock release, and the assignment to the entry templates of a category and to servers. The file of
	// a template comes over CheckServer (INSERT_BOARD_TEMPLATE) or from the editor (act=write|save).
	BoardTemplateController template = new BoardTemplateController();
	BoardTemplateEditor editor = new BoardTemplateEditor();
	String id = request.getParameter("BOARD_TEMPLATE_ID");
	String message = "";
	RowSet rows = null;
	String html = "";
	if ("insert".equals(act)) {
		params.put("STATUS", "N");
		message = "BOARD_TEMPLATE_ID=" + template.insert(params);
	} else if ("write".equals(act) || "save".equals(act)) {
		String text = (String) params.remove("TEXT");
		String file = "write".equals(act) ? System.currentTimeMillis() + ".xsl" : (String) params.remove("FILE");
		editor.setText(file, text);
		params.put("FILE_NAME", file);
		params.put("BOARD_TEMPLATE_TEXT", text);
		if ("write".equals(act)) {
			params.put("STATUS", "A");
			editor.insertPresentation(params);
		} else {
			editor.updatePresentation(params, context.getElement("USER_ID"));
			template.updateBoardTemplateData(id);
		}
		message = "SAVED";
	} else if ("edit".equals(act)) {
		String file = editor.copyFile(id);
		message = "FILE=" + file;
		html = "<textarea id=\"text\">" + esc(editor.getText(file)) + "</textarea>";
	} else if ("view".equals(act)) {
		if (params.get("ACTION") == null) params.put("ACTION", "VIEW");
		Row row = template.selectBoardTemplate(params);
		message = row == null ? "NO_TEMPLATE" : "FILE_NAME=" + row.getString("FILE_NAME") + " PRESENTATION_TYPE=" + row.getString("PRESENTATION_TYPE") + " STATUS=" + row.getString("STATUS");
		rows = template.getPresentationData(params);
	} else if ("unlock".equals(act)) {
		template.releaseLock(params);
		message = "UNLOCKED";
	} else if ("delete".equals(act)) {
		params.put("BOARD_TEMPLATE_LIST", request.getParameterValues("BOARD_TEMPLATE_ID"));
		template.deletePresentation(params);
		message = "DELETED";
	} else if ("preview".equals(act)) {
		html = template.getPreviewHTMLFile(id, (String) params.get("ENTRY_TEMPLATE_ID"));
	} else if ("transName".equals(act)) {
		message = "NAME=" + BoardTemplateController.getXMLPresentationTransName((String) params.get("CONTENT_ID"), (String) params.get("PRESENTATION_TYPE"));
	} else if ("assign".equals(act)) {
		params.put("PRESENTATION_ID", request.getParameterValues("PRESENTATION_ID"));
		Hashtable result = template.insertEntryPresentation(params);
		message = result == null ? "FAILED" : "DUPLICATED=" + result.get("DUPLICATED_TYPE_LIST");
	} else if ("assigned".equals(act)) {
		rows = template.selectAssignedPresentationList((String) params.get("CATEGORY_ID"), (String) params.get("ENTRY_ID"));
	} else if ("unassign".equals(act)) {
		params.put("ID_LIST", request.getParameterValues("ENTRY_PRESENTATION_ID"));
		template.deleteEntryPresentation(params);
		message = "UNASSIGNED";
	} else if ("unassigned".equals(act)) {
		int count = template.getNumberOfUnAssignedBoardTemplate((String) params.get("CATEGORY_ID"), (String) params.get("ENTRY_TEMPLATE_ID"));
		params.put("TOTAL_COUNT", String.valueOf(count));
		message = "count=" + count;
		rows = template.selectCurpageUnAssignedPresentationList(params);
	} else if ("servers".equals(act)) {
		message = template.insertServerForBoardTemplate((String) params.get("ENTRY_PRESENTATION_ID"), request.getParameterValues("SERVER_ID"));
	} else {
		// the active templates, or (act=checkedOut) the checked-out ones, a page at a time
		boolean checkedOut = "checkedOut".equals(act);
		int count = checkedOut ? template.getNumberOfCheckOutPresentation() : template.getNumerOfPresentation();
		if (params.get("CURPAGE") == null) params.put("CURPAGE", "1");
		if (params.get("PERPAGE") == null) params.put("PERPAGE", "10");
		params.put("TOTAL_COUNT", String.valueOf(count));
		message = "count=" + count;
		rows = checkedOut ? template.selectCurpageCheckOutPresentationList(params) : template.selectCurpagePresentationList(params);
	}
%><!DOCTYPE html>
<html><head><title>Board templates</title></head>
<body>
<p id="message"><%= esc(message) %></p>
<% if (rows != null) { %><%= table(rows) %><% } %>
<%= html %>
</body></html>

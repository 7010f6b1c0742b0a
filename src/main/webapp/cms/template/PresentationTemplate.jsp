<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.template.PresentationTemplateController, elletia.web.controller.template.EntryPresentationController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Presentation templates (PresentationTemplateController): a new row (the desktop client then uploads its XSL over
	// CheckServer), the list pages, one read to change it (ACTION MODIFY takes the lock), release, delete (PRESENTATION_LIST),
	// the checked-out ones; their assignment to a category's entry template (CATEGORY_ID, ENTRY_TEMPLATE_ID: assign
	// PRESENTATION_ID, unassign ID_LIST, the list of CATEGORY_ENTRY_ID given as PRESENTATION_TEMPLATE_ID a:b:c) and the
	// servers of an assignment (ENTRY_PRESENTATION_ID, SERVER_ID); the preview with the entry template's labels.
	PresentationTemplateController controller = new PresentationTemplateController();
	String userID = context.getElement("USER_ID");
	String categoryID = (String) params.get("CATEGORY_ID");
	String entryID = (String) params.get("ENTRY_TEMPLATE_ID");
	String result = "";
	if ("insert".equals(act)) {
		result = "INSERTED " + controller.insert(params);
	} else if ("list".equals(act)) {
		params.put("TOTAL_COUNT", "" + controller.getNumerOfPresentation());
		result = "<p id=\"count\">COUNT " + params.get("TOTAL_COUNT") + "</p>" + table(controller.selectCurpagePresentationList(params));
	} else if ("select".equals(act)) {
		params.put("USER_ID", userID);
		Row row = controller.selectPresentationTemplate(params);
		result = row == null ? "NO_TEMPLATE" : "<p id=\"template\">" + esc(row.getHashtable(Row.COLUMN_TO_UPPER_CASE)) + "</p>";
	} else if ("release".equals(act)) {
		controller.releaseLock(params);
		result = "RELEASED";
	} else if ("delete".equals(act)) {
		String[] ids = request.getParameterValues("PRESENTATION_LIST");
		params.put("PRESENTATION_LIST", ids == null ? new String[0] : ids);
		controller.deletePresentation(params);
		result = "DELETED";
	} else if ("checkout".equals(act)) {
		params.put("TOTAL_COUNT", "" + controller.getNumberOfCheckOutPresentation());
		result = "<p id=\"count\">COUNT " + params.get("TOTAL_COUNT") + "</p>" + table(controller.selectCurpageCheckOutPresentationList(params));
	} else if ("assign".equals(act)) {
		params.put("ENTRY_ID", entryID);
		if (request.getParameterValues("PRESENTATION_ID") != null) params.put("PRESENTATION_ID", request.getParameterValues("PRESENTATION_ID"));
		Hashtable assigned = controller.insertEntryPresentation(params);
		result = assigned == null ? "NOT_ASSIGNED" : "ASSIGNED " + esc(assigned.get("DUPLICATED_TYPE_LIST"));
	} else if ("assignList".equals(act)) {
		new EntryPresentationController().insertPresentationTemplateListA(params);
		result = "ASSIGNED";
	} else if ("unassign".equals(act)) {
		String[] ids = request.getParameterValues("ID_LIST");
		params.put("ID_LIST", ids == null ? new String[0] : ids);
		controller.deleteEntryPresentation(params);
		result = "UNASSIGNED";
	} else if ("assigned".equals(act)) {
		params.put("TOTAL_COUNT", "" + controller.getNumberOfUnAssignedPresentationTemplate(categoryID, entryID));
		result = "<div id=\"assigned\">" + table(controller.selectAssignedPresentationList(categoryID, entryID)) + "</div>"
				+ "<p id=\"unassigned\">UNASSIGNED " + params.get("TOTAL_COUNT") + "</p>" + table(controller.selectCurpageUnAssignedPresentationList(params));
	} else if ("servers".equals(act)) {
		String[] servers = request.getParameterValues("SERVER_ID");
		if (servers != null) controller.insertServerForPresentationTemplate((String) params.get("ENTRY_PRESENTATION_ID"), servers);
		ArrayList lists = controller.selectServerListAssignedPresentation(categoryID, entryID, (String) params.get("ENTRY_PRESENTATION_ID"));
		result = "<p id=\"assigned\">" + esc(new TreeSet(((Hashtable) lists.get(0)).keySet())) + "</p><p id=\"others\">" + esc(new TreeSet(((Hashtable) lists.get(1)).keySet())) + "</p>";
	} else if ("preview".equals(act)) {
		result = "<div id=\"preview\">" + controller.getPreviewHTMLFile((String) params.get("PRESENTATION_TEMPLATE_ID"), entryID) + "</div>";
	}
%><!DOCTYPE html>
<html><head><title>Presentation templates</title></head>
<body><div id="result"><%= result %></div></body></html>

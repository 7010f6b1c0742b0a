<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.template.EntryTemplateController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Entry templates (EntryTemplateController): save from the entry string (ENTRY_TEMPLATE_ID -1 in its first
	// record makes a new one), read it (ACTION VIEW or MODIFY, which takes the ENTRY_METADATA lock; TYPE PREVIEW),
	// save one part (TYPE METADATA or CONTENT), release a lock (of USER_ID only, when given), delete (ENTRY_LIST), the list pages, the templates
	// of a category (assign ENTRY_LIST, unassign), the properties of a template, its search flag, its processes
	// (deleteProcess ENTRY_PROCESS_LIST) and the contents by an extension value.
	EntryTemplateController controller = new EntryTemplateController();
	String userID = context.getElement("USER_ID");
	String entryString = (String) params.remove("ENTRY_STRING");
	String[] entryList = request.getParameterValues("ENTRY_LIST");
	String result = "";
	if ("insert".equals(act)) {
		result = "SAVED " + controller.insertEntryTemplate(entryString);
	} else if ("select".equals(act)) {
		params.put("USER_ID", userID);
		Object[] entry = controller.selectEntryTemplate(params);
		result = "<pre id=\"view\">" + esc(entry[0]) + "</pre><pre id=\"edit\">" + esc(entry[1]) + "</pre>";
	} else if ("update".equals(act)) {
		params.put("USER_ID", userID);
		controller.updateEntryTemplate(entryString, params);
		result = "UPDATED";
	} else if ("release".equals(act)) {
		controller.releaseLock(params);
		result = "RELEASED";
	} else if ("delete".equals(act)) {
		params.put("ENTRY_LIST", entryList == null ? new String[0] : entryList);
		params.put("USER_ID", userID);
		controller.deleteEntryTemplate(params);
		result = "DELETED";
	} else if ("list".equals(act)) {
		params.put("TOTAL_COUNT", "" + controller.getNumberOfEntryTemplate());
		result = "<p id=\"count\">COUNT " + params.get("TOTAL_COUNT") + "</p>" + table(controller.selectCurpageEntryTemplateList(params));
	} else if ("assign".equals(act)) {
		params.put("ENTRY_LIST", entryList == null ? new String[0] : entryList);
		controller.insertCategoryEntryTemplate(params);
		result = "ASSIGNED";
	} else if ("unassign".equals(act)) {
		controller.deleteCategoryEntryTemplate(params);
		result = "UNASSIGNED";
	} else if ("category".equals(act)) {
		String categoryID = (String) params.get("CATEGORY_ID");
		params.put("TOTAL_COUNT", "" + controller.getNumerOfAddableEntryTemplate(categoryID));
		result = "<div id=\"assigned\">" + table(controller.selectAssignedEntryTemplateList(categoryID)) + "</div>"
				+ "<p id=\"addable\">ADDABLE " + params.get("TOTAL_COUNT") + "</p>"
				+ "<div id=\"unassigned\">" + table(controller.selectUnassignedEntryTemplateList(params)) + "</div>"
				+ "<div id=\"extension\">" + table(controller.selectExtensionEntry(categoryID)) + "</div>";
	} else if ("properties".equals(act)) {
		String id = (String) params.get("ENTRY_TEMPLATE_ID");
		result = table(controller.selectEntryProperties(id, (String) params.get("PROPERTY_TYPE"), (String) params.get("INPUT_TYPE")))
				+ "<p id=\"html\">" + esc(controller.getHTMLParamName(id, "ME")) + "</p>"
				+ "<p id=\"lists\">" + esc(controller.selectListTypeEntryNames(id)) + "</p>"
				+ "<p id=\"files\">" + esc(controller.selectFileFindParamAppliedRule(id)) + "</p>"
				+ "<p id=\"used\">" + esc(Arrays.asList(controller.getUsedEntryIDs(new String[] { id }))) + "</p>";
	} else if ("search".equals(act)) {
		String id = (String) params.get("ENTRY_TEMPLATE_ID");
		if (params.get("IS_INSERT_SEARCH") != null) controller.updateIsSearchData(id, "ENTRY_TEMPLATE", "IS_INSERT_SEARCH", (String) params.get("IS_INSERT_SEARCH"));
		result = "IS_INSERT_SEARCH " + controller.selectIsSearchData("ENTRY_TEMPLATE", "ENTRY_TEMPLATE_ID", id, "IS_INSERT_SEARCH");
	} else if ("deleteProcess".equals(act)) {
		String[] processes = request.getParameterValues("ENTRY_PROCESS_LIST");
		params.put("ENTRY_PROCESS_LIST", processes == null ? new String[0] : processes);
		controller.deleteEntryProcess(params);
		result = "DELETED";
	} else if ("updateProperty".equals(act)) {
		controller.updateEntryProperties(params);
		result = "UPDATED";
	} else if ("extension".equals(act)) {
		result = "<div id=\"templates\">" + table(controller.selectIsExtensionData((String) params.get("SITE_ID"))) + "</div>"
				+ "<div id=\"attributes\">" + table(controller.selectIsExtensionAttribute((String) params.get("ENTRY_TEMPLATE_ID"))) + "</div>"
				+ "<div id=\"contents\">" + table(controller.findExtensionContentQuater(params, Integer.parseInt((String) params.get("CURPAGE")),
						Integer.parseInt((String) params.get("PERPAGE")), Integer.parseInt((String) params.get("TOTAL_COUNT")))) + "</div>";
	}
%><!DOCTYPE html>
<html><head><title>Entry templates</title></head>
<body><div id="result"><%= result %></div></body></html>

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.category.CategoryEntryController, elletia.web.controller.category.CategoryExtensionController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Category - entry template links (link, unlink with their presentations, copy to another
	// category) and category extension attributes (add, copy, categories with an attribute value).
	CategoryEntryController entry = new CategoryEntryController();
	CategoryExtensionController extension = new CategoryExtensionController();
	String source = (String) params.get("SOURCE_CATEGORY_ID");
	String target = (String) params.get("TARGET_CATEGORY_ID");
	String result = "";
	if ("link".equals(act)) {
		result = "CATEGORY_ENTRY_ID=" + entry.insert(params);
	} else if ("unlink".equals(act)) {
		entry.delete(params);
		result = "DELETED";
	} else if ("copy".equals(act)) {
		entry.copy((String) params.get("TYPE"), source, target);
		result = "COPIED";
	} else if ("extensionInsert".equals(act)) {
		extension.insert(params);
		result = "SAVED";
	} else if ("extensionCopy".equals(act)) {
		extension.copy(source, target);
		result = "COPIED";
	} else if ("withExtension".equals(act)) {
		result = table(extension.selectCategoryInfo(params));
	} else {
		result = table(entry.select(params));
	}
%><!DOCTYPE html>
<html><head><title>Category entry templates and extensions</title></head>
<body><div id="result"><%= result %></div></body></html>

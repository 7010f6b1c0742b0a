<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.category.CategoryController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Manage categories: create (next sequence, FULL_PATH, MP_/ME_ fields as extension rows, entry
	// template, inherited grants, folder maps), update (FULL_PATH and FOLDER_TYPE cascades), extension
	// attributes, delete or disable with the subtree, and the category lookups.
	CategoryController category = new CategoryController();
	String userID = context.getElement("USER_ID");
	String id = (String) params.get("CATEGORY_ID");
	String result = "";
	if ("insert".equals(act)) {
		Hashtable extension = new Hashtable();
		for (Iterator i = new ArrayList(params.keySet()).iterator(); i.hasNext();) {
			String key = (String) i.next();
			if (key.startsWith("MP_") || key.startsWith("ME_")) extension.put(key, params.remove(key));
		}
		if (extension.size() > 0) params.put("EXTENSION", extension);
		if (params.get("SEQUENCE") == null) {
			String sequence = category.getNextSequence((String) params.get("PARENT_ID"), (String) params.get("SITE_ID"));
			params.put("SEQUENCE", sequence == null ? "1" : sequence);
		}
		params.put("STATUS", "A");
		params.put("CREATE_USER_ID", userID);
		params.put("UPDATE_USER_ID", userID);
		id = category.insert(params);
		category.insertCategoryRelatedInfo(userID, id, (String) params.get("FOLDER_TYPE"), (String) params.get("ENTRY_TEMPLATE_ID"));
		result = "CATEGORY_ID=" + id;
	} else if ("update".equals(act)) {
		params.put("UPDATE_USER_ID", userID);
		category.update(params);
		result = "UPDATED";
	} else if ("extension".equals(act)) {
		category.updateCategoryExtension(params);
		result = "UPDATED";
	} else if ("selectExtension".equals(act)) {
		result = esc(new TreeMap(category.selectCategoryExtension(id)));
	} else if ("delete".equals(act) || "disable".equals(act)) {
		boolean recursive = "Y".equals(params.get("RECURSIVE"));
		if ("delete".equals(act)) {
			category.delete(id, (String) params.get("PARENT_ID"), (String) params.get("SEQUENCE"), recursive, userID);
			result = "DELETED";
		} else {
			result = "REASON=" + category.disable(id, (String) params.get("PARENT_ID"), (String) params.get("SEQUENCE"), recursive, userID);
		}
	} else if ("nextSequence".equals(act)) {
		result = "SEQUENCE=" + category.getNextSequence((String) params.get("PARENT_ID"), (String) params.get("SITE_ID"));
	} else if ("servers".equals(act)) {
		result = table(category.selectServerList(id, (String) params.get("ENTRY_TEMPLATE_ID")));
	} else if ("entryTemplates".equals(act)) {
		result = table(category.selectEntryTemplateList(id));
	} else if ("menuEntryTemplates".equals(act)) {
		result = table(category.selectMenuEntryTemplateList(id));
	} else if ("byName".equals(act)) {
		result = table(category.getCategoryID((String) params.get("NAME")));
	} else if ("duplicated".equals(act)) {
		params.put("PARAM", new ArrayList(Arrays.asList(new Object[] { params.get("SITE_ID"), params.get("PARENT_ID"), params.get("NAME") })));
		result = table(category.isDuplicated(params));
	} else if ("info".equals(act)) {
		params.put("PARAM", new ArrayList(Arrays.asList(new Object[] { id })));
		result = table(category.selectContentInfo(params));
	} else if ("logicalChildren".equals(act)) {
		result = table(category.selectLogicalChildCategoryList(id));
	} else if ("notUseChildren".equals(act)) {
		result = table(category.selectNotUseChildCategoryList(id, (String) params.get("CONTENT_ID")));
	} else if ("templateID".equals(act)) {
		result = "ENTRY_TEMPLATE_ID=" + category.getCategoryTemplateID(id);
	} else if ("storageID".equals(act)) {
		result = "STORAGE_ID=" + category.getStorageID(id);
	} else if ("repositoryNames".equals(act)) {
		result = esc(category.selectContentRootName());
	} else {
		result = table(category.select(params));
	}
%><!DOCTYPE html>
<html><head><title>Categories</title></head>
<body><div id="result"><%= result %></div></body></html>

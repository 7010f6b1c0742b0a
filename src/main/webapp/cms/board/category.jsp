<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="elletia.mboard.controller.category.BoardCategoryTreeController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// The board category tree (BoardCategoryController, BoardCategoryTreeController): folders under a site
	// (PARENT_ID 0) or under another category, with their FULL_PATH and SEQUENCE kept up.
	BoardCategoryTreeController category = new BoardCategoryTreeController();
	String userID = context.getElement("USER_ID");
	String categoryID = (String) params.get("CATEGORY_ID");
	String message = "";
	RowSet rows = null;
	if ("insert".equals(act)) {
		String sequence = category.getNextSequence((String) params.get("PARENT_ID"), (String) params.get("SITE_ID"));
		params.put("SEQUENCE", sequence == null ? "1" : sequence);
		params.put("STATUS", "A");
		params.put("CREATE_USER_ID", userID);
		params.put("UPDATE_USER_ID", userID);
		message = "CATEGORY_ID=" + category.insert(params);
	} else if ("update".equals(act)) {
		params.put("UPDATE_USER_ID", userID);
		category.update(params);
		message = "UPDATED";
	} else if ("delete".equals(act) || "disable".equals(act)) {
		// the parent and the place among its siblings come from the stored row
		Hashtable key = new Hashtable();
		key.put("CATEGORY_ID", categoryID);
		RowSet stored = category.select(key);
		if (stored == null || stored.size() == 0) {
			message = "NO_CATEGORY";
		} else {
			Row row = stored.getRow(0);
			boolean children = "Y".equals(params.get("DELETE_CHILD"));
			if ("delete".equals(act)) {
				category.delete(categoryID, row.getString("PARENT_ID"), row.getString("SEQUENCE"), children, userID);
				message = "DELETED";
			} else {
				message = "DISABLED=" + category.disable(categoryID, row.getString("PARENT_ID"), row.getString("SEQUENCE"), children, userID);
			}
		}
	} else if ("folderType".equals(act)) {
		category.updateFolderType(categoryID, (String) params.get("FOLDER_TYPE"));
		message = "UPDATED";
	} else if ("byName".equals(act)) {
		rows = category.getCategoryID((String) params.get("NAME"));
	} else if ("duplicated".equals(act)) {
		Hashtable check = new Hashtable();
		check.put("PARAM", new ArrayList(Arrays.asList(new Object[] { params.get("SITE_ID"), params.get("PARENT_ID"), params.get("NAME") })));
		RowSet same = category.isDuplicated(check);
		message = same != null && same.size() > 0 ? "DUPLICATED" : "NOT_DUPLICATED";
	} else if ("sites".equals(act) || "tree".equals(act) || "folders".equals(act)) {
		Hashtable user = new Hashtable();
		user.put("USER_ID", userID);
		user.put("USER_TYPE", context.getElement("USER_TYPE"));
		rows = "sites".equals(act) ? category.selectSiteList(user)
				: "tree".equals(act) ? category.selectCategoryTreeList(user) : category.selectBoardCategoryExceptTypeTreeList(user);
	} else {
		rows = category.select(params);
	}
%><!DOCTYPE html>
<html><head><title>Board categories</title></head>
<body>
<p id="message"><%= esc(message) %></p>
<% if (rows != null || "".equals(message)) { %><%= table(rows) %><% } %>
</body></html>

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.mboard.controller.branch.*" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Department (branch) lists of the boards (BoardBranchController, BoardBranchItemController): a list, and its
	// items saved as ITEM_LIST / ITEM_DEL_LIST values "id␜name␜value" (id "new" for a new item) under PARENT_ID.
	BoardBranchItemController items = new BoardBranchItemController();
	String branchID = (String) params.get("BRANCH_ID");
	String message = "";
	RowSet rows = null;
	if ("insertList".equals(act)) {
		message = "BRANCH_ID=" + new BoardBranchController().insert(params);
	} else if ("lists".equals(act)) {
		rows = new BoardBranchController().select(params);
	} else if ("save".equals(act)) {
		params.remove("ITEM_LIST");
		params.remove("ITEM_DEL_LIST");
		if (request.getParameterValues("ITEM_LIST") != null) params.put("ITEM_LIST", request.getParameterValues("ITEM_LIST"));
		if (request.getParameterValues("ITEM_DEL_LIST") != null) params.put("ITEM_DEL_LIST", request.getParameterValues("ITEM_DEL_LIST"));
		items.updateBranch(params);
		message = "SAVED";
	} else if ("top".equals(act)) {
		rows = items.select1depth(branchID);
	} else {
		rows = items.selectBranch(branchID);
	}
%><!DOCTYPE html>
<html><head><title>Department lists</title></head>
<body>
<p id="message"><%= esc(message) %></p>
<% if (rows != null || "".equals(message)) { %><%= table(rows) %><% } %>
</body></html>

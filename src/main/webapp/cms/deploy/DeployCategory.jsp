<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.category.CategoryController, elletia.web.controller.deploy.TestDeploy" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Deploy a category tree to the TEST servers (act=test), every category of the category's site
	// (act=site) or the category tree (act=real) to the REAL servers, or run the TEST deploy of the
	// tree or of the given CONTENT_IDs on its own thread (act=thread, TestDeploy).
	CategoryController category = new CategoryController();
	String userID = context.getElement("USER_ID");
	String id = (String) params.get("CATEGORY_ID");
	if ("site".equals(act)) {
		category.deploySite(userID, id);
	} else if ("real".equals(act)) {
		category.deployCategoryToRealServer(userID, id);
	} else if ("thread".equals(act)) {
		new TestDeploy(userID, id, request.getParameterValues("CONTENT_ID")).start();
	} else {
		category.deployCategory(userID, id);
	}
%><!DOCTYPE html>
<html><head><title>Deploy a category</title></head>
<body><div id="result">REQUESTED</div></body></html>

<%@ page import="elletia.web.controller.template.LayerTemplateController, java.io.File, java.nio.file.Files" %><%
	// /layer_repository/<LAYER_TEMPLATE_ID>/<FILE_NAME> (web.xml): the file of an active layer template, the URL the
	// desktop page editor gets in its layer template list (CTemplateSMLNode); it fetches it without a web session.
	String path = request.getPathInfo();
	String id = path == null ? "" : path.replaceAll("^/([0-9]+)/.*$", "$1");
	LayerTemplateController controller = new LayerTemplateController();
	File file = id.matches("[0-9]+") && controller.getRow(id) != null ? controller.getTemplateFile(id) : null;
	if (file == null) {
		response.sendError(404);
		return;
	}
	response.setContentType("text/html; charset=" + elletia.beans.repository.Request.getCharSet());
	response.getOutputStream().write(Files.readAllBytes(file.toPath()));
%>
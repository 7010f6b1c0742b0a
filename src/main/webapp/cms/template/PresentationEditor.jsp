<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.template.PresentationTemplateController, elletia.web.controller.template.PresentationtemplateEditor, java.io.File" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Writing a presentation template's XSL on the web (PresentationtemplateEditor), in a temp file FILE_NAME under
	// TEMPFILE_ROOT/presentation: a copy of a template to change (PRESENTATION_TEMPLATE_ID), TEXT written into the temp
	// file, its preview (with the labels of ENTRY_TEMPLATE_ID), and storing it as a new template (NAME, DESCRIPTION,
	// PRESENTATION_TYPE, STATUS) or over the template it was copied from, which releases that template's lock.
	PresentationtemplateEditor editor = new PresentationtemplateEditor();
	String text = (String) params.remove("TEXT");
	String fileName = (String) params.get("FILE_NAME");
	if (text != null && fileName != null) editor.setText(fileName, text);
	String result = "";
	if ("copy".equals(act)) {
		fileName = editor.copyFile((String) params.get("PRESENTATION_TEMPLATE_ID"));
		result = "COPIED";
	} else if ("insert".equals(act)) {
		editor.insertPresentation(params);
		result = "INSERTED";
	} else if ("update".equals(act)) {
		editor.updatePresentation(params, context.getElement("USER_ID"));
		result = "UPDATED";
	} else if ("preview".equals(act)) {
		File xsl = new File(editor.m_tempRoot, new File(fileName).getName());
		result = "<div id=\"preview\">" + new PresentationTemplateController().getPreviewHTMLFile(xsl, (String) params.get("ENTRY_TEMPLATE_ID")) + "</div>";
	} else if (text != null) {
		result = "SAVED";
	}
%><!DOCTYPE html>
<html><head><title>Presentation template editor</title></head>
<body><div id="result"><%= result %></div>
<form method="post"><input type="hidden" name="FILE_NAME" value="<%= esc(fileName) %>">
<textarea id="text" name="TEXT" cols="100" rows="30"><%= esc(fileName == null ? "" : editor.getText(fileName)) %></textarea></form>
</body></html>

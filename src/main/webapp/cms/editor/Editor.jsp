<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.editor.*, java.io.File, java.nio.file.Files" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// The HTML editor of the setting EDITOR (EditorController.getEditorCtrl; EDITOR=DHTML here picks the textarea editor):
	// its HTML (NAME, WIDTH, HEIGHT, BASE_URL, HOST_URL, CONTEXT_NAME, VALUE), saving what it posts (KEY, VALUE: the
	// editor's MIME value, BP_DATA, INDEX; CATEGORY_ID, ENTRY_TEMPLATE_ID, CONTENT_ID of the content) into the temp
	// folder, the URL a category's editor files get, the text of an HTML value and a temp copy of a content's HTML.
	EditorController editor = "DHTML".equals(params.get("EDITOR")) ? DhtmlEditorController.getInstance() : EditorController.getEditorCtrl();
	String value = (String) params.get("VALUE");
	String result = "";
	if ("html".equals(act)) {
		editor.setEditor((String) params.get("NAME"), Integer.parseInt((String) params.get("WIDTH")), Integer.parseInt((String) params.get("HEIGHT")),
				(String) params.get("BASE_URL"), (String) params.get("HOST_URL"), (String) params.get("NAME"), (String) params.get("CONTEXT_NAME"), value);
		result = "<p id=\"editor\">" + esc(new Editor()) + "</p>" + editor.toHtml();
	} else if ("save".equals(act)) {
		String[] saved = editor.saveAttachFile(params, (String) params.get("KEY"), value, (String) params.get("BP_DATA"), (String) params.get("INDEX"));
		String path = saved[0].substring(saved[0].indexOf('\u001b') + 1, saved[0].length() - 1);
		result = "<p id=\"me\">" + esc(saved[0]) + "</p><p id=\"bp\">" + esc(saved[1]) + "</p><pre id=\"html\">"
				+ esc(new String(Files.readAllBytes(new File(path).toPath()), "UTF-8")) + "</pre>";
	} else if ("url".equals(act) && editor instanceof DasanEditorController) {
		result = "<p id=\"url\">" + esc(((DasanEditorController) editor).getSaveURL((String) params.get("CATEGORY_ID"), (String) params.get("ENTRY_TEMPLATE_ID"))) + "</p>";
	} else if ("text".equals(act) && editor instanceof DasanEditorController) {
		result = "<p id=\"text\">" + esc(((DasanEditorController) editor).getTextValue(value)) + "</p>";
	} else if ("temp".equals(act) && editor instanceof DasanEditorController) {
		DasanEditorController dasan = (DasanEditorController) editor;
		String path = dasan.getSavePath();
		String name = new File((String) params.get("FILE_NAME")).getName();
		dasan.saveTempContentFile(path, name, value);
		result = "<p id=\"path\">" + esc(path + "/" + name + ".html") + "</p>";
	}
%><!DOCTYPE html>
<html><head><title>HTML editor</title></head>
<body><div id="result"><%= result %></div></body></html>

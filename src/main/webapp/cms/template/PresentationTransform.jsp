<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.beans.template.PresentationFactory, java.io.File, java.nio.file.Files" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// A content turned into HTML by the presentation templates assigned to its category's entry template
	// (PresentationFactory.transform: CONTENT_ID, and VERSION for another version than the current one), and the
	// HTML a presentation type made (act=show: CONTENT_ID, VERSION, CATEGORY_ID, PRESENTATION_TYPE).
	PresentationFactory factory = PresentationFactory.getInstance();
	String contentID = (String) params.get("CONTENT_ID");
	String version = (String) params.get("VERSION");
	String result = "";
	if ("transform".equals(act)) try {
		List files = version == null ? factory.transform(contentID) : factory.transform(contentID, version);
		result = "<ul id=\"files\">";
		for (int i = 0; i < files.size(); i++) result += "<li>" + esc(((File) files.get(i)).getPath()) + "</li>";
		result += "</ul>";
	} catch (Exception e) {
		result = "<p id=\"error\">" + esc(e.getMessage()) + "</p>";
	} else if ("show".equals(act)) {
		File html = factory.getTransformedFile(contentID, version, (String) params.get("CATEGORY_ID"), (String) params.get("PRESENTATION_TYPE"));
		result = html == null ? "NO_FILE" : "<div id=\"html\">" + new String(Files.readAllBytes(html.toPath()), "UTF-8") + "</div>";
	}
%><!DOCTYPE html>
<html><head><title>Presentation of a content</title></head>
<body><div id="result"><%= result %></div></body></html>

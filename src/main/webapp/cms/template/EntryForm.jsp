<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.beans.template.EntryToHTML, elletia.web.controller.template.EntryTemplateController, elletia.web.controller.content.ContentController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// The entry form of an entry template (EntryToHTML): ENTRY_TEMPLATE_ID; CONTENT_ID fills it with that content's
	// values; MODE (INSERT, UPDATE) is handed to the rule beans and the file fields; CATEGORY_ID gives the HTML
	// editor the address of the category's TEST server.
	String entryID = (String) params.get("ENTRY_TEMPLATE_ID");
	Hashtable read = new Hashtable();
	read.put("ACTION", "VIEW");
	read.put("TYPE", "METADATA");
	read.put("ENTRY_ID", entryID == null ? "" : entryID);
	String entry = (String) new EntryTemplateController().selectEntryTemplate(read)[0];
	String contentID = (String) params.get("CONTENT_ID");
	Hashtable values = contentID == null ? new Hashtable() : new ContentController().selectContentMetadata(context.getElement("USER_ID"), contentID);
	EntryToHTML form = new EntryToHTML();
	if (params.get("MODE") != null) {
		Hashtable rule = new Hashtable();
		rule.put("MODE", params.get("MODE"));
		form.setRuleParam(rule);
	}
	if (params.get("CATEGORY_ID") != null) form.setEditorBaseURL((String) params.get("CATEGORY_ID"), entryID);
	String html = "";
	if (entry == null) html = "<tr><td id=\"message\">NO_ENTRY_TEMPLATE</td></tr>";
	else try {
		html = form.toHTML(entry, values);
	} catch (Exception e) {
		e.printStackTrace();
	}
%><!DOCTYPE html>
<html><head><title>Entry form</title>
<script>
var properties_common = 'width=600,height=500,scrollbars=yes,';
function showCalendar(name, format) {
	var day = prompt('Date (' + format + ')', document.form[name].value);
	if (day != null) document.form[name].value = day;
	return false;
}
function setCategory(name) {
	var path = prompt('Category path', document.form[name].value);
	if (path != null) document.form[name].value = document.form[name + '_LIST'].value = path;
}
function deleteValue(list) {
	if (list.selectedIndex >= 0) list.remove(list.selectedIndex);
}
</script></head>
<body>
<form name="form" method="post" enctype="multipart/form-data">
<table id="entry" width="770" cellspacing="0" cellpadding="0"><%= html %></table>
</form>
<p id="editors"><%= esc(form.getHtmlList()) %></p>
</body></html>

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.content.ContentController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Migration register (INSERT_MIGRATION_CONTENT): a content from MP_* (MP_INFO, prefix dropped), ME_* and BP_*
	// fields; each BP_n_FILE_ names a file already put in TEMPFILE_ROOT, which moves into the content under the name
	// its entry template's FILENAME_RULE gives. Shows the ids registered.
	Hashtable mp = new Hashtable(), me = new Hashtable(), bp = new Hashtable();
	for (Iterator i = new ArrayList(params.keySet()).iterator(); i.hasNext();) {
		String key = (String) i.next();
		if (key.startsWith("MP_")) mp.put(key.substring(3), params.remove(key));
		else if (key.startsWith("ME_")) me.put(key, params.remove(key));
		else if (key.startsWith("BP_")) bp.put(key, params.remove(key));
	}
	params.put("MP_INFO", mp);
	params.put("ME_INFO", me);
	params.put("BP_INFO", bp);
	params.put("USER_ID", context.getElement("USER_ID"));
	params.put("COMMAND", "INSERT_MIGRATION_CONTENT");
	Object result = new ContentController().checkServerManager(params);
%><!DOCTYPE html>
<html><head><title>Migration</title></head>
<body><p id="result"><%= esc(result) %></p></body></html>

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.menu.MenuGenerator" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// A menu page from the menu form: ME_ fields (ME_PRESENTATION_TEMPLATE_ID, ME_PARENT_CNT, ME_CHILD_CNT-i,
	// ME_MENU_CATE_NAME|URL|USE_YN-i_j), BP_ fields (BP_MENU_ON|OUT_IMAGE-i_j_FILE_, the page's own BP_..._FILE_) and
	// FILE_NAME (the page under MENU_TEMPFILE_ROOT) go to ME_INFO and BP_INFO, the rest (CATEGORY_ID, ENTRY_TEMPLATE_ID,
	// NAME, CONTENT_ID for an update ...) to MP_INFO; act=insert registers the page as menu content, act=update
	// updates it.
	Hashtable mp = new Hashtable(), me = new Hashtable(), bp = new Hashtable();
	for (Iterator i = params.entrySet().iterator(); i.hasNext();) {
		Map.Entry field = (Map.Entry) i.next();
		String name = (String) field.getKey();
		(name.startsWith("ME_") ? me : name.startsWith("BP_") || name.equals("FILE_NAME") ? bp : mp).put(name, field.getValue());
	}
	String userID = context.getElement("USER_ID");
	Hashtable data = new Hashtable();
	data.put("USER_ID", userID);
	mp.put("USER_ID", userID);
	if ("insert".equals(act)) {
		// a new content's fields as the client's register fills them
		mp.put("CREATE_USER_ID", userID);
		mp.put("UPDATE_USER_ID", userID);
		if (mp.get("VERSION") == null) mp.put("VERSION", "1.0");
		if (mp.get("CONTENT_STATE") == null) mp.put("CONTENT_STATE", "WIP");
		if (mp.get("DEPLOY_TYPE") == null) mp.put("DEPLOY_TYPE", "IMMEDIATE");
	}
	if (mp.get("CONTENT_ID") != null) data.put("CONTENT_ID", mp.get("CONTENT_ID"));
	data.put("MP_INFO", mp);
	data.put("ME_INFO", me);
	data.put("BP_INFO", bp);
	MenuGenerator generator = new MenuGenerator();
	generator.createMenu("insert".equals(act) ? "INSERT" : "UPDATE", data);
	String error = generator.getErrorMsg();
%><!DOCTYPE html>
<html><head><title>Menu page</title></head>
<body><p id="result"><%= error == null ? "OK" : esc(error) %></p></body></html>

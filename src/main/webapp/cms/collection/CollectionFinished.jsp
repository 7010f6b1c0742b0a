<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.collection.*, elletia.beans.repository.Request, java.io.File" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// After collection (CollectionController), for the collected content CONTENT_ID: act=copy copies the files that
	// the BP_*_FILE_ parameters name in COLLECTION_ROOT into its current version; act=workflow starts workflow
	// PROCESS_ID for it; act=delete deletes it from the servers (DELETE_RANGE L5). USER_ID is the logged-in user unless
	// given. Every act shows the content's row.
	CollectionController collection = new CollectionController();
	String contentID = (String) params.get("CONTENT_ID");
	if (params.get("USER_ID") == null) params.put("USER_ID", context.getElement("USER_ID"));
	String userID = (String) params.get("USER_ID");
	String message = "";
	Row content = collection.getContentInfo(contentID);
	if ("copy".equals(act) && content != null) {
		Hashtable files = new Hashtable(), names = new Hashtable();
		for (Iterator i = params.keySet().iterator(); i.hasNext();) {
			String key = (String) i.next();
			if (!key.startsWith("BP_")) continue;
			files.put(key, params.get(key));
			names.put(key.substring(3), new File((String) params.get(key)).getName());
		}
		collection.collectFile(content, contentID, content.getString("CATEGORY_ID"), content.getString("VERSION"), files, names);
		message = "COPIED";
	} else if ("workflow".equals(act)) {
		collection.collectionfinished("A", Request.getCollectionMonitor().collectionInfo.getCollectionTables()[0], contentID, userID, (String) params.get("PROCESS_ID"));
		message = "STARTED";
	} else if ("delete".equals(act)) {
		message = "DELETED=" + collection.deleteCollectData(contentID, userID);
	}
	content = collection.getContentInfo(contentID);
%><!DOCTYPE html>
<html><head><title>Collected content</title></head>
<body>
<p id="message"><%= esc(message) %></p>
<p id="content"><%= content == null ? "NO_CONTENT" : esc(new TreeMap(content.getHashtable())) %></p>
</body></html>

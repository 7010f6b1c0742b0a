<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.user.*" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// A user's extension attributes (get; update: every other parameter is an attribute of USER_ID) and the
	// attachment size limit (TARGET = the setting, SIZE), which is written into repository.properties.
	Object result = null;
	if ("get".equals(act)) {
		Hashtable data = new UserExtensionController().getUserDefinedData((String) params.get("USER_ID"));
		result = data == null ? null : new TreeMap(data);
	} else if ("update".equals(act)) result = "UPDATED " + new UserExtensionController().updateData(params);
	else if ("attachsize".equals(act)) {
		new UserCommonExtensionController().setAttacheFileSize(params);
		result = "SAVED";
	}
%><!DOCTYPE html>
<html><head><title>User extension</title></head>
<body><p id="result"><%= esc(result) %></p></body></html>

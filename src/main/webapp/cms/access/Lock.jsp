<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.access.AccessController, elletia.web.controller.popup.PopupController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Data locks of the logged-in user on DATA_TYPE (CONTENT, CONTENT_SET, POPUP, ...) DATA_ID: check (TRUE = free),
	// get, release (DATA_ID given once or more), release a CONTENT or CONTENT_SET list, release a popup's lock.
	AccessController controller = new AccessController();
	String userID = context.getElement("USER_ID");
	Object ids = params.get("DATA_ID");
	ArrayList dataList = ids instanceof ArrayList ? (ArrayList) ids : new ArrayList(Arrays.asList(ids));
	String result = "";
	if ("check".equals(act)) result = controller.checkLock(params);
	else if ("get".equals(act)) {
		params.put("USER_ID", userID);
		result = controller.getLock(params);
	} else if ("release".equals(act) || "releasedata".equals(act)) {
		params.put("USER_ID", userID);
		params.put("USER_TYPE", context.getElement("USER_TYPE"));
		params.put("DATA_LIST", "release".equals(act) ? (Object) dataList.toArray() : dataList);
		if ("release".equals(act)) result = controller.releaseLock(params);
		else {
			controller.releaseDataLock(params);
			result = "RELEASED";
		}
	} else if ("popup".equals(act)) {
		new PopupController().releaseLock(userID, (String) ids);
		result = "RELEASED";
	}
%><!DOCTYPE html>
<html><head><title>Locks</title></head>
<body><p id="result"><%= esc(result) %></p></body></html>

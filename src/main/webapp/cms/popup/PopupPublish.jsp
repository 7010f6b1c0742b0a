<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.popup.PopupHandleController, com.alvirio.elletia.popup.PopupMain" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// The viewer URLs of popup POPUP_ID's members that show now (PopupTypeA.jsp one a member, PopupTypeB.jsp all in one
	// when the popup merges them): through the application's data layer (act=publish) or the public site's popup
	// library and its own connections (act=site); the page of a member content (act=file: CONTENT_ID).
	String popupID = (String) params.get("POPUP_ID");
	List urls = "site".equals(act) ? PopupMain.getInstance().popupList(popupID) : "publish".equals(act) ? new PopupHandleController().popupList(popupID) : null;
	Hashtable file = "file".equals(act) ? new PopupHandleController().getFilePath((String) params.get("CONTENT_ID")) : new Hashtable();
%><!DOCTYPE html>
<html><head><title>Popup viewer URLs</title></head>
<body><ul id="urls"><% for (int i = 0; urls != null && i < urls.size(); i++) { %><li><a href="<%= esc(urls.get(i)) %>"><%= esc(urls.get(i)) %></a></li><% } %></ul>
<p id="file"><%= esc(file.get("FILE_NAME")) %></p><p id="title"><%= esc(file.get("POP_TITLE")) %></p></body></html>

<%@ include file="/WEB-INF/jspf/common.jspf" %><%@ page import="elletia.web.controller.access.AccessController" %><%
	// Reverse connection: the server connects to PORT on its own host (HOST_INFO), sends
	// COMMAND: SERVER_REQUEST with ID and, on RESULT: OK, serves that connection as a CheckServer client.
	new AccessController().notifyRequest(params);
%><p id="message">NOTIFIED <%= esc(params.get("ID")) %></p>

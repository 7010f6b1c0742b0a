<%@ page import="elletia.beans.sml.messanger.Work, elletia.beans.messenger.MessengerServer, elletia.beans.repository.Request" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// The messenger's work XML of the logged-in user (Work.work: his notices and his deploy and modify approvals, here and
	// on the HIMessanger_Host_Name_i servers); act=exit the log-off XML (Work.exit); act=alert tells the messenger of
	// LOGIN_ID, when it is connected to MessengerServer, that its work changed (W), so that it asks for this page again.
	out.clearBuffer(); // the XML declaration comes first
	if ("alert".equals(act)) {
		MessengerServer.Alert((String) params.get("LOGIN_ID"));
		out.print("ALERTED");
		return;
	}
	response.setContentType("text/xml; charset=" + Request.getCharSet());
	out.print("exit".equals(act) ? new Work().exit() : new Work().work(context.getElement("USER_ID"), context.getElement("LOGIN_ID")));
%>

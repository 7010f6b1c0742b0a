<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.deploy.*" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// The deploy status board: counts (default), the requests all / running / done (act=list, current,
	// complete with BEGIN and END rows), the contents and agents of a DEPLOY_ID (act=contents,
	// agents), and clearing the finished requests (act=clear).
	DeployStatusController status = new DeployStatusController();
	StringBuffer result = new StringBuffer();
	String id = (String) params.get("DEPLOY_ID");
	if ("list".equals(act) || "current".equals(act) || "complete".equals(act)) {
		int begin = Integer.parseInt((String) params.get("BEGIN")), end = Integer.parseInt((String) params.get("END"));
		DeployStatusEntity[] list = "current".equals(act) ? status.getCurrentDeployStatusEntities(begin, end)
				: "complete".equals(act) ? status.getCompleteDeployStatusEntities(begin, end) : status.getDeployStatusEntities(begin, end);
		for (int i = 0; list != null && i < list.length; i++)
			result.append("<p class=\"deploy\">").append(esc(list[i].getDeployID() + " " + list[i].getUserID() + " " + list[i].getDeployCmd() + " "
					+ list[i].getStatusString() + " " + list[i].getContentCount() + " " + list[i].getAgentCount() + " "
					+ list[i].getStartDate() + " " + list[i].getFinishDate())).append("</p>");
	} else if ("contents".equals(act)) {
		DeployContentEntity[] list = status.getContentIDs(id);
		for (int i = 0; list != null && i < list.length; i++) result.append(list[i].getContentID()).append(':').append(list[i].getVersion()).append(' ');
	} else if ("agents".equals(act)) {
		String[] list = status.getAgentIDs(id);
		for (int i = 0; list != null && i < list.length; i++) result.append(list[i]).append(' ');
	} else if ("clear".equals(act)) {
		status.clearCompleteLog();
		result.append("CLEARED");
	} else {
		result.append("COUNT=" + status.getDeployCount() + " CURRENT=" + status.getCurrentDeployCount()
				+ " COMPLETE=" + status.getCompleteDeployCount() + " RESERVED=" + status.getReserveCount());
	}
%><!DOCTYPE html>
<html><head><title>Deploy status</title></head>
<body><div id="result"><%= result %></div></body></html>

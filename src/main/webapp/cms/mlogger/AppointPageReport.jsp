<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.mlogger.controller.report.AppointPageReport" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Chosen pages and directories: the WEBLOG_APPOINT list (act insert/update/delete) and its charts
	// (act chart: ALIAS -> APPOINT_PATH of the PAGE rows; directory: of the DIRECTORY rows; select:
	// every page of the period by count).
	AppointPageReport report = new AppointPageReport();
	String start = (String) params.get("START_DATE"), end = (String) params.get("END_DATE"), type = (String) params.get("TYPE");
	RowSet result = null;
	if ("insert".equals(act)) { report.insert(params); }
	else if ("update".equals(act)) { report.update(params); }
	else if ("delete".equals(act)) { report.delete(params); }
	else if ("chart".equals(act) || "directory".equals(act)) {
		Hashtable keys = new Hashtable();
		keys.put("APPOINT_TYPE", "chart".equals(act) ? "PAGE" : "DIRECTORY");
		RowSet appointed = report.select(keys);
		Hashtable aliases = new Hashtable();
		for (int i = 0; i < appointed.size(); i++) aliases.put(appointed.getRow(i).getString("ALIAS"), appointed.getRow(i).getString("APPOINT_PATH"));
		result = "chart".equals(act) ? report.getChart(start, end, aliases, type) : report.getDirectoryChart(start, end, aliases, type);
	}
	else if ("select".equals(act)) { result = report.getChartSelect(start, end, type); }
	if (result == null) result = report.select(new Hashtable());
%><!DOCTYPE html>
<html><head><title>Chosen pages</title></head>
<body><%= table(result) %></body></html>

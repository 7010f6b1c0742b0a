<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.workflow.*" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// Processes of entry templates, content sets and contents, process groups, and the instances and their logs.
	// Links: act=link (ENTRY_TEMPLATE_ID, PROCESS_LIST ":"-separated, as DEPLOY), act=linktype (PROCESS_LIST_DEPLOY,
	// PROCESS_LIST_MODIFY), act=insertentry (ENTRY_TEMPLATE_ID, PROCESS_TYPE, one or more PROCESS_ID), act=update (a
	// process's columns by PROCESS_ID, SOURCE its definition). Lists: act=assigned (ENTRY_TEMPLATE_ID, PROCESS_TYPE),
	// act=unassigned, act=set (CONTENT_SET_ID), act=content (CONTENT_ID, PROCESS_TYPE; for the logged-in user),
	// act=users and act=activities (PROCESS_ID), act=page (CURPAGE, PERPAGE, TOTAL_COUNT). Groups: act=groupinsert and
	// act=groupupdate (PROCESS_GROUP_ID, PROCESS_LIST), act=groupmembers (PROCESS_GROUP_ID). Instances: act=instances
	// and act=logs (their columns), act=log, act=logcount and act=instance with the query's PARAM values.
	ProcessController controller = new ProcessController();
	ProcessGroupController groups = new ProcessGroupController();
	ProcessInstanceController instances = new ProcessInstanceController();
	String entryID = (String) params.get("ENTRY_TEMPLATE_ID");
	String type = (String) params.get("PROCESS_TYPE");
	if (params.get("PARAM") instanceof String) params.put("PARAM", new ArrayList(Arrays.asList(params.get("PARAM"))));
	String message = "";
	RowSet result = null;
	if ("link".equals(act)) { new EntryProcessController().insertEntryProcessList(params); message = "LINKED"; }
	else if ("linktype".equals(act)) { new EntryProcessController().insertEntryProcessListType(params); message = "LINKED"; }
	else if ("insertentry".equals(act)) {
		Object ids = params.get("PROCESS_ID");
		params.put("PROCESS_ID", ids instanceof List ? ((List) ids).toArray(new String[0]) : new String[] { (String) ids });
		controller.insertEntryProcess(params);
		message = "LINKED";
	} else if ("update".equals(act)) { controller.updateProcess(params); message = "UPDATED"; }
	else if ("assigned".equals(act)) result = type == null ? controller.selectAssignedProcessList(entryID) : controller.selectAssignedProcessList(entryID, type);
	else if ("unassigned".equals(act)) result = controller.selectUnAssignedProcessList(entryID);
	else if ("set".equals(act)) result = controller.selectAssignedProcessListToSet((String) params.get("CONTENT_SET_ID"));
	else if ("content".equals(act)) {
		String contentID = (String) params.get("CONTENT_ID");
		String userID = context.getElement("USER_ID");
		result = type == null ? controller.selectContentProcessList(contentID, userID) : controller.selectContentProcessList(contentID, type, userID);
	} else if ("users".equals(act)) result = controller.selectProcessUserList((String) params.get("PROCESS_ID"));
	else if ("activities".equals(act)) {
		for (Object each : controller.selectProcessActivityList(controller.selectProcessUserList((String) params.get("PROCESS_ID")))) {
			ActivityObj activity = (ActivityObj) each;
			message += activity.m_id + ":" + activity.m_userIDList + " ";
		}
	} else if ("page".equals(act)) result = controller.selectCurPageProcessList(params);
	else if ("groupinsert".equals(act)) message = "INSERTED " + groups.insert(params);
	else if ("groupupdate".equals(act)) { groups.update(params); message = "UPDATED"; }
	else if ("groupmembers".equals(act)) result = groups.selectMember((String) params.get("PROCESS_GROUP_ID"));
	else if ("instances".equals(act)) result = instances.select(params);
	else if ("logs".equals(act)) result = new ProcessInstanceLogController().select(params);
	else if ("log".equals(act)) result = instances.selectProcessInstanceLog(params);
	else if ("logcount".equals(act)) message = "COUNT " + instances.numberOfProcessInstanceLog(params);
	else if ("instance".equals(act)) result = instances.selectProcessInstance(params);
%><!DOCTYPE html>
<html><head><title>Process assignment</title></head>
<body><p id="message"><%= esc(message) %></p><%= message.length() > 0 ? "" : table(result) %></body></html>

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.web.controller.workflow.ProcessController" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%!
	static String[] array(Object value) {
		if (value == null) return null;
		return value instanceof List ? (String[]) ((List) value).toArray(new String[0]) : new String[] { (String) value };
	}
%><%
	// Approval steps as the logged-in user: act=start (PROCESS_ID, CONTENT_ID "|"-separated, PROCESS_TYPE, SERVER_LIST,
	// PRESENTATION_LIST) starts a workflow; act=review answers the user's REVIEW tasks TODO_LIST_ID with REVIEW_RESULT
	// YES or NO and REVIEW_COMMENT; act=send advances one instance (PROCESS_INSTANCE_ID, CURRENT_ACTIVITY_ID,
	// CONTENT_ID, TODO_LIST_ID); act=rerequest sends the author's EDIT tasks TODO_LIST_ID back to review;
	// act=comments sets COMMENTS on the contents' versions; act=users lists the process's users per activity.
	ProcessController controller = new ProcessController();
	String userID = context.getElement("USER_ID");
	String classifier = params.get("CLASSIFIER") != null ? (String) params.get("CLASSIFIER") : "CONTENT";
	Hashtable review = new Hashtable();
	review.put("REVIEWER_ID", userID);
	if (params.get("REVIEW_RESULT") != null) review.put("REVIEW_RESULT", params.get("REVIEW_RESULT"));
	review.put("REVIEW_COMMENT", params.get("REVIEW_COMMENT") != null ? params.get("REVIEW_COMMENT") : "");
	String message = "DONE";
	if ("start".equals(act)) {
		if (params.get("USER_ID") == null) params.put("USER_ID", userID);
		if (params.get("SERVER_LIST") != null) params.put("SERVER_LIST", array(params.get("SERVER_LIST")));
		if (params.get("PRESENTATION_LIST") != null) params.put("PRESENTATION_LIST", array(params.get("PRESENTATION_LIST")));
		controller.startWorkflowMessage(params);
	} else if ("review".equals(act)) {
		String[] tasks = array(params.get("TODO_LIST_ID"));
		String[] users = new String[tasks.length];
		Arrays.fill(users, userID);
		params.put("CLASSIFIER", classifier);
		params.put("TODO_LIST", tasks);
		params.put("USER_LIST", users);
		params.put("REVIEW_RESULT", review);
		controller.sendApprovalWorkflowMessages(params);
	} else if ("send".equals(act)) {
		params.put("USER_ID", userID);
		params.put("REVIEW_RESULT", review);
		controller.sendWorkflowMessage(params);
	} else if ("rerequest".equals(act)) {
		controller.secondRequest(array(params.get("TODO_LIST_ID")), userID, classifier);
	} else if ("comments".equals(act)) {
		controller.updateComments((String) params.get("CONTENT_ID"), (String) params.get("COMMENTS"));
	} else if ("users".equals(act)) {
		message = esc(controller.selectProcessUser((String) params.get("PROCESS_ID")));
	}
%><!DOCTYPE html>
<html><head><title>Approval</title></head>
<body><p id="message"><%= message %></p></body></html>

<%@ page contentType="text/xml; charset=UTF-8" pageEncoding="UTF-8"
    import="java.util.Hashtable, elletia.fw.sql.RowSet, elletia.beans.sml.messanger.Action, elletia.web.controller.user.UserController" %><%
	// Asked without a session by Action.toXML of the servers that list this one as HIMessanger_Host_Name_i: this server's
	// ACTION elements (Action.toContentXML) of the user login_id, for action_type Request, Approved, Rejected, Active or
	// NoticeMsg and message_type deploy, modify or notice; nothing for an unknown user.
	Hashtable user = new Hashtable();
	user.put("LOGIN_ID", request.getParameter("login_id") == null ? "" : request.getParameter("login_id"));
	RowSet users = new UserController().select(user);
	if (users != null && users.size() > 0) {
		out.print(new Action(users.getRow(0).getString("USER_ID"), (String) user.get("LOGIN_ID"), request.getParameter("message_type"))
				.toContentXML(request.getParameter("action_type")));
	}
%>

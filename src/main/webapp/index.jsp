<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="java.util.*, elletia.web.context.Context, elletia.web.controller.user.UserController, elletia.web.util.Base64Util" %><%
	// Log-in page: UserController.login with the password in the Base64 form that users are stored in.
	request.setCharacterEncoding("UTF-8");
	String act = request.getParameter("act");
	String message = "";
	if ("logout".equals(act)) {
		session.invalidate();
		response.sendRedirect("index.jsp");
		return;
	}
	if ("login".equals(act)) {
		String loginID = request.getParameter("LOGIN_ID");
		String password = request.getParameter("PASSWORD");
		Hashtable params = new Hashtable();
		params.put("LOGIN_ID", loginID == null ? "" : loginID);
		params.put("PASSWORD", Base64Util.encode((password == null ? "" : password).getBytes("UTF-8")));
		params.put("STATUS", "A");
		Hashtable user = new UserController().login(params);
		// an active user row (STATUS A) is found by LOGIN_ID and PASSWORD; the super admin's password comes back to compare
		if (user.size() > 0 && (!user.containsKey("PASSWORD") || params.get("PASSWORD").equals(user.get("PASSWORD")))) {
			Context context = new Context();
			for (Enumeration e = user.keys(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				if (!"PASSWORD".equals(key)) context.setElement(key, (String) user.get(key));
			}
			session.setAttribute("context", context);
		} else {
			message = "LOGIN_FAIL";
		}
	}
	Context context = (Context) session.getAttribute("context");
%><!DOCTYPE html>
<html><head><title>Elletia</title></head>
<body>
<% if (context != null && context.isLogin()) { %>
<p id="user">LOGIN_OK <%= context.getElement("LOGIN_ID") %> (<%= context.getElement("USER_TYPE") %>)</p>
<p><a href="index.jsp?act=logout">Log out</a></p>
<% } else { %>
<p id="message"><%= message %></p>
<form method="post" action="index.jsp">
<input type="hidden" name="act" value="login">
ID <input name="LOGIN_ID"> Password <input type="password" name="PASSWORD">
<input type="submit" value="Log in">
</form>
<% } %>
</body></html>

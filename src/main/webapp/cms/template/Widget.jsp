<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="elletia.beans.template.widget.*" %><%@ include file="/WEB-INF/jspf/common.jspf" %><%
	// The entry widgets (elletia.beans.template.widget): the property form of a widget TYPE (TextField, TextArea, Date,
	// File, DHTML, ComboBox, CheckBox, RadioButton, List), and the widget made from what that form posts (act=code:
	// name, message, variableName, size, maxLength, defaultValue, pattern, direction).
	String type = (String) params.get("TYPE");
	String name = (String) params.get("name"), message = (String) params.get("message");
	String value = params.get("defaultValue") == null ? "" : (String) params.get("defaultValue");
	String pattern = (String) params.get("pattern"), direction = params.get("direction") == null ? "VERTICAL" : (String) params.get("direction");
	int size = params.get("size") == null || "".equals(params.get("size")) ? 10 : Integer.parseInt((String) params.get("size"));
	int maxLength = params.get("maxLength") == null || "".equals(params.get("maxLength")) ? 50 : Integer.parseInt((String) params.get("maxLength"));
	String form = "", code = "";
	EntryWidget widget = null;
	if ("TextField".equals(type)) {
		form = TextFieldWidget.createForm();
		widget = new TextFieldWidget(name, message, size, value, maxLength);
	} else if ("TextArea".equals(type)) {
		form = TextAreaWidget.createForm();
		widget = new TextAreaWidget(name, message, size, maxLength, value);
	} else if ("Date".equals(type)) {
		form = DateWidget.createForm();
		DateWidget date = new DateWidget(name, message, size, value);
		date.setMaxLength(maxLength);
		widget = date;
	} else if ("File".equals(type)) {
		form = FileWidget.createForm();
		widget = new FileWidget(name, message, value);
	} else if ("DHTML".equals(type)) {
		form = DHTMLWidget.createForm();
		widget = new DHTMLWidget(name, message, value);
	} else if ("ComboBox".equals(type)) {
		form = ComboBoxWidget.createForm();
		if (pattern != null) widget = new ComboBoxWidget(name, message, pattern, value);
	} else if ("CheckBox".equals(type)) {
		form = CheckBoxWidget.createForm();
		if (pattern != null) widget = new CheckBoxWidget(name, message, pattern, value, direction);
	} else if ("RadioButton".equals(type)) {
		form = RadioButtonWidget.createForm();
		if (pattern != null) widget = new RadioButtonWidget(name, message, pattern, value, direction);
	} else if ("List".equals(type)) {
		form = ListWidget.createForm();
		if (pattern != null) widget = new ListWidget(name, message, pattern, value, size);
	}
	if ("code".equals(act) && widget != null) {
		widget.setVariableName((String) params.get("variableName"));
		code = widget.createCode();
	}
%><!DOCTYPE html>
<html><head><title>Entry widgets</title></head>
<body>
<form method="post"><input type="hidden" name="act" value="code"><input type="hidden" name="TYPE" value="<%= esc(type) %>">
<div id="form"><%= form %></div><input type="submit" value="Make"></form>
<table id="code"><%= code %></table>
</body></html>

/*
 * Renders a table row holding an embedded rich-text editor object and a JavaScript function that
 * loads HTML into it. createCode writes the object element with id variableName, then a function
 * named doSetDhtmlValue_ followed by variableName. It also records that function name in
 * dhtmlJavaScriptFunctionCode. getDHTMLJavaScriptFunction returns the recorded name, so a page
 * builder can emit a call to it once the markup is on the page.
 */
package elletia.beans.template.widget;

public class DHTMLWidget extends EntryWidget {

	private String defaultValue = "";

	public DHTMLWidget(String name, String message) {
		this(name, message, "");
	}

	public DHTMLWidget(String name, String message, String defaultValue) {
		super(name, message);
		this.defaultValue = defaultValue;
	}

	public String getDefaultValue() {
		return (this.defaultValue);
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * Null until createCode runs. getDHTMLJavaScriptFunction dereferences it, so createCode must
	 * be called first on each instance.
	 */
	private StringBuffer dhtmlJavaScriptFunctionCode = null;

	public String createCode() {
		StringBuffer code = new StringBuffer();
		code.append("<TR height=\"22\"><TD bgcolor=\"#E3EED9\"><TABLE border=0 cellpadding=\"0\"><TR><TD width=\"120\" align=\"center\">" + escapeHtml(name) + " : </TD>");
		code.append("\n");
		code.append("<TD width=600 height=300>");
		code.append("\n");
		// The editor is loaded from the fixed path /content/dhtml/richedit.html as a scriptlet
		// object, and its id is what the generated script looks up.
		code.append("<object id=\"" + variableName + "\" style=\"BACKGROUND-COLOR: buttonface\" data=\"/content/dhtml/richedit.html\" width=\"100%\" height=\"95%\" type=\"text/x-scriptlet\" VIEWASTEXT></object>");
		code.append("\n");
		code.append("</TD>");
		code.append("\n");
		code.append("<script language=\"JavaScript\">");
		code.append("\n");
		code.append("<!--");
		code.append("\n");
		// The script addresses the editor through a form named content_form_xml, so this row has
		// to sit inside a form with that name. The function name includes variableName, so each
		// instance emits its own function.
		code.append("function doSetDhtmlValue_" + variableName + "(defaultValue) {");
		code.append("\n");
		code.append("document.content_form_xml." + variableName + ".options = \"history=no;source=yes\";");
		code.append("\n");
		// An empty string argument clears the editor; any other value is assigned unchanged as the
		// editor's HTML. Example: doSetDhtmlValue_body("<b>x</b>") sets docHtml to that markup.
		code.append(" \tif(defaultValue == \"\") {");
		code.append("\n");
		code.append("\t\tdocument.content_form_xml." + variableName + ".docHtml = \"\";");
		code.append("\t} else {");
		code.append("\n");
		code.append("\t\tdocument.content_form_xml." + variableName + ".docHtml = defaultValue" + ";");
		code.append("\n");
		code.append("\t}");
		code.append("\n");
		code.append("}");
		code.append("\n");
		code.append("//-->");
		code.append("\n");
		code.append("</script>");
		code.append("\n");
		code.append("<font class=\"text\" >(" + escapeHtml(message) + ")</font></TD></TR></TABLE></TD></TR>\n");

		// A fresh buffer is made on each call, so calling createCode again replaces the recorded
		// name rather than appending to it.
		dhtmlJavaScriptFunctionCode = new StringBuffer();
		dhtmlJavaScriptFunctionCode.append("doSetDhtmlValue_" + variableName);

		return (code.toString());
	}

	public static String createForm() {
		StringBuffer form = new StringBuffer();
		form.append("<TABLE>");
		form.append(EntryWidget.createForm());
		form.append("</TABLE>");
		return (form.toString());
	}

	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		StringBuffer escaped = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<': escaped.append("&lt;"); break;
			case '>': escaped.append("&gt;"); break;
			case '&': escaped.append("&amp;"); break;
			case '"': escaped.append("&quot;"); break;
			case '\'': escaped.append("&#39;"); break;
			default: escaped.append(c);
			}
		}
		return escaped.toString();
	}

	public String toString() {
		return (createCode());
	}

	/**
	 * Returns only the function name, with no parentheses or arguments; the caller supplies the
	 * call syntax and the value.
	 */
	public String getDHTMLJavaScriptFunction() {
		return dhtmlJavaScriptFunctionCode.toString();
	}

	public static void main(String[] args) {
		DHTMLWidget widget = new DHTMLWidget("컨텐츠 이름", "컨텐츠 이름을 입력해 주세요.");
		System.out.println(widget.createCode());
		System.out.println(createForm());
	}
}

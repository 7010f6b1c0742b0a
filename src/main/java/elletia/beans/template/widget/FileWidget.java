/*
 * Renders a labelled HTML file-upload input as a table row; the static createForm offers only
 * EntryWidget's base configuration fields. createCode uses variableName as the input name and puts
 * the escaped defaultValue in a single-quoted VALUE attribute, followed by the escaped message.
 */
package elletia.beans.template.widget;

public class FileWidget extends EntryWidget {

	/**
	 * Starts as an empty string. A null passed to the three-argument constructor reaches
	 * escapeHtml, which returns null, and concatenation then writes the text "null".
	 */
	private String defaultValue = "";

	public FileWidget(String name, String message) {
		this(name, message, "");
	}

	public FileWidget(String name, String message, String defaultValue) {
		super(name, message);
		this.defaultValue = defaultValue;
	}

	public String getDefaultValue() {
		return (this.defaultValue);
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String createCode() {
		StringBuffer code = new StringBuffer();
		code.append("<TR height=\"22\"><TD bgcolor=\"#E3EED9\"><TABLE border=0 cellpadding=\"0\"><TR><TD width=\"120\" align=\"center\">" + escapeHtml(name) + " : </TD>");
		code.append("<TD>");
		code.append("<INPUT TYPE=FILE ");
		code.append("NAME=\"" + variableName + "\" ");
		code.append("VALUE='" + escapeHtml(defaultValue) + "' ");
		code.append("><BR>");
		code.append("<font class=\"text\">(" + escapeHtml(message) + ")</font></TD></TR></TABLE></TD></TR>\n");
		return (code.toString());
	}

	public static String createForm() {
		StringBuffer form = new StringBuffer();
		form.append("<TABLE>");
		form.append(EntryWidget.createForm());
		form.append("</TABLE>");
		return (form.toString());
	}

	/**
	 * Escapes the five HTML-significant characters one at a time. Every other character, including
	 * non-ASCII text such as the Korean labels in main, is copied unchanged.
	 */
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

	public static void main(String[] args) {
		FileWidget widget = new FileWidget("컨텐츠 이름", "컨텐츠 이름을 입력해 주세요.");
		System.out.println(widget.createCode());
		System.out.println(createForm());
	}
}

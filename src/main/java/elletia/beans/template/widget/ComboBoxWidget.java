/*
 * Renders a labelled single-choice HTML drop-down from a comma-separated item list, and through
 * the static createForm the configuration fields from SelectionWidget. createCode trims each item
 * of pattern into an OPTION and marks the one equal to defaultValue as SELECTED, escaping text
 * with the local escapeHtml.
 */
package elletia.beans.template.widget;

import java.util.StringTokenizer;

public class ComboBoxWidget extends SelectionWidget {

	public ComboBoxWidget(String name, String message, String pattern) {
		super(name, message, pattern);
	}

	public ComboBoxWidget(String name, String message, String pattern, String defaultValue) {
		super(name, message, pattern, defaultValue);
	}

	public String createCode() {
		StringBuffer code = new StringBuffer();
		code.append("<TR height=\"22\"><TD bgcolor=\"#E3EED9\"><TABLE border=0 cellpadding=\"0\"><TR><TD width=\"120\" align=\"center\">" + escapeHtml(name) + "</TD><TD>");
		code.append("<SELECT NAME=\"" + variableName + "\">");
		StringTokenizer tokenizer = new StringTokenizer(pattern, ",");

		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken().trim();
			code.append("<OPTION VALUE='" + escapeHtml(token) + "'");
			// Items are trimmed but defaultValue is compared as stored, so only an exact,
			// case-sensitive match is selected. Example: pattern "a, b, c" with an empty default
			// gets defaultValue "a" from SelectionWidget, so option a is SELECTED; a default of "
			// b" selects nothing.
			if (token.equals(defaultValue)) {
				code.append(" SELECTED>");
			} else {
				code.append(">");
			}
			code.append(escapeHtml(token));
		}
		code.append("</SELECT><font class=\"text\">(" + escapeHtml(message) + ")</font><BR></TD></TR></TABLE></TD></TR>\n");
		return (code.toString());
	}

	/**
	 * Static, so it hides rather than overrides the parent form; it adds no fields beyond
	 * SelectionWidget's.
	 */
	public static String createForm() {
		StringBuffer form = new StringBuffer();
		form.append("<TABLE>");
		form.append(SelectionWidget.createForm());
		form.append("</TABLE>");
		return (form.toString());
	}

	/**
	 * Uses the same five-character escaping as the sibling widgets; null passes through as null.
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
		ComboBoxWidget widget = new ComboBoxWidget("컨텐츠 이름", "컨텐츠 이름을 입력해 주세요.", "나의 하루, 나의 고향, 연습");
		System.out.println(widget.createCode());
		System.out.println(createForm());
	}
}

/*
 * Renders a labelled group of HTML checkboxes as one table row, and through the static createForm
 * the fields used to configure such a widget. createCode splits pattern on commas, trims each item
 * and emits one checkbox per item. All the boxes share variableName, so a submission can carry
 * several values. Any item that isDefault finds in the comma-separated defaultValue is marked
 * CHECKED, so more than one box can start checked. Labels, values and the message pass through
 * escapeHtml before they go into the markup.
 */
package elletia.beans.template.widget;

import java.util.StringTokenizer;

public class CheckBoxWidget extends SelectionWidget {

	/**
	 * Layout switch read by createCode. Only the exact, case-sensitive string "VERTICAL" puts a
	 * line break after each item; any other value, lowercase "vertical" included, leaves the items
	 * inline.
	 */
	private String direction;

	public CheckBoxWidget(String name, String message, String pattern) {
		super(name, message, pattern);
		this.direction = "VERTICAL";
	}

	public CheckBoxWidget(String name, String message, String pattern, String defaultValue) {
		this(name, message, pattern, defaultValue, "VERTICAL");
	}

	public CheckBoxWidget(String name, String message, String pattern, String defaultValue, String direction) {
		super(name, message, pattern, defaultValue);
		this.direction = direction;
	}

	public String getDirection() {
		return (this.direction);
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String createCode() {
		StringBuffer code = new StringBuffer();
		code.append("<TR height=\"22\"><TD bgcolor=\"#E3EED9\"><TABLE border=0 cellpadding=\"0\"><TR><TD width=\"120\" align=\"center\">" + escapeHtml(name) + "</TD><TD>");
		StringTokenizer tokenizer = new StringTokenizer(pattern, ",");
		// An item is checked if it equals any trimmed default token, wherever that token sits in
		// the default list. Example: pattern "a, b, c" with default "c" checks c,
		// but default "a, x" checks only a.
		StringTokenizer defaultValueTokenizer = new StringTokenizer(defaultValue, ",");

		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken().trim();
			// Each box repeats the same NAME, so checked values come back as repeated parameters
			// under variableName.
			code.append("<INPUT TYPE=CHECKBOX NAME=\"" + variableName + "\" ");
			code.append("VALUE='" + escapeHtml(token) + "'");
			if (defaultValueTokenizer.hasMoreTokens()) {
				String defaultValueToken = defaultValueTokenizer.nextToken().trim();
				if (isDefault(token)) {
					code.append(" CHECKED>");
				} else {
					code.append(">");
				}
				if (direction.equals("VERTICAL")) {
					code.append(escapeHtml(token) + "<BR>");
				} else {
					code.append(escapeHtml(token));
				}
			} else {
				if (isDefault(token)) {
					code.append(" CHECKED>");
				} else {
					code.append(">");
				}
				if (direction.equals("VERTICAL")) {
					code.append(escapeHtml(token) + "<BR>");
				} else {
					code.append(escapeHtml(token));
				}
			}
		}
		code.append("<font class=\"text\">(" + escapeHtml(message) + ")</font><BR></TD></TR></TABLE></TD></TR>\n");
		return (code.toString());
	}

	public static String createForm() {
		StringBuffer form = new StringBuffer();
		form.append("<TABLE>");
		form.append(SelectionWidget.createForm());
		form.append("<TR><TD>배열 방향(Direction) : </TD><TD><SELECT NAME=\"direction\"><OPTION VALUE=\"VERTICAL\" SELECTED>VERTICAL<OPTION VALUE=\"HORIZONTAL\">HORIZONTAL</SELECT></TD></TR>");
		form.append("</TABLE>");
		return (form.toString());
	}

	/**
	 * Re-splits defaultValue on every call and compares the trimmed entries exactly and
	 * case-sensitively, so rendering takes items times defaults comparisons. An empty defaultValue
	 * yields no tokens and returns false.
	 */
	private boolean isDefault(String token) {
		StringTokenizer values = new StringTokenizer(defaultValue, ",");
		while (values.hasMoreTokens()) {
			if (token.equals(values.nextToken().trim())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Replaces the five characters that can end an attribute or start a tag. The single quote
	 * matters because VALUE is written in single quotes. A null input returns null, which string
	 * concatenation prints as the text "null".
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
		CheckBoxWidget widget = new CheckBoxWidget("컨텐츠 이름", "컨텐츠 이름을 입력해 주세요.", "나의 하루, 나의 고향, 연습");
		System.out.println(widget.createCode());
		System.out.println(createForm());
	}
}

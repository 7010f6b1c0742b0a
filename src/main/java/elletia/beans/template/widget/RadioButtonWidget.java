/*
 * Renders a labelled group of HTML radio buttons as a table row, one per trimmed item of the
 * comma-separated pattern. All the buttons share variableName, so only one can be picked. The item
 * equal to the trimmed defaultValue is marked CHECKED, and direction chooses between one item per
 * line and inline items. The static createForm adds a direction selector to SelectionWidget's
 * configuration fields.
 */
package elletia.beans.template.widget;

import java.util.StringTokenizer;

public class RadioButtonWidget extends SelectionWidget {

	private String direction;

	public RadioButtonWidget(String name, String message, String pattern) {
		super(name, message, pattern);
		this.direction = "VERTICAL";
	}

	public RadioButtonWidget(String name, String message, String pattern, String defaultValue) {
		this(name, message, pattern, defaultValue, "VERTICAL");
	}

	public RadioButtonWidget(String name, String message, String pattern, String defaultValue, String direction) {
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

		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken().trim();
			code.append("<INPUT TYPE=RADIO NAME=\"" + variableName + "\" ");
			code.append("VALUE='" + escapeHtml(token) + "'");
			// The default is trimmed and compared whole, so a list such as "a, b" matches no item.
			// With pattern "a, b, c" and default " b ", only b is CHECKED.
			if (token.equals(defaultValue.trim())) {
				code.append(" CHECKED>");
			} else {
				code.append(">");
			}
			// Only the exact string "VERTICAL" adds a line break after each label; any other value
			// renders the buttons on one line.
			if (direction.equals("VERTICAL")) {
				code.append(escapeHtml(token) + "<BR>");
			} else {
				code.append(escapeHtml(token));
			}

		}

		code.append("<font class=\"text\">(" + escapeHtml(message) + ")</font><BR></TD></TR></TABLE></TD></TR>\n");
		return (code.toString());
	}

	public static String createForm() {
		StringBuffer form = new StringBuffer();
		form.append("<TABLE>");
		form.append(SelectionWidget.createForm());
		// The two option values are the strings createCode tests, with VERTICAL preselected to
		// match the constructor default.
		form.append("<TR><TD>배열 방향(Direction) : </TD><TD><SELECT NAME=\"direction\"><OPTION VALUE=\"VERTICAL\" SELECTED>VERTICAL<OPTION VALUE=\"HORIZONTAL\">HORIZONTAL</SELECT></TD></TR>");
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

	public static void main(String[] args) {
		RadioButtonWidget widget = new RadioButtonWidget("컨텐츠 이름", "컨텐츠 이름을 입력해 주세요.", "나의 하루, 나의 고향, 연습");
		widget.setVariableName("entry01");
		System.out.println(widget.createCode());
		System.out.println(createForm());
	}
}

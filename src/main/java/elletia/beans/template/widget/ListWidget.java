/*
 * Renders a labelled multi-row HTML select list from a comma-separated item list, and through the
 * static createForm the SelectionWidget fields plus a size field. createCode emits SIZE from the
 * size field, so the browser shows that many rows. It then writes one OPTION per trimmed item and
 * selects the one equal to defaultValue.
 */
package elletia.beans.template.widget;

import java.util.StringTokenizer;

public class ListWidget extends SelectionWidget {

	/**
	 * Number of visible rows. It is 4 unless a constructor or setSize gives another value, and it
	 * is written into SIZE without any range check.
	 */
	private int size = 4;

	public ListWidget(String name, String message, String pattern) {
		super(name, message, pattern);
	}

	public ListWidget(String name, String message, String pattern, int size) {
		super(name, message, pattern);
		this.size = size;
	}

	public ListWidget(String name, String message, String pattern, String defaultValue) {
		super(name, message, pattern, defaultValue);
	}

	public ListWidget(String name, String message, String pattern, String defaultValue, int size) {
		super(name, message, pattern, defaultValue);
		this.size = size;
	}

	public int getSize() {
		return (this.size);
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String createCode() {
		StringBuffer code = new StringBuffer();
		code.append("<TR height=\"22\"><TD bgcolor=\"#E3EED9\"><TABLE border=0 cellpadding=\"0\"><TR><TD width=\"120\" align=\"center\">" + escapeHtml(name) + "</TD><TD>");
		code.append("<SELECT NAME=\"" + variableName + "\"");
		StringTokenizer tokenizer = new StringTokenizer(pattern, ",");

		// SIZE is appended before any OPTION because it must land inside the opening SELECT tag.
		code.append(" SIZE=" + size + ">");

		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken().trim();
			code.append("<OPTION VALUE='" + escapeHtml(token) + "'");
			// Exact, case-sensitive compare against the untrimmed defaultValue. With pattern "x,
			// y" and no default, SelectionWidget sets defaultValue to "x", so x starts selected.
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

	public static String createForm() {
		StringBuffer form = new StringBuffer();
		form.append("<TABLE>");
		// This builds on SelectionWidget's form, so the pattern and default fields are included.
		form.append(SelectionWidget.createForm());
		// The input name size matches the property set by setSize.
		form.append("<TR><TD>출력 갯수(Size) : </TD><TD><INPUT TYPE=TEXT NAME=\"size\" SIZE=5></TD></TR>");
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
		ListWidget widget = new ListWidget("컨텐츠 이름", "컨텐츠 이름을 입력해 주세요.", "나의 하루, 나의 고향, 연습");
		System.out.println(widget.createCode());
		System.out.println(createForm());
	}
}

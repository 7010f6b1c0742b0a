/*
 * Renders a labelled single-line text input for a date as a table row, and through the static
 * createForm the fields for configuring it. createCode writes the escaped default text, size and
 * maxLength straight into the INPUT tag. No date format is checked here.
 */
package elletia.beans.template.widget;

public class DateWidget extends EntryWidget {

	private String defaultValue = "";

	/**
	 * size and maxLength both start at 0 and are emitted as given. The two-argument constructor
	 * leaves both at 0, and the four-argument one sets only size.
	 */
	private int size = 0;

	private int maxLength = 0;

	public DateWidget(String name, String message) {
		super(name, message);
	}

	public DateWidget(String name, String message, int size, String defaultValue) {
		super(name, message);
		this.size = size;
		this.defaultValue = defaultValue;
	}

	public int getSize() {
		return (this.size);
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getMaxLength() {
		return (this.maxLength);
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public String getDefaultValue() {
		return (this.defaultValue);
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String createCode() {
		StringBuffer code = new StringBuffer();
		// Unlike the other widgets, this row uses a single label cell with its own width and
		// colour instead of a nested table.
		code.append("<TR height=\"22\"><TD align=center width=\"145\" bgcolor=\"#E9EDFE\" class=\"txt\">" + escapeHtml(name) + " : </TD>");
		code.append("<TD><INPUT TYPE=TEXT ");
		code.append("NAME=\"" + variableName + "\" ");
		// The default text sits inside single quotes, so escapeHtml turning ' into &#39; keeps the
		// attribute from closing early.
		code.append("VALUE='" + escapeHtml(defaultValue) + "' ");
		code.append("SIZE=" + size + " ");
		code.append("MAXLENGTH=" + maxLength + "><BR>");
		code.append("<font class=\"text\" color=\"blue\">(" + escapeHtml(message) + ")</font></TD></TR>");
		return (code.toString());
	}

	public static String createForm() {
		StringBuffer form = new StringBuffer();
		form.append("<TABLE>");
		form.append(EntryWidget.createForm());
		// The size, maxLength and defaultValue input names match this class's property names.
		form.append("<TR><TD>크기(Size) : </TD><TD><INPUT TYPE=TEXT NAME=\"size\" SIZE=30></TD></TR>");
		form.append("<TR><TD>문자 최대 길이(Max Length) : </TD><TD><INPUT TYPE=TEXT NAME=\"maxLength\" SIZE=30></TD></TR>");
		form.append("<TR><TD>기본 문자열(Default Text) : </TD><TD><INPUT TYPE=TEXT NAME=\"defaultValue\" SIZE=30></TD></TR>");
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
		DateWidget widget = new DateWidget("컨텐츠 이름", "컨텐츠 이름을 입력해 주세요.");
		System.out.println(widget.createCode());
		System.out.println(createForm());
	}
}

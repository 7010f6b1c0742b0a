/*
 * Base for widgets that offer a choice among comma-separated items. It stores pattern and
 * defaultValue for the subclasses and supplies the shared configuration fields through the static
 * createForm.
 */
package elletia.beans.template.widget;

import java.util.StringTokenizer;

public abstract class SelectionWidget extends EntryWidget {

	protected String pattern;

	protected String defaultValue = "";

	public SelectionWidget(String name, String message, String pattern) {
		this(name, message, pattern, "");
	}

	public SelectionWidget(String name, String message, String pattern, String defaultValue) {
		super(name, message);
		this.pattern = pattern;
		// An empty default becomes the first trimmed item, so pattern " red, blue" yields "red". A
		// pattern with no items makes nextToken throw NoSuchElementException, and a null default
		// fails on equals.
		if (defaultValue.equals("")) {
			StringTokenizer tokenizer = new StringTokenizer(pattern, ",");
			this.defaultValue = tokenizer.nextToken().trim();
		} else {
			this.defaultValue = defaultValue;
		}
	}

	public String getPattern() {
		return (this.pattern);
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public String getDefaultValue() {
		return (this.defaultValue);
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public abstract String createCode();

	public static String createForm() {
		StringBuffer form = new StringBuffer();
		form.append(EntryWidget.createForm());
		form.append("<TR><TD>아이템 리스트(Pattern) : </TD><TD><INPUT TYPE=TEXT NAME=\"pattern\" SIZE=30>( 예 : Item1, Item2, ...)</TD></TR>");
		form.append("<TR><TD>기본 문자열(Default Text) : </TD><TD><INPUT TYPE=TEXT NAME=\"defaultValue\" SIZE=30></TD></TR>");
		return (form.toString());
	}
}
